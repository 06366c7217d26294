/*
 * Defines the fixed and mobile location type constants, each registered at class load in a
 * name-keyed and an id-keyed static map. Lookups by exact name or id return the shared constant,
 * and values() and toList() both follow id order. Equality has two forms: an Object overload that
 * compares name-based hashes and a typed overload that compares ids.
 */
package com.brinevan.ion.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class LocationTypeEnum extends BaseEnum implements Comparable<LocationTypeEnum>
{    
    protected static TreeMap<String, LocationTypeEnum> map = new TreeMap<String, LocationTypeEnum>();
    protected static TreeMap<Integer, LocationTypeEnum> idMap = new TreeMap<Integer, LocationTypeEnum>();

    public static final LocationTypeEnum FIXED = new LocationTypeEnum(1, "FIXED", "Fixed");
    public static final LocationTypeEnum MOBILE = new LocationTypeEnum(2, "MOBILE", "Mobile");

    protected LocationTypeEnum()
    {
    	// Do nothing
    }
    
    protected LocationTypeEnum(Integer id, String enumName, String label)
    {
    	super(id, enumName, label);
        map.put(enumName, this);
        idMap.put(id, this);
    }
    
    @Override public boolean equals(Object o)
    {
        if(o == null || !(o instanceof LocationTypeEnum))
        {
            return false;
        }
        else if(o.hashCode() == this.hashCode())
        {
        	return true;
        }
        
        return false;
    }

    /**
     * Chosen by the compiler when the argument's static type is LocationTypeEnum; it compares ids
     * by int value and throws if lte or either id is null.
     */
    public boolean equals(LocationTypeEnum lte)
    {
        return this.id().intValue() == lte.id().intValue();
    }
    
  	@Override
  	public int hashCode()
  	{
  		return (this.getClass().getName() + "." + this.name).hashCode();
  	}
    
    public static LocationTypeEnum valueOf(String key)
    {
    	// The lookup is case-sensitive: "FIXED" finds FIXED but "fixed" returns null.
    	return map.get(key);
    }

    public static LocationTypeEnum valueOf(Integer id)
    {
    	return idMap.get(id);
    }
    
    public static LocationTypeEnum[] values()
    {
    	return idMap.values().toArray(new LocationTypeEnum[idMap.values().size()]);
    }
    
    public static List<LocationTypeEnum> toList()
    {
    	List<LocationTypeEnum> list = new ArrayList<LocationTypeEnum>();
    	LocationTypeEnum lte;
    	// Walks id keys in ascending order, giving FIXED then MOBILE.
    	Iterator<Integer> it = idMap.keySet().iterator();
    	
    	while (it.hasNext())
    	{
    		lte = idMap.get(it.next());
    		if (lte != null) list.add(lte);
    	}
    	
    	return list;
    }

	@Override
	public int compareTo(LocationTypeEnum lte)
	{
		return this.name().toUpperCase().compareTo(lte.name().toUpperCase());
	}
}
