/*
 * Calls the player view's editInput and then records the click under the "title" label.
 */
package me.lanvania.total.ui.view;

import android.view.View;

class TitleClickListener implements View.OnClickListener {
    final PlayerView playerView;

    TitleClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onClick(View view) {
        playerView.editInput();
        playerView.owner.getApp().trackButtonHit("title");
    }
}
