package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * This class holds a promo item.
 *
 * This class includes the JSON serial name for each field.
 * </pre>
 */
public class Promo
{
    /** The identifier for the promo item */
    @SerializedName("promo-id")
    protected Integer promoId;

    /**
     * The identifier of the merchant which owns the promo item.
     */
    @SerializedName("merchant-id")
    protected Integer merchantId;

    /** The name of the promo item */
    @SerializedName("title")
    protected String name;

    /** The text (description) for the promo */
    @SerializedName("text-of-ad")
    protected String textOfAd;

    /** More details for the promo */
    @SerializedName("details")
    protected String details;

    /** The terms for the promo */
    @SerializedName("terms")
    protected String terms;

    /** The price for the item */
    @SerializedName("price")
    protected String price;

    /** A promo product identifier */
    @SerializedName("product-identifier")
    protected String productIdentifier;

    /** The reward value for the promo item */
    @SerializedName("reward")
    protected Integer reward;

    /**
     * Identifier of the reward currency.
     */
    @SerializedName("reward-currency")
    protected Integer rewardCurrency;

    /**
     * The percent of reward the app user earns for the given promo
     * item.
     */
    @SerializedName("reward-percent")
    protected Double rewardPercent;

    /** Minimum spend for the reward */
    @SerializedName("minimum-spend")
    protected Double minimumSpend;

    /** Name of the associated file */
    @SerializedName("image-filename")
    protected String imageFilename;

    /**
     * Name of the associated thumbnail file.
     */
    @SerializedName("image-thumbnail-filename")
    protected String imageThumbnailFilename;

    /**
     * URL of the associated image.
     */
    @SerializedName("image-url")
    protected String imageUrl;

    /**
     * URL of the associated thumbnail.
     */
    @SerializedName("image-thumbnail-url")
    protected String imageThumbnailUrl;

    /**
     * The list of dates for the associated promo item.
     */
    @SerializedName("promo-date-list")
    protected List<PromoDate> promoDateList;

    /** The identifier of the user who created the promo item */
    @SerializedName("user-id-created")
    protected Integer userIdCreated;

    /** The date/time that the item became active */
    @SerializedName("active")
    protected Long active;

    /**
     * The date/time that the promo was created.
     * This field is stored as a long integer.
     */
    @SerializedName("created")
    protected Long created;

    /**
     * Stored as a Long like created; null when the promo has no deletion value.
     */
    @SerializedName("deleted")
    protected Long deleted;

    /**
     * Long in the same form as created; null until the promo has a rejection value.
     */
    @SerializedName("rejected")
    protected Long rejected;

    /**
     * Free text that goes with rejected. Nothing here ties the two together, so either may be set
     * alone.
     */
    @SerializedName("rejected-note")
    protected String rejectedNote;

    /**
     * Long in the same form as created; null until a submission value is set.
     */
    @SerializedName("submitted")
    protected Long submitted;

    /**
     * Primitive int, so it reads 0 both when "approval-status-id" is missing and when it is JSON
     * null. That case cannot be told apart from a real 0.
     */
    @SerializedName("approval-status-id")
    private int approvalStatus;

    /**
     * An set of promo attributes.
     */
    @SerializedName("attribute-list")
    private List<AttributeValue> attributeList;

    /**
     * Default constructor.
     */
    public Promo()
    {
        // All fields start null except approvalStatus, which starts at 0.
        super();
    }

    /**
     * @return the promoId
     */
    public Integer getPromoId()
    {
        return this.promoId;
    }

    /**
     * @param promoId the promoId to set
     */
    public void setPromoId(Integer promoId)
    {
        this.promoId = promoId;
    }

    /**
     * @return the promo merchantId
     */
    public Integer getMerchantId()
    {
        return this.merchantId;
    }

