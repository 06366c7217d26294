/*
 * Emulates an enum with a plain class: each public constant is an instance built at class load,
 * and its constructor registers it in two static lookup maps, one keyed by upper-cased name and
 * one by numeric id. valueOf resolves either key back to the shared instance, values lists every
 * registered instance in upper-cased name order, and compareTo uses that same ordering. The static
 * maps must be initialized before any constant is built, since static initializers run in textual
 * order and the constructor writes to them.
 */
package com.brinevan.ion.models;

import java.util.TreeMap;

public class UserRelationshipTypeEnum extends BaseEnum implements Comparable<UserRelationshipTypeEnum> {

    /**
     * Ids are grouped in ranges rather than running in sequence; for example valueOf(140) returns
     * MERCHANT_STAFF even though its constant is declared last here.
     */
    public static final int SIONIC_ADMINISTRATOR_ID =             1;
    public static final int MERCHANT_ADMINISTRATOR_ID =           2;
    public static final int CONNECTION_ID =                      10;
    public static final int REFERRAL_ID =                        11;
    public static final int FOUNDATION_ADMINISTRATOR_ID =       100;
    public static final int FOUNDATION_READ_ONLY_ID =           101;
    public static final int FUND_ADMINISTRATOR_ID =             110;
    public static final int FUND_READ_ONLY_ID =                 111;
    public static final int WHOLESALER_ADMINISTRATOR_ID =       120;
    public static final int WHOLESALER_READ_ONLY_ID =           121;
    public static final int DISTRIBUTOR_ADMINISTRATOR_ID =      130;
    public static final int DISTRIBUTOR_READ_ONLY_ID =          131;
    public static final int RESELLER_ADMINISTRATOR_ID =         150;
    public static final int RESELLER_READ_ONLY_ID =             151;
    public static final int AGENT_ADMINISTRATOR_ID =            160;
    public static final int AGENT_READ_ONLY_ID =                161;
    public static final int SALESPERSON_ID =                    170;
    public static final int MERCHANT_STAFF_ID =                 140;

    /**
     * Keys are upper-cased, so "Salesperson" is stored as "SALESPERSON"; a second instance with
     * the same name or id replaces the earlier entry.
     */
    protected static TreeMap<String, UserRelationshipTypeEnum>      map   = new TreeMap<String, UserRelationshipTypeEnum>();
    protected static TreeMap<Integer, UserRelationshipTypeEnum>     idMap = new TreeMap<Integer, UserRelationshipTypeEnum>();

    /**
     * Registers nothing, so an instance made this way cannot be found through valueOf or values.
     */
    protected UserRelationshipTypeEnum() {
        super();
    }

    protected UserRelationshipTypeEnum(Integer id, String name) {
        super(id, name, name);

        // Registration happens inside the constructor, so every instance built with this
        // constructor, including one from a subclass, joins both lookup maps.
        map.put(name.toUpperCase(), this);
        idMap.put(id, this);
    }

