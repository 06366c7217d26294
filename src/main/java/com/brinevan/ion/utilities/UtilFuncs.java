/*
 * Static helpers for an Android client that sign outgoing HTTPS requests, validate user input,
 * convert units and text, check the runtime environment, and save or load a list of locations.
 * Signing starts in the getIon...Headers methods, each of which puts one millisecond timestamp
 * into both a header and the hash input. It passes through hash or smallHash, which put the value
 * from getSecret first, and ends in the nested SHA256 class, which returns lowercase hex.
 * getSecret and getAppID choose native getters using the is... flavour checks, so the native
 * library must be loaded before any of them run. The two location helpers share one private file
 * named by a string resource, written as a Gson JSON array and read back into a list.
 */
package com.brinevan.ion.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;

import com.google.gson.Gson;
import com.brinevan.ion.R;
import com.brinevan.ion.models.PasswordErrorEnum;
import com.brinevan.ion.models.RequestConstants;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class UtilFuncs {

    private static final int INVALID = 1;
    private static final int VALID = 0;
    public static int notificationJobId = 111;

    /**
     * Runs once when the class is first initialized, so the native library is loaded before any
     * native getter is called. If loading fails, class initialization fails and no member of
     * UtilFuncs can be used, including the pure-Java helpers.
     */
    static
    {
        System.loadLibrary("keys");
    }

    /**
     * Each native getter returns a String from the loaded native library. The Java code only
     * chooses which one to call, in getSecret and getAppID.
     */
    public static native String getRewardsSecret();
    public static native String getYHSSecret();
    public static native String getDESecret();
    public static native String getEZRSecret();
    public static native String getTeleNavSecret();
    public static native String getShopToGiveSecret();
    public static native String getDonorSecret();
    public static native String getRewardsAppID();
    public static native String getYHSAppID();
    public static native String getDEAppID();
    public static native String getEZRAppID();
    public static native String getTeleNavAppID();
    public static native String getShopToGiveAppID();
    public static native String getDonorAppID();
    /**
     * Checks the flavour predicates in a fixed order and uses the first match, falling back to the
     * rewards getter. With the literals in the is... methods as written, only isIonRewards returns
     * true, so the first branch is the one taken.
     */
    public static String getSecret(){
        String secret;
        if(UtilFuncs.isIonRewards()){
            secret = getRewardsSecret();
        }else if(UtilFuncs.isYHS()){
            secret = getYHSSecret();
        }else if(UtilFuncs.isDeRewards()){
            secret = getDESecret();
        }else if(UtilFuncs.isEzrPAY()){
            secret = getEZRSecret();
        }else if(UtilFuncs.isTeleNav()){
            secret = getTeleNavSecret();
        }else if(UtilFuncs.isShop2Give()){
            secret = getShopToGiveSecret();
        }else if(UtilFuncs.isDonorRewards()){
            secret = getDonorSecret();
        }else{
            secret = getRewardsSecret();
        }
        return secret;
    }

    /**
     * Uses the same branch order and fallback as getSecret, so the application identifier header
     * and the secret inside the hash always come from the same flavour.
     */
    public static String getAppID(){
        String appId;
        if(UtilFuncs.isIonRewards()){
            appId = getRewardsAppID();
        }else if(UtilFuncs.isYHS()){
            appId = getYHSAppID();
        }else if(UtilFuncs.isDeRewards()){
            appId = getDEAppID();
        }else if(UtilFuncs.isEzrPAY()){
            appId = getEZRAppID();
        }else if(UtilFuncs.isTeleNav()){
            appId = getTeleNavAppID();
        }else if(UtilFuncs.isShop2Give()){
            appId = getShopToGiveAppID();
        }else if(UtilFuncs.isDonorRewards()){
            appId = getDonorAppID();
        }else{
            appId = getRewardsAppID();
        }
        return appId;
    }

    public static boolean validateEmailAddress( String emailAddress )
    {
        return Pattern.compile(".+@.+\\.[a-z]+", Pattern.CASE_INSENSITIVE).matcher(emailAddress).matches();
    }

    /**
     * Null input and any length up to 5 give TOO_SHORT. Six or more characters of any kind give
     * VALID.
     */
    public static PasswordErrorEnum isValidPassword(final String password)
    {
        if(password != null)
        {
            if(password.length() > 5)
            {
                // Ok
                return PasswordErrorEnum.VALID;
            }
        }
        return PasswordErrorEnum.TOO_SHORT;
    }

    /**
     * s must be non-null, because length() is called first. Checks run in order (empty, short,
     * character set, runs) and the first failure is returned.
     */
    public static PasswordErrorEnum isValidSprintPassword(final String s)
    {
        if (s.length() == 0)
        {
            return PasswordErrorEnum.ZERO_LENGTH;
        }
        // Lengths 1 to 5 land here. Length 0 was already reported as ZERO_LENGTH, so the two
        // errors stay distinct.
        if (s.length() < 6)
        {
            return PasswordErrorEnum.TOO_SHORT;
        }

        Pattern r = Pattern.compile("^.*[^a-zA-Z0-9 ].*$"); // find any character other than letters, digits and spaces
        Matcher m = r.matcher(s);
        // find() succeeds if even one character is outside letters, digits and space, so "abc-123"
        // returns DISALLOWED_CHARACTERS before the run checks are reached.
        if (m.find()) return PasswordErrorEnum.DISALLOWED_CHARACTERS;

        // Starts as character 0, which the character check above has already rejected, so the
        // first character can never count as a repeat.
        char lastChar = 0;
        char nextChar;
        int repeatingChars = 0;
        int consecutiveChars = 0;
        int i = 0;
        while (i < s.length())
        {
            // repeatingChars counts how many characters in a row equal the one before them, so a
            // run of n identical characters reaches n-1.
            nextChar = s.charAt(i);

            // repeating?
            if (nextChar == lastChar) {
                repeatingChars++;
                // Four identical characters in a row trigger this. For "xaaaa", the count goes 1,
                // 2, 3 at indices 2, 3 and 4. "aaa" reaches only 2 and passes.
                if (repeatingChars == 3) return PasswordErrorEnum.TOO_MANY_REPEATING_CHARACTERS;
            } else {
                repeatingChars = 0;
            }

            // Replaces lastChar with its successor code unit so the next comparison checks for an
            // ascending step. lastChar is restored to the real previous character at the end of
            // the loop body.
            lastChar = (char)(lastChar + 1);

            // consecutive?
            if (nextChar == lastChar) {
                consecutiveChars++;
                // Four ascending characters trigger this. For "abcd", each of b, c and d equals
                // its predecessor plus one, so the count reaches 3 at d. Descending runs such as
                // "dcba" never increase the count.
                if (consecutiveChars == 3) return PasswordErrorEnum.TOO_MANY_SEQUENTIAL_CHARACTERS;
            } else {
                consecutiveChars = 0;
            }

            i++;
            // Must run after both checks, because the successor check above overwrote lastChar.
            lastChar = nextChar;
        }
        return PasswordErrorEnum.VALID;
    }

    /**
     * Builds the signature for authenticated calls. The concatenation order and the exact strings
     * must match what the receiver recomputes, so any change here alters every hash header. body
     * must be non-null; callers pass "" when there is no body.
     */
    public static String hash(final String timestamp, final String path, String body, final String latitude, final String longitude, final Context context){
        // Encodes the body as UTF-8, then decodes it with the platform default charset. The
        // concatenated string is encoded again inside SHA256.hash.
        byte[] cBody = body.getBytes(Charset.forName("UTF-8"));
        body = new String(cBody);
        // Order is secret, latitude, longitude, timestamp, path, body, with no separators. For
        // example, lat "1", lon "2", timestamp "3", path "/x" and body "" give secret + "123/x".
        String bodyAndSecretHeader = getSecret() + latitude + longitude + timestamp + path + body;
        return hashString(bodyAndSecretHeader);
    }

    /**
     * Creates a fresh SHA256 for each call, so its semaphore is never held by another caller here.
     * The result is 64 lowercase hex characters, or null if the digest could not be computed.
     */
    public static String hashString(String body){
        SHA256 sha256 = new SHA256();
        return sha256.hash(body);
    }

    /**
     * Same as hash but without latitude and longitude, giving secret + timestamp + path + body. It
     * is used by getIonHttpHeaders, which sends no access token.
     */
    public static String smallHash(final String timestamp, final String path, String body, final Context context){
        byte[] cBody = body.getBytes(Charset.forName("UTF-8"));
        body = new String(cBody);
        String bodyAndSecretHeader = getSecret() + timestamp + path + body;
        return hashString(bodyAndSecretHeader);
    }

    /**
     * Sets headers for a request sent without an access token. Coordinates come from location,
     * which must be non-null, and the hash covers the JSON body through smallHash. json must be
     * non-null.
     */
    public static void getIonHttpHeaders(HttpsURLConnection conn, final Context context, final int requestType, final String iUrl, String json, Location location){

        // Read once so the timestamp header and the timestamp inside the hash are the same value.
        // Calling currentTimeMillis twice could produce two different numbers and a hash the
        // receiver cannot reproduce.
        final long timeStampLong = System.currentTimeMillis();

        Calendar now = Calendar.getInstance();
        TimeZone tz = now.getTimeZone();

        // Used as the client-version header if the package lookup throws. The other header
        // builders fall back to "" instead.
        String appVersion = "4.0.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (Exception e) {

        }
        conn.setRequestProperty("client-version", appVersion);
        conn.setRequestProperty("client-platform", Build.MODEL);
        conn.setRequestProperty("timestamp", new Long(timeStampLong).toString());
        conn.setRequestProperty("latitude", new Double(location.getLatitude()).toString());
        conn.setRequestProperty("longitude", new Double(location.getLongitude()).toString());
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("application-identifier", getAppID());
        String runningSmallUrl = iUrl.substring(iUrl.indexOf("/API/") + 4);
        conn.setRequestProperty("hash", smallHash(new Long(timeStampLong).toString(), runningSmallUrl, json, context));
        conn.setRequestProperty("timezone", tz.getID());
        conn.setRequestProperty("Cache-Control", "no-cache");
    }

    /**
     * Headers for a GET sent with an access token. The hash covers the path with an empty body,
     * and no Content-Type is set.
     */
    public static void getIonGetsHttpHeaders(HttpsURLConnection conn, final String iUrl, Context context, final String latitude, final String longitude, final String accessToken, double currentLatitude, double currentLongitude){
        final long timeStampLong = System.currentTimeMillis();
        String runningSmallUrl = iUrl.substring(iUrl.indexOf("/API/") + 4);
        Calendar now = Calendar.getInstance();
        TimeZone tz = now.getTimeZone();

        String appVersion = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        conn.setRequestProperty("client-version", appVersion);
        conn.setRequestProperty("client-platform", Build.MODEL);
        // The coordinate headers are formatted from the double parameters, while the hash is built
        // from the latitude and longitude strings. The two pairs can differ, and only the strings
        // count toward the signature.
        conn.setRequestProperty("latitude", new Double(currentLatitude).toString());
        conn.setRequestProperty("longitude", new Double(currentLongitude).toString());
        conn.setRequestProperty("timestamp", new Long(timeStampLong).toString());
        conn.setRequestProperty("application-identifier", getAppID());
        conn.setRequestProperty("access-token", accessToken);
        conn.setRequestProperty("hash", hash(new Long(timeStampLong).toString(), runningSmallUrl, "", latitude, longitude, context));
        conn.setRequestProperty("timezone", tz.getID());
        conn.setRequestProperty("Cache-Control", "no-cache");
    }

    /**
     * Like the GET variant, but adds Content-Type text/plain and hashes the request body, which
     * must be the exact text that will be written.
     */
    public static void getIonPlainPostHeaders(HttpsURLConnection conn, final String iUrl, Context context, final String latitude, final String longitude, final String accessToken, String json, double currentLatitude, double currentLongitude){
        String runningSmallUrl = iUrl.substring(iUrl.indexOf("/API/") + 4);
        long timeStampLong = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        TimeZone tz = now.getTimeZone();
        String appVersion = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (Exception e) {

        }
        conn.setRequestProperty("client-version", appVersion);
        conn.setRequestProperty("client-platform", Build.MODEL);
        conn.setRequestProperty("latitude", new Double(currentLatitude).toString());
        conn.setRequestProperty("longitude", new Double(currentLongitude).toString());
        conn.setRequestProperty("timestamp", new Long(timeStampLong).toString());
        conn.setRequestProperty("application-identifier", getAppID());
        conn.setRequestProperty("Content-Type", "text/plain");
        conn.setRequestProperty("access-token", accessToken);
        conn.setRequestProperty("hash", hash(new Long(timeStampLong).toString(), runningSmallUrl, json, latitude, longitude, context));
        conn.setRequestProperty("timezone", tz.getID());
        conn.setRequestProperty("Cache-Control", "no-cache");
    }

    /**
     * Same as getIonPlainPostHeaders except the Content-Type is application/json. The hash still
     * covers json exactly as passed.
     */
    public static void getIonJsonPostHeaders(HttpsURLConnection conn, final String iUrl, Context context, final String latitude, final String longitude, final String accessToken, String json, double currentLatitude, double currentLongitude){
        String runningSmallUrl = iUrl.substring(iUrl.indexOf("/API/") + 4);
        long timeStampLong = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        TimeZone tz = now.getTimeZone();
        String appVersion = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (Exception e) {

        }
        conn.setRequestProperty("client-version", appVersion);
        conn.setRequestProperty("client-platform", Build.MODEL);
        conn.setRequestProperty("latitude", new Double(currentLatitude).toString());
        conn.setRequestProperty("longitude", new Double(currentLongitude).toString());
        conn.setRequestProperty("timestamp", new Long(timeStampLong).toString());
        conn.setRequestProperty("application-identifier", getAppID());
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("access-token", accessToken);
        conn.setRequestProperty("hash", hash(new Long(timeStampLong).toString(), runningSmallUrl, json, latitude, longitude, context));
        conn.setRequestProperty("timezone", tz.getID());
        conn.setRequestProperty("Cache-Control", "no-cache");
    }

    /**
     * Shared by PUT requests with either body type. The body is hashed in both cases.
     */
    public static void getIonPutHeaders(HttpsURLConnection conn, final String iUrl, Context context, final String latitude, final String longitude, final String accessToken, String json, double currentLatitude, double currentLongitude, boolean plainText){
        String runningSmallUrl = iUrl.substring(iUrl.indexOf("/API/") + 4);
        long timeStampLong = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        TimeZone tz = now.getTimeZone();
        String appVersion = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (Exception e) {

        }
        conn.setRequestProperty("client-version", appVersion);
        conn.setRequestProperty("client-platform", Build.MODEL);
        conn.setRequestProperty("latitude", new Double(currentLatitude).toString());
        conn.setRequestProperty("longitude", new Double(currentLongitude).toString());
        conn.setRequestProperty("timestamp", new Long(timeStampLong).toString());
        conn.setRequestProperty("application-identifier", getAppID());
        // When plainText is false, no Content-Type is set here.
        if (plainText) {
            conn.setRequestProperty("Content-Type", "text/plain");
        }
        conn.setRequestProperty("access-token", accessToken);
        conn.setRequestProperty("hash", hash(new Long(timeStampLong).toString(), runningSmallUrl, json, latitude, longitude, context));
        conn.setRequestProperty("timezone", tz.getID());
        conn.setRequestProperty("Cache-Control", "no-cache");
    }

    /**
     * DELETE sends application/json as its Content-Type but hashes an empty body, so any body
     * written to the connection is not covered by the signature.
     */
    public static void getIonDeleteHeaders(HttpsURLConnection conn, final String iUrl, Context context, final String latitude, final String longitude, final String accessToken, double currentLatitude, double currentLongitude){
        String runningSmallUrl = iUrl.substring(iUrl.indexOf("/API/") + 4);
        long timeStampLong = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        TimeZone tz = now.getTimeZone();
        String appVersion = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (Exception e) {

        }
        conn.setRequestProperty("client-version", appVersion);
        conn.setRequestProperty("client-platform", Build.MODEL);
        conn.setRequestProperty("latitude", new Double(currentLatitude).toString());
        conn.setRequestProperty("longitude", new Double(currentLongitude).toString());
        conn.setRequestProperty("timestamp", new Long(timeStampLong).toString());
        conn.setRequestProperty("application-identifier", getAppID());
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("access-token", accessToken);
        conn.setRequestProperty("hash", hash(new Long(timeStampLong).toString(), runningSmallUrl, "", latitude, longitude, context));
        conn.setRequestProperty("timezone", tz.getID());
        conn.setRequestProperty("Cache-Control", "no-cache");
    }

    /**
     * Sets only a JSON Content-Type and a Bearer Authorization header carrying access_token. It
     * sets none of the timestamp, hash or client headers used elsewhere.
     */
    public static void getUberHeaders(HttpsURLConnection conn, String access_token){
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Authorization", "Bearer " + access_token);
    }

    /**
     * GET headers chosen by requestType. Every branch sets the same header names. The branches
     * differ only in whether the query string is split off and hashed as the body.
     */
    public static void getIonHttpGetHeaders(HttpsURLConnection conn, final int requestType, String iUrl, Context context, final String latitude, final String longitude, final String accessToken, double currentLatitude, double currentLongitude){
        long timeStampLong = System.currentTimeMillis();
        String runningSmallUrl = iUrl.substring(iUrl.indexOf("/API/") + 4);
        Calendar now = Calendar.getInstance();
        TimeZone tz = now.getTimeZone();

        String appVersion = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cases that split at "?" need a URL containing "?". Without one, indexOf returns -1 and
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        switch (requestType) {
            case RequestConstants.ION_USER_HISTORY:
                // Splits "/history?page=2" into path "/history" and body "?page=2", with the
                // question mark kept. Both parts go into the hash in that order.
                String pureUrl = runningSmallUrl.substring(0, runningSmallUrl.indexOf("?"));
                String paramUrl = runningSmallUrl.substring(runningSmallUrl.indexOf("?"));
                conn.setRequestProperty("client-version", appVersion);
                conn.setRequestProperty("client-platform", Build.MODEL);
                conn.setRequestProperty("latitude", new Double(currentLatitude).toString());
                conn.setRequestProperty("longitude", new Double(currentLongitude).toString());
                conn.setRequestProperty("timestamp", new Long(timeStampLong).toString());
                conn.setRequestProperty("application-identifier", getAppID());
                conn.setRequestProperty("access-token", accessToken);
                conn.setRequestProperty("hash", hash(new Long(timeStampLong).toString(), pureUrl, paramUrl, latitude, longitude, context));
                conn.setRequestProperty("timezone", tz.getID());
                conn.setRequestProperty("Cache-Control", "no-cache");
                break;
            // These request types hash the full path, including any query text, with an empty
            // body.
            case RequestConstants.ION_USER_INFORMATION_GET:
            case RequestConstants.ION_GIFTCARDS:
                conn.setRequestProperty("client-version", appVersion);
                conn.setRequestProperty("client-platform", Build.MODEL);
                conn.setRequestProperty("latitude", new Double(currentLatitude).toString());
                conn.setRequestProperty("longitude", new Double(currentLongitude).toString());
                conn.setRequestProperty("timestamp", new Long(timeStampLong).toString());
                conn.setRequestProperty("application-identifier", getAppID());
                conn.setRequestProperty("access-token", accessToken);
                conn.setRequestProperty("hash", hash(new Long(timeStampLong).toString(), runningSmallUrl, "", latitude, longitude, context));
                conn.setRequestProperty("timezone", tz.getID());
                conn.setRequestProperty("Cache-Control", "no-cache");
                break;
            case RequestConstants.ION_SINGLE_FOUNDATION:
            case RequestConstants.ION_RESEND_VERIFICATION:
            case RequestConstants.ION_GET_CONNECTIONS:
                conn.setRequestProperty("client-version", appVersion);
                conn.setRequestProperty("client-platform", Build.MODEL);
                conn.setRequestProperty("latitude", new Double(currentLatitude).toString());
                conn.setRequestProperty("longitude", new Double(currentLongitude).toString());
                conn.setRequestProperty("timestamp", new Long(timeStampLong).toString());
                conn.setRequestProperty("application-identifier", getAppID());
                conn.setRequestProperty("access-token", accessToken);
                conn.setRequestProperty("hash", hash(new Long(timeStampLong).toString(), runningSmallUrl, "", latitude, longitude, context));
                conn.setRequestProperty("timezone", tz.getID());
                conn.setRequestProperty("Cache-Control", "no-cache");
                break;
            case RequestConstants.ION_GET_CONNECTION:

                conn.setRequestProperty("client-version", appVersion);
                conn.setRequestProperty("client-platform", Build.MODEL);
                conn.setRequestProperty("latitude", new Double(currentLatitude).toString());
                conn.setRequestProperty("longitude", new Double(currentLongitude).toString());
                conn.setRequestProperty("timestamp", new Long(timeStampLong).toString());
                conn.setRequestProperty("application-identifier", getAppID());
                conn.setRequestProperty("access-token", accessToken);
                conn.setRequestProperty("hash", hash(new Long(timeStampLong).toString(), runningSmallUrl, "", latitude, longitude, context));
                conn.setRequestProperty("timezone", tz.getID());
                conn.setRequestProperty("Cache-Control", "no-cache");
                break;
            case RequestConstants.ION_LOCATION_WITH_ID_LIST:
            case RequestConstants.ION_LOCATION_WITH_PROMO_LIST:
                String pureGottenUrl = runningSmallUrl.substring(0, runningSmallUrl.indexOf("?"));
                String paramGottenUrl = runningSmallUrl.substring(runningSmallUrl.indexOf("?"));
                conn.setRequestProperty("client-version", appVersion);
                conn.setRequestProperty("client-platform", Build.MODEL);
                conn.setRequestProperty("latitude", new Double(currentLatitude).toString());
                conn.setRequestProperty("longitude", new Double(currentLongitude).toString());
                conn.setRequestProperty("timestamp", new Long(timeStampLong).toString());
                conn.setRequestProperty("application-identifier", getAppID());
                conn.setRequestProperty("access-token", accessToken);
                conn.setRequestProperty("hash", hash(new Long(timeStampLong).toString(), pureGottenUrl, paramGottenUrl, latitude, longitude, context));
                conn.setRequestProperty("timezone", tz.getID());
                conn.setRequestProperty("Cache-Control", "no-cache");
                break;
            default:
                // Unlisted request types are also split at "?", so they too need a query string.
                String pureGottenUrlDef = runningSmallUrl.substring(0, runningSmallUrl.indexOf("?"));
                String paramGottenUrlDef = runningSmallUrl.substring(runningSmallUrl.indexOf("?"));
                conn.setRequestProperty("client-version", appVersion);
                conn.setRequestProperty("client-platform", Build.MODEL);
                conn.setRequestProperty("latitude", new Double(currentLatitude).toString());
                conn.setRequestProperty("longitude", new Double(currentLongitude).toString());
                conn.setRequestProperty("timestamp", new Long(timeStampLong).toString());
                conn.setRequestProperty("application-identifier", getAppID());
                conn.setRequestProperty("access-token", accessToken);
                conn.setRequestProperty("hash", hash(new Long(timeStampLong).toString(), pureGottenUrlDef, paramGottenUrlDef, latitude, longitude, context));
                conn.setRequestProperty("timezone", tz.getID());
                conn.setRequestProperty("Cache-Control", "no-cache");
                break;
        }
    }

    /**
     * Each predicate compares two string literals, so its result is fixed when compiled. Here
     * isIonRewards is true and every other predicate is false.
     */
    public static boolean isIonRewards() {
        return "rewards".equals("rewards");
    }
    public static boolean isSprint() {
        return "rewards".equals("sprint");
    }
    public static boolean isDeRewards() {
        return "rewards".equals("designessentials");
    }
    public static boolean isYHS() {
        return "rewards".equals("yhshome");
    }
    public static boolean isEzrPAY() {
        return "rewards".equals("ezrpay");
    }
    public static boolean isTeleNav() {
        return "rewards".equals("telenav");
    }
    public static boolean isShop2Give() {
        return "rewards".equals("shop2give");
    }
    public static boolean isDonorRewards() {
        return "rewards".equals("donor");
    }

    /**
     * Multiplies by the system display density and truncates toward zero. With density 2.75, 10 dp
     * gives 27.5, which becomes 27 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Divides by the same density and truncates, so a round trip can lose a unit. With density
     * 2.75, 27 px gives 9.8, which becomes 9 dp.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Sets the first character of every word to title case and the rest to lower case
     * @param value text to convert, may be null
     * @return Title case string
     */
    public static String toTitleCase(String value) {
        // Null is passed through unchanged rather than raising an error.
        if (value == null) return null;
        StringBuilder sb = new StringBuilder(value);
        int l = sb.length();

        // startTitleCase is true at the start and after each whitespace character. The next
        // non-whitespace character is title-cased and the rest are lower-cased, so "hELLO  wORLD"
        // becomes "Hello  World" with the spacing kept.
        boolean startTitleCase = true;
        for (int i = 0; i < l; i++) {
            char c = sb.charAt(i);
            if (startTitleCase) {
                if (!Character.isWhitespace(c)) {
                    sb.setCharAt(i, Character.toTitleCase(c));
                    startTitleCase = false;
                }
            } else {
                if (Character.isWhitespace(c)) {
                    startTitleCase = true;
                } else {
                    sb.setCharAt(i, Character.toLowerCase(c));
                }
            }
        }

        return sb.toString();
    }

    /**
     * Expects at least six characters, otherwise substring throws. "1234567890" gives "(123)
     * 456-7890", exactly six characters give a trailing "-", and characters after the sixth are
     * kept as they are.
     */
    public static String phoneNumberfixer(String phBefore)
    {
        return "(" + phBefore.substring(0, 3) + ") " + phBefore.substring(3, 6) + "-" + phBefore.substring(6);
    }

    /**
     * Calls SystemProperties.get(String) through reflection because that class is not part of the
     * public SDK. The method is static, so the receiver passed to invoke is ignored. Any
     * reflection failure is thrown to the caller.
     */
    private static String getSystemProperty(String name) throws Exception {
        Class systemPropertyClazz = Class.forName("android.os.SystemProperties");
        return (String) systemPropertyClazz.getMethod("get", new Class[] { String.class }).invoke(systemPropertyClazz, new Object[] { name });
    }

    /**
     * Returns true as soon as the system-property checks match. If they throw or do not match, it
     * falls back to checks on the Build fields.
     */
    public static boolean checkEmulator() {
        try {
            boolean isEmulator = getSystemProperty("ro.hardware").contains("goldfish");
            // Counts as an emulator when this property is non-empty and not "0". An unset property
            // still passes because the reflective get returns a string.
            isEmulator |= (getSystemProperty("ro.kernel.qemu").length() > 0 && !getSystemProperty("ro.kernel.qemu").equals("0"));
            isEmulator |= getSystemProperty("ro.product.model").equals("sdk");
            if (isEmulator) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any single match among the fingerprint, model, manufacturer, brand with device, or
        // product checks returns true.
        return Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("unknown")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.MANUFACTURER.contains("Genymotion")
            || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
            || "google_sdk".equals(Build.PRODUCT);
    }

    public static boolean checkDebuggable(Context context) {
        int flags = context.getApplicationInfo().flags;
        // The compound assignment only masks the local copy of the flags. The result is true when
        // the FLAG_DEBUGGABLE bit is set in the manifest-derived application flags.
        return (0 != (flags &= ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /*
        Helper function to write the stored locations to a private file as JSON
     */
    public static void saveLastLocationList(Context context, List<com.brinevan.ion.models.Location> list){

        // The read helper uses the same resource, so both always refer to the same private file.
        String filename = context.getString(R.string.stored_locations);
        Gson gson = new Gson();
        try {
            // Serializes an array rather than the List so that retrieveLastLocationsList can parse
            // it straight back as Location[].
            String jsonString = gson.toJson(list.toArray(), com.brinevan.ion.models.Location[].class);
            // MODE_PRIVATE replaces any earlier contents, so each save overwrites the whole stored
            // list.
            FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                // Writes the bytes in the platform default charset. The reader decodes with
                // InputStreamReader's default, so the two stay consistent on the same device.
                outputStream.write(jsonString.getBytes());
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            // Every failure, including a null list, is printed and swallowed, so callers get no
            // signal that the save did not happen.
            e.printStackTrace();
        }
    }

    /*
        Helper function to read the stored locations back; returns an empty list on any failure
     */
    public static List<com.brinevan.ion.models.Location> retrieveLastLocationsList(Context context){
        try {
            Gson gson = new Gson();
            // Throws FileNotFoundException if nothing was saved yet. The outer catch turns that
            // into an empty list.
            InputStream inputStream = context.openFileInput(context.getString(R.string.stored_locations));

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                try {
                    // readLine drops line breaks, so the lines are joined with nothing between
                    // them. That is harmless for JSON, which treats line breaks as whitespace.
                    while ( (receiveString = bufferedReader.readLine()) != null ) {
                        stringBuilder.append(receiveString);
                    }
                } finally {
                    inputStream.close();
                }
                com.brinevan.ion.models.Location[] locationsArray = gson.fromJson(stringBuilder.toString(), com.brinevan.ion.models.Location[].class);
                // Arrays.asList gives a fixed-size list backed by the array, so add and remove
                // throw UnsupportedOperationException on this result.
                return Arrays.asList(locationsArray);
            }
            else {
                throw new Exception("No file to read");
            }
        }
        catch (Exception e){
            // Any failure, whether a missing file, an I/O error or a parse error, returns a new
            // mutable ArrayList, so callers never receive null.
            return new ArrayList<com.brinevan.ion.models.Location>();
        }
    }

    /**
     * Wraps one SHA-256 MessageDigest per instance behind a one-permit semaphore. Threads sharing
     * an instance never use the digest at the same time, and a caller that cannot get the permit
     * gets null instead of waiting.
     */
    public static class SHA256 {
        /**
         * Lowercase digits, so every hex string this class produces is lowercase.
         */
        private final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();

        private Semaphore semaphore = null;
        private MessageDigest messageDigest = null;

        /**
         * If SHA-256 were unavailable, messageDigest would stay null. Each later hash call would
         * then fail inside its try block and return null.
         */
        public SHA256() {

            try {
                this.semaphore = new Semaphore(1);
                this.messageDigest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException ex) {
            }
        }

        /**
         * Returns the 32-byte digest of bytes, or null if the permit was not obtained or any
         * exception occurred.
         */
        public byte[] hash(byte[] bytes) {
            byte[] byteHash = null;
            boolean mutexAcquired = false;
            try {
                // Waits at most one millisecond. Under contention from another thread using the
                // same instance, this call returns null instead of blocking.
                mutexAcquired = this.semaphore.tryAcquire(1, TimeUnit.MILLISECONDS);
                if (mutexAcquired) {
                    // Clears any partial state so each call hashes only its own input.
                    this.messageDigest.reset();
                    this.messageDigest.update(bytes);
                    byteHash = this.messageDigest.digest();

                }
            } catch (InterruptedException ex) {
            } catch (Exception ex) {
            } finally {
                // Releases only a permit this call actually took, so a failed tryAcquire never
                // adds an extra permit.
                if (mutexAcquired) {
                    this.semaphore.release();
                }
            }

            return byteHash;
        }

        /**
         * Encodes with the platform default charset and hex-encodes the digest. A null digest is
         * passed back as null.
         */
        public String hash(String string) {
            byte[] byteHash = this.hash(string.getBytes());
            return (byteHash == null ? null : this.toHexString(byteHash));
        }

        /**
         * Two characters per byte, high nibble first. An empty array gives "".
         */
        public String toHexString(byte[] bytes) {
            char[] hexChars = new char[bytes.length * 2];
            int v;
            for (int j = 0; j < bytes.length; j++) {
                // Masking removes sign extension. Byte -1 becomes 255 and maps to "ff", and byte
                // 0x0A maps to "0a".
                v = bytes[j] & 0xFF;
                hexChars[j * 2] = HEX_ARRAY[v >>> 4];
                hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
            }
            return new String(hexChars);
        }
    }
}
