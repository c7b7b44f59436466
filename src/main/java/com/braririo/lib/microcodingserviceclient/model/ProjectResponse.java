/*
 * Unwraps the same data.payload envelope as the list response, but with a single project summary
 * as the payload.
 */
package com.braririo.lib.microcodingserviceclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProjectResponse {//查詢專案(project)序列化物件
    @SerializedName("data")
    @Expose
    private ProjectData data;

    /**
     * Requires a data object in the parsed JSON; without one, dereferencing data throws
     * NullPointerException.
     */
    public ProjectSummary getProject() {
        return data.payload;
    }

    public static class ProjectData {
        @SerializedName("payload")
        @Expose
        private ProjectSummary payload;
    }
}
