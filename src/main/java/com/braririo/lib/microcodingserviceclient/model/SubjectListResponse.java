/*
 * Unwraps the data.payload envelope into the list of subjects.
 */
package com.braririo.lib.microcodingserviceclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubjectListResponse {//查詢科目(Subject)序列化物件
    @SerializedName("data")
    @Expose
    private SubjectListData data;

    /**
     * Throws NullPointerException if data is absent; returns null if payload is absent.
     */
    public List<Subject> getSubjects() {
        return data.payload;
    }

    public static class SubjectListData {
        @SerializedName("payload")
        @Expose
        private List<Subject> payload;
    }
}
