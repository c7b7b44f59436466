package com.braririo.lib.nuwaoauthjavaclient.jwtparser;

import com.google.gson.l;

/**
 * A JWT claim wrapping its JSON value.
 */
public class Claim extends ClaimBase {

    private final l value;

    /**
     * Package-private, so only this package creates claims; the element is stored as passed.
     */
    Claim(l el) {
        this.value = el;
    }
}
