/*
 * Routes player status strings: "Loading start" and "Loading end" show and hide the surface's
 * loading image, and any other text goes to setStatus.
 */
package me.lanvania.total.ui.view;

import me.lanvania.total.service.MediaPlayerService;

class PlayerStatusReceiver implements MediaPlayerService.IStatusReceiver {
    final PlayerView playerView;

    PlayerStatusReceiver(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onStatus(String status) {
        // A null status throws NullPointerException, because switching on a String calls its
        // hashCode.
        switch (status) {
            case "Loading start":
                this.playerView.mediaSurface.showLoadingImage();
                break;
            case "Loading end":
                this.playerView.mediaSurface.hideLoadingImage();
                break;
            default:
                this.playerView.setStatus(status);
        }
    }
}
