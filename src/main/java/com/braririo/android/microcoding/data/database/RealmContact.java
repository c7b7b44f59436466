/*
 * Realm-persisted record of a contact's fields, which RealmDataMapping maps from Contact with id
 * as its primary field name. Each public getter and setter calls the matching realmGet$ or
 * realmSet$ method, and only those methods touch the private fields, so overriding a
 * realmGet$/realmSet$ pair changes what every accessor sees. Field names are the strings that
 * queries must use, for example equalTo("isRecognized", true).
 */
package com.braririo.android.microcoding.data.database;

import io.realm.RealmContactRealmProxyInterface;
import io.realm.RealmObject;

public class RealmContact extends RealmObject implements RealmContactRealmProxyInterface {

    /**
     * Named as the primary field for Contact in RealmDataMapping; because it is held as a String,
     * equalTo("id", ...) uses the String overload.
     */
    private String id;
    /**
     * A primitive long, so it is 0 when never set and cannot hold null.
     */
    private long faceId;
    private String name;
    private String nickName;
    /**
     * Kept as text rather than a Date, so only the String forms of equalTo and notEqualTo apply to
     * it, not the Date range comparisons.
     */
    private String birthday;
    private String providerInfos;
    private String avatarPath;
    /**
     * Boolean flags default to false; their getters are isAdmin and isRecognized, while their
     * setters drop the "is" prefix.
     */
    private boolean isAdmin;
    private boolean isRecognized;
    private String phoneWifiMac;

    /**
     * A public getter that routes through realmGet$id, the same pattern every getter and setter
     * pair below follows.
     */
    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public long getFaceId() {
        return realmGet$faceId();
    }

    public void setFaceId(long faceId) {
        realmSet$faceId(faceId);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getNickName() {
        return realmGet$nickName();
    }

    public void setNickName(String nickName) {
        realmSet$nickName(nickName);
    }

    public String getProviderInfos() {
        return realmGet$providerInfos();
    }

    public void setProviderInfos(String providerInfos) {
        realmSet$providerInfos(providerInfos);
    }

    public String getAvatarPath() {
        return realmGet$avatarPath();
    }

    public void setAvatarPath(String avatarPath) {
        realmSet$avatarPath(avatarPath);
    }

    public String getBirthday() {
        return realmGet$birthday();
    }

    public void setBirthday(String birthday) {
        realmSet$birthday(birthday);
    }

    public boolean isAdmin() {
        return realmGet$isAdmin();
    }

    public void setAdmin(boolean admin) {
        realmSet$isAdmin(admin);
    }

    public boolean isRecognized() {
        return realmGet$isRecognized();
    }

    public void setRecognized(boolean recognized) {
        realmSet$isRecognized(recognized);
    }

    public String getPhoneWifiMac() {
        return realmGet$phoneWifiMac();
    }

    public void setPhoneWifiMac(String phoneWifiMac) {
        realmSet$phoneWifiMac(phoneWifiMac);
    }

    /**
     * Accessors from RealmContactRealmProxyInterface that read and write the fields directly; the
     * public getters and setters above route through them.
     */
    @Override
    public String realmGet$avatarPath() {
        return avatarPath;
    }

    @Override
    public String realmGet$birthday() {
        return birthday;
    }

    @Override
    public long realmGet$faceId() {
        return faceId;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isAdmin() {
        return isAdmin;
    }

    @Override
    public boolean realmGet$isRecognized() {
        return isRecognized;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$nickName() {
        return nickName;
    }

    @Override
    public String realmGet$phoneWifiMac() {
        return phoneWifiMac;
    }

    @Override
    public String realmGet$providerInfos() {
        return providerInfos;
    }

    /**
     * Setters store the value given, with no null or format check.
     */
    @Override
    public void realmSet$avatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    @Override
    public void realmSet$birthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public void realmSet$faceId(long faceId) {
        this.faceId = faceId;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$isAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    @Override
    public void realmSet$isRecognized(boolean isRecognized) {
        this.isRecognized = isRecognized;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$nickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public void realmSet$phoneWifiMac(String phoneWifiMac) {
        this.phoneWifiMac = phoneWifiMac;
    }

    @Override
    public void realmSet$providerInfos(String providerInfos) {
        this.providerInfos = providerInfos;
    }
}
