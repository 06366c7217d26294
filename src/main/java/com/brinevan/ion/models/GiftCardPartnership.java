/*
 * Holds a gift card id together with a nested Partnership, an incentive type, a rate and its
 * currency, read and written as JSON through Gson.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

public class GiftCardPartnership {

//
// PRIMARY KEYS
//
	
	@SerializedName("giftcard-id")
	private Integer giftCardId;
	
	/**
	 * Embedded as a whole object under the partnership key rather than referenced by id, unlike
	 * the gift card.
	 */
	@SerializedName("partnership")
	private Partnership partnership;
	
	@SerializedName("incentive-type")
	private IncentiveTypeEnum incentiveType;
	
	
//
// ATTRIBUTES
//
	
	@SerializedName("rate")
	private Double rate;
	
	/**
	 * Gives the unit for rate; both are nullable and nothing here checks that they are set
	 * together.
	 */
	@SerializedName("currency")
	private CurrencyEnum currency;
	
	@SerializedName("created")
	private Long created;
	
	@SerializedName("active")
	private Long active;
	
	/**
	 * created, active and deleted have no defaults and pass through their accessors unchanged.
	 */
	@SerializedName("deleted")
	private Long deleted;

	public Integer getGiftCardId() {
		return giftCardId;
	}

	public void setGiftCardId(Integer giftCardId) {
		this.giftCardId = giftCardId;
	}

	public Partnership getPartnership() {
		return partnership;
	}

	public void setPartnership(Partnership partnership) {
		this.partnership = partnership;
	}

	public IncentiveTypeEnum getIncentiveType() {
		return incentiveType;
	}

	public void setIncentiveType(IncentiveTypeEnum incentiveType) {
		this.incentiveType = incentiveType;
	}

	public Double getRate() {
		return rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	public CurrencyEnum getCurrency() {
		return currency;
	}

	public void setCurrency(CurrencyEnum currency) {
		this.currency = currency;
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

}
