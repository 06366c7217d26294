/*
 * Holds a new card's id and amount as Gson parses them from "giftcard-id" and "amount".
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of one new gift card in a connection's "giftcard-detail-list".
 */
public class UserConnectionGiftCardDetail {

    @SerializedName("giftcard-id")
    private Integer giftCardId;

    @SerializedName("amount")
    private Double amount;
}
