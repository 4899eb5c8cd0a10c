/*
 * Runs in two threads: discovery and route-list upkeep are posted to the main thread, while
 * selectChromecastRoute works on whatever thread calls it and answers later through Cast
 * callbacks. The router callback keeps ChromecastRenderer's shared registry in step with the
 * routes found. stopChromecast empties that registry, and apiClient holds at most one connecting
 * or connected client at a time. A selection ends through the SelectRouteCallback: onReady with
 * the connected client after the receiver app launches, onFailed with an error code, or
 * onDisconnected later.
 */
package me.lanvania.total.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.ArrayList;

import me.lanvania.total.TotalApp;

/**
 * Discovers Cast devices through the media router while started, keeping one ChromecastRenderer
 * per route in ChromecastRenderer's registry, and connects a renderer's route: it selects the
 * route, connects a Cast client and launches the default media receiver, then reports to the
 * renderer's SelectRouteCallback.
 */
public class Chromecast {
    /**
     * The same receiver id sets the discovery category and the app launched, so only devices that
     * can run it are found.
     */
    private static final String APP_ID = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRouter mediaRouter;
    private GoogleApiClient apiClient;

    private final MediaRouter.Callback routerCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            // Each added route gets a newly built renderer in the shared registry, keyed by the
            // route.
            ChromecastRenderer.add(ChromecastRenderer.build(context, route));
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            ChromecastRenderer.remove(route.getId());
        }

        /**
         * A route that is lost, fails or disconnects is unselected; while the app plays to it and
         * it was not chosen again meanwhile, the app falls back to its local player.
         */
        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            TotalApp app = (TotalApp) context.getApplicationContext();
            // Renderers are compared by reference with the registry entry for the route id, so
            // only the renderer in use triggers the fallback.
            if (!route.isSelected() && app.getRenderer() == ChromecastRenderer.list.get(route.getId())) {
                app.setRenderer(null, null);
            }
        }
    };

    public Chromecast(Context context) {
        this.context = context;
    }

    public MediaRouter getMediaRouter() {
        if (mediaRouter == null) {
            mediaRouter = MediaRouter.getInstance(context);
        }
        return mediaRouter;
    }

    /**
     * The router takes callbacks on the main thread only, so both calls are posted there.
     */
    public void startChromecast() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MediaRouteSelector selector = new MediaRouteSelector.Builder()
                        .addControlCategory(CastMediaControlIntent.categoryForCast(APP_ID))
                        .build();
                // Active scanning keeps going until stopChromecast removes this callback.
                getMediaRouter().addCallback(selector, routerCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
            }
        });
    }

    public void stopChromecast() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getMediaRouter().removeCallback(routerCallback);
                // Loops over a copy of the ids, because remove changes the registry during the
                // loop.
                for (String id : new ArrayList<>(ChromecastRenderer.list.keySet())) {
                    ChromecastRenderer.remove(id);
                }
            }
        });
    }

    public void selectChromecastRoute(MediaRouter.RouteInfo route, final MainService.SelectRouteCallback callback) {
        getMediaRouter().selectRoute(route);
        // The earlier client is disconnected before a new one takes its place in apiClient.
        if (apiClient != null) {
            apiClient.disconnect();
        }
        // The Cast device comes from the route's extras; the listener reports that the receiver
        // app has stopped as a disconnect.
        Cast.CastOptions options = Cast.CastOptions.builder(CastDevice.getFromBundle(route.getExtras()), new Cast.Listener() {
            @Override
            public void onApplicationDisconnected(int statusCode) {
                callback.onDisconnected();
            }
        }).build();
        // A one-element array lets the callbacks, which are built before build() returns, reach
        // the finished client.
        final GoogleApiClient[] client = new GoogleApiClient[1];
        client[0] = new GoogleApiClient.Builder(context)
                .addApi(Cast.API, options)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        // The receiver app is launched only once the client has connected; its
                        // result arrives later on the callback.
                        Cast.CastApi.launchApplication(client[0], APP_ID)
                                .setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {
                                    @Override
                                    public void onResult(Cast.ApplicationConnectionResult result) {
                                        if (result.getStatus().isSuccess()) {
                                            callback.onReady(client[0]);
                                        } else {
                                            callback.onFailed("Launch failed (" + result.getStatus().getStatusCode() + ")");
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        callback.onDisconnected();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        callback.onFailed("Connection failed (" + result.getErrorCode() + ")");
                    }
                })
                .build();
        // Stored before connect() so that the next selection can disconnect it even while it is
        // still connecting.
        apiClient = client[0];
        client[0].connect();
    }
}
