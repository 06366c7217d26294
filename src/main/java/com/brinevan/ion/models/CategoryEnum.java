/*
 * Defines a fixed set of business categories as shared instances. Each is registered at class load
 * under its upper-cased key and its numeric id, so either one can be looked up later. Top-level
 * categories use ids 0 to 7 and have no parent. The home-service subcategories use ids 50 to 67
 * and name Services as their parent. Every registering constructor writes into both static maps,
 * so the maps must exist before any constant is built.
 */
package com.brinevan.ion.models;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CategoryEnum extends BaseEnum implements Comparable<CategoryEnum> {
	
	/**
	 * Both maps sit above the constants because static initializers run in textual order; moved
	 * below, they would still be null when the first constant's constructor calls put. Keys are
	 * upper-cased, which makes lookup by key case-insensitive.
	 */
	protected static TreeMap<String, CategoryEnum> map = new TreeMap<String, CategoryEnum>();
	protected static TreeMap<Integer, CategoryEnum> idMap = new TreeMap<Integer, CategoryEnum>();
	
	public static final int All_id = 0;
	public static final int Dine_id = 1;
	public static final int Shop_id = 2;
	public static final int Play_id = 3;
	public static final int Live_id = 4;
	public static final int FUEL_id = 5;
	public static final int Travel_id = 6;
	public static final int Services_id = 7;
	public static final int SERVICES_HOME_INSPECTION_id = 50;
	public static final int SERVICES_PEST_CONTROL_id = 51;
	public static final int SERVICES_HOME_WARRANTY_id = 52;
	public static final int SERVICES_HOME_MOVERS_id = 53;
	public static final int SERVICES_INTERIOR_DESIGN_AND_FURNISHINGS_id = 54;
	public static final int SERVICES_HOME_TECHNOLOGY_id = 55;
	public static final int SERVICES_HOME_SECURITY_id = 56;
	public static final int SERVICES_HOME_PROJECTS_AND_CONTRACTORS_id = 57;
	public static final int SERVICES_BUDGET_FOR_HOME_id = 58;
	public static final int SERVICES_BUY_OR_SELL_A_HOME_id = 59;
	public static final int SERVICES_BUILD_A_HOME_id = 60;
	public static final int SERVICES_HOME_LOANS_id = 61;
	public static final int SERVICES_TITLE_SERVICES_DEED_RESEARCH_id = 62;
	public static final int SERVICES_REAL_ESTATE_ATTORNEY_id = 63;
	public static final int SERVICES_PROPERTY_SURVEY_id = 64;
	public static final int SERVICES_VACATION_AND_SECOND_HOMES_id = 65;
	public static final int SERVICES_GREEN_HOME_id = 66;
	public static final int SERVICES_HOME_INSURANCE_id = 67;
	
	/**
	 * Holds Services_id plus the eighteen subcategory ids 50 to 67, nineteen entries in all, so
	 * callers can test membership in the Services group without walking parents.
	 */
	public static final Integer [] ALL_SERVICES = {Services_id, SERVICES_HOME_INSPECTION_id, SERVICES_PEST_CONTROL_id, SERVICES_HOME_WARRANTY_id, SERVICES_HOME_MOVERS_id, SERVICES_INTERIOR_DESIGN_AND_FURNISHINGS_id, SERVICES_HOME_TECHNOLOGY_id, SERVICES_HOME_SECURITY_id, SERVICES_HOME_PROJECTS_AND_CONTRACTORS_id,
		SERVICES_BUDGET_FOR_HOME_id,SERVICES_BUY_OR_SELL_A_HOME_id, SERVICES_BUILD_A_HOME_id, SERVICES_HOME_LOANS_id, SERVICES_TITLE_SERVICES_DEED_RESEARCH_id, SERVICES_REAL_ESTATE_ATTORNEY_id, SERVICES_PROPERTY_SURVEY_id, SERVICES_VACATION_AND_SECOND_HOMES_id, SERVICES_GREEN_HOME_id, SERVICES_HOME_INSURANCE_id};
	
	public static final CategoryEnum All = new CategoryEnum(All_id, "All", "All");
	public static final CategoryEnum Dine = new CategoryEnum(Dine_id, "Dine", "Dine");
	public static final CategoryEnum Shop = new CategoryEnum(Shop_id, "Shop", "Shop");
	public static final CategoryEnum Play = new CategoryEnum(Play_id, "Play", "Play");
	public static final CategoryEnum Live = new CategoryEnum(Live_id, "Live", "Live");
	/**
	 * Fuel is the only top-level constant built with displayed false; its parent is still null
	 * because that constructor passes null.
	 */
	public static final CategoryEnum FUEL = new CategoryEnum(FUEL_id, "FUEL", "Fuel", false);
	public static final CategoryEnum Travel = new CategoryEnum(Travel_id, "Travel", "Travel");
	public static final CategoryEnum Services = new CategoryEnum(Services_id, "Services", "Services");
	/**
	 * Each subcategory passes Services, which is already built above; placing these lines ahead of
	 * Services would store a null parent.
	 */
	public static final CategoryEnum SERVICES_HOME_INSPECTION = new CategoryEnum(SERVICES_HOME_INSPECTION_id, "SERVICES_HOME_INSPECTION", "Home Inspection", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_PEST_CONTROL = new CategoryEnum(SERVICES_PEST_CONTROL_id, "SERVICES_PEST_CONTROL", "Pest Control", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_HOME_WARRANTY = new CategoryEnum(SERVICES_HOME_WARRANTY_id, "SERVICES_HOME_WARRANTY", "Home Warranty", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_HOME_MOVERS = new CategoryEnum(SERVICES_HOME_MOVERS_id, "SERVICES_HOME_MOVERS", "Home Movers", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_INTERIOR_DESIGN_AND_FURNISHINGS = new CategoryEnum(SERVICES_INTERIOR_DESIGN_AND_FURNISHINGS_id, "SERVICES_INTERIOR_DESIGN_AND_FURNISHINGS", "Interior Design & Furnishings", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_HOME_TECHNOLOGY = new CategoryEnum(SERVICES_HOME_TECHNOLOGY_id, "SERVICES_HOME_TECHNOLOGY", "Home Technology & Theatre", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_HOME_SECURITY = new CategoryEnum(SERVICES_HOME_SECURITY_id, "SERVICES_HOME_SECURITY", "Home Security", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_HOME_PROJECTS_AND_CONTRACTORS = new CategoryEnum(SERVICES_HOME_PROJECTS_AND_CONTRACTORS_id, "SERVICES_HOME_PROJECTS_AND_CONTRACTORS", "Home Projects & Contractors", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_BUDGET_FOR_HOME = new CategoryEnum(SERVICES_BUDGET_FOR_HOME_id, "SERVICES_BUDGET_FOR_HOME", "Budget fro Home", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_BUY_OR_SELL_A_HOME = new CategoryEnum(SERVICES_BUY_OR_SELL_A_HOME_id, "SERVICES_BUY_OR_SELL_A_HOME", "Buy or Sell a Home", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_BUILD_A_HOME = new CategoryEnum(SERVICES_BUILD_A_HOME_id, "SERVICES_BUILD_A_HOME", "Build a Home", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_HOME_LOANS = new CategoryEnum(SERVICES_HOME_LOANS_id, "SERVICES_HOME_LOANS", "Home Loans", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_TITLE_SERVICES_DEED_RESEARCH = new CategoryEnum(SERVICES_TITLE_SERVICES_DEED_RESEARCH_id, "SERVICES_TITLE_SERVICES_DEED_RESEARCH", "Title Services / Deed Research", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_REAL_ESTATE_ATTORNEY = new CategoryEnum(SERVICES_REAL_ESTATE_ATTORNEY_id, "SERVICES_REAL_ESTATE_ATTORNEY", "Real Estate Attorney", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_PROPERTY_SURVEY = new CategoryEnum(SERVICES_PROPERTY_SURVEY_id, "SERVICES_PROPERTY_SURVEY", "Property Survey", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_VACATION_AND_SECOND_HOMES = new CategoryEnum(SERVICES_VACATION_AND_SECOND_HOMES_id, "SERVICES_VACATION_AND_SECOND_HOMES", "Vacation & 2nd Homes", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_GREEN_HOME = new CategoryEnum(SERVICES_GREEN_HOME_id, "SERVICES_GREEN_HOME", "Green Home", CategoryEnum.Services, true);
	public static final CategoryEnum SERVICES_HOME_INSURANCE = new CategoryEnum(SERVICES_HOME_INSURANCE_id, "SERVICES_HOME_INSURANCE", "Home Insurance", CategoryEnum.Services, true);
	
	/**
	 * Creates an instance that is in neither lookup map, so valueOf will not find it.
	 */
	protected CategoryEnum () {}
	/**
	 * A later constant with the same key or id replaces the earlier one in that map. Parent stays
	 * null and displayed keeps its default of true.
	 */
	protected CategoryEnum(Integer id, String key, String label) {
		super( id, key, label);
		map.put(key.toUpperCase(), this);
		idMap.put(id, this);
	}
	
	/**
	 * The field initializer displayed = true runs after super returns and before this body, so
	 * setDisplayed here overrides it.
	 */
	protected CategoryEnum(Integer id, String key, String label, CategoryEnum parent, boolean displayed) {
		super( id, key, label);
		map.put(key.toUpperCase(), this);
		idMap.put(id, this);
		this.setParent(parent);
		this.setDisplayed(displayed);
	}
	
	protected CategoryEnum(Integer id, String key, String label, boolean displayed) {
		this(id, key, label, null, displayed);
		
	}
	
	/**
	 * Equality is decided by hashCode, which depends only on the runtime class name and the name
	 * field, so the id plays no part here.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof CategoryEnum) {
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
	 * Upper-cases the argument first, so "dine" and "DINE" both return Dine. An unknown key
	 * returns null, and a null key throws NullPointerException.
	 */
	public static CategoryEnum valueOf(String key) {
		return map.get(key.toUpperCase());
	}
	
	public static CategoryEnum valueOf(Integer id) {
		return idMap.get(id);
	}
	
	/**
	 * Ordered by upper-cased key: ALL, DINE, FUEL, LIVE, PLAY, SERVICES, then the SERVICES_
	 * subcategories, then SHOP and TRAVEL.
	 */
	public static CategoryEnum[] values() {
		return map.values().toArray(new CategoryEnum[map.values().size()]);
	}
	
	/**
	 * Unlike values, this walks idMap, so the list is in ascending id order: 0 to 7, then 50 to
	 * 67.
	 */
	public static List<CategoryEnum> toList ()
	{
		List<CategoryEnum> list = new ArrayList<CategoryEnum>();
		
		for (Integer id : idMap.keySet()) {
			CategoryEnum item = idMap.get(id);
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}
	
	/**
	 * Gives case-insensitive alphabetical order by name, which can differ from the id order of
	 * toList.
	 */
	@Override
	public int compareTo(CategoryEnum other) {
		return this.name().toUpperCase().compareTo(other.name().toUpperCase());
	}
	/**
	 * Returns null for the eight top-level categories, which are built without a parent.
	 */
	public CategoryEnum getParent() {
		return parent;
	}

	public void setParent(CategoryEnum parent) {
		this.parent = parent;
	}
	
	public boolean isDisplayed() {
		return displayed;
	}
	public void setDisplayed(boolean displayed) {
		this.displayed = displayed;
	}
	protected boolean displayed = true;
	protected CategoryEnum parent;
	/**
	 * This overload is chosen only when the argument's static type is CategoryEnum. It compares
	 * ids rather than names, and the argument must not be null.
	 */
	public boolean equals(CategoryEnum category)
	{
		return (category.id().intValue() == this.id().intValue());
	}
}
