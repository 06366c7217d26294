/*
 * Checkout start request variant that stores a gratuity percentage, serialized by Gson as
 * "gratuity-percentage"; the amount accessors keep the base class's no-op behaviour.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

public class CheckoutStartReqestWithPercentage extends CheckoutStartRequest {
	@SerializedName("gratuity-percentage")
	private Double gratuityPercentage;

	@Override
	public Double getGratuityPercentage() {
		return gratuityPercentage;
	}

	@Override
	public void setGratuityPercentage(Double gratuityPercentage) {
		this.gratuityPercentage = gratuityPercentage;
	}

}
