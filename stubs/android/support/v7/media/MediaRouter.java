// Stand-in for the support library's MediaRouter (mediarouter-v7 is not served). No discovery runs here: a route,
// and the Cast device stand-in behind it (CastDevice in its extras), appears only when a test or a try calls
// addRoute(id, name), and disappears with removeRoute(id) (the device goes offline). These two members are the
// stand-in's own, for that purpose. Route changes, selectRoute and unselect reach the registered callbacks on the
// main looper. One router per application.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    private static MediaRouter instance;
    private final Context application;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private final List<RouteInfo> routes = new ArrayList<>();
    private RouteInfo selected;

    private MediaRouter(Context application) {
        this.application = application;
    }

    public static synchronized MediaRouter getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application)
            instance = new MediaRouter(application);
        return instance;
    }

    public synchronized void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }

    public synchronized void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public synchronized List<RouteInfo> getRoutes() {
        return new ArrayList<>(routes);
    }

    public synchronized void selectRoute(RouteInfo route) {
        if (route == selected)
            return;
        unselect(0);
        selected = route;
        route.selected = true;
        notify(route, Change.SELECTED);
    }

    public synchronized void unselect(int reason) {
        if (selected == null)
            return;
        RouteInfo route = selected;
        selected = null;
        route.selected = false;
        notify(route, Change.UNSELECTED);
    }

    /** Makes a Cast device with this id and name appear as a route. */
    public synchronized RouteInfo addRoute(String id, String name) {
        Bundle extras = new Bundle();
        new CastDevice(id, name).putInBundle(extras);
        RouteInfo route = new RouteInfo(id, name, extras);
        routes.add(route);
        notify(route, Change.ADDED);
        return route;
    }

    /** Makes the Cast device with this id disappear: it goes offline and its route is removed. */
    public synchronized void removeRoute(String id) {
        for (RouteInfo route : new ArrayList<>(routes)) {
            if (!route.getId().equals(id))
                continue;
            if (route == selected)
                unselect(0);
            routes.remove(route);
            CastDevice.getFromBundle(route.getExtras()).goOffline();
            notify(route, Change.REMOVED);
        }
    }

    private enum Change {ADDED, REMOVED, SELECTED, UNSELECTED}

    private void notify(final RouteInfo route, final Change change) {
        for (final Callback callback : callbacks)
            main.post(new Runnable() {
                @Override
                public void run() {
                    switch (change) {
                        case ADDED:
                            callback.onRouteAdded(MediaRouter.this, route);
                            break;
                        case REMOVED:
                            callback.onRouteRemoved(MediaRouter.this, route);
                            break;
                        case SELECTED:
                            callback.onRouteSelected(MediaRouter.this, route);
                            break;
                        case UNSELECTED:
                            callback.onRouteUnselected(MediaRouter.this, route);
                            break;
                    }
                }
            });
    }

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public static final class RouteInfo {
        private final String id;
        private final String name;
        private final Bundle extras;
        private boolean selected;

        RouteInfo(String id, String name, Bundle extras) {
            this.id = id;
            this.name = name;
            this.extras = extras;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
