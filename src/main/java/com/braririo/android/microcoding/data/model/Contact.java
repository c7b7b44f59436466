/*
 * Holds the signed-in user's profile fields with plain getters and setters; only gender is
 * normalised on read, and the provider list can be set and shown by toString but has no getter.
 */
package com.braririo.android.microcoding.data.model;

import java.util.List;

/**
 * The signed-in user, kept in the settings as JSON under SettingKey.user.
 */
public class Contact {
    private String id;
    private String nickName;
    private String gender;
    private String birthday;
    private boolean isAdmin;
    /**
     * Each entry prints as provider|userId, so a list of one prints like [a|42] inside toString.
     */
    private List<ProviderInfo> providerInfoList;

    public Contact() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * "male" or "female"; "" until one is set, since the profile screens compare it directly.
     */
    public String getGender() {
        return gender == null ? "" : gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public void setProviderInfoList(List<ProviderInfo> providerInfoList) {
        this.providerInfoList = providerInfoList;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so a gender never set prints as null here even though
        // getGender returns an empty string.
        return "Contact{id=" + id + ", nickName=" + nickName + ", gender=" + gender
                + ", birthday=" + birthday + ", isAdmin=" + isAdmin + ", providerInfoList=" + providerInfoList + "}";
    }

    /**
     * A sign-in provider and the user's id there.
     */
    public static class ProviderInfo {
        private String provider;
        private String userId;

        /**
         * Both values are fixed at construction and have no getters, so toString is the only way
         * they are read.
         */
        public ProviderInfo(String provider, String userId) {
            this.provider = provider;
            this.userId = userId;
        }

        @Override
        public String toString() {
            return provider + "|" + userId;
        }
    }
}
