/* Stand-in for the support desk SDK: holds the user identity and contact form configuration used by the contact form. */
package com.desk.android.sdk;

import android.content.Context;

import com.desk.android.sdk.config.ContactUsPropertyConfig;
import com.desk.android.sdk.identity.UserIdentity;

/** The app's desk settings; one instance per application (a new Application gets a new one). */
public class Desk {

    private static Desk instance;

    private final Context applicationContext;
    private UserIdentity identity;
    private ContactUsPropertyConfig contactUsConfig;

    private Desk(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized Desk with(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.applicationContext != appContext) {
            instance = new Desk(appContext);
        }
        return instance;
    }

    /** The user the contact form is filled in for. */
    public void setIdentity(UserIdentity identity) {
        this.identity = identity;
    }

    /** The identity set, or null. */
    public UserIdentity getIdentity() {
        return identity;
    }

    /** The custom fields sent with a contact form. */
    public void setContactUsConfig(ContactUsPropertyConfig config) {
        this.contactUsConfig = config;
    }

    /** The configuration set, or null. */
    public ContactUsPropertyConfig getContactUsConfig() {
        return contactUsConfig;
    }
}
