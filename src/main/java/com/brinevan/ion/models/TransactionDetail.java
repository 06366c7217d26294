/*
 * Carries the full record of one transaction as Gson reads it from or writes it to JSON, each
 * field bound to the hyphenated key in its @SerializedName. Besides ids and amounts it nests the
 * transaction's attribute list, its ledger entries and its Location, so one parsed object holds
 * the whole breakdown. All fields are wrapper types reached through plain getters and setters,
 * with no checks or derived values; six amount fields start at 0.0 while the rest start null.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionDetail {

    @SerializedName("transaction-id")
    private Long transactionId;

    @SerializedName("transaction-identifier")
    private String transactionIdentifier;

    /**
     * A Java Byte holds only -128 to 127, so type ids must fit that range.
     */
    @SerializedName("transaction-type-id")
    private Byte transactionTypeId;

    @SerializedName("description")
    private String description;

    @SerializedName("user-id")
    private Integer userId;

    @SerializedName("user-device-id")
    private Integer userDeviceId;

    @SerializedName("entity-id")
    private Integer entityId;

    @SerializedName("location-id")
    private Integer locationId;

    @SerializedName("location-device-id")
    private Integer locationDeviceId;

    /**
     * Unlike fees and the amount fields after it, amount and the four applied values have no
     * default and stay null when their keys are absent, so unboxing them in double arithmetic
     * throws NullPointerException.
     */
    @SerializedName("amount")
    private Double amount;

    @SerializedName("user-value-anywhere-applied")
    private Double userValueAnywhereApplied;

    @SerializedName("user-value-entity-applied")
    private Double userValueEntityApplied;

    @SerializedName("user-value-location-applied")
    private Double userValueLocationApplied;

    @SerializedName("user-payment-applied")
    private Double userPaymentApplied;

    /**
     * These five fields are plain Long values with no unit or format fixed in this class; each
     * stays null unless the JSON supplies it or a setter runs.
     */
    @SerializedName("completed")
    private Long completed;

    @SerializedName("created")
    private Long created;

    @SerializedName("deleted")
    private Long deleted;

    @SerializedName("settled")
    private Long settled;

    @SerializedName("voided")
    private Long voided;

    /**
     * The class has an implicit no-arg constructor, which Gson uses, so this initializer runs and
     * a missing key leaves 0.0 instead of null; the same holds for rewards, gratuity,
     * settlementAmount and the two reward totals below.
     */
    @SerializedName("fees")
    private Double fees = 0.0;

    @SerializedName("rewards")
    private Double rewards = 0.0;

    @SerializedName("gratuity")
    private Double gratuity = 0.0;

    @SerializedName("settlement-amount")
    private Double settlementAmount = 0.0;

    /**
     * Null when the key is absent, not an empty list, so iterating needs a null check.
     */
    @SerializedName("transaction-attribute-list")
    private List<TransactionAttribute> transactionAttributeList;

    /**
     * Same null rule as the attribute list; each element is a TransactionLedger parsed from a
     * nested JSON object.
     */
    @SerializedName("transaction-ledger-list")
    private List<TransactionLedger> transactionLedgerList;

    /**
     * The nested location object is separate from locationId, and nothing here keeps the two in
     * agreement.
     */
    @SerializedName("location")
    private Location location;

    @SerializedName("entity-promoted-rewards")
    private Double entityPromotedRewards = 0.0;

    @SerializedName("rewards-earned")
    private Double rewardsEarned = 0.0;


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

    /**
     * Returned as Byte, so comparing it with an int literal unboxes it and throws
     * NullPointerException when unset.
     */
    public Byte getTransactionTypeId() {
        return transactionTypeId;
    }

    public void setTransactionTypeId(Byte transactionTypeId) {
        this.transactionTypeId = transactionTypeId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getUserDeviceId() {
        return userDeviceId;
    }

    public void setUserDeviceId(Integer userDeviceId) {
        this.userDeviceId = userDeviceId;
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

    public Integer getLocationDeviceId() {
        return locationDeviceId;
    }

    public void setLocationDeviceId(Integer locationDeviceId) {
        this.locationDeviceId = locationDeviceId;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getUserValueAnywhereApplied() {
        return userValueAnywhereApplied;
    }

    public void setUserValueAnywhereApplied(Double userValueAnywhereApplied) {
        this.userValueAnywhereApplied = userValueAnywhereApplied;
    }

    public Double getUserValueEntityApplied() {
        return userValueEntityApplied;
    }

    public void setUserValueEntityApplied(Double userValueEntityApplied) {
        this.userValueEntityApplied = userValueEntityApplied;
    }

    public Double getUserValueLocationApplied() {
        return userValueLocationApplied;
    }

    public void setUserValueLocationApplied(Double userValueLocationApplied) {
        this.userValueLocationApplied = userValueLocationApplied;
    }

    public Double getUserPaymentApplied() {
        return userPaymentApplied;
    }

    public void setUserPaymentApplied(Double userPaymentApplied) {
        this.userPaymentApplied = userPaymentApplied;
    }

    public Long getCompleted() {
        return completed;
    }

    public void setCompleted(Long completed) {
        this.completed = completed;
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

    public Long getSettled() {
        return settled;
    }

    public void setSettled(Long settled) {
        this.settled = settled;
    }

    public Long getVoided() {
        return voided;
    }

    public void setVoided(Long voided) {
        this.voided = voided;
    }

    /**
     * Can still return null if setFees(null) was called, despite the 0.0 start.
     */
    public Double getFees() {
        return fees;
    }

    public void setFees(Double fees) {
        this.fees = fees;
    }

    public Double getRewards() {
        return rewards;
    }

    public void setRewards(Double rewards) {
        this.rewards = rewards;
    }

    public Double getGratuity() {
        return gratuity;
    }

    public void setGratuity(Double gratuity) {
        this.gratuity = gratuity;
    }

    public Double getSettlementAmount() {
        return settlementAmount;
    }

    public void setSettlementAmount(Double settlementAmount) {
        this.settlementAmount = settlementAmount;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<TransactionAttribute> getTransactionAttributeList() {
        return transactionAttributeList;
    }

    /**
     * Stores the caller's list by reference without copying; later changes to that list are seen
     * here.
     */
    public void setTransactionAttributeList(List<TransactionAttribute> transactionAttributeList) {
        this.transactionAttributeList = transactionAttributeList;
    }

    public List<TransactionLedger> getTransactionLedgerList() {
        return transactionLedgerList;
    }

    public void setTransactionLedgerList(List<TransactionLedger> transactionLedgerList) {
        this.transactionLedgerList = transactionLedgerList;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Double getEntityPromotedRewards() {
        return entityPromotedRewards;
    }

    public void setEntityPromotedRewards(Double entityPromotedRewards) {
        this.entityPromotedRewards = entityPromotedRewards;
    }

    /**
     * Starts at 0.0 like entityPromotedRewards, so it reads 0.0 rather than null on an object
     * whose JSON omitted it.
     */
    public Double getRewardsEarned() {
        return rewardsEarned;
    }

    public void setRewardsEarned(Double rewardsEarned) {
        this.rewardsEarned = rewardsEarned;
    }
}
