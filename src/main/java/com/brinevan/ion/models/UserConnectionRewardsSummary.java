/*
 * Wraps a single count, read by Gson from the JSON key count and left null when that key is
 * absent.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

public class UserConnectionRewardsSummary {

    @SerializedName("count")
    public Integer count;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

}
