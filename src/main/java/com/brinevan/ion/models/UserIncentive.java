/*
 * Carries one incentive balance for a user, mapped by Gson from hyphenated JSON keys. The amount
 * is paired with a currency and an incentive type, both held as enum-like objects, and every
 * accessor gets or sets its field directly. Every field is boxed, so any key missing from the JSON
 * leaves null.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

public class UserIncentive {

    @SerializedName("user-incentive-id")
    private Integer userIncentiveId;

    @SerializedName("user-id")
    private Integer userId;

    @SerializedName("incentive-type")
    private IncentiveTypeEnum incentiveType;

    /**
     * The annotation text must keep this exact spelling to match the JSON key; the Java field name
     * can change freely.
     */
    @SerializedName("cummulative-amount")
    private Double cummulativeAmount;

    @SerializedName("currency")
    private CurrencyEnum currency;

    public Integer getUserIncentiveId() {
        return userIncentiveId;
    }

    public void setUserIncentiveId(Integer userIncentiveId) {
        this.userIncentiveId = userIncentiveId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public IncentiveTypeEnum getIncentiveType() {
        return incentiveType;
    }

    public void setIncentiveType(IncentiveTypeEnum incentiveType) {
        this.incentiveType = incentiveType;
    }

    public Double getCummulativeAmount() {
        return cummulativeAmount;
    }

    public void setCummulativeAmount(Double cummulativeAmount) {
        this.cummulativeAmount = cummulativeAmount;
    }

    public CurrencyEnum getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyEnum currency) {
        this.currency = currency;
    }

}
