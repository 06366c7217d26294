/*
 * Defines a fixed set of status codes as a class-based enumeration: each public constant is built
 * through the registering constructor, which files it in two static lookup tables, one keyed by
 * upper-cased name and one by numeric id. The static valueOf overloads read those tables, values()
 * lists the name table in sorted order, and equality, hashing and ordering all go by the name
 * rather than the id. The tables must exist before any constant is created, which the field order
 * below guarantees.
 */
package com.brinevan.ion.models;

import java.util.TreeMap;

public class StatusEnum extends BaseEnum implements Comparable<StatusEnum> {
    /**
     * Static fields initialize in textual order, so these two tables sit above the constants;
     * moved below them, the constructor would call put on a null map and class initialization
     * would fail. TreeMap keeps its keys sorted, which fixes the order values() returns.
     */
    protected static TreeMap<String, StatusEnum> map = new TreeMap<String, StatusEnum>();
    protected static TreeMap<Integer, StatusEnum> idMap = new TreeMap<Integer, StatusEnum>();

    /**
     * Registers nothing, so an instance made this way cannot be reached through valueOf or
     * values().
     */
    protected StatusEnum() {
    }

    protected StatusEnum(Integer id, String name, String description) {
        super(id, name, description);
        // Keys are upper-cased so name lookups ignore case; a second constant with the same
        // upper-cased name or the same id would silently replace the earlier entry.
        map.put(name.toUpperCase(), this);
        idMap.put(id, this);
    }

    @Override
    public boolean equals(Object o) {
        // Equality reduces to the hash of class name plus name, so two instances with the same
        // name count as equal even if their ids or descriptions differ.
        return o != null && o instanceof StatusEnum && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return (this.getClass().getName() + "." + this.name).hashCode();
    }

    /**
     * Upper-cases the argument, so "success" finds SUCCESS; an unknown name returns null and a
     * null argument throws NullPointerException.
     */
    public static StatusEnum valueOf(String statusName) {
        return StatusEnum.map.get(statusName.toUpperCase());
    }

    /**
     * Returns null for an unmapped id, for example 6; a null id throws NullPointerException
     * because the TreeMap uses natural ordering.
     */
    public static StatusEnum valueOf(Integer statusId) {
        return StatusEnum.idMap.get(statusId);
    }

    /**
     * Order follows the sorted upper-cased names, not the ids: ALREADY_AUTHORIZED (300) comes
     * first, and a space sorts before an underscore or a letter, so INVALID APPLICATION IDENTIFIER
     * precedes INVALID_ARGUMENT.
     */
    public static StatusEnum[] values() {
        return StatusEnum.map.values().toArray(new StatusEnum[StatusEnum.map.values().size()]);
    }

    @Override
    public int compareTo(StatusEnum other) {
        return this.name().toUpperCase().compareTo(other.name().toUpperCase());
    }

    public static final StatusEnum SUCCESS = new StatusEnum(0, "SUCCESS", "Success");
    public static final StatusEnum ERROR = new StatusEnum(1, "ERROR", "Error");
    public static final StatusEnum NOT_IMPLEMENTED = new StatusEnum(2, "NOT_IMPLEMENTED", "Not Implemented");
    public static final StatusEnum UNAVAILABLE = new StatusEnum(3, "UNAVAILABLE", "Unavailable");
    public static final StatusEnum NOT_AUTHORIZED = new StatusEnum(4, "NOT_AUTHORIZED", "Not Authorized");
    public static final StatusEnum INVALID_ARGUMENT = new StatusEnum(5, "INVALID_ARGUMENT", "Invalid Argument");

    /**
     * From here to id 24 the names use spaces rather than underscores, and valueOf matches the
     * stored text exactly apart from case, so "INVALID_NAME" returns null while "invalid name"
     * finds INVALID_NAME.
     */
    public static final StatusEnum INVALID_APPLICATION_IDENTIFIER = new StatusEnum(10, "INVALID APPLICATION IDENTIFIER", "Invalid Application Identifier");
    public static final StatusEnum INVALID_DEVICE_IDENTIFIER = new StatusEnum(11, "INVALID DEVICE IDENTIFIER", "Invalid Device Identifier");
    public static final StatusEnum INVALID_INSTALL_IDENTIFIER = new StatusEnum(12, "INVALID INSTALL IDENTIFIER", "Invalid Install Identifier");
    public static final StatusEnum INVALID_NAME = new StatusEnum(13, "INVALID NAME", "Invalid Name");
    public static final StatusEnum INVALID_EMAIL = new StatusEnum(14, "INVALID EMAIL", "Invalid Email");
    public static final StatusEnum INVALID_PUSH_TYPE = new StatusEnum(15, "INVALID PUSH TYPE", "Invalid Push Type");
    public static final StatusEnum INVALID_PUSH_CHANNEL = new StatusEnum(16, "INVALID PUSH CHANNEL", "Invalid Push Channel");
    public static final StatusEnum INVALID_APPLICATION = new StatusEnum(17, "INVALID APPLICATION", "Invalid Application");
    public static final StatusEnum INVALID_DEVICE = new StatusEnum(18, "INVALID DEVICE", "Invalid Device");

