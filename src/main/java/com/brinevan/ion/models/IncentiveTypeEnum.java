/*
 * Defines the two incentive type constants, registered by upper-cased name and by id when the
 * class loads, with the name reused as the label. Lookups return the shared constant, and each
 * instance carries a type marker that Gson writes under the "@type" key.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

import java.util.TreeMap;

public class IncentiveTypeEnum extends BaseEnum implements Comparable<IncentiveTypeEnum>
{
	protected static TreeMap<String, IncentiveTypeEnum> map = new TreeMap<String, IncentiveTypeEnum>();
	protected static TreeMap<Integer, IncentiveTypeEnum> idMap = new TreeMap<Integer, IncentiveTypeEnum>();
	
	public static final IncentiveTypeEnum DISCOUNT = new IncentiveTypeEnum(1, "DISCOUNT");
	public static final IncentiveTypeEnum REWARD = new IncentiveTypeEnum(2, "REWARD");
	
	/**
	 * Always starts as "IncentiveTypeEnum", so serialized output names this type.
	 */
	@SerializedName("@type")
	protected String type = "IncentiveTypeEnum";

	protected IncentiveTypeEnum()
	{
		// Do nothing
	}
	
	protected IncentiveTypeEnum(Integer id, String enumName)
	{
		super(id, enumName, enumName);
		map.put(enumName.toUpperCase(), this);
		idMap.put(id, this);
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof IncentiveTypeEnum))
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
	
	public static IncentiveTypeEnum valueOf(String key)
	{
		// "reward" resolves to REWARD, and unknown names give null.
		return map.get(key.toUpperCase());
	}
	
	public static IncentiveTypeEnum valueOf(Integer id)
	{
		return idMap.get(id);
	}
	
	public static IncentiveTypeEnum[] values()
	{
		// Returns name order from the upper-cased map: DISCOUNT, then REWARD.
		return map.values().toArray(new IncentiveTypeEnum[map.values().size()]);
	}

	@Override
	public int compareTo(IncentiveTypeEnum ite)
	{
		return this.name().toUpperCase().compareTo(ite.name().toUpperCase());
	}
}
