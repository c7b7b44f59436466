package com.braririo.android.microcoding.data.model;

/**
 * A program saved on the phone: its name, the file that holds its blocks and the icon chosen for
 * it. Stored through RxDataStore as RealmMCProgram.
 */
public class MCProgram {
    private String id;
    private String name;
    private String filePath;
    private int iconIndex;

    public MCProgram() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    @Override
    public String toString() {
        return "MCProgram{id=" + id + ", name=" + name + ", filePath=" + filePath + ", iconIndex=" + iconIndex + "}";
    }
}
