/*
 * Play/pause button of the media controller. Pausing shows the play icon; any other path shows the
 * pause icon.
 */
package me.lanvania.total.ui.activity;

import android.view.View;

import me.lanvania.total.pro.R;

class UtilityActivity$36 implements View.OnClickListener {
    final UtilityActivity activity;

    UtilityActivity$36(UtilityActivity activity) {
        this.activity = activity;

    }

    public void onClick(final View view) {
        if (activity.app.isPlaying()) {
            activity.app.pause();
            activity.mediaControllerButton.setImageResource(R.drawable.ic_play_light);
        }
        else {
            // Resumes with play() when some media is loaded and it is not the one tagged on the
            // button. If nothing is loaded, or the loaded media matches the tag, playback jumps to
            // the pager's visible item instead.
            if (activity.app.getCurrentMedia() != null && !activity.app.getCurrentMedia().equals(view.getTag()))
                activity.app.play();
            else
                activity.app.nextTo(activity.mediaControllerPager.getCurrentItem());
            activity.mediaControllerButton.setImageResource(R.drawable.ic_pause_light);
        }

    }
}
