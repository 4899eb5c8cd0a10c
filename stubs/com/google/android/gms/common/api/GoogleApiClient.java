// Stand-in for Play services' GoogleApiClient: a connection to one API's service (here the Cast device stand-in).
// connect() asks the service and reports to the registered callbacks on the main looper; a disconnect() before that
// drops the attempt, which then neither connects nor reports.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    /** Error code reported when the service does not answer. */
    private static final int NETWORK_ERROR = 7;

    Api<?> api;
    Object options;
    private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private volatile boolean connected, connecting;

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    @SuppressWarnings("unchecked")
    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting)
                    return;
                connecting = false;
                connected = api != null && ((Api<Object>) api).connect(GoogleApiClient.this, options);
                if (connected) {
                    for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks))
                        callbacks.onConnected(null);
                } else {
                    for (OnConnectionFailedListener listener : new ArrayList<>(failedListeners))
                        listener.onConnectionFailed(new ConnectionResult(NETWORK_ERROR));
                }
            }
        });
    }

    public void disconnect() {
        connecting = connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        /**
         * This stub keeps one API per client, so a second addApi replaces the first, whereas the
         * library's builder adds each API.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            client.api = api;
            client.options = options;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        /**
         * This stub builds a client even when addApi was never called, and connect then fails,
         * while the library's build throws IllegalArgumentException.
         */
        public GoogleApiClient build() {
            return client;
        }
    }
}
