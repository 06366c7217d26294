/* Stand-in for the app's API server: the in-memory state (catalogue from seed.json, accounts, sessions, checkouts, connections) and the JSON the app reads. */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/** Everything the stand-in knows. Callers hold the lock (synchronized on the store) while they use it. */
final class Store {
    static final String API = "https://api.example/API";
    static final int UBER_GIFT_CARD_ID = 900;
    static final int UBER_EATS_GIFT_CARD_ID = 901;

    /** A signed-in app install. */
    static final class Session {
        String token;
        String installId;
        String deviceId;
        String pushToken;
        int userId;
    }

    /** An authorization code waiting for the merchant's terminal. */
    static final class Checkout {
        String code;
        String identifier;
        int userId;
        int entityId;
        int locationId;
        long ionsApplied;
        Double tipAmount;
        Double tipPercentage;
        long expires;
    }

    /** A connection between two users; pending until the recipient accepts. */
    static final class Connection {
        int fromId;
        int toId;
        boolean accepted;
        final List<Activity> activity = new ArrayList<>();

        boolean involves(int userId) {
            return fromId == userId || toId == userId;
        }

        int other(int userId) {
            return fromId == userId ? toId : fromId;
        }
    }

    /** A gift card sent over a connection; new until the recipient opens the connection. */
    static final class Activity {
        int fromId;
        int giftcardId;
        double amount;
        String message;
        long timestamp;
        boolean seen;
    }

    // catalogue, read from seed.json
    final Map<Integer, JsonObject> entities = new LinkedHashMap<>();
    final Map<Integer, JsonObject> locations = new LinkedHashMap<>();
    final Map<Integer, JsonObject> promos = new LinkedHashMap<>();
    final Map<Integer, JsonObject> giftCards = new LinkedHashMap<>();
    final Map<Integer, JsonObject> foundations = new LinkedHashMap<>();
    /** Every fund, whether it belongs to a foundation or stands alone. */
    final Map<Integer, JsonObject> funds = new LinkedHashMap<>();
    final Map<String, JsonArray> distributors = new LinkedHashMap<>();

    // accounts and what they do
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final List<Checkout> checkouts = new ArrayList<>();
    final List<Connection> connections = new ArrayList<>();
    /** Mails and texts the server sent, e.g. "mail ann@example.com password-reset". */
    final List<String> outbox = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private int nextUserId;
    private int nextAccountId;
    private long nextTxnId;

    Store() {
        reset();
    }

    /** Forgets everything and loads the seed again. */
    void reset() {
        entities.clear();
        locations.clear();
        promos.clear();
        giftCards.clear();
        foundations.clear();
        funds.clear();
        distributors.clear();
        users.clear();
        sessions.clear();
        checkouts.clear();
        connections.clear();
        outbox.clear();
        nextUserId = 100;
        nextAccountId = 1000;
        nextTxnId = 5000;
        load(readSeed());
    }

