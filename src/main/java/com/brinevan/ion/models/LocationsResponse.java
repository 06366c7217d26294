/*
 * Carries the lists returned together in one locations payload, each bound by Gson to a hyphenated
 * JSON key. Locations, gift cards, categories, entities, entity types, hours and promos are held
 * side by side with no links between them in this class. Only the location list can be grown in
 * place as well as replaced.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LocationsResponse {

    /**
     * This is the only field with an add method; it stays null until it is set, added to or
     * present in the JSON.
     */
    @SerializedName("location-list")
    private List<Location> locationList;

    @SerializedName("giftcard-list")
    private List<GiftCard> giftCardList;

    @SerializedName("category-list")
    private List<LocationCategory> categoryList;

    @SerializedName("entity-list")
    private List<Entity> entityList;
    
    @SerializedName("entity-type-list")
    private List<EntityTypeEnum> entityTypeList;

    @SerializedName("hours-list")
    private List<LocationHours> hoursList;

    @SerializedName("promo-list")
    private List<Promo> promoList;

    public List<Location> getLocationList()
    {
        return locationList;
    }

    /**
     * Creates the list on first use and appends, so repeated calls accumulate locations; a null
     * argument throws from addAll.
     */
    public void addLocationList(List<Location> list)
    {
    	if (this.locationList == null) this.locationList = new ArrayList<Location>();
    	this.locationList.addAll(list);
    }
    
    public List<GiftCard> getGiftCardList()
	{
		return this.giftCardList;
	}

	public void setGiftCardList(List<GiftCard> giftCardList)
	{
		this.giftCardList = giftCardList;
	}

	public List<LocationCategory> getCategoryList()
    {
        return this.categoryList;
    }

    public void setCategoryList(List<LocationCategory> categoryList)
    {
        this.categoryList = categoryList;
    }

    public List<Entity> getEntityList()
    {
        return this.entityList;
    }

    public void setEntityList(List<Entity> entityList)
    {
        this.entityList = entityList;
    }

    public List<EntityTypeEnum> getEntityTypeList()
    {
        return this.entityTypeList;
    }

    public void setEntityTypeList(List<EntityTypeEnum> entityTypeList)
    {
        this.entityTypeList = entityTypeList;
    }
    
    public List<LocationHours> getHoursList()
    {
        return this.hoursList;
    }

    public void setHoursList(List<LocationHours> hoursList)
    {
        this.hoursList = hoursList;
    }

    public List<Promo> getPromoList()
    {
        return this.promoList;
    }

    public void setPromoList(List<Promo> promoList)
    {
        this.promoList = promoList;
    }

    /**
     * Replaces the list outright, discarding anything added through addLocationList; passing null
     * resets it so the next add starts a fresh list.
     */
    public void setLocationList(List<Location> locationList) {
		this.locationList = locationList;
	}

}
