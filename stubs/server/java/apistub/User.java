/* Stand-in for the app's API server: one account with its payment methods, gift cards, history and TrustMe state. */
package apistub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An account as the stand-in keeps it. Money is in dollars, rewards in ions (1000 ions = $1). */
final class User {
    static final String PHONE_STATUS = "TRUSTME_MOBILE_PHONE_NUMBER_VERIFICATION_STATUS";
    static final String SELFIE_STATUS = "TRUSTME_SELFIE_VERIFICATION_STATUS";

    int id;
    String email;
    String password;
    String name;
    String phone;
    String pin;
    long created;
    /** A Google account made at its first sign-in: its first user JSON carries no "created". */
    boolean newFromGoogle;
    boolean banned;
    boolean emailVerified;
    /** TrustMe statuses by attribute name: "0" pending, "1" approved, "2" declined; absent = never started. */
    final Map<String, String> trustMe = new HashMap<>();
    String partner = "";
    long rewardsIons;
    double maxSpend = 50;
    final List<Card> cards = new ArrayList<>();
    final List<Integer> payees = new ArrayList<>();
    final List<OwnedCard> giftCards = new ArrayList<>();
    /** Completed transactions, newest first. */
    final List<Txn> history = new ArrayList<>();
    /** The foundation or fund that receives this user's rewards, or null. */
    Integer donationEntityId;
    /** Ions donated so far, by foundation or fund id. */
    final Map<Integer, Long> donated = new HashMap<>();
    byte[] profileImage;
    int profileImageVersion;
    byte[] selfie;
    /** Dollars moved to the linked Uber account from Uber gift cards. */
    double uberBalance;

    /** A payment card. The number stays on the server; the app sees the masked identifier. */
    static final class Card {
        String accountId;
        String number;
        String name;
        int brandId;
        int expMonth;
        int expYear;
        boolean isDefault;
        /** The payee this card pays (quick pay), or null for the user's own card. */
        Integer entityId;

        String identifier() {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < number.length() - 4; i++) {
                b.append('*');
            }
            return b.append(number.substring(number.length() - 4)).toString();
        }

        /** What a receipt names as the charged card, e.g. "VISA ****4242". */
        String receiptName() {
            return Enums.get("payment-brand", brandId).get("label").getAsString() + " ****" + number.substring(number.length() - 4);
        }
    }

    /** A gift card the user holds. */
    static final class OwnedCard {
        int giftcardId;
        double value;
        String number;
        String pin;
    }

    Card defaultCard() {
        for (Card c : cards) {
            if (c.entityId == null && c.isDefault) {
                return c;
            }
        }
        return null;
    }

    Card payeeCard(int entityId) {
        for (Card c : cards) {
            if (c.entityId != null && c.entityId == entityId) {
                return c;
            }
        }
        return null;
    }

    Card card(String accountId) {
        for (Card c : cards) {
            if (c.accountId.equals(accountId)) {
                return c;
            }
        }
        return null;
    }

    OwnedCard ownedCard(String number) {
        for (OwnedCard c : giftCards) {
            if (c.number.equals(number)) {
                return c;
            }
        }
        return null;
    }

    boolean hasApprovedCard() {
        for (Card c : cards) {
            if (c.entityId == null) {
                return true;
            }
        }
        return false;
    }

    /** Fully trusted: e-mail verified, phone and selfie approved and an approved card on file. */
    boolean trusted() {
        return !banned && emailVerified && "1".equals(trustMe.get(PHONE_STATUS))
                && "1".equals(trustMe.get(SELFIE_STATUS)) && hasApprovedCard();
    }

    /** The PIN check of purchase and checkout requests: a PIN that is sent must be the user's. */
    boolean pinMatches(String sent) {
        return sent == null || pin == null || pin.equals(sent);
    }
}
