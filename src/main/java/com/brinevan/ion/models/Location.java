/*
 * Holds one location as mapped to and from JSON by Gson, with each field bound to a hyphenated key
 * and the distance kept out of serialization. Most methods are plain accessors, and the add
 * methods create their list on first use. Categories added by id are kept alongside their enum
 * values, and attributes are looked up or replaced by enum key. Rewards values are the stored
 * rates scaled by 100, with a matching gift card partnership rate taking precedence over the base
 * rate.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Location {

    @SerializedName("location-id")
    protected Integer locationId;

    @SerializedName("name")
    protected String name;

    @SerializedName("description")
    protected String description;

    @SerializedName("label")
    protected String label;

    @SerializedName("latitude")
    protected Double latitude;

    @SerializedName("longitude")
    protected Double longitude;

    @SerializedName("time-zone")
    protected String timeZone;

    @SerializedName("image-location-filename")
    protected String imageLocationFilename;

    @SerializedName("image-logo-filename")
    protected String imageLogoFilename;

    @SerializedName("image-location-url")
    protected String imageLocationUrl;

    @SerializedName("image-logo-url")
    protected String imageLogoUrl;

    @SerializedName("phone")
    protected String phone;

    @SerializedName("address")
    protected String address;

    @SerializedName("address-2")
    protected String address2;

    @SerializedName("postal-code")
    protected String postalCode;

    @SerializedName("location-hours-list")
    protected List<LocationHours> locationHoursList;

    @SerializedName("promo-id-list")
    protected List<Integer> promoIdList;

    @SerializedName("category-id-list")
    protected List<Integer> categoryIdList;

    @SerializedName("google-place-id")
    protected String googlePlaceId;

    /**
     * Entries are keyed by AttributeEnum, and setAttributeValue and getAttributeValue work on this
     * list, creating it only when a new entry is added.
     */
    @SerializedName("attribute-list")
    protected List<AttributeValue> attributeList;

    /**
     * Enum form of the categories; addCategoryId fills it together with categoryIdList, but
     * setCategoryList and addCategory change only this list.
     */
    @SerializedName("category-list")
    protected List<CategoryEnum> categoryList;

    @SerializedName("state")
    private String state;

    @SerializedName("city")
    private String city;

    @SerializedName("number")
    protected Integer number;

    @SerializedName("giftcard-id-list")
    protected List<Integer> giftCardIdList;

    /**
     * Starts at 0.00, so getRewardsValue() yields 0.0 until a rate is set or read from JSON.
     */
    @SerializedName("rewards-base-rate")
    private Double rewardsBaseRate = 0.00;

    /**
     * Defaults to true until replaced by the setter or a deserialized value.
     */
    @SerializedName("gratuity-accepted")
    private Boolean gratuityAccepted = true;

    @SerializedName("entity-id")
    protected Integer entityId;

    @SerializedName("location-type")
    protected LocationTypeEnum locationType;

    @SerializedName("active")
    protected Long active;

    @SerializedName("created")
    protected Long created;

    @SerializedName("deleted")
    protected Long deleted;

    /**
     * Marked transient so Gson neither writes nor reads it, and it is set only through
     * setDistance.
     */
    private transient Double distance;

    public Integer getLocationId()
    {
        return this.locationId;
    }

    public void setLocationId(Integer locationId)
    {
        this.locationId = locationId;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getLabel()
    {
        return this.label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public Double getLatitude()
    {
        return this.latitude;
    }

    public void setLatitude(Double latitude)
    {
        this.latitude = latitude;
    }

    public Double getLongitude()
    {
        return this.longitude;
    }

    public void setLongitude(Double longitude)
    {
        this.longitude = longitude;
    }

    public String getTimeZone()
    {
        return this.timeZone;
    }

    public void setTimeZone(String timeZone)
    {
        this.timeZone = timeZone;
    }

    public String getImageLocationFilename()
    {
    	return this.imageLocationFilename;
    }
    
    public void setImageLocationFilename(String imageLocationFilename)
    {
    	this.imageLocationFilename = imageLocationFilename;
    }
    
    public String getImageLogoFilename()
    {
    	return this.imageLogoFilename;
    }
    
    public void setImageLogoFilename(String imageLogoFilename)
    {
    	this.imageLogoFilename = imageLogoFilename;
    }
    
    public String getImageLocationUrl()
    {
        return this.imageLocationUrl;
    }

    public void setImageLocationUrl(String imageLocationUrl)

    {
        this.imageLocationUrl = imageLocationUrl;
    }

    public String getImageLogoUrl(){
        return this.imageLogoUrl;
    }

    public void setImageLogoUrl(String imageLogoUrl){
        this.imageLogoUrl = imageLogoUrl;
    }

    public String getPhone()
    {
    	// Never returns null: a missing phone is reported as the text "Number not available",
    	// while the field itself stays null.
    	return this.phone == null ? "Number not available" : this.phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getAddress()
    {
        return this.address;
    }
    
    public void setAddress(String address)
    {
    	this.address = address;
    }
    
    public String getPostalCode()
    {
    	return this.postalCode;
    }
    
    public void setPostalCode(String postalCode)
    {
    	this.postalCode = postalCode;
    }
    
    public void setLocationHoursList(List<LocationHours> locationHoursList)
    {
    	this.locationHoursList = locationHoursList;
    }

    public List<LocationHours> getLocationHoursList()
    {
        return this.locationHoursList;
    }

    /**
     * Creates the list on first use, so hours can be added before any list was set; a list passed
     * to setLocationHoursList is the one appended to.
     */
    public void addHours(LocationHours hours)
    {
    	if (this.locationHoursList == null) this.locationHoursList = new ArrayList<LocationHours>();
    	this.locationHoursList.add(hours);
    }
    
    public List<Integer> getPromoIdList()
    {
    	return this.promoIdList;
    }
    
    public void setPromoIdList(List<Integer> promoIdList)
    {
    	this.promoIdList = promoIdList;
    }
    
    /**
     * Appends every element of the collection to the existing or newly created list, and
     * duplicates are kept.
     */
    public void addPromoIdCollection(Collection<Integer> collection)
    {
    	if (this.promoIdList == null) this.promoIdList = new ArrayList<Integer>();
    	this.promoIdList.addAll(collection);
    }
    
    public void addPromoId(Integer promoId)
    {
    	// Uses the same lazy creation as addPromoIdCollection, and a repeated id is added again.
    	if (this.promoIdList == null) this.promoIdList = new ArrayList<Integer>();
    	this.promoIdList.add(promoId);
    }
    
    public List<Integer> getCategoryIdList()
    {
    	return this.categoryIdList;
    }
    
    public void setCategoryIdList(List<Integer> categoryIdList)
    {
    	this.categoryIdList = categoryIdList;
    }
    
    /**
     * Keeps categoryList and categoryIdList in step: the id goes to the id list and the value
     * CategoryEnum.valueOf returns for it goes to the enum list, creating either list if absent.
     */
    public void addCategoryId(Integer categoryId)
    {
    	if (this.categoryIdList == null) this.categoryIdList = new ArrayList<Integer>();
    	if (this.categoryList == null) this.categoryList = new ArrayList<CategoryEnum>();
    	
    	// Appending the enum first means a failure in valueOf leaves both lists without a new
    	// element, so they stay the same length.
    	this.categoryList.add(CategoryEnum.valueOf(categoryId));
    	this.categoryIdList.add(categoryId);
    }
    
    /** Alternate naming convention of setLocationHoursList(List<LocationHours>);
     */
    public void setHoursList(List<LocationHours> locationHoursList) {
    	this.locationHoursList = locationHoursList;
    }

    public String getGooglePlaceId()
    {
    	return this.googlePlaceId;
    }
    
    public void setGooglePlaceId(String googlePlaceId)
    {
    	this.googlePlaceId = googlePlaceId;
    }
    
    public List<AttributeValue> getAttributeList()
    {
    	return this.attributeList;
    }
    
    public void setAttributeList(List<AttributeValue> attributeList)
    {
    	this.attributeList = attributeList;
    }
    
    /**
     * Replaces the value of an existing entry for ae, or else appends a new entry.
     */
    public void setAttributeValue(AttributeEnum ae, String text)
    {
        // Reuses getAttributeValue so an existing entry is edited in place, keeping one entry per
        // attribute for attributes set through this method.
        AttributeValue value = getAttributeValue(ae);
        if(value != null) {
            value.setValue(text);
            return;
        }
        value = new AttributeValue();
        value.setAttribute(ae);
        value.setValue(text);
        // The list is created only here, when the first attribute is appended, so lookups on a
        // fresh location return null rather than failing.
        if(this.attributeList == null)
            this.attributeList = new ArrayList<>();
        this.attributeList.add(value);
    }

    /**
     * Scans the list in order and returns the first entry whose attribute equals ae, or null when
     * the list is missing or has no match.
     */
    public AttributeValue getAttributeValue(AttributeEnum ae)
    {
        if(this.attributeList == null) return null;

        for(AttributeValue value : this.attributeList)
        {
            // Calls equals on the stored attribute, so an entry with a null attribute throws here.
            if(value.getAttribute().equals(ae))
            {
                return value;
            }
        }

        return null;
    }
    
    public List<CategoryEnum> getCategoryList()
    {
    	return this.categoryList;
    }
    
    public void setCategoryList(List<CategoryEnum> categoryList)
    {
    	this.categoryList = categoryList;
    }
    
    public void addCategory(CategoryEnum ce)
    {
    	if (this.categoryList == null) this.categoryList = new ArrayList<CategoryEnum>();
    	this.categoryList.add(ce);
    }
    
    /**
     * Matches by id rather than by object, and returns false when no category list has been set.
     */
    public boolean hasCategory(CategoryEnum ce)
    {
    	if (categoryList != null)
    	{
	    	for (CategoryEnum listed : categoryList)
	    	{
	    		// if categories match (id()'s are equal)
	    		if (listed.id() == ce.id())
	    		{
	    			return true;
	    		}
	    	}
    	}
    	
    	return false;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

	public Integer getNumber()
	{
		return number;
	}

	public void setNumber(Integer number)
	{
		this.number = number;
	}

	public Integer getEntityId() 
	{
		return entityId;
	}

	public void setEntityId(Integer entityId) {
		this.entityId = entityId;
	}
	
	public void setActive(Long active) {
		this.active = active;
	}
	
	public void setCreated(Long created) {
		this.created = created;
	}
	
	public void setDeleted(Long deleted) {
		this.deleted = deleted;
	}
	
	/**
	 * The value exists only in memory, since the field is transient, so a deserialized location
	 * returns null until it is set.
	 */
	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public Long getActive() {
		return active;
	}

	public Long getCreated() {
		return created;
	}

	public Long getDeleted() {
		return deleted;
	}

	public String getAddress2()
    {
        return address2;
    }

    public void setAddress2(String address2)
    {
        this.address2 = address2;
    }

    public LocationTypeEnum getLocationType()
    {
        return locationType;
    }

    public void setLocationType(LocationTypeEnum locationType)
    {
        this.locationType = locationType;
    }

    public Double getRewardsBaseRate()
    {
        return this.rewardsBaseRate;
    }

    public void setRewardsBaseRate(Double rate)
    {
        this.rewardsBaseRate = rate;
    }
    
    public List<Integer> getGiftCardIdList()
    {
    	return this.giftCardIdList;
    }
    
    public void setGiftCardIdList(List<Integer> giftCardIdList)
    {
    	this.giftCardIdList = giftCardIdList;
    }
    
    public Boolean getGratuityAccepted()
    {
        return this.gratuityAccepted;
    }

    public void setGratuityAccepted(Boolean accepted)
    {
        this.gratuityAccepted = accepted;
    }

    public double getRewardsValue()
    {
    	// Expresses the base rate as a percentage: a rate of 0.05 gives 5.0. A null rate, which
    	// the setter allows, throws on unboxing.
    	return (this.getRewardsBaseRate()* 100);
    }

    /**
     * Returns a percentage for a given card and partnership name, starting from the base rate and
     * replacing it with the rate of the first partnership whose name matches.
     */
    public double getRewardsValue(GiftCard card, String partnership)
    {
        // Computed outside the try, so this base value is what is returned when no partnership
        // matches or the loop fails.
        Double rate = (this.getRewardsBaseRate() * 100);
    	
    	try
        {
    		// a rate from a matching gift card partnership overrides the base rate
    		for (GiftCardPartnership giftCardPartnership : card.getGiftcardPartnershipList())
            {
    			// Comparison ignores case by lower-casing both sides: a partnership named "Gold"
    			// with rate 0.08, requested as "gold", yields 8.0.
    			if (giftCardPartnership.getPartnership().getName().toLowerCase().equals(partnership.toLowerCase()))
    			{
    				rate = giftCardPartnership.getRate() * 100;
    				break;
    			}
            }
        }
    	catch (Exception e)
        {
    		// Any failure in the loop, such as a null card, partnership list or name, is printed
    		// and swallowed, leaving rate at the base value.
    		e.printStackTrace();
        }
    	
    	return rate;
    }
    
    /** Helper method which determines if a gift card is needed for this location:
     * the location has gift cards and the given entity type value is not empty
     */
    public boolean needsGiftcardForLocation(String entityTypeValue)
    {
    	// All three checks must hold: gift card ids [7] with value "store" return true, while ""
    	// or null, or an empty or null id list, return false.
    	return (this.getGiftCardIdList() != null && this.getGiftCardIdList().size() > 0 && (entityTypeValue != null && !entityTypeValue.equals("")));
    }
}
