package com.braririo.android.microcoding.microcoding.model;

/**
 * One template program: the file name it is written under and the asset path it is read from.
 */
public class PreLoadInfo {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
