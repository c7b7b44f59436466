package com.braririo.lib.microcodingserviceclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The service's user record: the profile fields plus the account's user id.
 */
public class UserInfo extends UserProfile {
    @SerializedName("userId")
    @Expose
    private String id;

    public String getId() {
        return id;
    }
}
