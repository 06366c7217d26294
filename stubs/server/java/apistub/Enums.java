/* Stand-in for the app's API server: the enum objects it sends, {"id","name","label"} with the ids of the app's enum classes. */
package apistub;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/** The enum values the stand-in serves, keyed by kind and id, as the app's BaseEnum subclasses define them. */
final class Enums {
    private static final Map<String, JsonObject> TABLE = new HashMap<>();

    static {
        // CategoryEnum (top-level categories)
        add("category", 0, "All", "All");
        add("category", 1, "Dine", "Dine");
        add("category", 2, "Shop", "Shop");
        add("category", 3, "Play", "Play");
        add("category", 4, "Live", "Live");
        add("category", 5, "FUEL", "Fuel");
        add("category", 6, "Travel", "Travel");
        add("category", 7, "Services", "Services");
        // LocationTypeEnum
        add("location-type", 1, "FIXED", "Fixed");
        add("location-type", 2, "MOBILE", "Mobile");
        // GiftCardProcessorEnum
        add("processor", 0, "SYSTEM_OPERATOR", "System Operator");
        add("processor", 1, "INCOMM", "Incomm Corporation");
        add("processor", 2, "CASHSTAR", "CashStar");
        // GiftCardRedemptionFlagEnum
        add("redemption-flag", 1, "PRINT", "Print");
        add("redemption-flag", 2, "ONLINE", "Online");
        add("redemption-flag", 3, "MOBILE", "Mobile");
        // PaymentBrandEnum: the name is the brand code, the label the brand name
        add("payment-brand", 0, "0", "UNKNOWN");
        add("payment-brand", 2, "J", "JCB");
        add("payment-brand", 3, "3", "AMEX");
        add("payment-brand", 4, "4", "VISA");
        add("payment-brand", 5, "5", "MASTERCARD");
        add("payment-brand", 6, "6", "DISCOVER");
        // AttributeEnum (transaction attributes)
        add("attribute", 100, "GIFT_CARD_ID", "Gift Card Id");
        add("attribute", 104, "AUTHORIZATION_CODE", "Authorization Code");
        add("attribute", 118, "GRATUITY", "Gratuity");
        add("attribute", 133, "GRATUITY_PERCENTAGE", "Gratuity Percentage");
        add("attribute", 134, "PAYMENT_IDENTIFIER", "Payment Identifier");
        add("attribute", 501, "TRANSACTION_IDENTIFIER", "Transaction Identifier");
        // user attributes (TrustMe statuses and partner), read by name from the user's attribute-list
        add("user-attribute", 1, "TRUSTME_MOBILE_PHONE_NUMBER_VERIFICATION_STATUS", "Mobile Phone Verification Status");
        add("user-attribute", 2, "TRUSTME_SELFIE_VERIFICATION_STATUS", "Selfie Verification Status");
        add("user-attribute", 3, "TRUSTME_PAYMENT_METHOD_APPROVAL_STATUS", "Payment Method Approval Status");
        add("user-attribute", 4, "PARTNER_AFFILIATION", "Partner Affiliation");
        // TransactionLedgerTypeEnum
        add("ledger", 1, "PAYMENT", "Payment");
        add("ledger", 2, "REDEMPTION", "Redemption");
        add("ledger", 3, "DONATION", "Donation");
        add("ledger", 100, "GRATUITY", "Gratuity");
        add("ledger", 101, "REWARD", "Reward");
        // ActivityTypeEnum
        add("activity", 1, "GIFT_CARD", "Sent Gift Card");
        add("activity", 2, "REWARDS", "Shared Rewards");
        // ConnectionStatusEnum
        add("connection-status", 0, "PENDING", "Pending");
        add("connection-status", 1, "ACCEPTED", "Accepted");
        add("connection-status", 3, "REQUEST_SENT", "Request Sent");
        // UserValueTypeEnum
        add("user-value-type", 102, "REWARDS", "REWARDS");
        // EntityTypeEnum
        add("entity-type", 1, "MERCHANT", "Merchant");
        add("entity-type", 3, "NPO", "NPO (Non-Profit Organization)");
    }

    private Enums() {}

    private static void add(String kind, int id, String name, String label) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("label", label);
        TABLE.put(kind + ":" + id, o);
    }

    /** A fresh copy of the enum object; an unknown id is a mistake in the seed or the code. */
    static JsonObject get(String kind, int id) {
        JsonObject o = TABLE.get(kind + ":" + id);
        if (o == null) {
            throw new IllegalArgumentException("no " + kind + " with id " + id);
        }
        return o.deepCopy();
    }
}
