/*
 * Carries one foundation as parsed by Gson: its id, name, logo url, profile and the funds under
 * it.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A Gson model of a foundation that the user can donate to, with its funds.
 */
public class Foundation {

    @SerializedName("foundation-id")
    private Integer foundationId;

    @SerializedName("name")
    private String name;

    @SerializedName("logo-url")
    private String logoURL;

    @SerializedName("profile")
    private EntityProfile profile;

    /**
     * Null, not empty, when the reply has no "fund-list" key, since Gson leaves absent fields
     * unset.
     */
    @SerializedName("fund-list")
    private List<Fund> fundList;

    public Integer getFoundationId() {
        return foundationId;
    }

    public String getName() {
        return name;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public EntityProfile getProfile() {
        return profile;
    }

    public List<Fund> getFundList() {
        return fundList;
    }
}
