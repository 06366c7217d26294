/*
 * Checkout start request variant that stores a fixed gratuity amount under the JSON key
 * "gratuity-amount"; its percentage accessors stay no-ops.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

public class CheckoutStartRequestWithAmount extends CheckoutStartRequest {
	@SerializedName("gratuity-amount")
	private Double gratuityAmount;

	@Override
	public Double getGratuityAmount() {
		return gratuityAmount;
	}

	@Override
	public void setGratuityAmount(Double gratuity) {
		this.gratuityAmount = gratuity;
	}

}
