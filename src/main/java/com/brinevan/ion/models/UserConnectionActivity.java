/*
 * Holds one activity entry as Gson parses it: its type, text and time, each null when its key is
 * absent.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of one entry in a connection's activity list.
 */
public class UserConnectionActivity {

    @SerializedName("activity-type")
    private ActivityTypeEnum activityType;

    @SerializedName("description")
    private String description;

    /** Epoch milliseconds. */
    @SerializedName("timestamp")
    private Long timestamp;

    public ActivityTypeEnum getActivityType() {
        return activityType;
    }

    public String getDescription() {
        return description;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
