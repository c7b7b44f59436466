/*
 * Serializable settings for a coding mode: title, starting workspace file, icon resource, program
 * folder, and flags for level mode, hint item and saving. Each setter returns the same object, so
 * a mode can be set up in one chained expression. Fields that are never set keep the defaults
 * declared here.
 */
package com.braririo.android.microcoding.microcoding.model;

import com.google.blockly.model.LevelMajor;

import java.io.Serializable;

public class ModeInfo implements Serializable {
    private String mTitle;
    private String mInitWorkspaceFile;
    /**
     * By default level mode and the hint item are off, saving is on and programs go under
     * "mc_file_folder". Title, workspace file and level major stay null and the icon id stays 0
     * until set.
     */
    private boolean isLevelMode = false;
    private boolean isHintItemShow = false;
    private boolean isSaveFile = true;
    /**
     * Java serialization of a ModeInfo succeeds only if this is null or holds a Serializable
     * object.
     */
    private LevelMajor mLevelMajor;
    private String mProgramFileFolder = "mc_file_folder";
    private int mIconResourceId;

    public String getTitle() {
        return mTitle;
    }

    public ModeInfo setTitle(String mTitle) {
        this.mTitle = mTitle;
        return this;
    }

    public String getInitWorkspaceFile() {
        return mInitWorkspaceFile;
    }

    public ModeInfo setInitWorkspaceFile(String mInitWorkspaceFile) {
        this.mInitWorkspaceFile = mInitWorkspaceFile;
        return this;
    }

    public boolean isLevelMode() {
        return isLevelMode;
    }

    public ModeInfo setLevelMode(boolean levelMode) {
        isLevelMode = levelMode;
        return this;
    }

    public boolean isHintItemShow() {
        return isHintItemShow;
    }

    public ModeInfo setHintItemShow(boolean hintItemShow) {
        isHintItemShow = hintItemShow;
        return this;
    }

    public boolean isSaveFile() {
        return isSaveFile;
    }

    public ModeInfo setSaveFile(boolean saveFile) {
        isSaveFile = saveFile;
        return this;
    }

    public LevelMajor getLevelMajor() {
        return mLevelMajor;
    }

    public ModeInfo setLevelMajor(LevelMajor levelMajor) {
        this.mLevelMajor = levelMajor;
        return this;
    }

    public String getProgramFileFolder() {
        return mProgramFileFolder;
    }

    public ModeInfo setProgramFileFolder(String programFileFolder) {
        mProgramFileFolder = programFileFolder;
        return this;
    }

    public int getIconResourceId() {
        return mIconResourceId;
    }

    public ModeInfo setIconResourceId(int iconResourceId) {
        this.mIconResourceId = iconResourceId;
        return this;
    }
}
