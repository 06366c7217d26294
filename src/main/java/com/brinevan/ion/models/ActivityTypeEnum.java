/*
 * Defines a fixed set of activity kinds as class constants, each carrying an id, a name and a
 * description handed to BaseEnum. Each constructor call registers the new constant in two static
 * sorted maps, one keyed by name and one by id, and every static lookup reads only those maps.
 * Name lookup is case-sensitive, so valueOf("ad") returns null, and any unknown key yields null.
 */
package com.brinevan.ion.models;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ActivityTypeEnum extends BaseEnum implements Comparable<ActivityTypeEnum> {
	// --------------------
	// members
	// --------------------
	protected static TreeMap<String, ActivityTypeEnum> map = new TreeMap<String, ActivityTypeEnum>();
	/**
	 * Both maps must stay declared above the constants: static initializers run in text order, so
	 * a constant built earlier would call put on a null map.
	 */
	protected static TreeMap<Integer, ActivityTypeEnum> idMap = new TreeMap<Integer, ActivityTypeEnum>();

	// --------------------
	// enums
	// --------------------
	public static final ActivityTypeEnum GIFT_CARD		= new ActivityTypeEnum(1,	"GIFT_CARD",        "Sent Gift Card");
	public static final ActivityTypeEnum REWARDS		= new ActivityTypeEnum(2,	"REWARDS",         	"Shared Rewards");
	public static final ActivityTypeEnum AD			    = new ActivityTypeEnum(3,	"AD",    	        "Shared Ad");
	public static final ActivityTypeEnum DIRECT_MESSAGE	= new ActivityTypeEnum(4,	"DIRECT_MESSAGE",   "Sent Direct Message");

	// --------------------
	// constructors
	// --------------------
	protected ActivityTypeEnum() {}
	protected ActivityTypeEnum(Integer id, String name, String description) {
		super(id, name, description);

		// A later constant with the same name or id replaces the earlier entry, so lookups return
		// the last one registered.
		map.put(name, this);
		idMap.put(id, this);
	}

	// --------------------
	// overrides
	// --------------------
	public boolean equals(ActivityTypeEnum other) {
		// This overload is chosen only for a statically typed ActivityTypeEnum argument. It
		// compares ids, while equals(Object) compares class-plus-name hashes. A null argument is
		// not equal.
		return other != null && id.intValue() == other.id.intValue();
	}

	@Override
	public boolean equals(Object obj) {
		// Ids play no part here; an instance of a subclass hashes a different class name and so is
		// not equal.
		return (obj!=null) && (obj instanceof ActivityTypeEnum) && (obj.hashCode() == this.hashCode());
	}

	@Override
	public int hashCode() {
		return (getClass().getName() + "." + name).hashCode();
	}

	// --------------------
	// statics
	// --------------------
	public static ActivityTypeEnum valueOf(String name) { return map.get(name); }
	public static ActivityTypeEnum valueOf(Integer id) { return idMap.get(id); }
	/**
	 * Returns a new array in ascending id order, GIFT_CARD (1) first and DIRECT_MESSAGE (4) last.
	 */
	public static ActivityTypeEnum[] values() { return idMap.values().toArray(new ActivityTypeEnum[idMap.values().size()]); }
	/**
	 * Builds a fresh list, also in id order, so callers may change it without touching the
	 * registry.
	 */
	public static List<ActivityTypeEnum> toList() {
		List<ActivityTypeEnum> list = new ArrayList<ActivityTypeEnum>();
		for (Integer id : idMap.keySet()) {
			ActivityTypeEnum type = idMap.get(id);
			if (type != null) {
				list.add(type);
			}
		}
		return list;
	}

	@Override
	public int compareTo(ActivityTypeEnum other) {
		// Orders by upper-cased name, not id: AD, DIRECT_MESSAGE, GIFT_CARD, REWARDS. A null
		// argument throws NullPointerException.
		return name().toUpperCase()
				.compareTo(other.name().toUpperCase());
	}
}
