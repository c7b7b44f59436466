/*
 * Query parameters for listing projects, written by Gson under the keys named in @SerializedName,
 * with every value held as a String.
 */
package com.braririo.lib.microcodingserviceclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProjectQuery {//查詢專案(project)序列化物件
    @SerializedName("subjectId")
    @Expose
    private String subjectId; //subjectId

    /**
     * sort has a getter but no setter, so it keeps the null default unless Gson fills it from
     * JSON.
     */
    @SerializedName("sort")
    @Expose
    private String sort; //sort

    /**
     * limit and page are Strings here, unlike the int fields of PageParams, so a caller sets
     * values such as "20" and "1".
     */
    @SerializedName("limit")
    @Expose
    private String limit;

    @SerializedName("page")
    @Expose
    private String page;

    @SerializedName("type")
    @Expose
    private String type;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String value) {
        subjectId = value;
    }

    public String getSort() {
        return sort;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String value) {
        limit = value;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
