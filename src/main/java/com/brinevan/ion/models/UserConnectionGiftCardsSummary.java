/*
 * Groups a count with a list of gift card details, both mapped by Gson from the keys count and
 * giftcard-detail-list.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserConnectionGiftCardsSummary {

    /**
     * Set independently of the list, so nothing keeps it equal to the list's size.
     */
    @SerializedName("count")
    public Integer count;

    @SerializedName("giftcard-detail-list")
    public List<UserConnectionGiftCardDetail> giftCardDetailList;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public List<UserConnectionGiftCardDetail> getGiftCardDetailList() {
        return giftCardDetailList;
    }

    public void setGiftCardDetailList(List<UserConnectionGiftCardDetail> giftCardDetailList) {
        this.giftCardDetailList = giftCardDetailList;
    }

}
