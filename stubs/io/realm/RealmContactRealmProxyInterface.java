// Stand-in for the interface that Realm's annotation processor generates for RealmContact.
package io.realm;

public interface RealmContactRealmProxyInterface {
    String realmGet$avatarPath();
    String realmGet$birthday();
    long realmGet$faceId();
    String realmGet$id();
    boolean realmGet$isAdmin();
    boolean realmGet$isRecognized();
    String realmGet$name();
    String realmGet$nickName();
    String realmGet$phoneWifiMac();
    String realmGet$providerInfos();
    void realmSet$avatarPath(String avatarPath);
    void realmSet$birthday(String birthday);
    void realmSet$faceId(long faceId);
    void realmSet$id(String id);
    void realmSet$isAdmin(boolean isAdmin);
    void realmSet$isRecognized(boolean isRecognized);
    void realmSet$name(String name);
    void realmSet$nickName(String nickName);
    void realmSet$phoneWifiMac(String phoneWifiMac);
    void realmSet$providerInfos(String providerInfos);
}
