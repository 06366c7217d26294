/*
 * Pairs one AttributeEnum with its string value; Gson fills both from "attribute" and "value", and
 * the setters let code build one directly.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of one attribute of a location or promo and its value.
 */
public class AttributeValue {

    @SerializedName("attribute")
    private AttributeEnum attribute;

    @SerializedName("value")
    private String value;

    public AttributeEnum getAttribute() {
        return attribute;
    }

    public void setAttribute(AttributeEnum attribute) {
        this.attribute = attribute;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
