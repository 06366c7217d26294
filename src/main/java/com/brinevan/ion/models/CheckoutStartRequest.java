/*
 * Holds the fields needed to start a checkout, each mapped by Gson to a hyphenated JSON key.
 * Gratuity is handled by subclasses, which each add one field and override the matching accessor
 * pair. Callers can therefore hold any variant as this type.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;
import com.brinevan.ion.models.vo.Request;

public class CheckoutStartRequest extends Request {

	@SerializedName("entity-id")
	private Integer entityId;
	
	@SerializedName("location-id")
	private Integer locationId;
	
	@SerializedName("rewards-applied")
	private Double rewardsApplied;
	
	@SerializedName("pin")
	private String pin;
	
	@SerializedName("incentive-type")
	private IncentiveTypeEnum incentiveType;
	
	
	@SerializedName("incentive-currency")
	private CurrencyEnum incentiveCurrency;


	/**
	 * Subclasses without their own constructor call this one implicitly, so they also carry the
	 * type value "CheckoutStartRequest".
	 */
	public CheckoutStartRequest()
	{
		type = "CheckoutStartRequest";
	}
	
	public Integer getEntityId() {
		return entityId;
	}

	public void setEntityId(Integer entityId) {
		this.entityId = entityId;
	}

	public Integer getLocationId() {
		return locationId;
	}

	public void setLocationId(Integer locationId) {
		this.locationId = locationId;
	}

	public Double getRewardsApplied() {
		return rewardsApplied;
	}

	public void setRewardsApplied(Double rewardsApplied) {
		this.rewardsApplied = rewardsApplied;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public IncentiveTypeEnum getIncentiveType() {
		return incentiveType;
	}

	public void setIncentiveType(IncentiveTypeEnum incentiveType) {
		this.incentiveType = incentiveType;
	}

	public CurrencyEnum getIncentiveCurrency() {
		return incentiveCurrency;
	}

	public void setIncentiveCurrency(CurrencyEnum incentiveCurrency) {
		this.incentiveCurrency = incentiveCurrency;
	}

	// Gratuity accessors do nothing here; the gratuity subclasses override them.
	public Double getGratuityAmount() {
		// Returns null rather than zero, so callers must handle a missing gratuity.
		return null;
	}

	public Double getGratuityPercentage() {
		return null;
	}

	/**
	 * Discards the value: on a base instance or on the percentage subclass, nothing is stored.
	 */
	public void setGratuityAmount(Double gratuityAmount) {
		
	}

	public void setGratuityPercentage(Double gratuityPercentage) {
		
	}
	
	
	
}
