/*
 * Envelope returned by ProfileService, pairing a status block with the user data that getData
 * returns.
 */
package com.braririo.lib.nuwaoauthjavaclient.data.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NuwaUserProfile {

    @Expose
    @SerializedName("status")
    private NuwaStatus status;
    @Expose
    @SerializedName("data")
    private NuwaData data;

    public NuwaData getData() {
        return data;
    }

}
