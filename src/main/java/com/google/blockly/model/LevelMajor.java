package com.google.blockly.model;

import java.io.Serializable;

/** One level (1-based number) with its minor levels, and whether it is open and passed. */
public class LevelMajor implements Serializable {
    private int levelMajor;
    private String name;
    private String description;
    private String descriptionRobot;
    private boolean accessible;
    private boolean pass;
    private LevelMinor[] levelMinors;

    public int getLevelMajor() {
        return levelMajor;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** Name of the description the robot speaks, under level_description/. */
    public String getDescriptionRobot() {
        return descriptionRobot;
    }

    public boolean isAccessible() {
        return accessible;
    }

    public void setAccessible(boolean accessible) {
        this.accessible = accessible;
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public LevelMinor[] getLevelMinors() {
        return levelMinors;
    }
}
