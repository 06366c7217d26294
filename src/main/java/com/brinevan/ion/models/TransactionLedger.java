/*
 * Models one ledger entry of a transaction: a typed movement from one account id and amount to
 * another, with a refund flag and a creation value. Gson binds each field to the hyphenated JSON
 * key in its @SerializedName, and entries of this shape fill the ledger list of TransactionDetail.
 * The class only stores values and computes nothing.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

public class TransactionLedger {

    @SerializedName("transaction-ledger-id")
    private Long transactionLedgerId;

    /**
     * Typed with TransactionLedgerTypeEnum, whose constants such as PAYMENT or FEE classify the
     * entry.
     */
    @SerializedName("transaction-ledger-type")
    private TransactionLedgerTypeEnum transactionLedgerType;

    /**
     * Holds the transaction's ids alongside the entry's own; nothing here checks that they match
     * the parent TransactionDetail.
     */
    @SerializedName("transaction-id")
    private Long transactionId;

    @SerializedName("transaction-identifier")
    private String transactionIdentifier;

    @SerializedName("description")
    private String description;

    @SerializedName("from-account-id")
    private Integer fromAccountId;

    /**
     * From and to amounts are stored separately, and nothing here requires them to be equal.
     */
    @SerializedName("from-amount")
    private Double fromAmount;

    @SerializedName("to-account-id")
    private Integer toAccountId;

    @SerializedName("to-amount")
    private Double toAmount;

    /**
     * A Boolean, so it has three states: true, false, and null when absent; an if test on
     * getRefund() unboxes it and throws NullPointerException on null.
     */
    @SerializedName("refund")
    private Boolean refund;

    @SerializedName("created")
    private Long created;


    public Long getTransactionLedgerId() {
        return transactionLedgerId;
    }

    public void setTransactionLedgerId(Long transactionLedgerId) {
        this.transactionLedgerId = transactionLedgerId;
    }

    public TransactionLedgerTypeEnum getTransactionLedgerType() {
        return transactionLedgerType;
    }

    public void setTransactionLedgerType(TransactionLedgerTypeEnum transactionLedgerType) {
        this.transactionLedgerType = transactionLedgerType;
    }

    public Long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(Long transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(Integer fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public Double getFromAmount() {
        return fromAmount;
    }

    public void setFromAmount(Double fromAmount) {
        this.fromAmount = fromAmount;
    }

    public Integer getToAccountId() {
        return toAccountId;
    }

    public void setToAccountId(Integer toAccountId) {
        this.toAccountId = toAccountId;
    }

    public Double getToAmount() {
        return toAmount;
    }

    public void setToAmount(Double toAmount) {
        this.toAmount = toAmount;
    }

    public Boolean getRefund() {
        return refund;
    }

    public void setRefund(Boolean refund) {
        this.refund = refund;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }
}
