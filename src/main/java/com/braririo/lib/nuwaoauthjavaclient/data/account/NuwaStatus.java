/*
 * Status block of a profile response with code, description and message text, all filled by Gson.
 */
package com.braririo.lib.nuwaoauthjavaclient.data.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NuwaStatus {

    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose

    @SerializedName("message")
    private String message;

}
