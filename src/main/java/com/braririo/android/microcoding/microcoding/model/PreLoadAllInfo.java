package com.braririo.android.microcoding.microcoding.model;

import java.util.List;

/**
 * Contents of the preload.json asset: the template programs copied to files on first use.
 */
public class PreLoadAllInfo {
    private List<PreLoadInfo> preLoadInfo;

    public List<PreLoadInfo> getPreLoadInfo() {
        return preLoadInfo;
    }
}
