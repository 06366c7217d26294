/*
 * Holds a title and url parsed by Gson; fetchDEDistributors builds the distributor list from an
 * array of these, and WebViewActivity matches urls against it.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of a titled link, such as a distributor's store page.
 */
public class TitleAndURL {

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
