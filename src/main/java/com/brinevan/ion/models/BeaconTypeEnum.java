/*
 * Defines three beacon kinds as constants, each registered on construction in a name map and an id
 * map, with ids starting at 0. Lookups, equality, ordering and listing follow the same rules as
 * ActivityTypeEnum: case-sensitive name lookup, null for unknown keys, equality by class-plus-name
 * hash and comparison by upper-cased name.
 */
package com.brinevan.ion.models;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class BeaconTypeEnum extends BaseEnum implements Comparable<BeaconTypeEnum> {
	// --------------------
	// members
	// --------------------
	protected static TreeMap<String, BeaconTypeEnum> map = new TreeMap<String, BeaconTypeEnum>();
	protected static TreeMap<Integer, BeaconTypeEnum> idMap = new TreeMap<Integer, BeaconTypeEnum>();

	// --------------------
	// enums
	// --------------------
	public static final BeaconTypeEnum GIFT_CARD	= new BeaconTypeEnum(0,	"LOCATION",	"location proximity beacon");
	public static final BeaconTypeEnum REWARDS		= new BeaconTypeEnum(1,	"PAIRING",	"Location quick pairing beacon");
	public static final BeaconTypeEnum AD			= new BeaconTypeEnum(2,	"AD",		"Beacon to display an ad");

	// --------------------
	// constructors
	// --------------------
	protected BeaconTypeEnum() {}
	protected BeaconTypeEnum(Integer id, String name, String description) {
		super(id, name, description);

		map.put(name, this);
		idMap.put(id, this);
	}

	// --------------------
	// overrides
	// --------------------
	@Override
	public boolean equals(Object obj) {
		return (obj!=null) && (obj instanceof BeaconTypeEnum) && (obj.hashCode() == this.hashCode());
	}

	@Override
	public int hashCode() {
		return (getClass().getName() + "." + name).hashCode();
	}

	// --------------------
	// statics
	// --------------------
	public static BeaconTypeEnum valueOf(String name) { return map.get(name); }
	public static BeaconTypeEnum valueOf(Integer id) { return idMap.get(id); }
	/**
	 * Ascending id order: GIFT_CARD (0), REWARDS (1), AD (2).
	 */
	public static BeaconTypeEnum[] values() { return idMap.values().toArray(new BeaconTypeEnum[idMap.values().size()]); }
	public static List<BeaconTypeEnum> toList() {
		List<BeaconTypeEnum> list = new ArrayList<BeaconTypeEnum>();
		for (Integer id : idMap.keySet()) {
			BeaconTypeEnum type = idMap.get(id);
			if (type != null) {
				list.add(type);
			}
		}
		return list;
	}

	@Override
	public int compareTo(BeaconTypeEnum other) {
		// Sorts by registered name, so AD precedes GIFT_CARD ("LOCATION"), which precedes REWARDS
		// ("PAIRING").
		return name().toUpperCase()
				.compareTo(other.name().toUpperCase());
	}
}
