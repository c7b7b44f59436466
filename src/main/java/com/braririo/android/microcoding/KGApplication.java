package com.braririo.android.microcoding;

import android.app.Application;

public class KGApplication extends Application {
}
