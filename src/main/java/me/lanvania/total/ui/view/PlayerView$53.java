/*
 * Broadcast receiver that turns two intent actions into work posted to the player view's queue:
 * "player_start_media" refreshes the media controller and "favorite_init" redoes favorite setup.
 */
package me.lanvania.total.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayerView$53 extends BroadcastReceiver {
    final PlayerView playerView;
    
    PlayerView$53(PlayerView view) {
        super();
        this.playerView = view;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action falls through both checks and does nothing.
        if(action.equals("player_start_media")) {
            this.playerView.post(new PlayerView$53$1(this));
        } else if(action.equals("favorite_init")) {
            this.playerView.post(new PlayerView$53$2(this));
        }

    }
}
