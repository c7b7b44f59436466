package com.braririo.lib.network;

import java.util.concurrent.TimeUnit;

/**
 * Pairs an amount with its unit. RetrofitFactory passes both to OkHttp's timeout setters.
 */
public class Timeout {
    public long timeout;
    public TimeUnit unit;
}
