/*
 * Defines redemption flag constants that register themselves in two static lookup tables at class
 * load, one keyed by upper-cased name and one by id. valueOf resolves either key to the shared
 * constant, values() returns the constants in name order and toList() in id order. Equality and
 * ordering come from the inherited name.
 */
package com.brinevan.ion.models;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class GiftCardRedemptionFlagEnum extends BaseEnum implements Comparable<GiftCardRedemptionFlagEnum>
{
	/**
	 * Declared before the constants because static fields initialize top to bottom and each
	 * constant's constructor writes into both maps.
	 */
	protected static TreeMap<String, GiftCardRedemptionFlagEnum> map = new TreeMap<String, GiftCardRedemptionFlagEnum>();
	protected static TreeMap<Integer, GiftCardRedemptionFlagEnum> idMap = new TreeMap<Integer, GiftCardRedemptionFlagEnum>();
	
	public static final GiftCardRedemptionFlagEnum PRINT = new GiftCardRedemptionFlagEnum(1, "PRINT", "Print");
	public static final GiftCardRedemptionFlagEnum ONLINE = new GiftCardRedemptionFlagEnum(2, "ONLINE", "Online");
	public static final GiftCardRedemptionFlagEnum MOBILE = new GiftCardRedemptionFlagEnum(3, "MOBILE", "Mobile");
	
	protected GiftCardRedemptionFlagEnum()
	{
		// Do nothing
	}
	
	protected GiftCardRedemptionFlagEnum(Integer id, String enumName, String label)
	{
		super(id, enumName, label);
		map.put(enumName.toUpperCase(), this);
		idMap.put(id, this);
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof GiftCardRedemptionFlagEnum))
		{
			return false;
		}
		else if (o.hashCode() == this.hashCode())
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return (this.getClass().getName() + "." + this.name).hashCode();
	}
	
	public static GiftCardRedemptionFlagEnum valueOf(String key)
	{
		// The lookup ignores case: "online" becomes "ONLINE" and finds ONLINE, while a null key
		// throws from toUpperCase.
		return map.get(key.toUpperCase());
	}
	
	public static GiftCardRedemptionFlagEnum valueOf(Integer id)
	{
		return idMap.get(id);
	}
	
	public static GiftCardRedemptionFlagEnum[] values()
	{
		// Follows the name-keyed map, so the order is MOBILE, ONLINE, PRINT, unlike toList's id
		// order of PRINT, ONLINE, MOBILE.
		return map.values().toArray(new GiftCardRedemptionFlagEnum[map.values().size()]);
	}
	
	public static List<GiftCardRedemptionFlagEnum> toList()
	{
		List<GiftCardRedemptionFlagEnum> list = new ArrayList<GiftCardRedemptionFlagEnum>();
		GiftCardRedemptionFlagEnum gcrfe;
		
		for (Integer id : idMap.keySet())
		{
			gcrfe = idMap.get(id);
			if (gcrfe != null)
			{
				list.add(gcrfe);
			}
		}
		
		return list;
	}

	@Override
	public int compareTo(GiftCardRedemptionFlagEnum gcrfe)
	{
		return this.name().toUpperCase().compareTo(gcrfe.name().toUpperCase());
	}
}
