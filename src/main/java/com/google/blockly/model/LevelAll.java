package com.google.blockly.model;

/**
 * All tutorial levels and their progress, read by Gson from level_all.json and kept in the
 * preferences; the field names are the JSON keys.
 */
public class LevelAll {
    private String version;
    private String description;
    private LevelMajor[] levelMajors;

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public LevelMajor[] getLevelMajors() {
        return levelMajors;
    }
}
