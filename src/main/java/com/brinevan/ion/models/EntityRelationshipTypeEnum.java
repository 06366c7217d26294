/*
 * Defines eleven relationship types with ids 0 to 10, each registered at class load in a key map
 * and an id map. Unlike the sibling enum classes, keys are stored and looked up exactly as given.
 * values lists the instances in id order.
 */
package com.brinevan.ion.models;

import java.util.TreeMap;

public class EntityRelationshipTypeEnum extends BaseEnum implements Comparable<EntityRelationshipTypeEnum> {
	/**
	 * Declared before the constants so that the constructors find both maps already created during
	 * static initialization.
	 */
	protected static TreeMap<String, EntityRelationshipTypeEnum> map = new TreeMap<String, EntityRelationshipTypeEnum>();
	protected static TreeMap<Integer, EntityRelationshipTypeEnum> idMap = new TreeMap<Integer, EntityRelationshipTypeEnum>();
	
	public static final EntityRelationshipTypeEnum NOT_DEFINED = new EntityRelationshipTypeEnum (0, "NOT_DEFINED", "Not Defined");
	public static final EntityRelationshipTypeEnum HOLDING_COMPANY = new EntityRelationshipTypeEnum (1, "HOLDING_COMPANY", "Holding Company");
	public static final EntityRelationshipTypeEnum SUBSIDIARY = new EntityRelationshipTypeEnum (2, "SUBSIDIARY", "Subsidiary");
	public static final EntityRelationshipTypeEnum PARTNER = new EntityRelationshipTypeEnum (3, "PARTNER", "Partner");
	public static final EntityRelationshipTypeEnum INVESTOR = new EntityRelationshipTypeEnum (4, "INVESTOR", "Investor");
	public static final EntityRelationshipTypeEnum MANUFACTUER = new EntityRelationshipTypeEnum (5, "MANUFACTUER", "Manufacturer");
	public static final EntityRelationshipTypeEnum DISTRIBUTOR = new EntityRelationshipTypeEnum (6, "DISTRIBUTOR", "Distributor");
	public static final EntityRelationshipTypeEnum RETAILER = new EntityRelationshipTypeEnum (7, "RETAILER", "Retailer");
	public static final EntityRelationshipTypeEnum ADMINISTRATOR = new EntityRelationshipTypeEnum (8, "ADMINISTRATOR", "Administrator");
	public static final EntityRelationshipTypeEnum MEMBER = new EntityRelationshipTypeEnum (9, "MEMBER", "Member");
	public static final EntityRelationshipTypeEnum WHOLESALER = new EntityRelationshipTypeEnum (10, "WHOLESALER", "Wholesaler");
	
	protected EntityRelationshipTypeEnum () {}
	/**
	 * The key goes in unchanged, so the map holds "PARTNER" but not "partner".
	 */
	protected EntityRelationshipTypeEnum(Integer id, String key, String label) {
		super( id, key, label);
		map.put(key, this);
		idMap.put(id, this);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof EntityRelationshipTypeEnum) {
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
	 * Case-sensitive: "PARTNER" returns PARTNER, while "Partner" returns null. A null key throws
	 * NullPointerException, since a naturally ordered TreeMap rejects null keys.
	 */
	public static EntityRelationshipTypeEnum valueOf(String key) {
		return map.get(key);
	}
	
	public static EntityRelationshipTypeEnum valueOf(Integer id) {
		return idMap.get(id);
	}
	
	/**
	 * Walks idMap, so NOT_DEFINED comes first and WHOLESALER last, matching the id sequence.
	 */
	public static EntityRelationshipTypeEnum[] values() {
		return idMap.values().toArray(new EntityRelationshipTypeEnum[idMap.values().size()]);
	}
	
	/**
	 * Compares names ignoring case, so sorting with it gives alphabetical order (ADMINISTRATOR
	 * first), not the id order of values.
	 */
	@Override
	public int compareTo(EntityRelationshipTypeEnum other) {
		return this.name().toUpperCase().compareTo(other.name().toUpperCase());
	}
	

	
}
