/*
 * Gson target for a token exchange response. JSON keys mix camel case and snake case. Gson fills
 * the private fields, and the class exposes no accessors.
 */
package com.braririo.lib.nuwaoauthjavaclient.data;

import com.google.gson.annotations.SerializedName;

public class ExchangeTokenModel {
    @SerializedName("accessToken")
    private String access_token;
    @SerializedName("expiresIn")
    private int expires_in;
    @SerializedName("client_id")
    private String client_id;
    @SerializedName("openId")
    private String openId;
    @SerializedName("response_type")
    private String response_type;
    @SerializedName("connection")
    private String connection;

}
