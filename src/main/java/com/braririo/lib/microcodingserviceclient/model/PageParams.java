/*
 * Paging values read from JSON by Gson. There are no setters or constructor, so a key missing from
 * the JSON leaves its int at 0.
 */
package com.braririo.lib.microcodingserviceclient.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageParams {

    @SerializedName("limit")
    @Expose
    private int limit; //單頁資料個數

    @SerializedName("page")
    @Expose
    private int page; //分頁

    public int getLimit() {
        return limit;
    }

    public int getPage() {
        return page;
    }
}
