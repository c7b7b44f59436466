/*
 * Gson target for one project record from the service. It offers only getters, so its values are
 * fixed once deserialized.
 */
package com.braririo.lib.microcodingserviceclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProjectSummary {//查詢專案(project)序列化物件

    /**
     * The JSON key microCodingId is read into the field named projectId.
     */
    @SerializedName("microCodingId")
    @Expose
    private String projectId; //MicroCoding ID

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("title")
    @Expose
    private String title; //標題

    @SerializedName("codePackage")
    @Expose
    private String codePackage; //原始檔＋畫面

    @SerializedName("screenshot1File")
    @Expose
    private String screenshotFile; //截圖

    /**
     * Kept as the raw string from the JSON; no date parsing happens here.
     */
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt; //更改時間

    @SerializedName("type")
    @Expose
    private String type;

    /**
     * A primitive long, so a record with no viewCount reads as 0 rather than null.
     */
    @SerializedName("viewCount")
    @Expose
    private long viewCount; //觀看次數

    public String getProjectId() {
        return projectId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getCodePackage() {
        return codePackage;
    }

    public String getScreenshotFile() {
        return screenshotFile;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getType() {
        return type;
    }

    public long getViewCount() {
        return viewCount;
    }
}
