/*
 * Cycles the stored repeat mode 0, 1, 2, back to 0 on each click, then shows its label and
 * refreshes the repeat and shuffle controls.
 */
package me.lanvania.total.ui.view;

import android.view.View;

class RepeatClickListener implements View.OnClickListener {
    final PlayerView playerView;

    RepeatClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onClick(View v) {
        int repeat = playerView.sharedPref.getInt("repeat", 0);

        // All three ifs test the local value read before any write, so only one fires per click; a
        // stored value outside 0 to 2 is left unchanged and no message is shown.
        if (repeat == 0) {
            playerView.sharedPref.edit().putInt("repeat", 1).apply();
        }

        if (repeat == 1) {
            playerView.sharedPref.edit().putInt("repeat", 2).apply();
        }

        if (repeat == 2) {
            playerView.sharedPref.edit().putInt("repeat", 0).apply();
        }

        // Reading back right after apply() sees the new value, since apply updates the in-memory
        // preferences at once.
        repeat = playerView.sharedPref.getInt("repeat", 0);
        if (repeat == 0)
            playerView.showInfo("Repeat off");
        else if (repeat == 1)
            playerView.showInfo("Repeat on");
        else if (repeat == 2)
            playerView.showInfo("Repeat 1");

        playerView.updateRepeatShuffle();
    }
}
