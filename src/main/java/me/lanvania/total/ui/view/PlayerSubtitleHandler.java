/*
 * Implements the service's subtitle callback by posting a SubtitleUpdateRunnable, so the text view
 * is changed on the view's UI thread.
 */
package me.lanvania.total.ui.view;

import me.lanvania.total.service.MediaPlayerService;

class PlayerSubtitleHandler implements MediaPlayerService.ISubtitleHandler {
    final PlayerView playerView;

    PlayerSubtitleHandler(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onSubtitle(String text) {
        playerView.post(new SubtitleUpdateRunnable(this, text));
    }
}
