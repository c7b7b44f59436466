/*
 * Mutable set of project fields that callers fill through setters and Gson serializes under the
 * keys in each @SerializedName. Every field is a String, so even version and type are written as
 * JSON strings. Unset fields stay null, and Gson leaves null fields out of its output unless
 * serializeNulls is enabled. @Expose matters only when Gson is built to exclude unexposed fields,
 * and every field here carries it.
 */
package com.braririo.lib.microcodingserviceclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProjectRequest {//專案資料
    @SerializedName("userId")
    @Expose
    private String userId; // 使用者ID

    @SerializedName("useIn")
    @Expose
    private String useIn;

    @SerializedName("title")
    @Expose
    private String title; //標題

    @SerializedName("codePackage")
    @Expose
    private String codePackage; //原始檔＋畫面

    /**
     * The Java name differs from its JSON key screenshot1File, which is also the form key
     * MultipartFactory.screenshotPart uses for an uploaded screenshot.
     */
    @SerializedName("screenshot1File")
    @Expose
    private String screenshotFile; //截圖

    @SerializedName("icon")
    @Expose
    private String icon; //icon

    @SerializedName("editor")
    @Expose
    private String editor; //編輯人名

    @SerializedName("desc")
    @Expose
    private String desc; //內文

    /**
     * Kept as a String, so a value such as "1.0" is sent exactly as set, with no numeric
     * conversion or validation.
     */
    @SerializedName("version")
    @Expose
    private String version; //版本號碼

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("subjectId")
    @Expose
    private String subjectId; //科目

    public String getUserId() {
        return userId;
    }

    public void setUserId(String value) {
        userId = value;
    }

    public String getUseIn() {
        return useIn;
    }

    public void setUseIn(String useIn) {
        this.useIn = useIn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getCodePackage() {
        return codePackage;
    }

    public void setCodePackage(String codePackage) {
        this.codePackage = codePackage;
    }

    public String getScreenshotFile() {
        return screenshotFile;
    }

    public void setScreenshotFile(String screenshotFile) {
        this.screenshotFile = screenshotFile;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
