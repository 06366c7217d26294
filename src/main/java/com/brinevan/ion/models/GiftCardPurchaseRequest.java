/*
 * Carries the fields of a gift card purchase sent as JSON through Gson, on top of whatever Request
 * supplies; the class only stores and returns values and checks none of them.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;
import com.brinevan.ion.models.vo.Request;

public class GiftCardPurchaseRequest extends Request {

	@SerializedName("location-id")
	private Integer locationId;
	
	/**
	 * The Java name userId maps to the recipient-user-id key, so getUserId returns the recipient's
	 * id.
	 */
	@SerializedName("recipient-user-id")
	private Integer userId;
	
	@SerializedName("gift-card-id")
	private Integer giftCardId;
	
	@SerializedName("desired-balance")
	private Double desiredBalance;
	
	@SerializedName("pin")
	private String pin;
	
	/**
	 * Read as rewards-applied and kept as an Integer, while desiredBalance is a Double.
	 */
	@SerializedName("rewards-applied")
	private Integer rewards;
	
	/**
	 * The Java name message maps to the recipient-message key.
	 */
	@SerializedName("recipient-message")
	private String message;
	
	/**
	 * incentiveType and incentiveCurrency use the same enum types as the incentive-type and
	 * currency fields of GiftCardPartnership.
	 */
	@SerializedName("incentive-type")
	private IncentiveTypeEnum incentiveType;

	@SerializedName("incentive-currency")
	private CurrencyEnum incentiveCurrency;
	
	public Integer getLocationId() {
		return locationId;
	}

	public void setLocationId(Integer locationId) {
		this.locationId = locationId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getGiftCardId() {
		return giftCardId;
	}

	public void setGiftCardId(Integer giftCardId) {
		this.giftCardId = giftCardId;
	}

	public Double getDesiredBalance() {
		return desiredBalance;
	}

	public void setDesiredBalance(Double desiredBalance) {
		this.desiredBalance = desiredBalance;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public Integer getRewards() {
		return rewards;
	}

	/**
	 * The parameter is named incentiveAmount, but the value goes into rewards, the rewards-applied
	 * field.
	 */
	public void setRewards(Integer incentiveAmount) {
		this.rewards = incentiveAmount;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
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

}
