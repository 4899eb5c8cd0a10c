// Stand-in for Play services' Cast entry points: the Cast.API token for GoogleApiClient (connecting reaches the Cast
// device stand-in named in CastOptions), Cast.CastApi for launching the receiver application and registering a message
// channel on the connected device, and the listener that hears when the device goes away.
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

/**
 * Unlike Play services' Cast API, which talks to a receiver over the network, every call here is
 * answered by the CastDevice that the client connected with, which CastToken finds through
 * deviceOf.
 */
public final class Cast {
    public static final Api<CastOptions> API = new CastToken();

    public static final CastApi CastApi = new CastApi() {
        @Override
        public PendingResult<ApplicationConnectionResult> launchApplication(final GoogleApiClient client, String applicationId) {
            return new PendingResult<ApplicationConnectionResult>() {
                @Override
                public void setResultCallback(final ResultCallback<? super ApplicationConnectionResult> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            final Status status = deviceOf(client) == null
                                    ? new Status(CastDevice.FAILED, "Not connected to a Cast device") : new Status(0, "Launched");
                            callback.onResult(new ApplicationConnectionResult() {
                                @Override
                                public Status getStatus() {
                                    return status;
                                }
                            });
                        }
                    });
                }
            };
        }

        @Override
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                                                MessageReceivedCallback callbacks) throws IOException {
            CastDevice device = deviceOf(client);
            if (device == null)
                throw new IOException("Not connected to a Cast device");
            device.setChannel(namespace, callbacks);
        }
    };

    private Cast() {
    }

    /** The device that the client is connected to, or null. */
    static CastDevice deviceOf(GoogleApiClient client) {
        return ((CastToken) API).deviceOf(client);
    }

    public interface CastApi {
        PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId);

        void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                                         MessageReceivedCallback callbacks) throws IOException;
    }

    public interface ApplicationConnectionResult extends Result {
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public abstract static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public static final class CastOptions {
        final CastDevice device;
        final Listener listener;

        private CastOptions(CastDevice device, Listener listener) {
            this.device = device;
            this.listener = listener;
        }

        public static Builder builder(CastDevice device, Listener listener) {
            return new Builder(device, listener);
        }

        public static final class Builder {
            private final CastDevice device;
            private final Listener listener;

            private Builder(CastDevice device, Listener listener) {
                this.device = device;
                this.listener = listener;
            }

            public CastOptions build() {
                return new CastOptions(device, listener);
            }
        }
    }

    private static final class CastToken extends Api<CastOptions> {
        @Override
        protected boolean connect(GoogleApiClient client, CastOptions options) {
            return options != null && options.device != null && options.device.attach(client, options.listener);
        }

        CastDevice deviceOf(GoogleApiClient client) {
            CastOptions options = getOptions(client);
            return options != null && client.isConnected() ? options.device : null;
        }
    }
}
