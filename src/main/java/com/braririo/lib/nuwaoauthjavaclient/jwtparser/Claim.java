package com.braririo.lib.nuwaoauthjavaclient.jwtparser;

import com.google.gson.JsonElement;

/**
 * A JWT claim wrapping its JSON value.
 */
public class Claim extends ClaimBase {

    private final JsonElement value;

    /**
     * Package-private, so only this package creates claims; the element is stored as passed.
     */
    Claim(JsonElement el) {
        this.value = el;
    }
}
