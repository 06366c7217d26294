package com.brinevan.ion.models;

import java.util.TreeMap;

/**
 * <pre>
 * This class is used as an alternative enumeration to be used instead of
 * the enum type.
 *
 * To create an enumeration instance, used the protected constructor.
 * </pre>
 */
public class PaymentBrandEnum extends BaseEnum implements Comparable<PaymentBrandEnum>
{
    /**
     * This map is used for looking up enumeration instances based on the given name.
     */
    protected static TreeMap<String, PaymentBrandEnum> map = new TreeMap<String, PaymentBrandEnum>();
    /**
     * Both maps are declared before the constants below. Static fields initialize in order, so the
     * constructors can register into maps that already exist.
     */
    protected static TreeMap<Integer, PaymentBrandEnum> idMap = new TreeMap<Integer, PaymentBrandEnum>();

    /** Unknown payment brand */
    public final static PaymentBrandEnum UNKNOWN = new PaymentBrandEnum(Integer.valueOf(0), "0", "UNKNOWN");
    /**
     * Each constant registers itself by name and by id when the class loads. A later constant with
     * the same name or id replaces the earlier entry.
     */
    public final static PaymentBrandEnum AMBIGUOUS = new PaymentBrandEnum(Integer.valueOf(1), "1", "AMBIGUOUS");
    public final static PaymentBrandEnum JCB = new PaymentBrandEnum(Integer.valueOf(2), "J", "JCB");
    public final static PaymentBrandEnum AMEX = new PaymentBrandEnum(Integer.valueOf(3), "3", "AMEX");
    public final static PaymentBrandEnum VISA = new PaymentBrandEnum(Integer.valueOf(4), "4", "VISA");
    public final static PaymentBrandEnum MASTERCARD = new PaymentBrandEnum(Integer.valueOf(5), "5", "MASTERCARD");
    public final static PaymentBrandEnum DISCOVER = new PaymentBrandEnum(Integer.valueOf(6), "6", "DISCOVER");

    /**
     * Default constructor, which creates an empty, invalid enumeration instance.
     * If you are defining an enumeration, use the other protected
     * constructor rather than this one.
     */
    protected PaymentBrandEnum()
    {
        super();
    }

    /**
     * Protected constructor.  This constructor is used for creating static
     * instances of the PaymentBrandEnum class and registers them for lookup
     * by name and by id.
     * @param id
     * @param code
     * @param name
     */
    protected PaymentBrandEnum(Integer id, String code, String name)
    {
        super(id, code, name);

        // Names are stored upper-cased so that valueOf(String) ignores case.
        PaymentBrandEnum.map.put(name.toUpperCase(), this);
        PaymentBrandEnum.idMap.put(id, this);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || (obj instanceof PaymentBrandEnum) == false)
            return false;

        return obj.hashCode() == this.hashCode();
    }

    @Override
    public int hashCode()
    {
        // Built from the class name and name only, so id and code take no part in equality. Equal
        // names mean equal brands.
        return new String(this.getClass().getName() + "." + this.name).hashCode();
    }

    public static PaymentBrandEnum valueOf(String value)
    {
        // Matching ignores case, and an unknown name yields UNKNOWN. A null value throws
        // NullPointerException from toUpperCase.
        PaymentBrandEnum pb = PaymentBrandEnum.map.get(value.toUpperCase());

        if (pb != null)
            return pb;

        return PaymentBrandEnum.UNKNOWN;
    }

    public static PaymentBrandEnum valueOf(Integer value)
    {
        // Unlike valueOf(String), an id that was never registered returns null, not UNKNOWN.
        return PaymentBrandEnum.idMap.get(value);
    }

    public static PaymentBrandEnum[] values()
    {
        // The TreeMap orders values by upper-cased name, not by id: AMBIGUOUS, AMEX, DISCOVER,
        // JCB, MASTERCARD, UNKNOWN, VISA.
        return PaymentBrandEnum.map.values().toArray(new PaymentBrandEnum[PaymentBrandEnum.map.values().size()]);
    }

    @Override
    public int compareTo(PaymentBrandEnum paymentBrandEnum)
    {
        // Orders by upper-cased name, matching the order values() returns.
        return name().toUpperCase().compareTo(paymentBrandEnum.name().toUpperCase());
    }
}
