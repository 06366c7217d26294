package com.brinevan.ion.models;

import java.util.TreeMap;

/**
 * Represents an Enum used for Fragment types
 */
public class FragmentTypeEnum extends BaseEnum implements Comparable<FragmentTypeEnum> {

//
// Static class members
//
	protected static TreeMap<String,FragmentTypeEnum> map = new TreeMap<String,FragmentTypeEnum>();
	/**
	 * Both maps must be declared above the constants, because the constructor fills them while the
	 * static constants are being built.
	 */
	protected static TreeMap<Integer,FragmentTypeEnum> idMap = new TreeMap<Integer, FragmentTypeEnum>();
	
	// Enumerated structures
	public static final FragmentTypeEnum  EXPLORE_FRAGMENT 			= new FragmentTypeEnum(1,"Explore");
	public static final FragmentTypeEnum  ACTIVITY_FRAGMENT 		= new FragmentTypeEnum(2,"Activity");
	public static final FragmentTypeEnum  CONNECTIONS_FRAGMENT 		= new FragmentTypeEnum(3,"Connections");
	public static final FragmentTypeEnum  GIFTCARDS_FRAGMENT		= new FragmentTypeEnum(4,"Giftcards");
	public static final FragmentTypeEnum  DONATE_FRAGMENT			= new FragmentTypeEnum(5,"Donate");
	public static final FragmentTypeEnum  FOUNDATIONS_FRAGMENT		= new FragmentTypeEnum(6,"Foundations");
	public static final FragmentTypeEnum  SETTINGS_FRAGMENT			= new FragmentTypeEnum(7,"Settings");
	public static final FragmentTypeEnum  SUPPORT_FRAGMENT 			= new FragmentTypeEnum(8,"Support");
	public static final FragmentTypeEnum  DE_LANDING_FRAGMENT 		= new FragmentTypeEnum(9,"DE Rewards");
	public static final FragmentTypeEnum  FIND_A_PRO_FRAGMENT 		= new FragmentTypeEnum(10,"Find a pro");
	public static final FragmentTypeEnum  PAY_A_PRO_FRAGMENT 		= new FragmentTypeEnum(11,"Pay a pro");
	public static final FragmentTypeEnum  START_CHECKOUT_FRAGMENT	= new FragmentTypeEnum(12,"Start Checkout");
	public static final FragmentTypeEnum  PROMO_LOCATION_FRAGMENT	= new FragmentTypeEnum(13,"Promo/Location");
	public static final FragmentTypeEnum  MAP_SEARCH_FRAGMENT		= new FragmentTypeEnum(14,"Map Search");
	public static final FragmentTypeEnum  WEBVIEW_FRAGMENT			= new FragmentTypeEnum(15,"Web View");
//
// Constructors
//
	// Can not instantiate outside the enum
	protected FragmentTypeEnum(){}
	
	// Construct given elements
	protected FragmentTypeEnum(Integer id, String name) {
		// The name doubles as the display name.
		super(id,name,name);
		// Names are stored upper-cased, for example "DE Rewards" under "DE REWARDS", so lookup by
		// name ignores case.
		map.put(name.toUpperCase(), this);
		idMap.put(id, this);
	}
	

// 
// MAIN METHODS
//
	@Override
	public boolean equals(Object o) {
		return o!=null && o instanceof FragmentTypeEnum 
				&& o.hashCode()==hashCode();
	}

	/**
	 * Override hashcode
	 */
	@Override
	public int hashCode() {
		return (this.getClass().getName() + "." + name).hashCode();
	}
	
	/**
	 * Looks up a value by its name, ignoring case
	 */
	public static FragmentTypeEnum valueOf(String s) {
		// A null argument throws on toUpperCase instead of returning null. An unknown name returns
		// null.
		return map.get(s.toUpperCase());
	}

	/**
	 * Looks up a value by its id
	 */
	public static FragmentTypeEnum valueOf(Integer id) {
		return idMap.get(id);
	}
	
	/**
	 * This is used to loop through the values <p>
	 * e.g. for(FragmentTypeEnum tc : FragmentTypeEnum.values()) {<br>
	 * ...}
	 */
	public static FragmentTypeEnum[] values() {
		// This iterates the name map, so values come out sorted by upper-cased name, not by id.
		// ACTIVITY comes first and WEBVIEW last.
		return map.values().toArray(new FragmentTypeEnum[map.values().size()]);
	}
	
	
// 
// EQUALITY
//

	/** Equals by id */
	public boolean equals(FragmentTypeEnum fte){
		// This is an overload, not an override. It is chosen only when the argument's static type
		// is FragmentTypeEnum. Collections and other callers get equals(Object), which compares
		// name hashes. A null argument throws.
		return this.id().intValue() == fte.id().intValue();
	}
	
// 
// COMPARABLE IMPLEMENTATION
//

	@Override
	public int compareTo(FragmentTypeEnum fte) {
		// This orders by upper-cased name, which is the same order values() returns.
		return this.name().toUpperCase().compareTo(fte.name().toUpperCase());
	}
	
}
