/*
 * Holds one attribute of a transaction as a pair of an AttributeEnum and a string value, plus the
 * ids linking it to its own row and to its transaction; Gson maps each field to the hyphenated
 * JSON key named in its @SerializedName.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

public class TransactionAttribute {

    @SerializedName("transaction-attribute-id")
    private Long transactionAttributeId;

    @SerializedName("transaction-id")
    private Long transactionId;

    @SerializedName("attribute")
    private AttributeEnum attribute;

    @SerializedName("value")
    private String value;

    public TransactionAttribute() {
    }

    /**
     * Sets only the pair; both ids stay null until a setter runs or JSON supplies them.
     */
    public TransactionAttribute(AttributeEnum attribute, String value) {
        this.setAttribute(attribute);
        this.setValue(value);
    }

    public Long getTransactionAttributeId() {
        return transactionAttributeId;
    }

    public void setTransactionAttributeId(Long transactionAttributeId) {
        this.transactionAttributeId = transactionAttributeId;
    }

    public Long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(Long transactionId) {
        this.transactionId = transactionId;
    }

    public String getValue() {
        return value;
    }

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
