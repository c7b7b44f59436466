// Stand-in for the interface that Realm's annotation processor generates for RealmMCProgram.
package io.realm;

public interface RealmMCProgramRealmProxyInterface {
    String realmGet$filePath();
    int realmGet$iconIndex();
    String realmGet$id();
    String realmGet$name();
    void realmSet$filePath(String filePath);
    void realmSet$iconIndex(int iconIndex);
    void realmSet$id(String id);
    void realmSet$name(String name);
}
