/* Stand-in for the app's API server: a completed transaction (checkout, gift card purchase, gift or payment). */
package apistub;

/** One completed transaction. Dollars except ionsApplied and ionsEarned (1000 ions = $1). */
final class Txn {
    static final int CHECKOUT = 1;
    static final int GIFT_CARD_PURCHASE = 2;
    static final int GIFT = 3;
    static final int PAYMENT = 4;

    long id;
    String identifier;
    int type;
    String description;
    int userId;
    Integer entityId;
    Integer locationId;
    double amount;
    double gratuity;
    /** The tip as a fraction of the amount when the user chose a percentage, else null. */
    Double gratuityPercentage;
    long ionsApplied;
    double paymentApplied;
    long ionsEarned;
    /** The card charged, as a receipt names it. */
    String paymentIdentifier;
    Integer giftcardId;
    String authorizationCode;
    long completed;
    /** The foundation or fund that received the earned rewards, or null when the user kept them. */
    Integer donatedTo;
    String donatedToLabel;
}
