/*
 * Gathers the app's shared constants in one interface: integer message codes taken from R.id
 * resource ids, string keys, API endpoint URLs, validation regular expressions, a notification
 * delay and an array of gift card ids. Fields declared in an interface are implicitly public,
 * static and final, so any class can read them as Constants.NAME without an instance. The push
 * receivers in this package use ION_MESSAGE from here as their extras key.
 */
package com.brinevan.ion;

public interface Constants {
    /**
     * Each code is an R.id resource id rather than a hand-picked number; IONFirebaseMessager
     * passes R.id.ion_complete_checkout, the value of ION_COMPLETE_CHECKOUT, to
     * Handler.obtainMessage, so these serve as Handler message codes.
     */
    static final int NO_NETWORK_CONNECTION = R.id.no_network_connection;
    static final int LOCATION_REQUEST_SUCCESS = R.id.location_request_success;
    static final int LOCATION_REQUEST_FAILED = R.id.location_request_failed;
    static final int LOCATION_FAILURE = R.id.location_failure;
    static final int APPLY_UBER_GIFTCARD_SUCCESS = R.id.apply_uber_giftcard_success;
    static final int APPLY_UBER_GIFTCARD_FAILED = R.id.apply_uber_giftcard_failed;
    static final int BIND_SERVICE_SUCCESS = R.id.bind_service_success;
    static final int BIND_SERVICE_FAILED = R.id.bind_service_failed;
    static final int ION_LOGIN_REQUEST_SUCCESS = R.id.ion_login_request_success;
    static final int ION_LOGIN_REQUEST_FAILED = R.id.ion_login_request_failed;
    static final int ION_PASSED_FRAUD_CHECK = R.id.passed_fraud_check;
    static final int ION_FAILED_FRAUD_CHECK = R.id.failed_fraud_check;
    static final int ION_START_CHECKOUT = R.id.ion_start_checkout;
    static final int ION_COMPLETE_CHECKOUT = R.id.ion_complete_checkout;
    static final int ION_GENERIC_FAILURE = R.id.ion_generic_failure;
    static final int ION_REGISTER_REQUEST_SUCCESS = R.id.ion_register_request_success;
    static final int ION_REGISTER_REQUEST_FAILED = R.id.ion_register_request_failed;
    static final int ION_GET_USER_INFO_FAILED = R.id.ion_get_user_info_failed;
    static final int ION_GET_USER_INFO_SUCCESS = R.id.ion_get_user_info_success;
    static final int ION_USER_HISTORY_FAILED = R.id.ion_get_user_history_failed;
    static final int ION_USER_HISTORY_SUCCESS = R.id.ion_get_user_history_success;
    static final int ION_LOCATION_PROMO_FAILED = R.id.ion_location_promo_failed;
    static final int ION_LOCATION_PROMO_SUCCESS = R.id.ion_location_promo_success;
    static final int PROMOS_REQUEST_FAILED = R.id.ion_promos_failed;
    static final int PROMOS_REQUEST_SUCCESS = R.id.ion_promos_success;
    static final int PASSWORD_RESET_REQUEST_FAILED = R.id.ion_password_request_failed;
    static final int PASSWORD_RESET_REQUEST_SUCCESS = R.id.ion_password_request_success;
    static final int ION_USER_PIN = R.id.ion_user_pin;
    static final int ION_ADD_PAYMENT_METHOD = R.id.ion_add_payment_method;
    static final int ION_SET_BENEFICIARY = R.id.ion_add_beneficiary;
    static final int ION_SEND_PROFILE_IMAGE = R.id.ion_send_profile_img;
    static final int ION_VERIFY_PHONE = R.id.ion_send_phone_number;
    static final int ION_GIFTCARDS_REQUEST = R.id.ion_giftcards_request;
    static final int REFRESH_SINGLE_GIFTCARD_REQUEST = R.id.ion_refresh_giftcards;
    static final int ION_GIVE_GIFTCARD = R.id.give_giftcard;
    static final int ION_SET_NAME = R.id.ion_make_default;
    static final int ION_MAKE_DEFAULT = R.id.ion_make_default;
    static final int ION_CHANGE_PASSWORD = R.id.ion_change_password;
    static final int SEND_INVITE = R.id.ion_send_invite;
    static final int ION_DELETE_CARD = R.id.ion_delete_card;
    static final int ION_DELETE_BENEFICIARY = R.id.ion_delete_beneficiary;
    static final int ION_GPLUS_LOGIN_REQUEST_SUCCESS = R.id.ion_gplus_login_request_success;
    static final int ION_FOUNDATION = R.id.ion_get_single_foundation;
    static final int ION_FOUNDATION_LIST = R.id.ion_get_foundations;
    static final int ION_FOUNDATION_QUERY = R.id.ion_get_foundation_query;
    static final int ION_DELETE_SESSION = R.id.delete_session;
    static final int USER_BANNED = R.id.user_banned;
    static final int ION_LOCATION_FETCHED = R.id.ion_fetched_location;
    static final int SERVER_DOWN = R.id.server_down;
    static final int ACCEPT_CONNECTION = R.id.accept_connection;
    static final int DECLINE_CONNECTION = R.id.decline_connection;
    static final int DELETE_CONNECTION = R.id.delete_connection;
    static final int ADD_CONNECTION = R.id.add_connection;
    static final int GET_CONNECTIONS = R.id.get_connections;
    static final int GET_CONNECTION = R.id.get_connection;
    static final int CONNECTION_TIME_OUT = R.id.connection_time_out;
    static final int REFRESH_CONNECTIONS = R.id.refresh_connections;
    static final int RESEND_VERIFICATION_EMAIL = R.id.ion_resend_verification;
    static final int RETRY_USER_REQUEST = R.id.ion_user_retry;
    static final int DISTRIBUTOR_LIST_FETCHED = R.id.distributor_list_fetched;

