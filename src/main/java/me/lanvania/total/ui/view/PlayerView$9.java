/*
 * Callback for a lookup of a saved Playback record. When a record comes back, it restores the
 * saved subtitle, offers to resume from the saved position, and then deletes the record in the
 * background. A null record leads to no action, whether or not an exception came with it.
 */
package me.lanvania.total.ui.view;

import android.text.TextUtils;
import android.view.View;

import com.sabres.GetCallback;
import com.sabres.SabresException;

import me.lanvania.total.data.Playback;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;

class PlayerView$9 implements GetCallback<Playback> {
    final PlayerView playerView;

    PlayerView$9(PlayerView view) {
        this.playerView = view;
    }

    public void done(Playback playback, SabresException e) {
        if(playback != null) {
            // The saved subtitle is loaded only if the app has no subtitle loaded yet. Its
            // encoding comes from preferences and defaults to Windows-1252, and
            // onCreateOptionsMenu is called again after the load.
            if(TextUtils.isEmpty(this.playerView.owner.getApp().getSubtitlePath()) && !TextUtils.isEmpty(playback.getSubtitle())) {
                String encoding = this.playerView.sharedPref.getString("subtitle_encoding", "Windows-1252");
                this.playerView.owner.getApp().loadSubtitle(playback.getSubtitle(), encoding);
                this.playerView.onCreateOptionsMenu();
            }

            // A saved position of 0 shows no resume card.
            if(playback.getPosition() > 0L) {
                this.playerView.resumeText.setText(this.playerView.getContext().getString(R.string.resume_from) + Util.convertMilisecondsToHhMmSs(playback.getPosition()) + "?");
                this.playerView.resumeCard.setVisibility(View.VISIBLE);
                this.playerView.resumeCard.setOnClickListener(new PlayerView$9$1(this, playback));
            }

            // The card's 10000 ms hide is scheduled even when no card was shown. The record is
            // deleted right away, while the click listener keeps its own reference for the seek.
            this.playerView.owner.delay(new PlayerView$9$2(this), 10000);
            playback.deleteInBackground();
        }
    }
}
