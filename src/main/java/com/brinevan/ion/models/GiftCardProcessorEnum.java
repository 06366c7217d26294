package com.brinevan.ion.models;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Represents a Gift Card Processor
 * 
 * 0           SYSTEM_OPERATOR,  
 1           INCOMM,         
 2           CASHSTAR
 */
public class GiftCardProcessorEnum extends BaseEnum implements Comparable<GiftCardProcessorEnum> {

//
// STATIC VARIABLES
//
	
	protected static TreeMap<String,GiftCardProcessorEnum> map = new TreeMap<String, GiftCardProcessorEnum>();
	/**
	 * Both maps must be declared above the constants, because the constructor writes into them
	 * during static initialization.
	 */
	protected static TreeMap<Integer,GiftCardProcessorEnum> idMap = new TreeMap<Integer, GiftCardProcessorEnum>();
	
	public static final GiftCardProcessorEnum SYSTEM_OPERATOR	= new GiftCardProcessorEnum(0, "SYSTEM_OPERATOR", "System Operator");
	public static final GiftCardProcessorEnum INCOMM			= new GiftCardProcessorEnum(1, "INCOMM", "Incomm Corporation");
	public static final GiftCardProcessorEnum CASHSTAR			= new GiftCardProcessorEnum(2, "CASHSTAR", "CashStar");
//
// CONSTRUCTORS
//

	// Can not instantiate outside the enum
	protected GiftCardProcessorEnum(){}
	
	// Construct given elements
	protected GiftCardProcessorEnum(Integer id, String name, String displayName) {
		super(id,name,displayName);
		map.put(name, this);
		idMap.put(id, this);
	}
	

// 
// MAIN METHODS
//
	@Override
	public boolean equals(Object o) {
		// Equality is by id, while hashCode uses the name. The two agree only while each id
		// belongs to exactly one name.
		return o!=null && o instanceof GiftCardProcessorEnum 
				&& ((GiftCardProcessorEnum)o).id().intValue()==id().intValue();
	}

	/**
	 * Override hashcode
	 */
	@Override
	public int hashCode() {
		return (this.getClass().getName() + "." + name).hashCode();
	}
	
	/**
	 * Looks up a value by its name
	 */
	public static GiftCardProcessorEnum valueOf(String s) {
		// The name lookup is exact and case-sensitive, so "CashStar" returns null and "CASHSTAR"
		// matches. A null name throws.
		return map.get(s);
	}

	/**
	 * Looks up a value by its id
	 */
	public static GiftCardProcessorEnum valueOf(Integer id) {
		return idMap.get(id);
	}
	
	/**
	 * This is used to loop through the values <p>
	 * e.g. for(GiftCardProcessorEnum tc : GiftCardProcessorEnum.values()) {<br>
	 * ...}
	 */
	public static GiftCardProcessorEnum[] values() {
		// Values come in ascending id order: SYSTEM_OPERATOR, INCOMM, CASHSTAR.
		return idMap.values().toArray(new GiftCardProcessorEnum[idMap.values().size()]);
	}
	
	/** 
	 * returns array as a List
	 * */
	public static List<GiftCardProcessorEnum> toList() {
		List<GiftCardProcessorEnum> list = new ArrayList<GiftCardProcessorEnum>();
		for(Integer id : idMap.keySet()) {
			GiftCardProcessorEnum gcpe = idMap.get(id);
			if (gcpe!=null) {
				list.add(gcpe);
			}
		}
		return list;
	}
	
// 
// COMPARABLE IMPLEMENTATION
//

	@Override
	public int compareTo(GiftCardProcessorEnum gcpe) {
		// This orders by upper-cased name (CASHSTAR, INCOMM, SYSTEM_OPERATOR), which is not the
		// order values() returns.
		return this.name().toUpperCase().compareTo(gcpe.name().toUpperCase());
	}
	
}
