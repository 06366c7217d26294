/*
 * Holds a promo's begin and end times; a missing key leaves its Long null.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of the period a promo runs, in epoch milliseconds.
 */
public class PromoDate {

    @SerializedName("begin-date")
    private Long beginDate;

    @SerializedName("end-date")
    private Long endDate;

    public Long getEndDate() {
        return endDate;
    }
}