    public static final StatusEnum USER_ALREADY_EXISTS = new StatusEnum(19, "USER ALREADY EXISTS", "User Already Exists");
    public static final StatusEnum USER_DOES_NOT_EXIST = new StatusEnum(20, "USER DOES NOT EXIST", "User Does Not Exist");
    public static final StatusEnum INVALID_USER_CREDENTIALS = new StatusEnum(21, "INVALID USER CREDENTIALS", "Invalid Email or Password");
    public static final StatusEnum USER_NOT_AUTHORIZED = new StatusEnum(22, "USER NOT AUTHORIZED", "User Not Authorized");
    public static final StatusEnum INVALID_USER_PIN = new StatusEnum(23, "INVALID USER PIN", "Invalid User PIN");
    public static final StatusEnum INVALID_USER = new StatusEnum(24, "INVALID USER", "Invalid User");

    public static final StatusEnum LESS_THAN_MIN = new StatusEnum(50, "LESS_THAN_MIN", "Less Than Minimum for Gift Card.");
    public static final StatusEnum CHARGED_DIFFERENCE_ONLY = new StatusEnum(51, "CHARGED_DIFFERENCE_ONLY", "Existing User Gift Card(s).  Charged Difference Only.");
    public static final StatusEnum GIFT_CARD_COVERED = new StatusEnum(52, "GIFT_CARD_COVERED", "Existing User Gift Card(s) have sufficient balances.  Gift Card Covered.");
    public static final StatusEnum GREATER_THAN_MAX = new StatusEnum(53, "GREATER_THAN_MAX", "Greater Than Maximum for Gift Card.");

    public static final StatusEnum INVALID_PAYMENT_ACCOUNT = new StatusEnum(100, "INVALID_PAYMENT_ACCOUNT", "Invalid Payment Account");
    public static final StatusEnum INVALID_PAYMENT_AMOUNT = new StatusEnum(101, "INVALID_PAYMENT_AMOUNT", "Invalid Payment Amount");
    public static final StatusEnum INVALID_REWARDS_ACCOUNT = new StatusEnum(102, "INVALID_REWARDS_ACCOUNT", "Invalid Rewards Account");
    public static final StatusEnum PAYMENT_DENIED = new StatusEnum(103, "PAYMENT_DENIED", "Payment Denied");

    public static final StatusEnum INSUFFICIENT_STORED_VALUE_BALANCE = new StatusEnum(200, "INSUFFICIENT_STORED_VALUE_BALANCE", "Insufficient Stored Value Balance");
    public static final StatusEnum EXCEEDS_MAX_AUTHORIZED_AMOUNT = new StatusEnum(201, "EXCEEDS_MAX_AUTHORIZED_AMOUNT", "Exceeds Max Authorized Amount");
    public static final StatusEnum GRATUITY_NOT_ACCEPTED = new StatusEnum(202, "GRATUITY_NOT_ACCEPTED", "Gratuity Not Accepted");
    public static final StatusEnum INVALID_ENTITY = new StatusEnum(203, "INVALID_ENTITY", "Invalid Entity");
    public static final StatusEnum INVALID_LOCATION = new StatusEnum(204, "INVALID_LOCATION", "Invalid Location");
    public static final StatusEnum NO_DEFAULT_PAYMENT_METHOD = new StatusEnum(205, "NO_DEFAULT_PAYMENT_METHOD", "No Default Payment Method");
    public static final StatusEnum INSUFFICIENT_REWARDS_BALANCE = new StatusEnum(206, "INSUFFICIENT_REWARDS_BALANCE", "Insufficient Rewards Balance");

    public static final StatusEnum ALREADY_AUTHORIZED = new StatusEnum(300, "ALREADY_AUTHORIZED", "Already Authorized");
    public static final StatusEnum ALREADY_COMPLETED = new StatusEnum(301, "ALREADY_COMPLETED", "Already Completed");
    public static final StatusEnum TRANSACTION_NOT_AUTHORIZED = new StatusEnum(302, "TRANSACTION_NOT_AUTHORIZED", "Transaction Not Authorized");
}
