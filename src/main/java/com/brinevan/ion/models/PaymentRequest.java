package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;
import com.brinevan.ion.models.vo.Request;

/**
 * <pre>
 * This class is used when initiating a payment.
 *
 * </pre>
 */
public class PaymentRequest extends Request
{
    /** The entity ID */
    @SerializedName("entity-id")
    private Integer entityId;

    /** The amount to pay with card */
    @SerializedName("amount")
    protected Double amount;

    /** The amount of rewards to apply */
    @SerializedName("rewards-applied")
    private Double rewardsApplied;

    /** The user pin */
    @SerializedName("pin")
    private String pin;

    /**
     * Default constructor.
     */
    public PaymentRequest()
    {
        // Every field starts null, and no value is checked here.
        super();
    }

    /**
     * @return the entityId
     */
    public Integer getEntityId()
    {
        return entityId;
    }

    /**
     * @param entityId the entityId to set
     */
    public void setEntityId(Integer entityId)
    {
        this.entityId = entityId;
    }

    /**
     * amount is protected, unlike the other fields, so subclasses can set it directly.
     */
    public Double getAmount()
    {
        return amount;
    }

    public void setAmount(Double amount)
    {
        this.amount = amount;
    }

    public Double getRewardsApplied()
    {
        return rewardsApplied;
    }

    public void setRewardsApplied(Double rewardsApplied)
    {
        this.rewardsApplied = rewardsApplied;
    }

    public String getPin()
    {
        return this.pin;
    }

    /**
     * The pin is held as a plain String and serialized under "pin" together with the rest of the
     * request.
     */
    public void setPin(String pin)
    {
        this.pin = pin;
    }
}
