/*
 * Holds one stored program record with a String id, a name, a file path and an int icon index.
 * Each public getter and setter calls the matching realmGet$ or realmSet$ method instead of
 * touching the field. A subclass that overrides those interface methods therefore changes where
 * every getter and setter reads and writes.
 */
package com.braririo.android.microcoding.data.database;

import io.realm.RealmMCProgramRealmProxyInterface;
import io.realm.RealmObject;

public class RealmMCProgram extends RealmObject implements RealmMCProgramRealmProxyInterface{
    private String id;
    private String name;
    private String filePath;
    private int iconIndex;

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getFilePath() {
        return realmGet$filePath();
    }

    public void setFilePath(String filePath) {
        realmSet$filePath(filePath);
    }

    public int getIconIndex() {
        return realmGet$iconIndex();
    }

    public void setIconIndex(int iconIndex) {
        realmSet$iconIndex(iconIndex);
    }


    /**
     * On a plain instance these interface methods just read or write the backing fields.
     */
    @Override
    public String realmGet$filePath() {
        return this.filePath;
    }

    @Override
    public int realmGet$iconIndex() {
        return this.iconIndex;
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public void realmSet$filePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void realmSet$iconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
