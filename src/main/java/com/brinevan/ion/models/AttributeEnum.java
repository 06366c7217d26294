/*
 * Defines a catalogue of attribute keys as class constants, each with an id, a name, a description
 * and three flags saying whether its value is numeric, boolean or string. Each six-argument
 * constructor call records the constant in a static map keyed by upper-cased name and in another
 * keyed by id, and the static lookups and values() read only those maps. Gson serializes the flags
 * under the keys "numeric", "boolean" and "string", while its default exclusion of static fields
 * keeps the maps out of any JSON. Equality and ordering depend on the name (and, for equality, the
 * runtime class), never on the id or the flags.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

import java.util.TreeMap;

public class AttributeEnum extends BaseEnum implements Comparable<AttributeEnum> {
	// --------------------
	// members
	// --------------------
	protected static TreeMap<String, AttributeEnum> map = new TreeMap<String, AttributeEnum>();
	/**
	 * Both registries must stay declared above the constants; static initializers run in text
	 * order, so a constant created earlier would call put on a null map and class initialization
	 * would fail.
	 */
	protected static TreeMap<Integer, AttributeEnum> idMap = new TreeMap<Integer, AttributeEnum>();

	// --------------------
	// enums
	// --------------------
	public static final AttributeEnum GIFT_CARD_ID						        = new AttributeEnum(100,	"GIFT_CARD_ID",						    "Gift Card Id",							true, false, false);
	public static final AttributeEnum ACCOUNT_ID						        = new AttributeEnum(101,	"ACCOUNT_ID",						    "Account Id",							true, false, false);
	public static final AttributeEnum PROMO_ID							        = new AttributeEnum(102,	"PROMO_ID",							    "Promo Id",								true, false, false);
	public static final AttributeEnum CAMPAIGN_ID						        = new AttributeEnum(103,	"CAMPAIGN_ID",						    "Campaign Id",							true, false, false);
	public static final AttributeEnum AUTHORIZATION_CODE				        = new AttributeEnum(104,	"AUTHORIZATION_CODE",				    "Authorization Code",					false, false, true);
	public static final AttributeEnum EIN							            = new AttributeEnum(106,	"EIN",								    "Tax Employee Identification Number (EIN)",false, false, true);
	/**
	 * The only constant flagged boolean; every other one is numeric or string.
	 */
	public static final AttributeEnum GRATUITY_ACCEPTED					        = new AttributeEnum(107,	"GRATUITY_ACCEPTED",				    "Gratuity Accepted",					false, true, false);
	public static final AttributeEnum POS_TRANSACTION_KEY				        = new AttributeEnum(108,	"POS_TRANSACTION_KEY",				    "POS Transaction Key",					false, false, true);
	public static final AttributeEnum POS_TRANSACTION_TIMESTAMP			        = new AttributeEnum(109,	"POS_TRANSACTION_TIMESTAMP",		    "POS Transaction Timestamp",			true, false, false);
	public static final AttributeEnum POS_TICKET_NUMBER					        = new AttributeEnum(110,	"POS_TICKET_NUMBER",				    "POS Ticket Number",					true, false, false);
	public static final AttributeEnum AUTHORIZED_AMOUNT					        = new AttributeEnum(111,	"AUTHORIZED_AMOUNT",				    "Authorized Amount",					true, false, false);
	public static final AttributeEnum FUEL_GALLONS_PUMPED				        = new AttributeEnum(112,	"FUEL_GALLONS_PUMPED",				    "Fuel - Gallons Pumped",				true, false, false);
	public static final AttributeEnum FUEL_DISCOUNT_PER_GALLON			        = new AttributeEnum(113,	"FUEL_DISCOUNT_PER_GALLON",			    "Fuel - Discount per Gallon",			true, false, false);
	public static final AttributeEnum FUEL_PRICE_PER_GALLON				        = new AttributeEnum(114,	"FUEL_PRICE_PER_GALLON",			    "Fuel - Price per Gallon",				true, false, false);
	public static final AttributeEnum FUELING_POSITION					        = new AttributeEnum(115,	"FUELING_POSITION",					    "Fuel - Position",						false, false, true);
	/**
	 * Timestamps, like the coordinates and the expiration timestamps further down, are flagged
	 * numeric rather than string.
	 */
	public static final AttributeEnum REQUESTED_AMOUNT					        = new AttributeEnum(116,	"REQUESTED_AMOUNT",					    "Requested Amount",						true, false, false);
	public static final AttributeEnum FUEL_MAX_GALLONS					        = new AttributeEnum(117,	"FUEL_MAX_GALLONS",					    "Fuel - Max Gallons",						true, false, false);
	public static final AttributeEnum GRATUITY							        = new AttributeEnum(118,	"GRATUITY",							    "Gratuity",								true, false, false);
	public static final AttributeEnum APPLICATION_IDENTIFIER			        = new AttributeEnum(119,	"APPLICATION_IDENTIFIER",			    "Application Identifier",				false, false, true);
	public static final AttributeEnum ENTITY_SETTLEMENT_ACCOUNT_ID				= new AttributeEnum(120,	"ENTITY_SETTLEMENT_ACCOUNT_ID",			"Entity Settlement Account Id",			true, false, false);
	public static final AttributeEnum ACCESS_TOKEN						        = new AttributeEnum(121,	"ACCESS_TOKEN",					        "Acess Token",										false, false, true);
	public static final AttributeEnum PIN								        = new AttributeEnum(122,	"PIN",								    "PIN",									false, false, true);
	public static final AttributeEnum DEVICE_IDENTIFIER					        = new AttributeEnum(123,	"DEVICE_IDENTIFIER",				    "Device Identifier",					false, false, true);
	public static final AttributeEnum INSTALL_IDENTIFIER				        = new AttributeEnum(124,	"INSTALL_IDENTIFIER",			        "Install Identifier",								false, false, true);
	public static final AttributeEnum CLIENT_PLATFORM					        = new AttributeEnum(125,	"CLIENT_PLATFORM",					    "Client Platform",										false, false, true);
	public static final AttributeEnum CLIENT_VERSION					        = new AttributeEnum(126,	"CLIENT_VERSION",					    "Client Version",						false, false, true);
	public static final AttributeEnum LATITUDE							        = new AttributeEnum(127,	"LATITUDE",							    "Latitude",								true, false, false);
	public static final AttributeEnum LONGITUDE							        = new AttributeEnum(128,	"LONGITUDE",						    "Longitude",							true, false, false);
	public static final AttributeEnum TIMESTAMP							        = new AttributeEnum(129,	"TIMESTAMP",						    "TIMESTAMP",							true, false, false);
	public static final AttributeEnum HASH								        = new AttributeEnum(130,	"HASH",								    "Hash",									false, false, true);
	public static final AttributeEnum TIMEZONE						            = new AttributeEnum(131,	"TIMEZONE",										"Timezone",									false, false, true);
	public static final AttributeEnum NACHA_FILENAME					        = new AttributeEnum(132,	"NACHA_FILENAME",					    "NACHA Filename",						false, false, true);
	public static final AttributeEnum GRATUITY_PERCENTAGE				        = new AttributeEnum(133,	"GRATUITY_PERCENTAGE",				    "Gratuity Percentage",					true, false, false);
	public static final AttributeEnum PAYMENT_IDENTIFIER				        = new AttributeEnum(134,	"PAYMENT_IDENTIFIER",				    "Payment Identifier",					false, false, true);
	public static final AttributeEnum SESSION_IDENTIFIER				        = new AttributeEnum(135,	"SESSION_IDENTIFIER",				    "Session Identifier",					false, false, true);
	public static final AttributeEnum USER_AGENT						        = new AttributeEnum(136,	"USER_AGENT",				            "User Agent",									false, false, true);
	/**
	 * Ids jump from 136 to 201 here and later to 300, 402, 450, 501 and 600; lookups by id go
	 * through idMap, so a number in a gap simply yields null.
	 */
	public static final AttributeEnum OS								        = new AttributeEnum(201,	"OS",								    "Operating System",						false, false, true);
	public static final AttributeEnum MAKE								        = new AttributeEnum(202,	"MAKE",								    "Make",									false, false, true);
	public static final AttributeEnum MODEL								        = new AttributeEnum(203,	"MODEL",							    "Model",								false, false, true);
	public static final AttributeEnum SERIAL							        = new AttributeEnum(204,	"SERIAL",							    "Serial #",								false, false, true);
	public static final AttributeEnum PHONE_NUMBER						        = new AttributeEnum(205,	"PHONE_NUMBER",						    "Phone #",								false, false, true);
	public static final AttributeEnum WARRANTY							        = new AttributeEnum(206,	"WARRANTY",							    "Warranty",								false, false, true);
	public static final AttributeEnum PHONE_IDENTIFIER					        = new AttributeEnum(207,	"PHONE_IDENTIFIER",					    "Phone Identifier",						false, false, true);
	public static final AttributeEnum DWOLLA_ACCOUNT_IDENTIFIER			        = new AttributeEnum(300,	"DWOLLA_ACCOUNT_IDENTIFIER",		    "Dwolla Account Identifier",			false, false, true);
	public static final AttributeEnum DWOLLA_REFRESH_TOKEN				        = new AttributeEnum(301,	"DWOLLA_REFRESH_TOKEN",				    "Dwolla Refresh Token",					false, false, true);
	public static final AttributeEnum DWOLLA_REFRESH_TOKEN_EXPIRATION_TIMESTAMP	= new AttributeEnum(302,	"DWOLLA_REFRESH_TOKEN_EXPIRATION_TIMESTAMP",	"Dwolla Refresh Token Expiration Timestamp",true, false, false);
	public static final AttributeEnum DWOLLA_ACCESS_TOKEN				        = new AttributeEnum(303,	"DWOLLA_ACCESS_TOKEN",				    "Dwolla Access Token",					false, false, true);
	public static final AttributeEnum DWOLLA_ACCESS_TOKEN_EXPIRATION_TIMESTAMP	= new AttributeEnum(304,	"DWOLLA_ACCESS_TOKEN_EXPIRATION_TIMESTAMP",	"Dwolla Access Token Expiration Timestamp",	true, false, false);
	public static final AttributeEnum STORE_NUMBER						        = new AttributeEnum(402,	"STORE_NUMBER",						    "Store #",								true, false, false);
	public static final AttributeEnum PAY_AT_THE_PUMP_DISCOUNT_PER_GALLON		= new AttributeEnum(450,	"PAY_AT_THE_PUMP_DISCOUNT_PER_GALLON",	"Pay At The Pump - Discount Per Gallon",	true, false, false);
	public static final AttributeEnum PAY_AT_THE_PUMP_MAX_GALLONS				= new AttributeEnum(451,	"PAY_AT_THE_PUMP_MAX_GALLONS",			"Pay At The Pump - Max Gallons",			true, false, false);
	public static final AttributeEnum TRANSACTION_IDENTIFIER			        = new AttributeEnum(501,	"TRANSACTION_IDENTIFIER",			    "Transaction Identifier",				false, false, true);
	public static final AttributeEnum PASSWORD_RESET_CODE				        = new AttributeEnum(600,	"PASSWORD_RESET_CODE",				    "Password Reset Code",					false, false, true);
	public static final AttributeEnum INVITATION_CODE					        = new AttributeEnum(601,	"INVITATION_CODE",					    "Invitation Code",						false, false, true);
	public static final AttributeEnum REWARDS_BENEFICIARY_ENTITY_ID				= new AttributeEnum(602,	"REWARDS_BENEFICIARY_ENTITY_ID",		"Rewards Beneficiary - Entity Id",			true, false, false);
	public static final AttributeEnum REWARDS_BENEFICIARY_BONUS_REWARD_RECEIVED	= new AttributeEnum(603,	"REWARDS_BENEFICIARY_BONUS_REWARD_RECEIVED",	"Rewards Beneficiary - Bonus Reward Received",true, false, false);

	// --------------------
	// properties
	// --------------------
	@SerializedName("numeric")
	private Boolean _numeric;
	/**
	 * Gson reads and writes each flag under the JSON key in its annotation rather than the field
	 * name. The fields are boxed, so an instance made through the no-arg constructor keeps null in
	 * any flag the input does not supply.
	 */
	@SerializedName("boolean")
	private Boolean _boolean;
	@SerializedName("string")
	private Boolean _string;

	// --------------------
	// constructors
	// --------------------
	protected AttributeEnum() {}
	/**
	 * The primitive flags are boxed into the fields, so every registered constant has non-null
	 * flags. A later constant with an equal upper-cased name or the same id replaces the earlier
	 * map entry.
	 */
	protected AttributeEnum(Integer id, String name, String description, boolean numeric, boolean booleanAttr, boolean stringAttr) {
		super(id, name, description);

		// Keys are upper-cased so name lookups ignore case; the names here are already upper case,
		// so the key for PIN is "PIN".
		map.put(name.toUpperCase(), this);
		idMap.put(id, this);
		_numeric = numeric;
		_boolean = booleanAttr;
		_string = stringAttr;
	}

	// --------------------
	// accessors
	// --------------------
	public Boolean isNumeric() { return _numeric; }
	/**
	 * All three accessors return the boxed field, which may be null on an instance not built by
	 * the six-argument constructor; using such a result directly as an if condition throws
	 * NullPointerException on unboxing.
	 */
	public Boolean isBoolean() { return _boolean; }
	public Boolean isString() { return _string; }

	// --------------------
	// overrides
	// --------------------
	@Override
	public boolean equals(Object obj) {
		// Equal only when the other object is an AttributeEnum whose class-plus-name hash matches;
		// id and flags are ignored, so an instance with the same class and name but different
		// flags still equals the constant.
		return (obj!=null) && (obj instanceof AttributeEnum) && (obj.hashCode() == this.hashCode());
	}

	@Override
	public int hashCode() {
		// For PIN this hashes "com.brinevan.ion.models.AttributeEnum.PIN". A subclass instance
		// hashes a different class name, so it is unequal even when it has the same name.
		return (getClass().getName() + "." + name).hashCode();
	}

	// --------------------
	// statics
	// --------------------
	public static AttributeEnum valueOf(String name) {
		// Upper-cases the argument before the lookup, so valueOf("pin") and valueOf("Pin") both
		// return PIN; an unknown name yields null and a null name throws NullPointerException.
		return map.get(name.toUpperCase());
	}
	/**
	 * A null id throws NullPointerException from the TreeMap; an id with no constant, such as 105,
	 * yields null.
	 */
	public static AttributeEnum valueOf(Integer id) { return idMap.get(id); }
	/**
	 * Built from the name map, so the array follows alphabetical order of upper-cased name, not id
	 * order: ACCESS_TOKEN (121) comes first and WARRANTY (206) last. A new array is created on
	 * each call.
	 */
	public static AttributeEnum[] values() { return map.values().toArray(new AttributeEnum[map.values().size()]); }

	@Override
	public int compareTo(AttributeEnum other) {
		// Compares upper-cased names, so ACCESS_TOKEN sorts before ACCOUNT_ID because E precedes O
		// at the fourth character. A null argument throws NullPointerException.
		return name().toUpperCase()
				.compareTo(other.name().toUpperCase());
	}
}
