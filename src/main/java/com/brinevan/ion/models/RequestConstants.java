/*
 * Lists int codes, one per HTTP method and one per kind of API request. Interface fields are
 * implicitly public static final, so classes can use them through the interface name or by
 * implementing it. Values run 100 to 118 and then 201 to 203 with no repeats, so each code matches
 * exactly one constant.
 */
package com.brinevan.ion.models;

/**
 * <pre>
 * This interface contains various constants used for API requests.
 *
 * </pre>
 */
public interface RequestConstants
{
    /**
     * The HTTP method codes 100 to 102 share one number range with the request codes that follow,
     * so a new constant needs a value not already taken.
     */
    final static int HTTP_REQUEST_TYPE_DELETE                       = 100;

    final static int HTTP_REQUEST_TYPE_GET                          = 101;

    final static int HTTP_REQUEST_TYPE_POST                         = 102;

    final static int ION_LOGIN_REQUEST                              = 103;

    final static int ION_REGISTER_REQUEST                           = 104;

    final static int ION_USER_INFORMATION_GET                       = 105;

    final static int ION_USER_HISTORY                               = 106;

    final static int ION_CHECKOUT                                   = 107;

    final static int ION_GIFTCARDS                                  = 108;

    final static int ION_DELETE_SESSION                             = 109;

    final static int ION_PASSWORD_RESET                             = 110;


    final static int ION_FOUNDATIONS                                = 111;

    final static int ION_QUERY_FOUNDATIONS                          = 112;

    final static int ION_SINGLE_FOUNDATION                          = 113;

    final static int ION_RESEND_VERIFICATION                        = 114;

    final static int ION_SEND_PROFILE_IMAGE                         = 115;

    final static int ION_GET_CONNECTIONS                            = 116;

    final static int ION_GET_CONNECTION                             = 117;

    final static int ION__GPLUS_LOGIN_REQUEST                       = 118;

    /**
     * Numbering restarts at 201 here instead of continuing from 118.
     */
    final static int ION_LOCATION_WITH_ID_LIST                      = 201;

    final static int ION_LOCATION_WITH_PROMO_LIST                   = 202;

    final static int ION_SINGLE_GIFTCARD_REFRESH                    = 203;
}
