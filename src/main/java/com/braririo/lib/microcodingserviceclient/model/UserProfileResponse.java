/*
 * Unwraps the data.payload envelope into a UserInfo object.
 */
package com.braririo.lib.microcodingserviceclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfileResponse {

    @SerializedName("data")
    @Expose
    private UserProfileData data;

    /**
     * Requires a data object in the parsed JSON; otherwise this throws NullPointerException.
     */
    public UserInfo getProfile() {
        return data.payload;
    }

    public static class UserProfileData {

        @SerializedName("payload")
        @Expose
        private UserInfo payload;
    }
}
