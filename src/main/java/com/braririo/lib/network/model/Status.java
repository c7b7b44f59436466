/*
 * Code and message pair, read from a service response or built locally.
 */
package com.braririo.lib.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "status" object of a service response: {"code": "...", "message": "..."}.
 */
public class Status {

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("message")
    private String message;

    public Status(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * May be null when the response had no code; ErrorUtils then builds a Status with an empty
     * code instead.
     */
    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "Status{code=" + code + ", message=" + message + "}";
    }
}
