/* Stand-in for the Branch attribution service: a session reports the query parameters of the opening link as the link's parameters. */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Link attribution without the remote service: the link's parameters are the query parameters of
 * the Uri the activity was opened with (e.g. {@code https://link.example/open?partner=gm&giftcard-id=12}
 * gives {"partner":"gm","giftcard-id":"12","+clicked_branch_link":true,"+is_first_session":...}).
 * "+is_first_session" is true for the install's first session (kept in the SharedPreferences file
 * {@link #PREFS_NAME}). A null Uri or one without query parameters gives a {@link BranchError}.
 * The listener is called on the main thread after initSession returns, as a remote reply would be.
 */
public class Branch {

    public static final String PREFS_NAME = "io.branch.referral";
    private static final String KEY_HAD_SESSION = "had-session";

    private static Branch instance;

    /** Receives a session's link parameters or error. */
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private Branch() {
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /**
     * Starts a session for the activity opened with {@code data} and reports its link parameters
     * (see the class comment) to the listener.
     */
    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean firstSession = !prefs.getBoolean(KEY_HAD_SESSION, false);
        prefs.edit().putBoolean(KEY_HAD_SESSION, true).commit();

        JSONObject params = new JSONObject();
        BranchError error = null;
        try {
            if (data == null || data.isOpaque() || data.getQueryParameterNames().isEmpty()) {
                error = new BranchError("No link: the session was not opened with a link carrying parameters");
                params.put("+clicked_branch_link", false);
            } else {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
                params.put("+clicked_branch_link", true);
            }
            params.put("+is_first_session", firstSession);
        } catch (JSONException e) {
            error = new BranchError("Link parameters could not be read: " + e.getMessage());
        }

        final JSONObject finalParams = params;
        final BranchError finalError = error;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitFinished(finalParams, finalError);
                }
            });
        }
        return true;
    }
}