    private static JsonObject readSeed() {
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("seed.json could not be read", e);
        }
    }

    private void load(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("entities")) {
            entities.put(e.getAsJsonObject().get("entity-id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("locations")) {
            locations.put(e.getAsJsonObject().get("location-id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("promos")) {
            promos.put(e.getAsJsonObject().get("promo-id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("gift-cards")) {
            giftCards.put(e.getAsJsonObject().get("giftcard-id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("foundations")) {
            JsonObject f = e.getAsJsonObject();
            foundations.put(f.get("foundation-id").getAsInt(), f);
            for (JsonElement fund : f.getAsJsonArray("fund-list")) {
                funds.put(fund.getAsJsonObject().get("fund-id").getAsInt(), fund.getAsJsonObject());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("funds")) {
            funds.put(e.getAsJsonObject().get("fund-id").getAsInt(), e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("distributors").entrySet()) {
            distributors.put(e.getKey(), e.getValue().getAsJsonArray());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            loadUser(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("connections")) {
            JsonObject o = e.getAsJsonObject();
            Connection c = new Connection();
            c.fromId = o.get("from").getAsInt();
            c.toId = o.get("to").getAsInt();
            c.accepted = o.get("accepted").getAsBoolean();
            if (o.has("activity")) {
                for (JsonElement a : o.getAsJsonArray("activity")) {
                    JsonObject ao = a.getAsJsonObject();
                    Activity activity = new Activity();
                    activity.fromId = ao.get("from").getAsInt();
                    activity.giftcardId = ao.get("giftcard-id").getAsInt();
                    activity.amount = ao.get("amount").getAsDouble();
                    activity.message = ao.get("message").getAsString();
                    activity.timestamp = ao.get("timestamp").getAsLong();
                    activity.seen = true;
                    c.activity.add(activity);
                }
            }
            connections.add(c);
        }
    }

    private void loadUser(JsonObject o) {
        User u = new User();
        u.id = o.get("user-id").getAsInt();
        u.email = o.get("email").getAsString();
        u.password = o.get("password").getAsString();
        u.name = o.get("name").getAsString();
        u.phone = o.get("phone").getAsString();
        u.pin = o.has("PIN") ? o.get("PIN").getAsString() : null;
        u.created = o.get("created").getAsLong();
        u.banned = o.has("banned") && o.get("banned").getAsBoolean();
        u.emailVerified = o.get("email-verified").getAsBoolean();
        for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("trustme").entrySet()) {
            u.trustMe.put(e.getKey(), e.getValue().getAsString());
        }
        u.rewardsIons = o.get("rewards").getAsLong();
        u.maxSpend = o.get("trustme-max-spend").getAsDouble();
        for (JsonElement e : o.getAsJsonArray("cards")) {
            JsonObject co = e.getAsJsonObject();
            User.Card c = new User.Card();
            c.accountId = co.get("account-id").getAsString();
            c.number = co.get("number").getAsString();
            c.name = co.get("name").getAsString();
            c.brandId = brandOf(c.number, null);
            c.expMonth = co.get("month").getAsInt();
            c.expYear = co.get("year").getAsInt();
            c.isDefault = co.has("default") && co.get("default").getAsBoolean();
            c.entityId = co.has("entity-id") ? co.get("entity-id").getAsInt() : null;
            u.cards.add(c);
        }
        for (JsonElement e : o.getAsJsonArray("payees")) {
            u.payees.add(e.getAsInt());
        }
        for (JsonElement e : o.getAsJsonArray("gift-cards")) {
            JsonObject go = e.getAsJsonObject();
            User.OwnedCard g = new User.OwnedCard();
            g.giftcardId = go.get("giftcard-id").getAsInt();
            g.value = go.get("value").getAsDouble();
            g.number = go.get("number").getAsString();
            g.pin = go.get("pin").getAsString();
            u.giftCards.add(g);
        }
        users.put(u.id, u);
        // past transactions, oldest first, settled as they would have been
        for (JsonElement e : o.getAsJsonArray("history")) {
            JsonObject h = e.getAsJsonObject();
            Txn t = new Txn();
            t.type = h.get("type").getAsInt();
            t.amount = h.get("amount").getAsDouble();
            t.gratuity = h.has("gratuity") ? h.get("gratuity").getAsDouble() : 0;
            t.gratuityPercentage = h.has("gratuity-percentage") ? h.get("gratuity-percentage").getAsDouble() : null;
            t.paymentApplied = round2(t.amount + t.gratuity);
            t.paymentIdentifier = u.card(h.get("account-id").getAsString()).receiptName();
            t.completed = h.get("completed").getAsLong();
            double rate;
            if (t.type == Txn.CHECKOUT) {
                JsonObject loc = locations.get(h.get("location-id").getAsInt());
                t.locationId = loc.get("location-id").getAsInt();
                t.entityId = loc.get("entity-id").getAsInt();
                t.description = loc.get("name").getAsString();
                t.authorizationCode = h.get("authorization-code").getAsString();
                rate = loc.get("rewards-base-rate").getAsDouble();
            } else if (t.type == Txn.GIFT_CARD_PURCHASE) {
                JsonObject card = giftCards.get(h.get("giftcard-id").getAsInt());
                t.giftcardId = card.get("giftcard-id").getAsInt();
                t.entityId = card.has("entity-id") ? card.get("entity-id").getAsInt() : null;
                t.description = card.get("brand").getAsString() + " eGift Card";
                rate = card.get("rewards-base-rate").getAsDouble();
            } else {
                JsonObject payee = entities.get(h.get("entity-id").getAsInt());
                t.entityId = payee.get("entity-id").getAsInt();
                t.description = payee.get("name").getAsString();
                rate = payee.get("rewards-base-rate").getAsDouble();
            }
            t.ionsEarned = Math.round(t.amount * rate * 1000);
            u.history.add(0, t);
            assignIds(u, t);
        }
        nextUserId = Math.max(nextUserId, u.id + 1);
    }

    // ------------------------------------------------------------------ accounts

    User userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The hooks' lookup: an unknown e-mail is a mistake in the test. */
    User requireUser(String email) {
        User u = userByEmail(email);
        if (u == null) {
            throw new IllegalArgumentException("no user with e-mail " + email);
        }
        return u;
    }

    User newUser(String email, String password, String name, String phone) {
        User u = new User();
        u.id = nextUserId++;
        u.email = email.trim();
        u.password = password;
        u.name = name;
        u.phone = phone;
        u.created = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    Session openSession(User u, String deviceId) {
        Session s = new Session();
        s.token = token();
        s.installId = UUID.randomUUID().toString();
        s.deviceId = deviceId;
        s.userId = u.id;
        sessions.put(s.token, s);
        return s;
    }

    private String token() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            b.append(Integer.toHexString(random.nextInt(16)));
        }
        return b.toString();
    }

    String newAccountId() {
        return String.valueOf(nextAccountId++);
    }

    /** A random string of digits, e.g. for gift card numbers and PINs. */
    String digits(int count) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count; i++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    int randomInt(int bound) {
        return random.nextInt(bound);
    }

    // ------------------------------------------------------------------ money

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** The brand from the number's prefix, else from the brand name the app sent (card.io's name). */
    static int brandOf(String number, String sentName) {
        if (number.startsWith("4")) {
            return 4;
        }
        if (number.startsWith("34") || number.startsWith("37")) {
            return 3;
        }
        if (number.startsWith("35")) {
            return 2;
        }
        if (number.startsWith("6011") || number.startsWith("65") || number.matches("64[4-9].*")) {
            return 6;
        }
        if (number.matches("5[1-5].*") || number.matches("2(2[2-9]|[3-6]\\d|7[01]|720).*")) {
            return 5;
        }
        String name = sentName == null ? "" : sentName.toLowerCase(Locale.US);
        if (name.contains("visa")) {
            return 4;
        }
        if (name.contains("master")) {
            return 5;
        }
        if (name.contains("amex") || name.contains("american")) {
            return 3;
        }
        if (name.contains("discover")) {
            return 6;
        }
        if (name.contains("jcb")) {
            return 2;
        }
        return 0;
    }

    static boolean luhn(String number) {
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    /**
     * The phone rule: digits only are kept; after an optional leading 1 exactly 10 digits whose area
     * code does not start with 0 or 1. Returns the 10 digits, or null when the number fails.
     */
    static String phoneDigits(String phone) {
        if (phone == null) {
            return null;
        }
        String d = phone.replaceAll("\\D", "");
        if (d.length() == 11 && d.startsWith("1")) {
            d = d.substring(1);
        }
        if (d.length() != 10 || d.charAt(0) == '0' || d.charAt(0) == '1') {
            return null;
        }
        return d;
    }

    /** Gives a new transaction its ids, settles its rewards and puts it at the top of the history. */
    void complete(User u, Txn t) {
        u.rewardsIons -= t.ionsApplied;
        if (u.donationEntityId != null && t.ionsEarned > 0) {
            t.donatedTo = u.donationEntityId;
            t.donatedToLabel = donationLabel(u.donationEntityId);
            Long before = u.donated.get(u.donationEntityId);
            u.donated.put(u.donationEntityId, (before == null ? 0 : before) + t.ionsEarned);
        } else {
            u.rewardsIons += t.ionsEarned;
        }
        u.history.add(0, t);
        assignIds(u, t);
    }

    private void assignIds(User u, Txn t) {
        t.id = nextTxnId++;
        t.userId = u.id;
        if (t.identifier == null) {
            t.identifier = "T-" + t.id;
        }
    }

    /** Dollars the user paid today for gift cards (the daily limit of an untrusted user). */
    double spentToday(User u) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        double sum = 0;
        for (Txn t : u.history) {
            if (t.completed >= day.getTimeInMillis() && (t.type == Txn.GIFT_CARD_PURCHASE || t.type == Txn.GIFT)) {
                sum += t.paymentApplied;
            }
        }
        return sum;
    }

    /** The receiver named in a donation ledger line, e.g. "River Trust (Foundation Id 3)". */
    String donationLabel(int entityId) {
        if (foundations.containsKey(entityId)) {
            return foundations.get(entityId).get("name").getAsString() + " (Foundation Id " + entityId + ")";
        }
        return funds.get(entityId).get("name").getAsString() + " (Fund Id " + entityId + ")";
    }

    String donationName(int entityId) {
        JsonObject o = foundations.containsKey(entityId) ? foundations.get(entityId) : funds.get(entityId);
        return o.get("name").getAsString();
    }

    Connection connection(int a, int b) {
        for (Connection c : connections) {
            if (c.involves(a) && c.other(a) == b) {
                return c;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ JSON the app reads

    /** The user object (GET /user, login and registration replies). */
    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user-id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        if (u.phone != null) {
            o.addProperty("phone", u.phone);
        }
        if (!u.newFromGoogle) {
            o.addProperty("created", u.created);
        }
        if (u.pin != null) {
            o.addProperty("PIN", u.pin);
        }
        if (u.profileImage != null) {
            o.addProperty("image-profile-url", API + "/images/profile/" + u.id + "-" + u.profileImageVersion + ".jpg");
        }
        o.addProperty("is-verified", String.valueOf(u.emailVerified));
        o.addProperty("trustme-approved", String.valueOf(u.trusted()));
        o.addProperty("trustme-max-spend", String.valueOf((long) u.maxSpend));

        JsonArray attributes = new JsonArray();
        String[] names = {User.PHONE_STATUS, User.SELFIE_STATUS};
        for (int i = 0; i < names.length; i++) {
            if (u.trustMe.containsKey(names[i])) {
                attributes.add(attribute(i + 1, u.trustMe.get(names[i])));
            }
        }
        if (u.hasApprovedCard()) {
            attributes.add(attribute(3, "1"));
        }
        attributes.add(attribute(4, u.partner));
        o.add("attribute-list", attributes);

        JsonArray payments = new JsonArray();
        for (User.Card c : u.cards) {
            JsonObject p = new JsonObject();
            p.addProperty("account-id", c.accountId);
            p.addProperty("identifier", c.identifier());
            p.addProperty("name", c.name);
            p.add("payment-brand", Enums.get("payment-brand", c.brandId));
            p.addProperty("default", String.valueOf(c.isDefault));
            p.addProperty("approved", "true");
            p.addProperty("expiration", expiration(c));
            if (c.entityId != null) {
                p.addProperty("entity-id", c.entityId);
            }
            payments.add(p);
        }
        o.add("payment-list", payments);

        JsonArray payees = new JsonArray();
        for (Integer id : u.payees) {
            JsonObject p = new JsonObject();
            p.addProperty("entity-id", id);
            p.addProperty("name", entities.get(id).get("name").getAsString());
            payees.add(p);
        }
        o.add("payee-list", payees);

        JsonObject rewards = new JsonObject();
        rewards.add("user-value-type", Enums.get("user-value-type", 102));
        rewards.addProperty("balance", u.rewardsIons);
        JsonArray values = new JsonArray();
        values.add(rewards);
        o.add("value-account-anywhere-list", values);

        JsonArray cards = new JsonArray();
        for (User.OwnedCard g : u.giftCards) {
            cards.add(ownedCardJson(g));
        }
        o.add("giftcard-list", cards);

        if (u.donationEntityId != null) {
            o.add("donation-summary", donationSummary(u));
        }
        o.add("user-incentives", new JsonArray());
        o.add("entity-relationship-list", new JsonArray());
        return o;
    }

    private static JsonObject attribute(int id, String value) {
        JsonObject a = new JsonObject();
        a.add("attribute", Enums.get("user-attribute", id));
        a.addProperty("value", value);
        return a;
    }

    /** Epoch ms of the first day of the expiry month (UTC); the card is good through that month. */
    static long expiration(User.Card c) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(c.expYear, c.expMonth - 1, 1);
        return cal.getTimeInMillis();
    }

    JsonObject ownedCardJson(User.OwnedCard g) {
        JsonObject card = giftCards.get(g.giftcardId);
        JsonObject o = new JsonObject();
        o.addProperty("giftcard-id", g.giftcardId);
        o.addProperty("brand", card.get("brand").getAsString());
        o.addProperty("last-value", money(g.value));
        o.addProperty("giftango-cert-id", g.number);
        o.addProperty("giftango-pin-id", g.pin);
        o.addProperty("card-number", g.number);
        o.addProperty("barcode-url", API + "/images/barcode/" + g.number + ".png");
        return o;
    }

    JsonObject donationSummary(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("entity-id", u.donationEntityId);
        o.addProperty("entity-name", donationName(u.donationEntityId));
        Long ions = u.donated.get(u.donationEntityId);
        o.addProperty("amount", ions == null ? 0 : ions);
        return o;
    }

    /** Promos of a merchant that are approved, active and within their dates now. */
    List<JsonObject> currentPromos(int entityId) {
        long now = System.currentTimeMillis();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : promos.values()) {
            if (p.get("merchant-id").getAsInt() != entityId || p.get("approval-status-id").getAsInt() != 1
                    || p.get("active").getAsLong() == 0) {
                continue;
            }
            boolean current = true;
            for (JsonElement d : p.getAsJsonArray("promo-date-list")) {
                JsonObject date = d.getAsJsonObject();
                current = date.get("begin-date").getAsLong() <= now && now < date.get("end-date").getAsLong();
            }
            if (current) {
                list.add(p.deepCopy());
            }
        }
        return list;
    }

    JsonObject locationJson(int locationId) {
        JsonObject o = locations.get(locationId).deepCopy();
        o.add("location-type", Enums.get("location-type", o.get("location-type").getAsInt()));
        JsonArray categories = new JsonArray();
        for (JsonElement id : o.getAsJsonArray("category-id-list")) {
            categories.add(Enums.get("category", id.getAsInt()));
        }
        o.add("category-list", categories);
        JsonArray promoIds = new JsonArray();
        for (JsonObject p : currentPromos(o.get("entity-id").getAsInt())) {
            promoIds.add(p.get("promo-id").getAsInt());
        }
        o.add("promo-id-list", promoIds);
        o.addProperty("image-logo-url", API + "/images/logo/location-" + locationId + ".png");
        o.remove("color");
        return o;
    }

    JsonObject giftCardJson(int giftcardId) {
        JsonObject o = giftCards.get(giftcardId).deepCopy();
        o.add("processor", Enums.get("processor", o.get("processor").getAsInt()));
        o.add("category", Enums.get("category", o.get("category").getAsInt()));
        JsonArray flags = new JsonArray();
        for (JsonElement id : o.getAsJsonArray("redemption-flag-list")) {
            flags.add(Enums.get("redemption-flag", id.getAsInt()));
        }
        o.add("redemption-flag-list", flags);
        o.addProperty("processor-id", o.getAsJsonObject("processor").get("id").getAsInt());
        o.addProperty("image-url", API + "/images/logo/giftcard-" + giftcardId + ".png");
        o.remove("color");
        return o;
    }

    /** The LocationsResponse for the given locations (already filtered and ordered). */
    JsonObject locationsResponse(List<Integer> ids, boolean includePromos) {
        JsonArray list = new JsonArray();
        Set<Integer> cardIds = new LinkedHashSet<>();
        Set<Integer> entityIds = new LinkedHashSet<>();
        Set<Integer> categoryIds = new LinkedHashSet<>();
        JsonArray hours = new JsonArray();
        JsonArray promoList = new JsonArray();
        for (Integer id : ids) {
            JsonObject loc = locationJson(id);
            list.add(loc);
            for (JsonElement c : loc.getAsJsonArray("giftcard-id-list")) {
                cardIds.add(c.getAsInt());
            }
            for (JsonElement c : loc.getAsJsonArray("category-id-list")) {
                categoryIds.add(c.getAsInt());
            }
            hours.addAll(loc.getAsJsonArray("location-hours-list"));
            int entityId = loc.get("entity-id").getAsInt();
            if (entityIds.add(entityId) && includePromos) {
                for (JsonObject p : currentPromos(entityId)) {
                    promoList.add(p);
                }
            }
        }
        JsonArray cards = new JsonArray();
        for (Integer id : cardIds) {
            cards.add(giftCardJson(id));
        }
        JsonArray categories = new JsonArray();
        for (Integer id : categoryIds) {
            categories.add(Enums.get("category", id));
        }
        JsonArray entityList = new JsonArray();
        for (Integer id : entityIds) {
            JsonObject e = new JsonObject();
            e.addProperty("entity-id", id);
            e.addProperty("name", entities.get(id).get("name").getAsString());
            e.add("entity-type", Enums.get("entity-type", 1));
            entityList.add(e);
        }
        JsonArray types = new JsonArray();
        types.add(Enums.get("entity-type", 1));

        JsonObject o = new JsonObject();
        o.addProperty("status", "SUCCESS");
        o.addProperty("status-id", 0);
        o.add("location-list", list);
        o.add("giftcard-list", cards);
        o.add("category-list", categories);
        o.add("entity-list", entityList);
        o.add("entity-type-list", types);
        o.add("hours-list", hours);
        if (includePromos) {
            o.add("promo-list", promoList);
        }
        return o;
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A completed transaction as TransactionDetail. */
    JsonObject txnJson(Txn t) {
        JsonObject o = new JsonObject();
        o.addProperty("transaction-id", t.id);
        o.addProperty("transaction-identifier", t.identifier);
        o.addProperty("transaction-type-id", t.type);
        o.addProperty("description", t.description);
        o.addProperty("user-id", t.userId);
        if (t.entityId != null) {
            o.addProperty("entity-id", t.entityId);
        }
        if (t.locationId != null) {
            o.addProperty("location-id", t.locationId);
            o.add("location", locationJson(t.locationId));
        }
        o.addProperty("amount", t.amount);
        o.addProperty("gratuity", t.gratuity);
        o.addProperty("user-value-anywhere-applied", (double) t.ionsApplied);
        o.addProperty("user-value-entity-applied", 0.0);
        o.addProperty("user-value-location-applied", 0.0);
        o.addProperty("user-payment-applied", t.paymentApplied);
        o.addProperty("fees", 0.0);
        o.addProperty("rewards", t.ionsEarned / 1000.0);
        o.addProperty("rewards-earned", t.ionsEarned / 1000.0);
        o.addProperty("entity-promoted-rewards", 0.0);
        o.addProperty("settlement-amount", round2(t.amount + t.gratuity));
        o.addProperty("created", t.completed);
        o.addProperty("completed", t.completed);

        JsonArray attributes = new JsonArray();
        addAttribute(attributes, t, 501, t.identifier);
        addAttribute(attributes, t, 134, t.paymentIdentifier);
        if (t.authorizationCode != null) {
            addAttribute(attributes, t, 104, t.authorizationCode);
        }
        if (t.giftcardId != null) {
            addAttribute(attributes, t, 100, String.valueOf(t.giftcardId));
        }
        if (t.gratuity > 0) {
            addAttribute(attributes, t, 118, money(t.gratuity));
        }
        if (t.gratuityPercentage != null) {
            addAttribute(attributes, t, 133, String.valueOf(t.gratuityPercentage));
        }
        o.add("transaction-attribute-list", attributes);

        JsonArray ledger = new JsonArray();
        if (t.paymentApplied > 0) {
            addLedger(ledger, t, 1, "Payment from " + t.paymentIdentifier, t.paymentApplied);
        }
        if (t.ionsApplied > 0) {
            addLedger(ledger, t, 2, "Rewards applied: " + t.ionsApplied + " ions", t.ionsApplied / 1000.0);
        }
        if (t.gratuity > 0) {
            addLedger(ledger, t, 100, "Gratuity", t.gratuity);
        }
        if (t.ionsEarned > 0) {
            addLedger(ledger, t, 101, "Rewards earned: " + t.ionsEarned + " ions", t.ionsEarned / 1000.0);
        }
        if (t.donatedTo != null) {
            addLedger(ledger, t, 3, "Donation To: " + t.donatedToLabel, t.ionsEarned / 1000.0);
        }
        o.add("transaction-ledger-list", ledger);
        return o;
    }

    private static void addAttribute(JsonArray list, Txn t, int attributeId, String value) {
        JsonObject a = new JsonObject();
        a.addProperty("transaction-attribute-id", t.id * 10 + list.size());
        a.addProperty("transaction-id", t.id);
        a.add("attribute", Enums.get("attribute", attributeId));
        a.addProperty("value", value);
        list.add(a);
    }

    private static void addLedger(JsonArray list, Txn t, int typeId, String description, double amount) {
        JsonObject l = new JsonObject();
        l.addProperty("transaction-ledger-id", t.id * 10 + list.size());
        l.add("transaction-ledger-type", Enums.get("ledger", typeId));
        l.addProperty("transaction-id", t.id);
        l.addProperty("transaction-identifier", t.identifier);
        l.addProperty("description", description);
        l.addProperty("from-amount", amount);
        l.addProperty("to-amount", amount);
        l.addProperty("refund", false);
        l.addProperty("created", t.completed);
        list.add(l);
    }

    /** A connection as the viewer sees it (UserConnection). */
    JsonObject connectionJson(User viewer, Connection c) {
        User other = users.get(c.other(viewer.id));
        JsonObject o = new JsonObject();
        o.addProperty("user-id", other.id);
        o.addProperty("user-name", other.name);
        o.addProperty("user-email", other.email);
        int status = c.accepted ? 1 : (c.toId == viewer.id ? 0 : 3);
        o.add("connection-status", Enums.get("connection-status", status));
        if (other.profileImage != null) {
            String url = API + "/images/profile/" + other.id + "-" + other.profileImageVersion + ".jpg";
            o.addProperty("image-profile-url", url);
            o.addProperty("image-profile-thumbnail-url", url);
        }
        o.addProperty("rewards-received", 0.0);
        o.addProperty("rewards-sent", 0.0);

        List<Activity> newest = new ArrayList<>(c.activity);
        Collections.reverse(newest);
        JsonArray activity = new JsonArray();
        JsonArray newGifts = new JsonArray();
        for (Activity a : newest) {
            String brand = giftCards.get(a.giftcardId).get("brand").getAsString();
            String what = "a $" + money(a.amount) + " " + brand + " eGift Card";
            JsonObject row = new JsonObject();
            row.add("activity-type", Enums.get("activity", 1));
            row.addProperty("description", (a.fromId == viewer.id ? "You sent " + other.name + " " + what
                    : other.name + " sent you " + what) + (a.message.isEmpty() ? "" : ": " + a.message));
            row.addProperty("timestamp", a.timestamp);
            activity.add(row);
            if (a.fromId != viewer.id && !a.seen) {
                JsonObject detail = new JsonObject();
                detail.addProperty("giftcard-id", a.giftcardId);
                detail.addProperty("brand", brand);
                detail.addProperty("amount", a.amount);
                detail.addProperty("message", a.message);
                newGifts.add(detail);
            }
        }
        o.add("activity-list", activity);
        JsonObject rewardsNew = new JsonObject();
        rewardsNew.addProperty("count", 0);
        o.add("rewards-new", rewardsNew);
        JsonObject giftsNew = new JsonObject();
        giftsNew.addProperty("count", newGifts.size());
        giftsNew.add("giftcard-detail-list", newGifts);
        o.add("giftcards-new", giftsNew);
        return o;
    }

    /** A foundation with its profile and funds (GET /foundations/{id}). */
    JsonObject foundationJson(int foundationId) {
        JsonObject o = foundations.get(foundationId).deepCopy();
        o.addProperty("logo-url", API + "/images/logo/foundation-" + foundationId + ".png");
        o.remove("color");
        return o;
    }

    /** The colour of a generated logo, e.g. key "location-1"; null when there is no such item. */
    String logoColor(String key) {
        int dash = key.lastIndexOf('-');
        if (dash < 0) {
            return null;
        }
        int id;
        try {
            id = Integer.parseInt(key.substring(dash + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        JsonObject item;
        switch (key.substring(0, dash)) {
            case "location": item = locations.get(id); break;
            case "giftcard": item = giftCards.get(id); break;
            case "foundation": item = foundations.get(id); break;
            default: item = null;
        }
        return item == null ? null : item.get("color").getAsString();
    }
}
