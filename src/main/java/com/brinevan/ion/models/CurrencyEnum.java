/*
 * Defines three currencies whose key doubles as label, registered at class load by upper-cased key
 * and by id. Equality follows the class name and name, and ordering is alphabetical by name,
 * ignoring case.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

import java.util.TreeMap;

public class CurrencyEnum extends BaseEnum implements Comparable<CurrencyEnum>  
{
	protected static TreeMap<String, CurrencyEnum> map = new TreeMap<String, CurrencyEnum>();
	protected static TreeMap<Integer, CurrencyEnum> idMap = new TreeMap<Integer, CurrencyEnum>();
	
	@SerializedName("@type")
	protected String type = "CurrencyEnum";
	
	public static final CurrencyEnum USD = new CurrencyEnum(1, "USD");
	public static final CurrencyEnum IONS = new CurrencyEnum(2, "IONS");
	public static final CurrencyEnum MICRO_DOLLARS = new CurrencyEnum(3, "MICRO_DOLLARS");
	
	protected CurrencyEnum () 
	{}
	
	protected CurrencyEnum(Integer id, String key) 
	{
		super( id, key, key);
		map.put(key.toUpperCase(), this);
		idMap.put(id, this);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof CurrencyEnum) {
			return (o.hashCode() == this.hashCode());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return (this.getClass().getName() + "." + this.name).hashCode();
	}
	
	/**
	 * Case-insensitive lookup, so "usd" gives USD; unknown keys return null.
	 */
	public static CurrencyEnum valueOf(String key) {
		return map.get(key.toUpperCase());
	}
	
	public static CurrencyEnum valueOf(Integer id) {
		return idMap.get(id);
	}
	
	/**
	 * Ordered by key: IONS, MICRO_DOLLARS, USD.
	 */
	public static CurrencyEnum[] values() {
		return map.values().toArray(new CurrencyEnum[map.values().size()]);
	}
	
	@Override
	public int compareTo(CurrencyEnum other) {
		return this.name().toUpperCase().compareTo(other.name().toUpperCase());
	}
	
}
