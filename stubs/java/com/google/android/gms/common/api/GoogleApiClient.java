/* Stand-in for Google Play services (common.api): a client that connects at once and calls onConnected on the main looper. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connecting never fails here, so onConnectionFailed is never called. Work registered through a
 * connected client (location updates) is released by disconnect().
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * Builds even when no API was added. Play services' build() throws
         * IllegalArgumentException when addApi was never called.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final List<Runnable> releases = new ArrayList<Runnable>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;
    /** Counts connections, so a posted onConnected of an earlier connection is dropped. */
    private int connection;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new ArrayList<Api>(builder.apis);
        callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Connects at once; onConnected reaches each callback later on the main looper, as long as
     * this connection is still open then.
     */
    public synchronized void connect() {
        if (connected) {
            return;
        }
        connected = true;
        final int thisConnection = ++connection;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (GoogleApiClient.this) {
                    if (!connected || connection != thisConnection) {
                        return;
                    }
                }
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    /** Closes the connection and releases what was registered through it. */
    public void disconnect() {
        List<Runnable> toRelease;
        synchronized (this) {
            connected = false;
            toRelease = new ArrayList<Runnable>(releases);
            releases.clear();
        }
        for (Runnable release : toRelease) {
            release.run();
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Registers work to undo when this client disconnects (used by the location API for its
     * updates).
     */
    public synchronized void addReleaseOnDisconnect(Runnable release) {
        releases.add(release);
    }

    /**
     * Hands a Play services call to the client. The Play services process that would run it is not
     * here, so the call is returned as its own pending result and is never run.
     */
    public <T extends PendingResult<?>> T enqueue(T call) {
        return call;
    }
}
