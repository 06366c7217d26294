package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

/**
 * <pre>
 * This class holds the Partnership information.
 *
 * </pre>
 */
public class Partnership
{
    /** Partnership Id*/
    @SerializedName("partnership-id")
    private Integer partnershipId;

    /** Entity Id*/
    @SerializedName("entity-id")
    private Integer entityId;

    /** Partnership Name*/
    @SerializedName("name")
    private String name;

    /** Revenue Share*/
    @SerializedName("revenue-share")
    private Double revenueShare;

    /** Created*/
    @SerializedName("created")
    private Long created;

    /** Deleted*/
    @SerializedName("deleted")
    private Long deleted;

    /**
     * Default constructor.
     */
    public Partnership()
    {
        super();
    }


    /**
     * This method creates a clone of the current object.
     * @return Partnership
     */
    @Override
    public Partnership clone()
    {
        // Builds the copy through setters instead of super.clone(). Every field is an immutable
        // Integer, String, Double or Long, so the copy shares nothing that can change.
        Partnership copy = new Partnership();

        copy.setPartnershipId(this.getPartnershipId());
        copy.setEntityId(this.getEntityId());
        copy.setName(this.getName());
        copy.setRevenueShare(this.getRevenueShare());
        copy.setCreated(this.getCreated());
        copy.setDeleted(this.getDeleted());

        return copy;
    }



    /**
     * @return the partnershipId
     */
    public Integer getPartnershipId()
    {
        return this.partnershipId;
    }

    /**
     * @param partnershipId the partnershipId to set
     */
    public void setPartnershipId(Integer partnershipId)
    {
        this.partnershipId = partnershipId;
    }

    /**
     * @return the entityId
     */
    public Integer getEntityId()
    {
        return this.entityId;
    }

    /**
     * @param entityId the entityId to set
     */
    public void setEntityId(Integer entityId)
    {
        this.entityId = entityId;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the revenueShare
     */
    public Double getRevenueShare()
    {
        return this.revenueShare;
    }

    /**
     * @param revenueShare the revenueShare to set
     */
    public void setRevenueShare(Double revenueShare)
    {
        this.revenueShare = revenueShare;
    }

    /**
     * @return the created
     */
    public Long getCreated()
    {
        return this.created;
    }

    /**
     * @param created the created to set
     */
    public void setCreated(Long created)
    {
        this.created = created;
    }

    /**
     * @return the deleted
     */
    public Long getDeleted()
    {
        return this.deleted;
    }

    /**
     * @param deleted the deleted to set
     */
    public void setDeleted(Long deleted)
    {
        this.deleted = deleted;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality rests only on the entityId + "~" + name text that hashCode hashes, so two
        // partnerships with the same entityId and name are equal even when their id, revenue
        // share or dates differ.
        if (obj == null || (obj instanceof Partnership) == false)
            return false;

        Partnership other = (Partnership) obj;
        return (other.entityId + "~" + other.name).equals(this.entityId + "~" + this.name);
    }

    @Override
    public int hashCode()
    {
        // Hashes the text entityId + "~" + name. Entity 7 named "Gold" hashes "7~Gold", and null
        // fields become the text "null", so nulls do not throw here.
        return new String(this.entityId + "~" + this.name).hashCode();
    }
}