    static final String beaconUUID = "26d2ae36-80ec-4677-99c0-f5bb5869cffb";
    static final String beaconUUID_OLD = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    static final String APP_PREFS = "App_Prefs";
    /**
     * Extras key under which GCMWakefulListener stores the push text, both in the job's
     * PersistableBundle and in the service Intent.
     */
    static final String ION_MESSAGE = "message";
    static final String ION_LOCATION_VO_LIST = "LocationVOList";
    static final String ION_LOCATION_VO_LIST_WITH_PROMO = "EntityLocationVOListWithPromo";
    static final String ION_DEV_API_URL = "https://api4dev.service.example/API";
    static final String ION_QA_API_URL = "https://api4qa.service.example/API";
    static final String ION_PROD_API_URL = "https://api4.service.example/API";

    /**
     * Points at the production endpoint; the dev and QA URLs above are the other defined choices.
     */
    static final String ION_API_URL = ION_PROD_API_URL;

    static final String EMAIL_VALIDATION_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    static final String USERNAME_VALIDATION_PATTERN = "\\w{6,}";
    static final String MULTIPLE_EMAILS_VALIDATION_PATTERN = "(([_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,}))[,;]*)+";
    static final String NAME_MAX_LENGTH_VALIDATION = "[a-zA-Z\\s]{1,30}";
    static final String NAME_ALPHA_VALIDATION = "[a-zA-Z\\s]+";
    /**
     * Two lookaheads require at least one digit and one letter somewhere, then any eight or more
     * characters, so "abcdefg1" passes and "abcdefgh" fails.
     */
    static final String PASSWORD_POLICY_PATTERN = "((?=.*\\d)(?=.*[a-zA-Z]).{8,})";
    static final String SWITCH_DEFAULTING_MSG = "*** SwitchDefaultingMessage ***:: ";
    /**
     * Matches zero or more whitespace characters, so the empty string also matches.
     */
    static final String ANY_SPACE_PATTERN = "\\s*";
    /**
     * Letters, spaces and underscores on both sides of exactly one comma, so "Springfield, IL"
     * matches.
     */
    static final String CITY_STATE_PATTERN = "[ _A-Za-z]+,[ _A-Za-z]+";
    /**
     * Exactly five digits with optional surrounding whitespace, so " 12345 " matches and "1234"
     * does not.
     */
    static final String ZIP_CODE_PATTERN = "\\s*\\d{5}\\s*";

    /**
     * Two days in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, times 2 = 172,800,000, which
     * still fits in an int before being widened to long.
     */
    static long minNotificationDelay = (1000 * 60 * 60 * 24) * 2;

    /**
     * The array reference is final as an interface field, but its elements can still be changed.
     */
    static Integer[] WelcomeGiftcardIds = {0};
}
