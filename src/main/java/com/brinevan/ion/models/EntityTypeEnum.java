package com.brinevan.ion.models;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Represents an Entity Type
 * 
 * 0           SYSTEM_OPERATOR,  
 1           MERCHANT,         
 2           VENDOR,           
 3           NPO    
 */
public class EntityTypeEnum extends BaseEnum implements Comparable<EntityTypeEnum> {

//
// STATIC VARIABLES
//
	
	protected static TreeMap<String,EntityTypeEnum> map = new TreeMap<String, EntityTypeEnum>();
	/**
	 * Both maps must be declared above the constants. Static fields initialize in text order, and
	 * each constructor call below writes into them, so moving them down would leave the maps null
	 * while the constants are built.
	 */
	protected static TreeMap<Integer,EntityTypeEnum> idMap = new TreeMap<Integer, EntityTypeEnum>();
	
	public static final EntityTypeEnum SYSTEM_OPERATOR	= new EntityTypeEnum(0,"SYSTEM_OPERATOR", "System Operator");
	public static final EntityTypeEnum MERCHANT		= new EntityTypeEnum(1,"MERCHANT", "Merchant");
	public static final EntityTypeEnum VENDOR		= new EntityTypeEnum(2,"VENDOR", "Vendor");
	public static final EntityTypeEnum NPO			= new EntityTypeEnum(3,"NPO", "NPO (Non-Profit Organization)");

//
// CONSTRUCTORS
//

	// Can not instantiate outside the enum
	protected EntityTypeEnum(){}
	
	// Construct given elements
	protected EntityTypeEnum(Integer id, String name, String displayName) {
		// Every constant registers itself under its exact name and its id. Names are
		// case-sensitive keys, so "merchant" is not found.
		super(id,name,displayName);
		map.put(name, this);
		idMap.put(id, this);
	}
	

// 
// MAIN METHODS
//
	@Override
	public boolean equals(Object o) {
		return o!=null && o instanceof EntityTypeEnum 
				&& o.hashCode()==hashCode();
	}

	/**
	 * Override hashcode
	 */
	@Override
	public int hashCode() {
		// The hash comes from the class name plus the value name, and equals compares these
		// hashes, so two instances with the same name count as equal.
		return (this.getClass().getName() + "." + name).hashCode();
	}
	
	/**
	 * Looks up a value by its name
	 */
	public static EntityTypeEnum valueOf(String s) {
		// This returns null for an unknown name. A null name throws, because the TreeMap compares
		// keys.
		return map.get(s);
	}

	/**
	 * Looks up a value by its id
	 */
	public static EntityTypeEnum valueOf(Integer id) {
		return idMap.get(id);
	}
	
	/**
	 * This is used to loop through the values <p>
	 * e.g. for(EntityTypeEnum tc : EntityTypeEnum.values()) {<br>
	 * ...}
	 */
	public static EntityTypeEnum[] values() {
		// The TreeMap keeps ids sorted, so the order is always by ascending id: SYSTEM_OPERATOR,
		// MERCHANT, VENDOR, NPO.
		return idMap.values().toArray(new EntityTypeEnum[idMap.values().size()]);
	}
	
	/** 
	 * returns array as a List
	 * */
	public static List<EntityTypeEnum> toList() {
		// This returns a fresh list in the same ascending-id order as values().
		List<EntityTypeEnum> list = new ArrayList<EntityTypeEnum>();
		for(Integer id : idMap.keySet()) {
			EntityTypeEnum ete = idMap.get(id);
			if (ete!=null) {
				list.add(ete);
			}
		}
		return list;
	}
	
// 
// COMPARABLE IMPLEMENTATION
//

	@Override
	public int compareTo(EntityTypeEnum ete) {
		// This orders by upper-cased name, not by id, so sorting gives MERCHANT, NPO,
		// SYSTEM_OPERATOR, VENDOR.
		return this.name().toUpperCase().compareTo(ete.name().toUpperCase());
	}
	
}
