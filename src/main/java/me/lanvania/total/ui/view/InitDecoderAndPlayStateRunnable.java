/*
 * Refreshes the decoder button, then puts the control into its play state only while the app
 * reports playing or preparing; otherwise the button state is left as it was.
 */
package me.lanvania.total.ui.view;

class InitDecoderAndPlayStateRunnable implements Runnable {
    final PlayerView playerView;

    InitDecoderAndPlayStateRunnable(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void run() {
        this.playerView.initDecoderButton();
        if (this.playerView.owner.getApp().isPlaying() || this.playerView.owner.getApp().isPreparing())
            this.playerView.setButtonStatePlay();
    }
}
