/*
 * Gson target for one subject record, with read-only title, description and id.
 */
package com.braririo.lib.microcodingserviceclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Subject { //科目

    @SerializedName("title")
    @Expose
    private String title; //標題

    /**
     * The JSON key desc is read into the field named description, so the getter name and the wire
     * key differ.
     */
    @SerializedName("desc")
    @Expose
    private String description; //內文

    @SerializedName("subjectId")
    @Expose
    private String subjectId; //科目ID

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSubjectId() {
        return subjectId;
    }
}
