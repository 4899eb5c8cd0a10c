/*
 * Turns media-button broadcasts into service commands. While MainService.RUNNING is set, a
 * key-down of play/pause or headset hook, next, or previous starts MainService with its own
 * integer "action" extra. Key-ups and all other keys are dropped.
 */
package me.lanvania.total.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class RemoteMediaReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        // While the service is not running, this receiver does not start MainService at all.
        if (!MainService.RUNNING) {
            return;
        }
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            int keycode = event.getKeyCode();
            int action = event.getAction();
            // Only ACTION_DOWN is acted on. Each press also delivers an ACTION_UP, which would
            // otherwise send the same command a second time.
            if ((keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                    keycode == KeyEvent.KEYCODE_HEADSETHOOK) && action == KeyEvent.ACTION_DOWN) {
                Intent serviceIntent = new Intent(context, MainService.class);
                serviceIntent.putExtra("action", 21);
                context.startService(serviceIntent);
            }
            if (keycode == KeyEvent.KEYCODE_MEDIA_NEXT && action == KeyEvent.ACTION_DOWN) {
                Intent serviceIntent = new Intent(context, MainService.class);
                serviceIntent.putExtra("action", 24);
                context.startService(serviceIntent);
            }

            if (keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS && action == KeyEvent.ACTION_DOWN) {
                Intent serviceIntent = new Intent(context, MainService.class);
                serviceIntent.putExtra("action", 23);
                context.startService(serviceIntent);
            }

        }
    }
}
