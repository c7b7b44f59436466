/*
 * User record inside a profile response's "data" object, filled by Gson from the keys named on
 * each field. Only the user id and identity list have getters. @Expose takes effect only with a
 * Gson set to exclude unannotated fields; the default converter in ApiClient ignores it.
 */
package com.braririo.lib.nuwaoauthjavaclient.data.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NuwaData {
    @Expose
    @SerializedName("userId")
    private String userId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("givenName")
    private String givenName;
    @Expose
    @SerializedName("familyName")
    private String familyName;
    @Expose
    @SerializedName("nickName")
    private String nickName;
    @Expose
    @SerializedName("avatar")
    private String avatar;
    @Expose
    @SerializedName("gender")
    private String gender;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("birthday")
    private String birthday;
    @Expose
    @SerializedName("phoneNumber")
    private String phoneNumber;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("identities")
    private List<NuwaIdentify> identities = null;

    public String getUserId() {
        return userId;
    }

    public List<NuwaIdentify> getIdentities() {
        return identities;
    }

}
