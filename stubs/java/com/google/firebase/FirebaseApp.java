/* Stand-in for Firebase core (not served here): keeps the application context that the other Firebase stand-ins use. */
package com.google.firebase;

import android.content.Context;

/**
 * The default Firebase app. It only remembers the application context; a later initialisation
 * from another Application (a new test run in the same process) replaces it.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Initialises the default app with the context's application context and returns it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the default app here, while Firebase keeps
        // returning the first default app of the process.
        if (instance == null || instance.applicationContext != appContext) {
            instance = new FirebaseApp(appContext);
        }
        return instance;
    }

    /** @throws IllegalStateException when initializeApp has not run yet */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
