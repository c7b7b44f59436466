/*
 * Unwraps a Gson-parsed envelope shaped like {"data":{"payload":[...]}} into a list of project
 * summaries.
 */
package com.braririo.lib.microcodingserviceclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProjectListResponse {//查詢專案(project)序列化物件
    @SerializedName("data")
    @Expose
    private ProjectListData data;

    /**
     * Throws NullPointerException when the JSON had no data object; returns null when data had no
     * payload.
     */
    public List<ProjectSummary> getProjects() {
        return data.payload;
    }

    public static class ProjectListData {
        @SerializedName("payload")
        @Expose
        private List<ProjectSummary> payload;
    }
}
