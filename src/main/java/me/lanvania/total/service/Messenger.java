/*
 * Listens for broadcasts on the gate action and passes each accepted message to overridable
 * onMessage methods, either as a string or as the whole Bundle. Callers set context, gate and
 * optionally target, then call start; stop unregisters the receiver.
 */
package me.lanvania.total.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class Messenger {

    public static final String KEY_DATA = "DATA";
    public static final String KEY_ID = "XID";
    public static final String KEY_WHAT = "WHAT";
    public String target;
    public String gate;
    public Context context;
    public static final int VALUE_INFO = -778;

    protected BroadcastReceiver receiver;

    public static boolean isInfo(String id, Intent intent) {

        // True only when extras exist, WHAT equals VALUE_INFO and XID equals id; a null id never
        // matches.
        return intent.getExtras() != null && intent.hasExtra(Messenger.KEY_WHAT) &&
                intent.getIntExtra(Messenger.KEY_WHAT, 0) == Messenger.VALUE_INFO &&
                intent.hasExtra(Messenger.KEY_ID) &&
                intent.getStringExtra(Messenger.KEY_ID).equals(id);

    }

    public static String getData(Intent intent) {
        // Returns an empty string rather than null when no DATA extra exists.
        return intent.hasExtra(Messenger.KEY_DATA) ? intent.getStringExtra(Messenger.KEY_DATA) : "";
    }

    public void start() {
        // Each start builds a new receiver, so stop unregisters only the one from the most recent
        // start.
        init();
        context.registerReceiver(receiver, new IntentFilter(gate));
    }

    public void init() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle data = intent.getExtras();
                // A null target accepts every message, and a message without XID reaches every
                // messenger; otherwise XID must equal target.
                if (data != null && (target == null || !intent.hasExtra(KEY_ID) || intent.getStringExtra(KEY_ID).equals(target))) {
                    // A DATA entry selects the string form; otherwise the whole Bundle is passed.
                    // A missing WHAT arrives as 0, the Bundle.getInt default.
                    if (data.containsKey(KEY_DATA)) {
                        onMessage(data.getInt(KEY_WHAT), data.getString(KEY_DATA));
                    } else {
                        onMessage(data.getInt(KEY_WHAT), data);
                    }
                }
            }
        };
    }

    public void stop() {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered; it is
            // caught so a repeated stop does not crash.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void onMessage(int action, String message) {
    }

    public void onMessage(int action, Bundle message) {
    }

    public String getId() {
        return null;
    }
}
