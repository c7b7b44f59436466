/*
 * Holds a user's avatar, name, gender and birthday as strings, mapped to JSON keys of the same
 * names. Setters make it editable before Gson writes it out.
 */
package com.braririo.lib.microcodingserviceclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfile {
    /**
     * Only a string value is kept here; MultipartFactory.avatarPart separately builds the file
     * upload under the same key avatar.
     */
    @SerializedName("avatar")
    @Expose
    private String avatar; //avatar

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("gender")
    @Expose
    private String gender; //gender

    /**
     * Stored as an unparsed string; no date format is enforced or checked here.
     */
    @SerializedName("birthday")
    @Expose
    private String birthday; //birthday

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String value) {
        avatar = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String value) {
        gender = value;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
