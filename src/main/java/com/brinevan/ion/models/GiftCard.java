/*
 * Holds one gift card exchanged as JSON through Gson, with each field bound to a hyphenated key by
 * SerializedName. Besides plain accessors, the denominations list can also be read and written as
 * one comma-separated string, and the promo id list is never handed out as null. Several fields
 * start with defaults that apply when Gson builds the object through the implicit no-argument
 * constructor and the JSON omits those keys.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GiftCard {

//
//  PRIMARY KEY  
//
	
	@SerializedName("giftcard-id")
	private Integer giftCardId;
	
//
// ATTRIBUTES
//

	@SerializedName("entity-id")
	private Integer entityId;
	
	@SerializedName("solution-id")
	private Integer solutionId;
	
	@SerializedName("processor-id")
	private Integer processorId = null;
	
	@SerializedName("image-url")
	private String imageUrl;
	
	@SerializedName("image-filename")
	private String imageFilename;
	
	/**
	 * Stored as strings; the helper methods below only trim and split them and do not parse
	 * numbers.
	 */
	@SerializedName("denominations")
	private List<String> denominations;
	
	@SerializedName("brand")
	private String brand;
	
	@SerializedName("cashstar-merchant-code")
	private String cashstarMerchantCode;
		
	@SerializedName("terms")
	private String terms;

	@SerializedName("opt-out-application-identifiers")
	private String optOutApplicationIdentifiers;
	
	@SerializedName("instructions")
	private String instructions;
	
	@SerializedName("token")
	private String token;
	
	/**
	 * Defaults to SYSTEM_OPERATOR when no processor key is read.
	 */
	@SerializedName("processor")
	private GiftCardProcessorEnum processor = GiftCardProcessorEnum.SYSTEM_OPERATOR;
	
	@SerializedName("use-inventory")
	private Boolean useInventory;
	
	/**
	 * Has no default, unlike minValue and rewardsBaseRate, which start at 0, so callers of
	 * getMaxValue must handle null.
	 */
	@SerializedName("max-value")
	private Double maxValue;
	
	@SerializedName("min-value")
	private Double minValue = 0d;
	
	@SerializedName("rewards-base-rate")
	private Double rewardsBaseRate = 0d;
	
	@SerializedName("category")
	private CategoryEnum category;

	/**
	 * Each GiftCardPartnership entry carries its own giftcard-id field as well.
	 */
	@SerializedName("giftcard-partnership-list")
	private List<GiftCardPartnership> giftcardPartnershipList;
	
	/**
	 * Starts as an empty list; getPromoIdList also replaces a null here, as JSON null or
	 * setPromoIdList(null) can leave one.
	 */
	@SerializedName("promo-id-list")
	private List<Integer> promoIdList = new ArrayList<Integer>();
	
	@SerializedName("redemption-flag-list")
	private List<GiftCardRedemptionFlagEnum> redemptionFlagList;

	@SerializedName("gross-margin")
	private Double grossMargin;
	
	@SerializedName("created")
	private Long created;

	/**
	 * created, active and deleted have no defaults and pass through their accessors unchanged.
	 */
	@SerializedName("active")
	private Long active;

	@SerializedName("deleted")
	private Long deleted;

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public Integer getEntityId() {
		return entityId;
	}

	public void setEntityId(Integer entityId) {
		this.entityId = entityId;
	}

	public String getCashstarMerchantCode() {
		return cashstarMerchantCode;
	}

	public void setCashstarMerchantCode(String cashstarMerchantCode) {
		this.cashstarMerchantCode = cashstarMerchantCode;
	}

	public List<String> getDenominations() {
		return denominations;
	}
	
	/**
	 * Joins the trimmed, non-empty entries with commas and no spaces, skipping nulls; a null list
	 * gives the empty string. Example: [" 25", null, "", "50 "] becomes "25,50".
	 */
	public String getDenominationsString() {
		String joined = "";
		if (denominations==null) return joined;
		for(String s : denominations) {
			if (s==null) continue;
			s = s.trim();
			if (s.length()==0) continue;
			// Adds the separator only once something is already joined, so there is no leading
			// comma.
			if (joined.length()>0) joined+=",";
			joined += s;
		}
		return joined;
	}
	
	/**
	 * Parses the form getDenominationsString produces and replaces the whole list. Null or blank
	 * input returns early and keeps the current list; so does "," because String.split drops
	 * trailing empty strings and yields an empty array. Example: " 10, ,25 " becomes ["10", "25"].
	 */
	public void setDenominationString(String s) {
		if (s==null) return;
		s = s.trim();
		if (s.length()==0) return;
		String[] arr = s.split(",");
		if (arr==null || arr.length==0) return;
		// A new list is made only after the input passes the checks above, so rejected input never
		// clears existing denominations.
		denominations = new ArrayList<String>();
		for(String denomination : arr) {
			if (denomination==null) continue;
			denomination = denomination.trim();
			if (denomination.length()==0) continue;
			denominations.add(denomination);
		}
	}

	/**
	 * Stores the given list itself, so later changes by the caller show up here; unlike
	 * setDenominationString it accepts null.
	 */
	public void setDenominations(List<String> denominations) {
		this.denominations = denominations;
	}

	public Integer getGiftCardId() {
		return giftCardId;
	}

	public void setGiftCardId(Integer giftCardId) {
		this.giftCardId = giftCardId;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageFilename() {
		return imageFilename;
	}

	public void setImageFilename(String imageFilename) {
		this.imageFilename = imageFilename;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}

	public Double getMinValue() {
		return minValue;
	}

	public void setMinValue(Double minValue) {
		this.minValue = minValue;
	}

	public Integer getSolutionId() {
		return solutionId;
	}

	public void setSolutionId(Integer solutionId) {
		this.solutionId = solutionId;
	}

	public Integer getProcessorId() {
		return processorId;
	}

	public void setProcessorId(Integer processorId) {
		this.processorId = processorId;
	}

	public List<Integer> getPromoIdList() {
		// Lazily creates and stores an empty list, so callers can add to the returned list and see
		// the additions kept on the card.
		if (promoIdList==null) {
			promoIdList = new ArrayList<Integer>();
		}
		return promoIdList;
	}

	public void setPromoIdList(List<Integer> promoIdList) {
		this.promoIdList = promoIdList;
	}

	public Boolean getUseInventory() {
		return useInventory;
	}

	public void setUseInventory(Boolean useInventory) {
		this.useInventory = useInventory;
	}

	public Double getRewardsBaseRate() {
		return rewardsBaseRate;
	}

	public void setRewardsBaseRate(Double rewardsBaseRate) {
		this.rewardsBaseRate = rewardsBaseRate;
	}

	public CategoryEnum getCategory() {
		return category;
	}

	public void setCategory(CategoryEnum category) {
		this.category = category;
	}

	public List<GiftCardPartnership> getGiftcardPartnershipList() {
		return giftcardPartnershipList;
	}

	public void setGiftcardPartnershipList(
			List<GiftCardPartnership> giftcardPartnershipList) {
		this.giftcardPartnershipList = giftcardPartnershipList;
	}

	public List<GiftCardRedemptionFlagEnum> getRedemptionFlagList() {
		return redemptionFlagList;
	}

	public void setRedemptionFlagList(List<GiftCardRedemptionFlagEnum> redemptionFlagList) {
		this.redemptionFlagList = redemptionFlagList;
	}

	public Double getGrossMargin() {
		return grossMargin;
	}

	public void setGrossMargin(Double grossMargin) {
		this.grossMargin = grossMargin;
	}

	public Long getActive() {
		return active;
	}

	public void setActive(Long active) {
		this.active = active;
	}

	public Long getCreated() {
		return created;
	}

	public void setCreated(Long created) {
		this.created = created;
	}

	public Long getDeleted() {
		return deleted;
	}

	public void setDeleted(Long deleted) {
		this.deleted = deleted;
	}

	public String getOptOutApplicationIdentifiers() {
		return optOutApplicationIdentifiers;
	}

	public void setOptOutApplicationIdentifiers(String optOutApplicationIdentifiers) {
		this.optOutApplicationIdentifiers = optOutApplicationIdentifiers;
	}

	public GiftCardProcessorEnum getProcessor() {
		return processor;
	}

	public void setProcessor(GiftCardProcessorEnum processor) {
		this.processor = processor;
	}

}
