/*
 * One linked login identity of a user, as listed in NuwaData's identities. Only provider and user
 * id have getters. isSocial is held as text; Gson turns a JSON boolean into "true" or "false".
 */
package com.braririo.lib.nuwaoauthjavaclient.data.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NuwaIdentify {

    @Expose
    @SerializedName("userId")
    private String userId;
    @Expose
    @SerializedName("isSocial")
    private String isSocial;
    @Expose
    @SerializedName("provider")
    private String provider;
    @Expose
    @SerializedName("openId")
    private String openId;

    public String getProvider() {
        return provider;
    }

    public String getUserId() {
        return userId;
    }

}
