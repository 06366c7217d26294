/*
 * Holds one gift card record whose fields map to hyphenated JSON keys through Gson's
 * SerializedName, so Gson can fill and write the object by field name without calling any setter.
 * Most accessors only read or replace a field. The denomination methods also convert between the
 * list and a comma-separated string, trimming entries and dropping blank ones. The promo id getter
 * replaces a null list with an empty one before returning it, so callers can append to the result.
 * The 0.0 defaults on minValue and rewardsBaseRate apply when the JSON leaves those keys out.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MRMInternalGiftCard
{
    @SerializedName("giftcard-id")
    private Integer giftCardId;
    @SerializedName("brand")
    private String brand;
    @SerializedName("image-url")
    private String imageUrl;
    @SerializedName("image-filename")
    private String imageFilename;
    @SerializedName("entity-id")
    private Integer entityId;
    @SerializedName("gross-margin")
    private Double grossMargin;
    @SerializedName("processor-id")
    private Integer processorId;
    @SerializedName("solution-id")
    private Integer solutionId;
    /**
     * Starts at 0.0 rather than null, so getMinValue returns zero until something sets it;
     * maxValue has no default and stays null until set.
     */
    @SerializedName("min-value")
    private Double minValue = 0.0;
    @SerializedName("max-value")
    private Double maxValue;
    /**
     * May be null; getDenominationsString treats null as an empty list, while getDenominations
     * returns the null as is.
     */
    @SerializedName("denominations")
    private List<String> denominations;
    @SerializedName("instructions")
    private String instructions;
    @SerializedName("terms")
    private String terms;
    @SerializedName("giftcard-partnership-list")
    private List<GiftCardPartnership> giftcardPartnershipListMRMInternal;
    @SerializedName("token")
    private String token;
    /**
     * Starts as an empty list; getPromoIdList also recreates it if setPromoIdList stored null.
     */
    @SerializedName("promo-id-list")
    private List<Integer> promoIdList = new ArrayList<>();
    @SerializedName("cashstar-merchant-code")
    private String cashstarMerchantCode;
    @SerializedName("use-inventory")
    private Boolean useInventory;
    /**
     * Defaults to 0.0 for the same reason as minValue, so the getter returns zero until a value is
     * set or read from JSON.
     */
    @SerializedName("rewards-base-rate")
    private Double rewardsBaseRate = 0.0;
    @SerializedName("category")
    private CategoryEnum category;
    @SerializedName("active")
    private Long active;
    @SerializedName("deleted")
    private Long deleted;
    @SerializedName("created")
    private Long created;
    @SerializedName("opt-out-application-identifiers")
    private String optOutApplicationIdentifiers;

    public String getBrand()
    {
        return brand;
    }

    public void setBrand(String brand)
    {
        this.brand = brand;
    }

    public Integer getEntityId()
    {
        return entityId;
    }

    public void setEntityId(Integer entityId)
    {
        this.entityId = entityId;
    }

    public String getCashstarMerchantCode()
    {
        return this.cashstarMerchantCode;
    }

    public void setCashstarMerchantCode(String cashstarMerchantCode) { this.cashstarMerchantCode = cashstarMerchantCode; }

    public List<String> getDenominations()
    {
        return this.denominations;
    }

    /**
     * Trims each entry, skips null and blank ones, and joins the rest with commas; for example
     * ["10", " 25 ", "", null] gives "10,25", and a null list gives "".
     */
    public String getDenominationsString()
    {
        String retValue = "";

        if (this.denominations == null)
            return "";

        for (String s : this.denominations)
        {
            if (s == null)
                continue;

            s = s.trim();

            if (s.length() == 0)
                continue;

            // The comma goes only before the second and later kept entries, so skipped leading
            // entries never leave a leading comma.
            if (retValue.length() > 0)
                retValue += ",";

            retValue += s;
        }

        return retValue;
    }

    /**
     * Reverses getDenominationsString, so "10, 25,,50" becomes ["10", "25", "50"]; null, empty or
     * whitespace-only input returns early and keeps the current list rather than clearing it.
     */
    public void setDenominationString(String value)
    {
        if (value == null)
            return;

        value = value.trim();

        if (value.length() == 0)
            return;

        // String.split drops trailing empty strings, so ",," splits to an empty array and the
        // check below returns without touching the list.
        String[] values = value.split(",");

        if (values == null || values.length == 0)
            return;

        // The old list is discarded before any entry is checked, so input such as ", ," splits to
        // an empty and a blank piece, both are skipped, and denominations ends up as an empty
        // list.
        this.denominations = new ArrayList<String>();

        for (String s : values)
        {
            if (s == null)
                continue;

            s = s.trim();

            if (s.length() == 0)
                continue;

            this.denominations.add(s);
        }
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getDenominations
     * and getDenominationsString.
     */
    public void setDenominations(List<String> value)
    {
        this.denominations = value;
    }

    public Integer getGiftCardId()
    {
        return giftCardId;
    }

    public void setGiftCardId(Integer giftCardId)
    {
        this.giftCardId = giftCardId;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getImageFilename()
    {
        return imageFilename;
    }

    public void setImageFilename(String imageFilename)
    {
        this.imageFilename = imageFilename;
    }

    public String getInstructions()
    {
        return instructions;
    }

    public void setInstructions(String instructions)
    {
        this.instructions = instructions;
    }

    public String getTerms()
    {
        return terms;
    }

    public void setTerms(String terms)
    {
        this.terms = terms;
    }

    public String getToken()
    {
        return this.token;
    }

    public void setToken(String value)
    {
        this.token = value;
    }

    public Double getMaxValue()
    {
        return maxValue;
    }

    public void setMaxValue(Double maxValue)
    {
        this.maxValue = maxValue;
    }

    public Double getMinValue()
    {
        return minValue;
    }

    public void setMinValue(Double minValue)
    {
        this.minValue = minValue;
    }

    public Integer getSolutionId()
    {
        return solutionId;
    }

    public void setSolutionId(Integer solutionId)
    {
        this.solutionId = solutionId;
    }

    public Integer getProcessorId()
    {
        return processorId;
    }

    public void setProcessorId(Integer processorId)
    {
        this.processorId = processorId;
    }

    /**
     * Never returns null. It returns the stored list itself, so adding ids to the result changes
     * this card's promo ids.
     */
    public List<Integer> getPromoIdList()
    {
        if (this.promoIdList == null)
            this.promoIdList = new ArrayList<>();

        return this.promoIdList;
    }

    public void setPromoIdList(List<Integer> value)
    {
        this.promoIdList = value;
    }

    public Boolean getUseInventory()
    {
        return this.useInventory;
    }

    public void setUseInventory(Boolean value)
    {
        this.useInventory = value;
    }

    public Double getRewardsBaseRate()
    {
        return this.rewardsBaseRate;
    }

    public void setRewardsBaseRate(Double value)
    {
        this.rewardsBaseRate = value;
    }

    public CategoryEnum getCategory()
    {
        return this.category;
    }

    public void setCategory(CategoryEnum value)
    {
        this.category = value;
    }

    public List<GiftCardPartnership> getGiftcardPartnershipListMRMInternal()
    {
        return giftcardPartnershipListMRMInternal;
    }

    public void setGiftcardPartnershipListMRMInternal(List<GiftCardPartnership> giftcardPartnershipListMRMInternal)
    {
        this.giftcardPartnershipListMRMInternal = giftcardPartnershipListMRMInternal;
    }

    public Double getGrossMargin()
    {
        return grossMargin;
    }

    public void setGrossMargin(Double grossMargin)
    {
        this.grossMargin = grossMargin;
    }

    public Long getActive()
    {
        return this.active;
    }

    public void setActive(Long value)
    {
        this.active = value;
    }

    public Long getCreated()
    {
        return this.created;
    }

    public void setCreated(Long value)
    {
        this.created = value;
    }

    public Long getDeleted()
    {
        return this.deleted;
    }

    public void setDeleted(Long value)
    {
        this.deleted = value;
    }

    public String getOptOutApplicationIdentifiers() { return this.optOutApplicationIdentifiers; }

    public void setOptOutApplicationIdentifiers(String value)
    {
        this.optOutApplicationIdentifiers = value;
    }
}
