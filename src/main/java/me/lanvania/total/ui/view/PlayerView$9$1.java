/*
 * Click listener for the resume card that hides the card and seeks the app to the Playback
 * position captured when the listener was built.
 */
package me.lanvania.total.ui.view;

import android.view.View;

import me.lanvania.total.data.Playback;

class PlayerView$9$1 implements View.OnClickListener {
    final PlayerView$9 receiver;
    final Playback playback;
    
    PlayerView$9$1(PlayerView$9 outer, Playback p) {
        super();
        this.receiver = outer;
        this.playback = p;
    }

    public void onClick(View view) {
        this.receiver.playerView.resumeCard.setVisibility(View.GONE);
        this.receiver.playerView.owner.getApp().seek(this.playback.getPosition());
    }
}
