/* Stand-in for the app's API server (https://api.example/API): an in-memory HTTPS server on 127.0.0.1:443 inside the test JVM. */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The app's API server for tests and the start: every endpoint of the RestService contract and the
 * app's direct calls, doing the work on in-memory data seeded from seed.json. {@link #start()} runs
 * one instance per JVM; the public methods below it stand for the other side of the system
 * (the merchant's terminal, the TrustMe reviewers, the user's phone and mailbox).
 */
public final class ApiServer {
    private static final int CHECKOUT_TTL_SECONDS = 300;
    private static ApiServer instance;

    private final Store store = new Store();

    /** Starts the server on 127.0.0.1:443 once per JVM and returns it; later calls return the same one. */
    public static synchronized ApiServer start() {
        if (instance == null) {
            instance = new ApiServer();
        }
        return instance;
    }

    private ApiServer() {
        String keystore = System.getProperty("tls.keystore");
        if (keystore == null) {
            throw new IllegalStateException("system property tls.keystore (the server key pair) is not set");
        }
        try {
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, pass);
            }
            // With Robolectric, Conscrypt is provider #1 and SunJSSE's TLS fails, so TLS is Conscrypt's.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass);
            SSLContext ctx = SSLContext.getInstance("TLS", new org.conscrypt.OpenSSLProvider());
            ctx.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ctx));
            server.createContext("/API/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "api-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("the API stand-in could not start on 127.0.0.1:443", e);
        }
    }

    // ================================================================== test hooks

    /** Restores the seed state: users, sessions, checkouts, connections and the outbox. */
    public void reset() {
        synchronized (store) {
            store.reset();
        }
    }

    /** Signs the user in on the server side (a stored session); returns "access-token" and "install-id". */
    public Map<String, String> openSession(String email) {
        synchronized (store) {
            Store.Session s = store.openSession(store.requireUser(email), null);
            Map<String, String> m = new LinkedHashMap<>();
            m.put("access-token", s.token);
            m.put("install-id", s.installId);
            return m;
        }
    }

    /** The user's open checkout code, or null. */
    public String openCheckoutCode(String email) {
        synchronized (store) {
            User u = store.requireUser(email);
            for (Store.Checkout c : store.checkouts) {
                if (c.userId == u.id && c.expires > System.currentTimeMillis()) {
                    return c.code;
                }
            }
            return null;
        }
    }

    /**
     * The merchant's terminal completes an open code for a bill of amount dollars: the tip, the
     * rewards applied and the rewards earned at the location's rate go into a transaction at the top
     * of the user's history. Returns its transaction-identifier.
     */
    public String completeCheckout(String authorizationCode, double amount) {
        synchronized (store) {
            Store.Checkout c = null;
            for (Store.Checkout open : store.checkouts) {
                if (open.code.equals(authorizationCode)) {
                    c = open;
                }
            }
            if (c == null || c.expires <= System.currentTimeMillis()) {
                throw new IllegalStateException("no open checkout with code " + authorizationCode);
            }
            store.checkouts.remove(c);
            User u = store.users.get(c.userId);
            User.Card card = u.defaultCard();
            if (card == null) {
                throw new IllegalStateException("the user has no default card any more");
            }
            JsonObject loc = store.locations.get(c.locationId);
            Txn t = new Txn();
            t.type = Txn.CHECKOUT;
            t.identifier = c.identifier;
            t.authorizationCode = c.code;
            t.description = loc.get("name").getAsString();
            t.entityId = c.entityId;
            t.locationId = c.locationId;
            t.amount = Store.round2(amount);
            if (c.tipAmount != null) {
                t.gratuity = Store.round2(c.tipAmount);
            } else if (c.tipPercentage != null) {
                t.gratuity = Store.round2(amount * c.tipPercentage);
                t.gratuityPercentage = c.tipPercentage;
            }
            double total = t.amount + t.gratuity;
            t.ionsApplied = Math.min(Math.min(c.ionsApplied, u.rewardsIons), Math.round(total * 1000));
            t.paymentApplied = Store.round2(total - t.ionsApplied / 1000.0);
            t.paymentIdentifier = card.receiptName();
            t.ionsEarned = Math.round(t.amount * loc.get("rewards-base-rate").getAsDouble() * 1000);
            t.completed = System.currentTimeMillis();
            store.complete(u, t);
            return t.identifier;
        }
    }

    /** The user's rewards of amount dollars go to a cause, listed at the top of the history as a donation. */
    public void donate(String email, double amount) {
        synchronized (store) {
            Txn t = new Txn();
            t.type = Txn.PAYMENT;
            t.description = "Sionic Mobile - Donation";
            t.amount = amount;
            t.completed = System.currentTimeMillis();
            store.complete(store.requireUser(email), t);
        }
    }

    /** The TrustMe reviewers approve the user's selfie. */
    public void approveSelfie(String email) {
        synchronized (store) {
            store.requireUser(email).trustMe.put(User.SELFIE_STATUS, "1");
        }
    }

    /** The user answers the verification text on the phone. */
    public void confirmPhone(String email) {
        synchronized (store) {
            store.requireUser(email).trustMe.put(User.PHONE_STATUS, "1");
        }
    }

    /** The user opens the link in the verification e-mail. */
    public void verifyEmail(String email) {
        synchronized (store) {
            store.requireUser(email).emailVerified = true;
        }
    }

    /** The push token stored on the session, or null. */
    public String sessionPushToken(String accessToken) {
        synchronized (store) {
            Store.Session s = store.sessions.get(accessToken);
            return s == null ? null : s.pushToken;
        }
    }

    /** The user object as GET /user serves it now. */
    public String userJson(String email) {
        synchronized (store) {
            return store.userJson(store.requireUser(email)).toString();
        }
    }

    /** Mails and texts sent so far, e.g. "mail ann@example.com password-reset", "sms 5035550100 invite from ann@example.com". */
    public List<String> outbox() {
        synchronized (store) {
            return new ArrayList<>(store.outbox);
        }
    }

    // ================================================================== HTTP

    /** One request: method, path after /API, ids taken from the path, query, JSON body and the caller. */
    private static final class Call {
        String method;
        String path;
        String route;
        final List<String> ids = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        HttpExchange exchange;
        Store.Session session;
        User user;

        String id(int i) {
            return ids.get(i);
        }
    }

    /** A response: status, content type and bytes. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Call c = parse(ex);
            synchronized (store) {
                reply = route(c);
            }
        } catch (com.google.gson.JsonParseException e) {
            reply = Reply.json(400, error(5, "The body is not valid JSON"));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, error(1, "Server error"));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private static Call parse(HttpExchange ex) throws IOException {
        Call c = new Call();
        c.exchange = ex;
        c.method = ex.getRequestMethod().toUpperCase();
        c.path = ex.getRequestURI().getRawPath().substring("/API".length());
        StringBuilder route = new StringBuilder();
        for (String segment : c.path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            String s = URLDecoder.decode(segment, "UTF-8");
            if (s.matches("\\d+")) {
                c.ids.add(s);
                s = "{}";
            }
            route.append('/').append(s);
        }
        c.route = c.method + " " + route;
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                c.query.put(key, value);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        }
        String text = bytes.toString("UTF-8").trim();
        if (text.startsWith("{")) {
            c.body = JsonParser.parseString(text).getAsJsonObject();
        }
        return c;
    }

    private Reply route(Call c) {
        if (c.method.equals("GET") && c.path.startsWith("/images/")) {
            return image(c.path.substring("/images/".length()));
        }
        switch (c.route) {
            case "POST /login": return login(c);
            case "POST /login/google": return googleLogin(c);
            case "POST /users": return register(c);
            case "POST /password-reset": return passwordReset(c);
            default: break;
        }
        Reply denied = authorize(c);
        if (denied != null) {
            return denied;
        }
        switch (c.route) {
            // account
            case "GET /user": return Reply.json(200, success().add("user", store.userJson(c.user)).o);
            case "GET /user/transactions": return history(c);
            case "PUT /session": return pushToken(c);
            case "DELETE /session": return logout(c);
            case "PUT /user/phone": return verifyPhone(c);
            case "GET /user/verification-email": return verificationEmail(c);
            case "PUT /user/name": return setName(c);
            case "POST /user/profile-image": return upload(c, true);
            case "POST /user/selfie": return upload(c, false);
            case "POST /user/payment-methods": return addCard(c);
            case "DELETE /user/payment-methods/{}": return deleteCard(c);
            case "PUT /user/payment-methods/{}/default": return makeDefault(c);
            case "PUT /user/pin": return setPin(c);
            case "PUT /user/password": return changePassword(c);
            case "PUT /user/donation": return chooseDonation(c);
            case "DELETE /user/donation": return stopDonation(c);
            // commerce
            case "GET /locations": return locations(c);
            case "GET /gift-cards": return giftCards();
            case "GET /promos": return promos(c);
            case "POST /checkouts": return startCheckout(c);
            case "DELETE /checkouts/{}": return cancelCheckout(c);
            case "POST /payments": return quickPay(c);
            case "POST /gift-card-purchases": return purchase(c);
            case "POST /uber/gift-cards": return applyToUber(c);
            // connections, invites, foundations, distributors
            case "GET /connections": return connections(c);
            case "GET /connections/{}": return connection(c);
            case "POST /connections": return requestConnection(c);
            case "PUT /connections/{}/accept": return answerConnection(c, true);
            case "PUT /connections/{}/decline": return answerConnection(c, false);
            case "DELETE /connections/{}": return deleteConnection(c);
            case "POST /invites": return invite(c);
            case "GET /foundations": return foundations(c);
            case "GET /foundations/{}": return foundation(c);
            case "GET /distributors": return distributors(c);
            default: return fail(404, 2, "No such endpoint: " + c.method + " " + c.path);
        }
    }

    /** Every call but sign-in, registration and password reset needs a session (401) of a user who isn't banned (403). */
    private Reply authorize(Call c) {
        String token = c.exchange.getRequestHeaders().getFirst("access-token");
        c.session = token == null ? null : store.sessions.get(token);
        if (c.session == null) {
            return fail(401, 4, "Not Authorized");
        }
        String installId = c.exchange.getRequestHeaders().getFirst("install-id");
        if (installId != null && !installId.equals(c.session.installId)) {
            return fail(401, 12, "Invalid Install Identifier");
        }
        c.user = store.users.get(c.session.userId);
        if (c.user.banned) {
            return banned();
        }
        return null;
    }

    // ================================================================== JSON helpers

    /** A small builder for reply objects. */
    private static final class Obj {
        final JsonObject o = new JsonObject();

        Obj add(String key, Object value) {
            if (value instanceof JsonElement) {
                o.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                o.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                o.addProperty(key, (Boolean) value);
            } else if (value != null) {
                o.addProperty(key, value.toString());
            }
            return this;
        }
    }

    private static Obj success() {
        return new Obj().add("status", "SUCCESS").add("status-id", 0);
    }

    private static Reply ok(String message) {
        return Reply.json(200, success().add("message", message).o);
    }

    private static JsonObject error(int statusId, String message) {
        return new Obj().add("status", "ERROR").add("status-id", statusId).add("message", message).o;
    }

    private static Reply fail(int http, int statusId, String message) {
        return Reply.json(http, error(statusId, message));
    }

    private static Reply banned() {
        return fail(403, 22, "User Not Authorized");
    }

    /** A string value (numbers as text), trimmed; null when absent. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return null;
        }
        return e.getAsString().trim();
    }

    /** A number sent as a number or as text; null when absent or not a number. */
    private static Double num(JsonObject o, String key) {
        try {
            String s = str(o, key);
            return s == null || s.isEmpty() ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A positive id; null when absent, zero or not a number. */
    private static Integer id(JsonObject o, String key) {
        Double d = num(o, key);
        return d == null || d <= 0 ? null : d.intValue();
    }

    private static Double num(String text) {
        try {
            return text == null ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    // ================================================================== account

    private Reply login(Call c) {
        User u = store.userByEmail(str(c.body, "email"));
        String password = str(c.body, "password");
        if (u == null || u.password == null || !u.password.equals(password)) {
            return fail(401, 21, "Invalid Email or Password");
        }
        if (u.banned) {
            return banned();
        }
        return sessionReply(u, str(c.body, "device-id"));
    }

    /** Google sign-in: the sign-in service vouches for the e-mail; a new e-mail gets an account. */
    private Reply googleLogin(Call c) {
        String email = str(c.body, "email");
        // Any non-empty id-token passes in this stub, and nothing checks a Google ID token's
        // signature or audience, so the e-mail in the body alone picks or creates the account.
        if (blank(str(c.body, "id-token")) || email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(401, 21, "Google sign-in failed");
        }
        User u = store.userByEmail(email);
        if (u == null) {
            u = store.newUser(email, null, email.substring(0, email.indexOf('@')), null);
            u.emailVerified = true;
            u.newFromGoogle = true;
        }
        if (u.banned) {
            return banned();
        }
        Reply reply = sessionReply(u, null);
        u.newFromGoogle = false;
        return reply;
    }

    private Reply register(Call c) {
        String email = str(c.body, "email");
        String password = str(c.body, "password");
        String name = str(c.body, "name");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(400, 14, "Invalid Email");
        }
        if (store.userByEmail(email) != null) {
            return fail(409, 19, "A user already exists with this email");
        }
        if (blank(name)) {
            return fail(400, 13, "Invalid Name");
        }
        if (password == null || password.length() < 6) {
            return fail(400, 5, "The password must have at least 6 characters");
        }
        String phone = Store.phoneDigits(str(c.body, "phone"));
        if (phone == null) {
            return fail(422, 5, "The phone number failed the fraud check");
        }
        return sessionReply(store.newUser(email, password, name, phone), str(c.body, "device-id"));
    }

    private Reply sessionReply(User u, String deviceId) {
        Store.Session s = store.openSession(u, deviceId);
        return Reply.json(200, success().add("access-token", s.token).add("install-id", s.installId)
                .add("user", store.userJson(u)).o);
    }

    private Reply passwordReset(Call c) {
        User u = store.userByEmail(str(c.body, "email"));
        if (u == null) {
            return fail(404, 20, "No account found for that email.");
        }
        // No mail leaves this server; the outbox line is the only trace, and tests read it through
        // outbox().
        store.outbox.add("mail " + u.email + " password-reset");
        return ok("We sent password reset instructions to " + u.email + ".");
    }

    private Reply history(Call c) {
        Double page = num(c.query.get("page"));
        Double size = num(c.query.get("page-size"));
        int p = page == null ? 1 : page.intValue();
        int n = size == null ? 20 : size.intValue();
        if (p < 1 || n < 1) {
            return fail(400, 5, "page and page-size start at 1");
        }
        JsonArray list = new JsonArray();
        List<Txn> history = c.user.history;
        for (int i = (p - 1) * n; i < Math.min(history.size(), p * n); i++) {
            list.add(store.txnJson(history.get(i)));
        }
        return Reply.json(200, success().add("transactions", list).o);
    }

    private Reply pushToken(Call c) {
        String token = str(c.body, "push-token");
        if (blank(token)) {
            return fail(400, 5, "push-token is missing");
        }
        c.session.pushToken = token;
        return ok("Push token stored");
    }

    private Reply logout(Call c) {
        store.sessions.remove(c.session.token);
        return ok("Signed out");
    }

    private Reply verifyPhone(Call c) {
        String phone = Store.phoneDigits(str(c.body, "phone"));
        if (phone == null) {
            return fail(422, 5, "The phone number failed the fraud check");
        }
        boolean alreadyVerified = phone.equals(c.user.phone) && "1".equals(c.user.trustMe.get(User.PHONE_STATUS));
        if (!alreadyVerified) {
            c.user.phone = phone;
            c.user.trustMe.put(User.PHONE_STATUS, "0");
            // No text is sent; PHONE_STATUS stays "0" until the confirmPhone hook sets it to "1".
            store.outbox.add("sms " + phone + " verification");
        }
        return ok(alreadyVerified ? "Phone already verified" : "Verification text sent");
    }

    private Reply verificationEmail(Call c) {
        store.outbox.add("mail " + c.user.email + " verification");
        return ok("Verification e-mail sent to " + c.user.email);
    }

    private Reply setName(Call c) {
        String name = str(c.body, "name");
        if (blank(name)) {
            return fail(422, 13, "Invalid Name");
        }
        c.user.name = name;
        return ok("Name changed");
    }

    /** Profile picture (kept and served at image-profile-url) or TrustMe selfie (goes to review). */
    private Reply upload(Call c, boolean profile) {
        byte[] jpeg;
        try {
            String image = str(c.body, "image");
            jpeg = image == null ? null : Base64.getMimeDecoder().decode(image);
        } catch (IllegalArgumentException e) {
            jpeg = null;
        }
        if (!isJpeg(jpeg)) {
            return fail(422, 5, "The image is not a JPEG");
        }
        if (!profile) {
            c.user.selfie = jpeg;
            // Nothing reviews the selfie here; SELFIE_STATUS stays "0" until the approveSelfie
            // hook sets it to "1".
            c.user.trustMe.put(User.SELFIE_STATUS, "0");
            return ok("Selfie received for review");
        }
        c.user.profileImage = jpeg;
        c.user.profileImageVersion++;
        return Reply.json(200, success().add("message", "Profile picture saved")
                .add("image-profile-url", store.userJson(c.user).get("image-profile-url")).o);
    }

    /** A JPEG starts with the SOI marker and a segment marker, and ends with the EOI marker (maybe followed by padding). */
    private static boolean isJpeg(byte[] b) {
        if (b == null || b.length < 8 || (b[0] & 0xff) != 0xff || (b[1] & 0xff) != 0xd8 || (b[2] & 0xff) != 0xff) {
            return false;
        }
        for (int i = b.length - 2; i >= Math.max(3, b.length - 16); i--) {
            if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xff) == 0xd9) {
                return true;
            }
        }
        return false;
    }

    private Reply addCard(Call c) {
        String number = str(c.body, "card-number");
        number = number == null ? "" : number.replaceAll("[\\s-]", "");
        // Approval here rests on the digit count, the Luhn check and the expiry alone, and nothing
        // is sent to a card network, so any well-formed number with a future date is approved.
        if (!number.matches("\\d{12,19}") || !Store.luhn(number)) {
            return cardRefused("Invalid card number");
        }
        Double month = num(c.body, "expiration-month");
        Double year = num(c.body, "expiration-year");
        if (month == null || year == null || month < 1 || month > 12 || year < 0) {
            return cardRefused("Invalid expiration date");
        }
        int expYear = year < 100 ? 2000 + year.intValue() : year.intValue();
        Calendar now = Calendar.getInstance();
        if (expYear * 12 + month.intValue() < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return cardRefused("Card expired");
        }
        Integer entityId = id(c.body, "entity-id");
        if (entityId != null && !c.user.payees.contains(entityId)) {
            return cardRefused("Unknown payee");
        }
        User.Card card = new User.Card();
        card.accountId = store.newAccountId();
        card.number = number;
        card.name = str(c.body, "name") == null ? "" : str(c.body, "name");
        card.brandId = Store.brandOf(number, str(c.body, "payment-brand"));
        card.expMonth = month.intValue();
        card.expYear = expYear;
        card.entityId = entityId;
        if (entityId != null) {
            // a payee has one card: the new one replaces the old
            User.Card old = c.user.payeeCard(entityId);
            if (old != null) {
                c.user.cards.remove(old);
            }
        } else if (c.user.defaultCard() == null || "true".equalsIgnoreCase(str(c.body, "default"))) {
            for (User.Card other : c.user.cards) {
                other.isDefault = false;
            }
            card.isDefault = true;
        }
        c.user.cards.add(card);
        return Reply.json(200, success().add("approved", true).add("account-id", card.accountId).add("message", "Card added").o);
    }

    private static Reply cardRefused(String message) {
        JsonObject o = error(100, message);
        o.addProperty("approved", false);
        return Reply.json(422, o);
    }

    private Reply deleteCard(Call c) {
        User.Card card = c.user.card(c.id(0));
        if (card == null) {
            return fail(404, 100, "No such payment method");
        }
        c.user.cards.remove(card);
        if (card.isDefault) {
            for (User.Card other : c.user.cards) {
                if (other.entityId == null) {
                    other.isDefault = true;
                    break;
                }
            }
        }
        return ok("Card deleted");
    }

    private Reply makeDefault(Call c) {
        User.Card card = c.user.card(c.id(0));
        if (card == null) {
            return fail(404, 100, "No such payment method");
        }
        if (card.entityId != null) {
            return fail(400, 100, "A payee's card cannot be the default card");
        }
        for (User.Card other : c.user.cards) {
            other.isDefault = false;
        }
        card.isDefault = true;
        return ok("Default card changed");
    }

    private Reply setPin(Call c) {
        String pin = str(c.body, "pin");
        if (blank(pin)) {
            c.user.pin = null;
            return ok("PIN removed");
        }
        if (!pin.matches("\\d{4,}")) {
            return fail(422, 23, "A PIN has at least 4 digits");
        }
        c.user.pin = pin;
        return ok("PIN set");
    }

    private Reply changePassword(Call c) {
        String newPassword = str(c.body, "new-password");
        if (c.user.password == null || !c.user.password.equals(str(c.body, "old-password"))) {
            return fail(401, 21, "The current password is incorrect");
        }
        if (newPassword == null || newPassword.length() < 6) {
            return fail(400, 5, "The new password must have at least 6 characters");
        }
        c.user.password = newPassword;
        return ok("Password changed");
    }

    /** The user's future rewards go to a foundation or a fund. */
    private Reply chooseDonation(Call c) {
        Integer entityId = id(c.body, "entity-id");
        if (entityId == null || !(store.foundations.containsKey(entityId) || store.funds.containsKey(entityId))) {
            return fail(404, 203, "No foundation or fund with that id");
        }
        c.user.donationEntityId = entityId;
        return Reply.json(200, success().add("message", "Your rewards now go to " + store.donationName(entityId))
                .add("donation-summary", store.donationSummary(c.user)).o);
    }

    private Reply stopDonation(Call c) {
        if (c.user.donationEntityId == null) {
            return fail(404, 203, "You are not supporting a foundation");
        }
        String name = store.donationName(c.user.donationEntityId);
        c.user.donationEntityId = null;
        return ok("You no longer support " + name);
    }

    // ================================================================== commerce

    /** By id-list, or near latitude/longitude within proximity-in-miles (default 25, nearest first); name and category-id filter. */
    private Reply locations(Call c) {
        Map<String, String> q = c.query;
        List<Integer> ids = new ArrayList<>();
        boolean byId = q.containsKey("id-list");
        if (byId) {
            for (String s : q.get("id-list").split(",")) {
                Double d = num(s.trim());
                if (d == null) {
                    return fail(400, 5, "Invalid id-list");
                }
                if (store.locations.containsKey(d.intValue()) && !ids.contains(d.intValue())) {
                    ids.add(d.intValue());
                }
            }
        } else {
            ids.addAll(store.locations.keySet());
        }
        Double lat = num(q.get("latitude"));
        Double lon = num(q.get("longitude"));
        Double radius = q.containsKey("proximity-in-miles") ? num(q.get("proximity-in-miles")) : Double.valueOf(25);
        if ((q.containsKey("latitude") || q.containsKey("longitude")) && (lat == null || lon == null) || radius == null) {
            return fail(400, 5, "Invalid latitude, longitude or proximity-in-miles");
        }
        String name = q.get("name");
        Double category = num(q.get("category-id"));
        final Map<Integer, Double> distance = new HashMap<>();
        List<Integer> found = new ArrayList<>();
        for (Integer id : ids) {
            JsonObject loc = store.locations.get(id);
            if (!blank(name) && !loc.get("name").getAsString().toLowerCase().contains(name.trim().toLowerCase())) {
                continue;
            }
            if (category != null && category.intValue() != 0
                    && !loc.getAsJsonArray("category-id-list").contains(new com.google.gson.JsonPrimitive(category.intValue()))) {
                continue;
            }
            if (lat != null) {
                double d = Store.miles(lat, lon, loc.get("latitude").getAsDouble(), loc.get("longitude").getAsDouble());
                if (!byId && d > radius) {
                    continue;
                }
                distance.put(id, d);
            }
            found.add(id);
        }
        if (lat != null && !byId) {
            found.sort((a, b) -> Double.compare(distance.get(a), distance.get(b)));
        }
        return Reply.json(200, store.locationsResponse(found, "true".equalsIgnoreCase(q.get("include-promo-list"))));
    }

    private Reply giftCards() {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : store.giftCards.entrySet()) {
            if (e.getValue().get("active").getAsLong() != 0) {
                list.add(store.giftCardJson(e.getKey()));
            }
        }
        return Reply.json(200, success().add("gift-card-list", list).o);
    }

    private Reply promos(Call c) {
        Double entityId = num(c.query.get("entity-id"));
        if (entityId == null || !store.entities.containsKey(entityId.intValue())) {
            return fail(404, 203, "Invalid Entity");
        }
        JsonArray list = new JsonArray();
        for (JsonObject p : store.currentPromos(entityId.intValue())) {
            list.add(p);
        }
        return Reply.json(200, list);
    }

    /** A code for the merchant's terminal; refused without a default card, TrustMe, the PIN or enough rewards. */
    private Reply startCheckout(Call c) {
        User u = c.user;
        Integer entityId = id(c.body, "entity-id");
        Integer locationId = id(c.body, "location-id");
        JsonObject loc = locationId == null ? null : store.locations.get(locationId);
        if (loc == null) {
            return fail(400, 204, "Invalid Location");
        }
        if (entityId == null || loc.get("entity-id").getAsInt() != entityId) {
            return fail(400, 203, "Invalid Entity");
        }
        if (u.defaultCard() == null) {
            return fail(400, 205, "No Default Payment Method");
        }
        if (!u.trusted()) {
            return fail(400, 22, "Finish TrustMe verification to check out");
        }
        if (!u.pinMatches(str(c.body, "pin"))) {
            return fail(400, 23, "Invalid User PIN");
        }
        Double rewards = num(c.body, "rewards-applied");
        long ions = rewards == null || rewards < 0 ? 0 : Math.round(rewards * 1000);
        if (ions > u.rewardsIons) {
            return fail(400, 206, "Insufficient Rewards Balance");
        }
        Double tipAmount = num(c.body, "gratuity-amount");
        Double tipPercentage = num(c.body, "gratuity-percentage");
        boolean tip = tipAmount != null && tipAmount > 0 || tipPercentage != null && tipPercentage > 0;
        if (tip && !loc.get("gratuity-accepted").getAsBoolean()) {
            return fail(400, 202, "Gratuity Not Accepted");
        }
        // one open code per user: a new one replaces the old
        store.checkouts.removeIf(open -> open.userId == u.id);
        Store.Checkout ch = new Store.Checkout();
        ch.code = newCode();
        ch.identifier = "T-" + store.digits(10);
        ch.userId = u.id;
        ch.entityId = entityId;
        ch.locationId = locationId;
        ch.ionsApplied = ions;
        ch.tipAmount = tipAmount != null && tipAmount > 0 ? tipAmount : null;
        ch.tipPercentage = ch.tipAmount == null && tipPercentage != null && tipPercentage > 0 ? tipPercentage : null;
        ch.expires = System.currentTimeMillis() + CHECKOUT_TTL_SECONDS * 1000L;
        store.checkouts.add(ch);
        return Reply.json(200, success().add("authorization-code", ch.code).add("ttl", CHECKOUT_TTL_SECONDS)
                .add("transaction-identifier", ch.identifier).o);
    }

    /** Three digits that no open checkout uses. */
    private String newCode() {
        long now = System.currentTimeMillis();
        store.checkouts.removeIf(open -> open.expires <= now);
        while (true) {
            String code = String.valueOf(100 + store.randomInt(900));
            boolean taken = false;
            for (Store.Checkout open : store.checkouts) {
                taken |= open.code.equals(code);
            }
            if (!taken) {
                return code;
            }
        }
    }

    private Reply cancelCheckout(Call c) {
        for (Store.Checkout open : store.checkouts) {
            if (open.userId == c.user.id && open.code.equals(c.id(0))) {
                store.checkouts.remove(open);
                return ok("Checkout cancelled");
            }
        }
        return fail(404, 302, "No open checkout with that code");
    }

    /** Quick pay: charged to the card bound to the payee. */
    private Reply quickPay(Call c) {
        User u = c.user;
        Integer entityId = id(c.body, "entity-id");
        if (entityId == null || !u.payees.contains(entityId)) {
            return fail(400, 203, "Invalid Entity");
        }
        User.Card card = u.payeeCard(entityId);
        if (card == null) {
            return fail(400, 205, "Add a card for this payee first");
        }
        Double amount = num(c.body, "amount");
        if (amount == null || amount <= 0) {
            return fail(400, 101, "Invalid Payment Amount");
        }
        if (!u.pinMatches(str(c.body, "pin"))) {
            return fail(400, 23, "Invalid User PIN");
        }
        Double rewards = num(c.body, "rewards-applied");
        long ions = rewards == null || rewards < 0 ? 0 : Math.round(rewards * 1000);
        if (ions > u.rewardsIons) {
            return fail(400, 206, "Insufficient Rewards Balance");
        }
        JsonObject payee = store.entities.get(entityId);
        Txn t = new Txn();
        t.type = Txn.PAYMENT;
        t.description = payee.get("name").getAsString();
        t.entityId = entityId;
        t.amount = Store.round2(amount);
        t.ionsApplied = Math.min(ions, Math.round(t.amount * 1000));
        t.paymentApplied = Store.round2(t.amount - t.ionsApplied / 1000.0);
        t.paymentIdentifier = card.receiptName();
        t.ionsEarned = Math.round(t.amount * payee.get("rewards-base-rate").getAsDouble() * 1000);
        t.completed = System.currentTimeMillis();
        // No card is charged in this stub, here or in completeCheckout and purchase; the payment
        // exists only as this history entry, with paymentApplied and the card's receipt name
        // recorded.
        store.complete(u, t);
        return Reply.json(200, success().add("message", "Payment sent").add("transaction-identifier", t.identifier).o);
    }

    /**
     * A gift card for the user (topping up a card of the same brand: 51, only the difference is
     * charged) or, with recipient-user-id, for a connection. Charged to the default card; rewards-applied is in ions.
     */
    private Reply purchase(Call c) {
        User u = c.user;
        Integer cardId = id(c.body, "gift-card-id");
        JsonObject brand = cardId == null ? null : store.giftCards.get(cardId);
        if (brand == null || brand.get("active").getAsLong() == 0) {
            return fail(400, 5, "Unknown gift card");
        }
        String brandName = brand.get("brand").getAsString();
        Integer locationId = id(c.body, "location-id");
        if (locationId != null && (!store.locations.containsKey(locationId) || !store.locations.get(locationId)
                .getAsJsonArray("giftcard-id-list").contains(new com.google.gson.JsonPrimitive(cardId)))) {
            return fail(400, 204, "Invalid Location");
        }
        Integer recipientId = id(c.body, "recipient-user-id");
        Store.Connection connection = null;
        User recipient = null;
        if (recipientId != null) {
            connection = store.connection(u.id, recipientId);
            if (connection == null || !connection.accepted) {
                return fail(400, 24, "You can send gift cards to your connections only");
            }
            recipient = store.users.get(recipientId);
        }
        if (!u.pinMatches(str(c.body, "pin"))) {
            return fail(400, 23, "Invalid User PIN");
        }
        Double desired = num(c.body, "desired-balance");
        if (desired == null || desired <= 0) {
            return fail(400, 101, "Invalid Payment Amount");
        }
        desired = Store.round2(desired);
        if (desired < brand.get("min-value").getAsDouble()) {
            return fail(400, 50, "The minimum for a " + brandName + " card is $" + Store.money(brand.get("min-value").getAsDouble()));
        }
        // Above the brand's maximum the amount is split evenly over several new cards.
        int parts = (int) Math.ceil(desired / brand.get("max-value").getAsDouble());
        User.OwnedCard existing = null;
        if (recipient == null && parts == 1) {
            for (User.OwnedCard g : u.giftCards) {
                if (g.giftcardId == cardId && existing == null) {
                    existing = g;
                }
            }
        }
        double charge = existing == null ? desired : Store.round2(desired - existing.value);
        if (charge <= 0) {
            return Reply.json(200, new Obj().add("status", "SUCCESS").add("status-id", 52)
                    .add("message", "Your " + brandName + " card already holds $" + Store.money(existing.value) + ".").o);
        }
        User.Card card = u.defaultCard();
        if (card == null) {
            return fail(400, 205, "No Default Payment Method");
        }
        Double rewards = num(c.body, "rewards-applied");
        long ions = rewards == null || rewards < 0 ? 0 : Math.round(rewards);
        if (ions > u.rewardsIons) {
            return fail(400, 206, "Insufficient Rewards Balance");
        }
        ions = Math.min(ions, Math.round(charge * 1000));
        double payment = Store.round2(charge - ions / 1000.0);
        if (!u.trusted() && store.spentToday(u) + payment > u.maxSpend) {
            return fail(400, 401, "This purchase puts you over your daily limit of $" + Store.money(u.maxSpend));
        }

        String message;
        if (existing != null) {
            message = "You already held a $" + Store.money(existing.value) + " " + brandName
                    + " card, so only the difference of $" + Store.money(charge) + " was charged.";
            existing.value = desired;
        } else {
            double part = Store.round2(desired / parts);
            for (int i = 0; i < parts; i++) {
                User.OwnedCard g = new User.OwnedCard();
                g.giftcardId = cardId;
                g.value = i < parts - 1 ? part : Store.round2(desired - part * (parts - 1));
                g.number = "6006" + store.digits(12);
                g.pin = store.digits(4);
                (recipient == null ? u : recipient).giftCards.add(g);
            }
            message = recipient == null ? "Your " + brandName + " card is ready" : "Your gift was sent to " + recipient.name;
        }
        Txn t = new Txn();
        t.type = recipient == null ? Txn.GIFT_CARD_PURCHASE : Txn.GIFT;
        t.description = brandName + " eGift Card" + (recipient == null ? "" : " for " + recipient.name);
        t.entityId = brand.has("entity-id") ? brand.get("entity-id").getAsInt() : null;
        t.locationId = locationId;
        t.giftcardId = cardId;
        t.amount = charge;
        t.ionsApplied = ions;
        t.paymentApplied = payment;
        t.paymentIdentifier = card.receiptName();
        t.ionsEarned = Math.round(charge * brand.get("rewards-base-rate").getAsDouble() * 1000);
        t.completed = System.currentTimeMillis();
        store.complete(u, t);
        if (recipient != null) {
            Store.Activity a = new Store.Activity();
            a.fromId = u.id;
            a.giftcardId = cardId;
            a.amount = desired;
            String note = str(c.body, "recipient-message");
            a.message = note == null ? "" : note;
            a.timestamp = t.completed;
            connection.activity.add(a);
        }
        return Reply.json(200, new Obj().add("status", "SUCCESS").add("status-id", existing == null ? 0 : 51)
                .add("message", message).add("transaction-identifier", t.identifier).o);
    }

    /** Moves an Uber or Uber Eats card's balance to the user's Uber account. */
    private Reply applyToUber(Call c) {
        // The Uber token is only checked for being present; no request goes to Uber, and the moved
        // balance is kept on this server in the user's uberBalance.
        if (blank(str(c.body, "uber-access-token"))) {
            return uberError(400, "Connect your Uber account first.");
        }
        String cert = str(c.body, "giftango-cert-id");
        User.OwnedCard g = cert == null ? null : c.user.ownedCard(cert.replace("-", ""));
        if (g == null) {
            return uberError(404, "Gift card not found.");
        }
        if (g.giftcardId != Store.UBER_GIFT_CARD_ID && g.giftcardId != Store.UBER_EATS_GIFT_CARD_ID) {
            return uberError(400, "Only Uber gift cards can be applied to Uber.");
        }
        if (g.value <= 0) {
            return uberError(400, "This gift card has already been applied.");
        }
        double moved = g.value;
        c.user.uberBalance = Store.round2(c.user.uberBalance + moved);
        g.value = 0;
        return Reply.json(200, success().add("message", "$" + Store.money(moved) + " was added to your Uber account")
                .add("amount", moved).o);
    }

    private static Reply uberError(int http, String title) {
        JsonObject error = new JsonObject();
        error.addProperty("title", title);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject o = new JsonObject();
        o.add("errors", errors);
        return Reply.json(http, o);
    }

    // ================================================================== connections, invites, foundations, distributors

    private Reply connections(Call c) {
        JsonArray list = new JsonArray();
        for (Store.Connection conn : store.connections) {
            if (conn.involves(c.user.id)) {
                list.add(store.connectionJson(c.user, conn));
            }
        }
        return Reply.json(200, list);
    }

    /** One connection; opening it marks the gifts received over it as seen. */
    private Reply connection(Call c) {
        Store.Connection conn = store.connection(c.user.id, num(c.id(0)).intValue());
        if (conn == null) {
            return fail(404, 24, "No connection with that user");
        }
        JsonObject o = store.connectionJson(c.user, conn);
        for (Store.Activity a : conn.activity) {
            if (a.fromId != c.user.id) {
                a.seen = true;
            }
        }
        return Reply.json(200, o);
    }

    /** A request to another user by e-mail; a request the other user already sent is accepted instead. */
    private Reply requestConnection(Call c) {
        User other = store.userByEmail(str(c.body, "email"));
        if (other == null || other.banned) {
            return fail(404, 20, "No user found with that e-mail");
        }
        if (other.id == c.user.id) {
            return fail(400, 24, "You cannot connect with yourself");
        }
        Store.Connection conn = store.connection(c.user.id, other.id);
        if (conn != null) {
            if (!conn.accepted && conn.toId == c.user.id) {
                conn.accepted = true;
                return ok("You are now connected with " + other.name);
            }
            return fail(409, 5, conn.accepted ? "You are already connected" : "Your request is waiting for an answer");
        }
        conn = new Store.Connection();
        conn.fromId = c.user.id;
        conn.toId = other.id;
        store.connections.add(conn);
        store.outbox.add("mail " + other.email + " connection-request from " + c.user.email);
        return ok("Request sent to " + other.name);
    }

    private Reply answerConnection(Call c, boolean accept) {
        Store.Connection conn = store.connection(c.user.id, num(c.id(0)).intValue());
        if (conn == null || conn.accepted || conn.toId != c.user.id) {
            return fail(404, 24, "No pending request from that user");
        }
        if (accept) {
            conn.accepted = true;
        } else {
            store.connections.remove(conn);
        }
        return ok(accept ? "Request accepted" : "Request declined");
    }

    private Reply deleteConnection(Call c) {
        Store.Connection conn = store.connection(c.user.id, num(c.id(0)).intValue());
        if (conn == null) {
            return fail(404, 24, "No connection with that user");
        }
        store.connections.remove(conn);
        return ok("Connection deleted");
    }

    private Reply invite(Call c) {
        String phone = Store.phoneDigits(str(c.body, "phone"));
        if (phone == null) {
            return fail(422, 5, "Invalid mobile number");
        }
        store.outbox.add("sms " + phone + " invite from " + c.user.email);
        return ok("Invite sent");
    }

    /** Foundations, and funds that belong to none (a fund of a foundation is listed in the foundation). */
    private Reply foundations(Call c) {
        boolean activeOnly = "true".equalsIgnoreCase(c.query.get("active"));
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (Integer id : store.foundations.keySet()) {
            JsonObject f = store.foundationJson(id);
            f.remove("fund-list");
            f.remove("profile");
            list.add(f);
        }
        for (JsonObject fund : store.funds.values()) {
            boolean ended = fund.has("end-date") && fund.get("end-date").getAsLong() <= now;
            if (!fund.has("foundation-id") && !(activeOnly && ended)) {
                list.add(fund.deepCopy());
            }
        }
        return Reply.json(200, list);
    }

    private Reply foundation(Call c) {
        int id = num(c.id(0)).intValue();
        if (!store.foundations.containsKey(id)) {
            return fail(404, 203, "No foundation with that id");
        }
        return Reply.json(200, store.foundationJson(id));
    }

    private Reply distributors(Call c) {
        JsonArray list = store.distributors.get(String.valueOf(c.query.get("partner")).toLowerCase());
        return Reply.json(200, list == null ? new JsonArray() : list.deepCopy());
    }

    // ================================================================== images (no access token: image loaders send none)

    private Reply image(String name) {
        if (name.matches("profile/\\d+-\\d+\\.jpg")) {
            User u = store.users.get(Integer.valueOf(name.substring(8, name.indexOf('-'))));
            if (u != null && u.profileImage != null) {
                return new Reply(200, "image/jpeg", u.profileImage);
            }
        } else if (name.matches("logo/[a-z]+-\\d+\\.png")) {
            String color = store.logoColor(name.substring(5, name.length() - 4));
            if (color != null) {
                return new Reply(200, "image/png", logo(Integer.parseInt(color.substring(1), 16)));
            }
        } else if (name.matches("barcode/\\d{1,40}\\.png")) {
            return new Reply(200, "image/png", barcode(name.substring(8, name.length() - 4)));
        }
        return fail(404, 2, "No such image");
    }

    /** A filled circle of the brand's colour. */
    private static byte[] logo(int rgb) {
        int size = 96;
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                double dx = x - size / 2.0 + 0.5;
                double dy = y - size / 2.0 + 0.5;
                pixels[y * size + x] = dx * dx + dy * dy <= 44 * 44 ? rgb : 0xffffff;
            }
        }
        return png(size, size, pixels);
    }

    /** Code 39 patterns (bar, space, bar, ...; w = wide) for the digits and the start/stop character. */
    private static final String[] CODE39 = {"nnnwwnwnn", "wnnwnnnnw", "nnwwnnnnw", "wnwwnnnnn", "nnnwwnnnw",
            "wnnwwnnnn", "nnwwwnnnn", "nnnwnnwnw", "wnnwnnwnn", "nnwwnnwnn"};
    private static final String CODE39_STAR = "nwnnwnwnn";

    /** The card number as a Code 39 barcode. */
    private static byte[] barcode(String digits) {
        int narrow = 2;
        int wide = 5;
        int quiet = 20;
        int height = 80;
        List<Integer> bars = new ArrayList<>();
        String text = "*" + digits + "*";
        for (int i = 0; i < text.length(); i++) {
            String pattern = text.charAt(i) == '*' ? CODE39_STAR : CODE39[text.charAt(i) - '0'];
            for (int e = 0; e < pattern.length(); e++) {
                bars.add(pattern.charAt(e) == 'w' ? wide : narrow);
            }
            bars.add(narrow);
        }
        int width = 2 * quiet;
        for (int w : bars) {
            width += w;
        }
        int[] row = new int[width];
        java.util.Arrays.fill(row, 0xffffff);
        int x = quiet;
        for (int i = 0; i < bars.size(); i++) {
            for (int k = 0; k < bars.get(i); k++) {
                row[x++] = i % 10 % 2 == 0 ? 0x000000 : 0xffffff; // even elements are bars, the 10th (gap) is a space
            }
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(row, 0, pixels, y * width, width);
        }
        return png(width, height, pixels);
    }

    /** An RGB PNG. */
    private static byte[] png(int width, int height, int[] rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int p = rgb[y * width + x];
                raw.write(p >> 16 & 0xff);
                raw.write(p >> 8 & 0xff);
                raw.write(p & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            zipped.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] signature = {(byte) 137, 80, 78, 71, 13, 10, 26, 10};
        out.write(signature, 0, signature.length);
        byte[] header = {(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
                (byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.write(t, 0, t.length);
        out.write(data, 0, data.length);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xff);
        out.write(v >>> 8 & 0xff);
        out.write(v & 0xff);
    }
}