    /**
     * @param merchantId the promo merchantId to set
     */
    public void setMerchantId(Integer merchantId)
    {
        this.merchantId = merchantId;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the textOfAd
     */
    public String getTextOfAd()
    {
        return this.textOfAd;
    }

    /**
     * @param textOfAd the textOfAd to set
     */
    public void setTextOfAd(String textOfAd)
    {
        this.textOfAd = textOfAd;
    }

    /**
     * @return the details
     */
    public String getDetails()
    {
        return this.details;
    }

    /**
     * @param details the details to set
     */
    public void setDetails(String details)
    {
        this.details = details;
    }

    /**
     * @return the terms
     */
    public String getTerms()
    {
        return this.terms;
    }

    /**
     * @param terms the terms to set
     */
    public void setTerms(String terms)
    {
        this.terms = terms;
    }

    /**
     * @return the price
     */
    public String getPrice()
    {
        // The price is kept as text and never parsed here, so its format is whatever the source
        // sent.
        return this.price;
    }

    /**
     * @param price the price to set
     */
    public void setPrice(String price)
    {
        this.price = price;
    }

    /**
     * @return the product identifier for the promo
     */
    public String getProductIdentifier()
    {
        return this.productIdentifier;
    }

    /**
     * @param productIdentifier the product identifier to set
     */
    public void setProductIdentifier(String productIdentifier)
    {
        this.productIdentifier = productIdentifier;
    }

    /**
     * @return the reward
     */
    public Integer getReward()
    {
        // The reward is a whole number, while rewardPercent is a Double.
        return this.reward;
    }

    /**
     * @param reward the reward to set
     */
    public void setReward(Integer reward)
    {
        this.reward = reward;
    }

    /**
     * @return the rewardCurrency
     */
    public Integer getRewardCurrency()
    {
        return this.rewardCurrency;
    }

    /**
     * @param rewardCurrency the rewardCurrency to set
     */
    public void setRewardCurrency(Integer rewardCurrency)
    {
        this.rewardCurrency = rewardCurrency;
    }

    /**
     * @return the rewardPercent
     */
    public Double getRewardPercent()
    {
        return this.rewardPercent;
    }

    /**
     * @param rewardPercent the rewardPercent to set
     */
    public void setRewardPercent(Double rewardPercent)
    {
        this.rewardPercent = rewardPercent;
    }

    /**
     * @return the minimumSpend
     */
    public Double getMinimumSpend()
    {
        return this.minimumSpend;
    }

    /**
     * @param minimumSpend the minimumSpend to set
     */
    public void setMinimumSpend(Double minimumSpend)
    {
        this.minimumSpend = minimumSpend;
    }

    /**
     * @return the imageFilename
     */
    public String getImageFilename()
    {
        return this.imageFilename;
    }

    /**
     * @param imageFilename the imageFilename to set
     */
    public void setImageFilename(String imageFilename)
    {
        this.imageFilename = imageFilename;
    }

    /**
     * @return the imageThumbnailFilename
     */
    public String getImageThumbnailFilename()
    {
        return this.imageThumbnailFilename;
    }

    /**
     * @param imageThumbnailFilename the imageThumbnailFilename to set
     */
    public void setImageThumbnailFilename(String imageThumbnailFilename)
    {
        this.imageThumbnailFilename = imageThumbnailFilename;
    }

    /**
     * @return the userIdCreated
     */
    public Integer getUserIdCreated()
    {
        return this.userIdCreated;
    }

    /**
     * @param userIdCreated the userIdCreated to set
     */
    public void setUserIdCreated(Integer userIdCreated)
    {
        this.userIdCreated = userIdCreated;
    }

    /**
     * @return the active
     */
    public Long getActive()
    {
        return this.active;
    }

    /**
     * @param active the active to set
     */
    public void setActive(Long active)
    {
        this.active = active;
    }

    /**
     * @return the created
     */
    public Long getCreated()
    {
        return this.created;
    }

    /**
     * @param created the created to set
     */
    public void setCreated(Long created)
    {
        this.created = created;
    }

    /**
     * @return the deleted
     */
    public Long getDeleted()
    {
        return this.deleted;
    }

    /**
     * @param deleted the deleted to set
     */
    public void setDeleted(Long deleted)
    {
        this.deleted = deleted;
    }

    /**
     * @return the rejected
     */
    public Long getRejected()
    {
        return this.rejected;
    }

    /**
     * @param rejected the rejected to set
     */
    public void setRejected(Long rejected)
    {
        this.rejected = rejected;
    }

    /**
     * @return the rejectedNote
     */
    public String getRejectedNote()
    {
        return this.rejectedNote;
    }

    /**
     * @param rejectedNote the rejectedNote to set
     */
    public void setRejectedNote(String rejectedNote)
    {
        this.rejectedNote = rejectedNote;
    }

    /**
     * @return the submitted
     */
    public Long getSubmitted()
    {
        return this.submitted;
    }

    /**
     * @param submitted the submitted to set
     */
    public void setSubmitted(Long submitted)
    {
        this.submitted = submitted;
    }

    /**
     * @return the approvalStatus
     */
    public int getApprovalStatus()
    {
        return this.approvalStatus;
    }

    /**
     * @param approvalStatus the approvalStatus to set
     */
    public void setApprovalStatus(int approvalStatus)
    {
        this.approvalStatus = approvalStatus;
    }

    /**
     * This method adds a PromoDate object to the current list
     * of date ranges for this promo item.
     * @param promoDate The date range that defines when the promo is valid.
     */
    public void addPromoDate(PromoDate promoDate)
    {
        // Creates the list on first use. Nothing checks for duplicates or null, so the same or a
        // null PromoDate can be added more than once.
        if (this.promoDateList == null)
            this.promoDateList = new ArrayList<PromoDate>();

        this.promoDateList.add(promoDate);
    }

    /**
     * This method returns the current list of PromoDate objects.
     * @return The list of PromoDate objects, each of which defines
     * a date range when the promo is valid.
     */
    public List<PromoDate> getPromoDateList()
    {
        // May return null until a date is added or a list is set. When a list exists, this returns
        // the stored list itself.
        return this.promoDateList;
    }

    /**
     * This method sets the current list of PromoDate objects.
     * @param list The list of PromoDate objects, each of which defines
     * a date range when the promo is valid.
     */
    public void setPromoDateList(List<PromoDate> list)
    {
        // Stores the given reference. Later addPromoDate calls append to this same list.
        this.promoDateList = list;
    }

    /**
     * This method is used to get the current list of AttributeValue objects.
     *
     * @return the list of attributes and their values
     */
    public List<AttributeValue> getAttributeList()
    {
        return this.attributeList;
    }

    /**
     * This method is used to set the current list of AttributeValue objects.
     *
     * @param attributeList the list of attributes and their values
     */
    public void setAttributeList(List<AttributeValue> attributeList)
    {
        // Stores the given reference. Later setAttributeValue calls change or append to this same list.
        this.attributeList = attributeList;
    }

    /**
     * This method sets the value of one of the attributes.
     *
     * @param attribute attribute of interest
     * @param value value to set
     */
    public void setAttributeValue(AttributeEnum attribute, String value)
    {
        // An existing entry for the attribute takes the new value; otherwise a new entry is
        // appended.
        AttributeValue attributeValue = getAttributeValue(attribute);
        if (attributeValue != null) {
            attributeValue.setValue(value);
            return;
        }
        attributeValue = new AttributeValue();
        attributeValue.setAttribute(attribute);
        attributeValue.setValue(value);

        if (this.attributeList == null)
            this.attributeList = new ArrayList<AttributeValue>();

        this.attributeList.add(attributeValue);
    }

    /**
     * This method gets the value of one of the attributes.
     *
     * @param attribute attribute of interest
     * @return the value of the attribute or null, if it's not found
     */
    public AttributeValue getAttributeValue(AttributeEnum attribute)
    {
        // Returns the whole AttributeValue, not its string. Returns null when there is no list or
        // no entry for the attribute.
        if (this.getAttributeList() == null)
            return null;

        for (AttributeValue value : this.getAttributeList())
        {
            // Compares with AttributeEnum.equals on the stored entry's attribute.
            if (value.getAttribute().equals(attribute))
                return value;
        }

        return null;
    }

    /**
     * @return the imageUrl
     */
    public String getImageUrl()
    {
        return this.imageUrl;
    }

    /**
     * @param imageUrl the imageUrl to set
     */
    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    /**
     * @return the imageThumbnailUrl
     */
    public String getImageThumbnailUrl()
    {
        return this.imageThumbnailUrl;
    }

    /**
     * @param imageThumbnailUrl the imageThumbnailUrl to set
     */
    public void setImageThumbnailUrl(String imageThumbnailUrl)
    {
        this.imageThumbnailUrl = imageThumbnailUrl;
    }

}
