/*
 * Applies the same self-registering enum pattern to user value types: each constant is built at
 * class load, and its constructor records it by upper-cased name and by id in two static maps.
 * valueOf resolves either key, values returns the instances in name order, and equality depends on
 * the class name and name. The maps are declared first so they exist before the constructor writes
 * to them.
 */
package com.brinevan.ion.models;

import java.util.TreeMap;

public class UserValueTypeEnum extends BaseEnum implements Comparable<UserValueTypeEnum> {

    protected static TreeMap<String, UserValueTypeEnum>      map   = new TreeMap<String, UserValueTypeEnum>();
    protected static TreeMap<Integer, UserValueTypeEnum>     idMap = new TreeMap<Integer, UserValueTypeEnum>();

    protected UserValueTypeEnum() {
        super();
    }

    /**
     * Every instance built here is added to both maps; one with a repeated name or id overwrites
     * the earlier entry.
     */
    protected UserValueTypeEnum(Integer id, String name) {
        super(id, name, name);

        map.put(name.toUpperCase(), this);
        idMap.put(id, this);
    }

    /**
     * Ids 1 to 7 and 101 to 103 leave gaps, so valueOf(8) returns null while valueOf(101) returns
     * STORED_VALUE.
     */
    public static final UserValueTypeEnum CREDIT_CARD             = new UserValueTypeEnum(1,          "CREDIT CARD");
    public static final UserValueTypeEnum VISA_CHECKOUT           = new UserValueTypeEnum(2,          "VISA CHECKOUT");
    public static final UserValueTypeEnum GOOGLE_WALLET           = new UserValueTypeEnum(3,          "GOOGLE WALLET");
    public static final UserValueTypeEnum APPLE_PAY               = new UserValueTypeEnum(4,          "APPLE PAY");
    public static final UserValueTypeEnum ECHECK                  = new UserValueTypeEnum(5,          "ECHECK");
    public static final UserValueTypeEnum DWOLLA                  = new UserValueTypeEnum(6,          "DWOLLA");
    public static final UserValueTypeEnum BITCOIN                 = new UserValueTypeEnum(7,          "BITCOIN");
    public static final UserValueTypeEnum STORED_VALUE            = new UserValueTypeEnum(101,        "STORED VALUE");
    public static final UserValueTypeEnum REWARDS                 = new UserValueTypeEnum(102,        "REWARDS");
    public static final UserValueTypeEnum VISA_BLACK              = new UserValueTypeEnum(103,        "VISA BLACK");

    @Override
    public boolean equals(Object o) {
        return (o != null) && (o instanceof UserValueTypeEnum) && (o.hashCode() == hashCode());
    }

    @Override
    public int hashCode() {
        return (getClass().getName() + "." + name).hashCode();
    }

    public static UserValueTypeEnum valueOf(String name) {
        return map.get(name.toUpperCase());
    }

    public static UserValueTypeEnum valueOf(Integer id) {
        return idMap.get(id);
    }

    public static UserValueTypeEnum[] values() {
        // Sorted by name rather than id, so CREDIT_CARD, with id 1, comes third; the returned
        // array is a fresh copy.
        return map.values().toArray(new UserValueTypeEnum[map.values().size()]);
    }

    @Override
    public int compareTo(UserValueTypeEnum userValueType) {
        // Uses the same upper-cased name order as values().
        return name().toUpperCase().compareTo(userValueType.name().toUpperCase());
    }

}
