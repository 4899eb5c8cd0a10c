/*
 * Receives app broadcasts. A player state change refreshes the activity's current URL, options and
 * favorite state, while UPnP device or renderer changes call deviceChanged.
 */
package me.lanvania.total.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.lanvania.total.data.source.Datasource;

class UtilityActivity$42 extends BroadcastReceiver {
    final UtilityActivity activity;

    UtilityActivity$42(UtilityActivity activity) {
        this.activity = activity;

    }

    public void onReceive(Context context, Intent intent) {
        // The action must be non-null, or the equals call throws NullPointerException.
        String str = intent.getAction();
        if (str.equals("player_state_changed")) {
            Datasource datasource = activity.getApp().getCurrentMedia();
            // With no current media, both values become empty strings rather than null.
            if (datasource == null) {
                activity.currentUrl = "";
                activity.currentOption = "";
            }
            else {
                activity.currentUrl = datasource.getUrl();
                activity.currentOption = datasource.getOptionsString();
            }
            activity.initFavorite();

        }
        else if (str.equals("upnp_devices_changed"))
            activity.deviceChanged();
        else if (str.equals("upnp_renderer_changed"))
            activity.deviceChanged();
        // Every received intent, matched or not, is also passed to the script engine's onEvent
        // when an engine is present.
        if (activity.app.jsEngine != null)
            activity.app.jsEngine.func("onEvent", this, intent);

    }
}
