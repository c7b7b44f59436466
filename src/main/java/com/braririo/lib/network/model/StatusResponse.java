/*
 * Gson model for a response that carries a single status code string, read from the "code" key.
 */
package com.braririo.lib.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusResponse {

    @Expose
    @SerializedName("code")
    private String code;

    public String getCode() {
        return code;
    }

}
