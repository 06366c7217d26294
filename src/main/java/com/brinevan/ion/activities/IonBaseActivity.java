/*
 * Holds the one RestService binding that each screen uses, the main-thread timer that warns about
 * a slow network, and the failure handling that the screens share. A subclass's handler must pass
 * every message to handleDefaultMessages before anything else. That call clears awaitingResponse,
 * so a slow network check that is still queued finds nothing to do when it runs. The connection
 * callback stores the service before it posts bind_service_success. Any code that reacts to that
 * message can therefore call _restService at once. onDestroy undoes the two things that outlive
 * the screen: the queued check and the binding.
 */
package com.brinevan.ion.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.brinevan.ion.R;
import com.brinevan.ion.services.RestService;

/**
 * Base of the screens that talk to the server through RestService. A subclass creates _handler in
 * initBeforeBind, binds the service through the application context with _connection, and runs
 * initAfterBind when R.id.bind_service_success reaches its handler.
 */
public abstract class IonBaseActivity extends LocationControlBaseActivity {

    /** How long a request may stay unanswered before the slow network toast is shown. */
    private static final long SLOW_NETWORK_DELAY = 10000;

    protected Activity context;
    /**
     * getClass() gives the runtime subclass, so a MainActivity gets the tag "MainActivity", not
     * this base class's name.
     */
    protected String CLASS_TAG = getClass().getSimpleName();
    public RestService _restService;
    protected boolean _restServiceBound;

    /**
     * Bound to the main looper, so slowNetworkCheck always runs on the UI thread, where a Toast
     * can be built.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());

    private final Runnable slowNetworkCheck = new Runnable() {
        @Override
        public void run() {
            // The flag is read when the check runs, not when it was queued. A reply that came in
            // during the delay has already cleared it, so nothing is shown. A finishing screen
            // gets no toast either.
            if (awaitingResponse && !isFinishing()) {
                networkSlowToast = Toast.makeText(IonBaseActivity.this,
                        "Your network seems slow. Still waiting for a reply...", Toast.LENGTH_LONG);
                networkSlowToast.show();
            }
        }
    };

    /**
     * Keeps the bound service and tells the subclass through _handler, read when the callback
     * runs, since some screens bind before they create their handler.
     */
    protected ServiceConnection _connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Assumes the binder is the RestBinder that RestService returns; any other IBinder
            // would throw ClassCastException here.
            _restService = ((RestService.RestBinder) service).getService();
            _restServiceBound = true;
            // If the subclass has not created _handler yet, no message is sent, and initAfterBind
            // does not run from this connection.
            if (_handler != null) {
                _handler.sendEmptyMessage(R.id.bind_service_success);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // _restServiceBound stays true, so onDestroy still unbinds after the service process
            // drops.
            _restService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set here too, because a subclass may hide this field with its own (DistributorSelect).
        context = this;
        super.onCreate(savedInstanceState);
    }

    /** Creates _handler; called by the subclass before or after it binds. */
    protected abstract void initBeforeBind();

    /** Starts the screen's first requests once the service is bound. */
    protected abstract void initAfterBind();

    /**
     * Runs first in the subclasses' handlers. Any reply ends the wait. The common failures that
     * none of those subclasses shows itself (no network, time-out, server down, suspended
     * account, no location fix, generic refusal) close the progress dialog and show a toast.
     * Every other id, bind_service_success included, is left to the subclass.
     */
    protected void handleDefaultMessages(Message msg) {
        awaitingResponse = false;
        String text;
        switch (msg.what) {
            case R.id.no_network_connection:
                // Each failure reads its own bundle key ("Response" here, "response" below) and
                // falls back to the fixed text when that key is absent.
                text = msg.getData().getString("Response", "Please check your internet connection.");
                break;
            case R.id.connection_time_out:
                text = "The connection timed out. Please try again.";
                break;
            case R.id.server_down:
                text = "We're sorry. Our server is down temporarily.";
                break;
            case R.id.user_banned:
                text = "This account or device has been suspended. Please contact customer service.";
                break;
            case R.id.location_failure:
                text = "Your location is not available. Please check your location services.";
                break;
            case R.id.ion_generic_failure:
                text = msg.getData().getString("response", "Something went wrong. Please try again.");
                break;
            default:
                // An id that is not a shared failure leaves the progress dialog open and shows no
                // toast. By this point awaitingResponse has already been cleared.
                return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /** Marks a request as in flight; if no reply clears it in time, a slow network toast shows. */
    public void startAwaitingRequestTimer() {
        awaitingResponse = true;
        // The check is removed before it is queued again, so repeated calls restart one window
        // instead of stacking checks. Calls at 0 s and 4 s give a single check at 14 s.
        timerHandler.removeCallbacks(slowNetworkCheck);
        timerHandler.postDelayed(slowNetworkCheck, SLOW_NETWORK_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Cancels any queued check, so it cannot run for a destroyed screen.
        timerHandler.removeCallbacks(slowNetworkCheck);
        // The subclasses bind through the application context, so they are unbound through it.
        if (_restServiceBound) {
            // The flag guards this call, because unbindService throws IllegalArgumentException for
            // a connection that is not bound.
            getApplicationContext().unbindService(_connection);
            _restServiceBound = false;
        }
        super.onDestroy();
    }
}
