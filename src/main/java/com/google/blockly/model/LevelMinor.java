package com.google.blockly.model;

import java.io.Serializable;

/** One step of a level (1-based number): its texts, hint, answer file and progress. */
public class LevelMinor implements Serializable {
    private int levelMinor;
    private String name;
    private String description;
    private String descriptionImg;
    private String descriptionRobot;
    private String hint;
    private String answer;
    private boolean accessible;
    private boolean pass;

    public int getLevelMinor() {
        return levelMinor;
    }

    public String getName() {
        return name;
    }

    /** Text, or the address of a page to show. */
    public String getDescription() {
        return description;
    }

    public String getDescriptionImg() {
        return descriptionImg;
    }

    public String getDescriptionRobot() {
        return descriptionRobot;
    }

    public String getHint() {
        return hint;
    }

    /** Name of the answer file the robot checks a run against. */
    public String getAnswer() {
        return answer;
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
}
