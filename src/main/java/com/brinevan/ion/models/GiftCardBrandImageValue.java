/*
 * Filled through setters and read back through getters; it has no JSON annotations, so it is built
 * in code rather than parsed.
 */
package com.brinevan.ion.models;

import java.math.BigDecimal;

/**
 * One row of the owned gift cards list: a brand, its image, the summed value of the user's
 * cards of that brand and the id of the card the row opens.
 */
public class GiftCardBrandImageValue {

    private String brand;
    /**
     * BigDecimal keeps summed balances exact: adding 10.10 and 0.20 gives exactly 10.30, with no
     * binary-fraction rounding.
     */
    private BigDecimal value;
    private String image;
    private String cardId;
    /** True when the card is run by the system operator (its image is shown as a local card). */
    private boolean local;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