    /**
     * Names mix upper and title case, but lookup upper-cases them, so valueOf("foundation
     * administrator") returns FOUNDATION_ADMINISTRATOR.
     */
    public static final UserRelationshipTypeEnum SIONIC_ADMINISTRATOR         = new UserRelationshipTypeEnum(SIONIC_ADMINISTRATOR_ID,           "SIONIC ADMINISTRATOR");
    public static final UserRelationshipTypeEnum MERCHANT_ADMINISTRATOR       = new UserRelationshipTypeEnum(MERCHANT_ADMINISTRATOR_ID,         "MERCHANT ADMINISTRATOR");
    public static final UserRelationshipTypeEnum MERCHANT_STAFF               = new UserRelationshipTypeEnum(MERCHANT_STAFF_ID,                 "MERCHANT STAFF");
    public static final UserRelationshipTypeEnum CONNECTION                   = new UserRelationshipTypeEnum(CONNECTION_ID,                     "CONNECTION");
    public static final UserRelationshipTypeEnum REFERRAL                     = new UserRelationshipTypeEnum(REFERRAL_ID,                       "REFERRAL");
    public static final UserRelationshipTypeEnum FOUNDATION_ADMINISTRATOR     = new UserRelationshipTypeEnum(FOUNDATION_ADMINISTRATOR_ID,       "Foundation Administrator");
    public static final UserRelationshipTypeEnum FOUNDATION_READ_ONLY         = new UserRelationshipTypeEnum(FOUNDATION_READ_ONLY_ID,           "Foundation Read Only");
    public static final UserRelationshipTypeEnum FUND_ADMINISTRATOR           = new UserRelationshipTypeEnum(FUND_ADMINISTRATOR_ID,             "Fund Administrator");
    public static final UserRelationshipTypeEnum FUND_READ_ONLY               = new UserRelationshipTypeEnum(FUND_READ_ONLY_ID,                 "Fund Read Only");
    public static final UserRelationshipTypeEnum WHOLESALER_ADMINISTRATOR     = new UserRelationshipTypeEnum(WHOLESALER_ADMINISTRATOR_ID,       "Wholesaler Administrator");
    public static final UserRelationshipTypeEnum WHOLESALER_READ_ONLY         = new UserRelationshipTypeEnum(WHOLESALER_READ_ONLY_ID,           "Wholesaler Read Only");
    public static final UserRelationshipTypeEnum DISTRIBUTOR_ADMINISTRATOR    = new UserRelationshipTypeEnum(DISTRIBUTOR_ADMINISTRATOR_ID,      "Distributor Administrator");
    public static final UserRelationshipTypeEnum DISTRIBUTOR_READ_ONLY        = new UserRelationshipTypeEnum(DISTRIBUTOR_READ_ONLY_ID,          "Distributor Read Only");
    public static final UserRelationshipTypeEnum RESELLER_ADMINISTRATOR       = new UserRelationshipTypeEnum(RESELLER_ADMINISTRATOR_ID,         "Reseller Administrator");
    public static final UserRelationshipTypeEnum RESELLER_READ_ONLY           = new UserRelationshipTypeEnum(RESELLER_READ_ONLY_ID,             "Reseller Read Only");
    public static final UserRelationshipTypeEnum AGENT_ADMINISTRATOR          = new UserRelationshipTypeEnum(AGENT_ADMINISTRATOR_ID,            "Agent Administrator");
    public static final UserRelationshipTypeEnum AGENT_READ_ONLY              = new UserRelationshipTypeEnum(AGENT_READ_ONLY_ID,                "Agent Read Only");
    public static final UserRelationshipTypeEnum SALESPERSON                  = new UserRelationshipTypeEnum(SALESPERSON_ID,                    "Salesperson");

    @Override
    public boolean equals(Object o) {
        // Equality is judged through hashCode, so it depends on the class name and name; id is
        // never compared.
        return (o != null) && (o instanceof UserRelationshipTypeEnum) && (o.hashCode() == hashCode());
    }

    @Override
    public int hashCode() {
        // Joins the fully qualified class name, a dot and name, keeping the name's original case
        // unlike the map keys.
        return (getClass().getName() + "." + name).hashCode();
    }

    public static UserRelationshipTypeEnum valueOf(String name) {
        // Returns null for an unknown name; a null argument throws NullPointerException from
        // toUpperCase.
        return map.get(name.toUpperCase());
    }

    public static UserRelationshipTypeEnum valueOf(Integer id) {
        // Returns null for an unknown id; a null id throws NullPointerException, since TreeMap
        // with natural ordering cannot compare null.
        return idMap.get(id);
    }

    public static UserRelationshipTypeEnum[] values() {
        // Ordered alphabetically by upper-cased name, so AGENT ADMINISTRATOR comes before
        // CONNECTION; each call builds a new array, so changing it leaves the maps untouched.
        return map.values().toArray(new UserRelationshipTypeEnum[map.values().size()]);
    }

    @Override
    public int compareTo(UserRelationshipTypeEnum userRelationshipType) {
        // Compares upper-cased names, giving the same order that values() returns.
        return name().toUpperCase().compareTo(userRelationshipType.name().toUpperCase());
    }

}
