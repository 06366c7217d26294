/*
 * Defines the fixed kinds of ledger entry with the same registry pattern as StatusEnum: each
 * constant's constructor files it in a static map by upper-cased name and another by id, which the
 * valueOf overloads and values() read. Equality and hashing use the class name plus name, and
 * ordering uses the upper-cased name.
 */
package com.brinevan.ion.models;

import java.util.TreeMap;

public class TransactionLedgerTypeEnum extends BaseEnum implements Comparable<TransactionLedgerTypeEnum> {
    /**
     * Declared before the constants because static fields initialize in textual order; otherwise
     * the constructor would put into a null map.
     */
    protected static TreeMap<String, TransactionLedgerTypeEnum> map = new TreeMap<String, TransactionLedgerTypeEnum>();
    protected static TreeMap<Integer, TransactionLedgerTypeEnum> idMap = new TreeMap<Integer, TransactionLedgerTypeEnum>();

    protected TransactionLedgerTypeEnum() {
    }

    /**
     * A repeated upper-cased name or id would replace the earlier map entry without error.
     */
    protected TransactionLedgerTypeEnum(Integer id, String name, String description) {
        super(id, name, description);
        map.put(name.toUpperCase(), this);
        idMap.put(id, this);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof TransactionLedgerTypeEnum && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return (this.getClass().getName() + "." + this.name).hashCode();
    }

    /**
     * Case-insensitive: "fee" finds FEE, an unknown name returns null and a null name throws
     * NullPointerException.
     */
    public static TransactionLedgerTypeEnum valueOf(String transactionLedgerTypeName) {
        return TransactionLedgerTypeEnum.map.get(transactionLedgerTypeName.toUpperCase());
    }

    /**
     * Ids begin at 1, so valueOf(0) returns null, as does any id between the groups such as 5 or
     * 150.
     */
    public static TransactionLedgerTypeEnum valueOf(Integer transactionLedgerTypeId) {
        return TransactionLedgerTypeEnum.idMap.get(transactionLedgerTypeId);
    }

    /**
     * Sorted by upper-cased name, so DISCOUNT (202) comes first and TRANSACTION_FEE (103) last.
     */
    public static TransactionLedgerTypeEnum[] values() {
        return TransactionLedgerTypeEnum.map.values().toArray(new TransactionLedgerTypeEnum[TransactionLedgerTypeEnum.map.values().size()]);
    }

    @Override
    public int compareTo(TransactionLedgerTypeEnum other) {
        return this.name().toUpperCase().compareTo(other.name().toUpperCase());
    }

    /**
     * Ids fall in three groups, 1 to 4, 100 to 104 and 200 to 204; a new constant needs an unused
     * id and an unused name.
     */
    public static final TransactionLedgerTypeEnum PAYMENT = new TransactionLedgerTypeEnum(1, "PAYMENT", "Payment");
    public static final TransactionLedgerTypeEnum REDEMPTION = new TransactionLedgerTypeEnum(2, "REDEMPTION", "Redemption");
    public static final TransactionLedgerTypeEnum DONATION = new TransactionLedgerTypeEnum(3, "DONATION", "Donation");
    public static final TransactionLedgerTypeEnum FUNDING = new TransactionLedgerTypeEnum(4, "FUNDING", "Funding");

    public static final TransactionLedgerTypeEnum GRATUITY = new TransactionLedgerTypeEnum(100, "GRATUITY", "Gratuity");
    public static final TransactionLedgerTypeEnum REWARD = new TransactionLedgerTypeEnum(101, "REWARD", "Reward");
    public static final TransactionLedgerTypeEnum FEE = new TransactionLedgerTypeEnum(102, "FEE", "Fee");
    public static final TransactionLedgerTypeEnum TRANSACTION_FEE = new TransactionLedgerTypeEnum(103, "TRANSACTION_FEE", "Transaction Fee");
    public static final TransactionLedgerTypeEnum SHARED_REWARD = new TransactionLedgerTypeEnum(104, "SHARED_REWARD", "Shared Reward");

    public static final TransactionLedgerTypeEnum GROSS = new TransactionLedgerTypeEnum(200, "GROSS", "Gross");
    public static final TransactionLedgerTypeEnum PROCESSING_FEE = new TransactionLedgerTypeEnum(201, "PROCESSING_FEE", "Processing Fee");
    public static final TransactionLedgerTypeEnum DISCOUNT = new TransactionLedgerTypeEnum(202, "DISCOUNT", "Discount");
    public static final TransactionLedgerTypeEnum NET = new TransactionLedgerTypeEnum(203, "NET", "Net");
    public static final TransactionLedgerTypeEnum REVENUE_SHARE = new TransactionLedgerTypeEnum(204, "REVENUE_SHARE", "Revenue Share");
}
