/*
 * Wraps PlayerView.initDecoderButton in a Runnable so that refresh can be queued; it does nothing
 * else.
 */
package me.lanvania.total.ui.view;

class InitDecoderButtonAltRunnable implements Runnable {
    final PlayerView playerView;

    InitDecoderButtonAltRunnable(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void run() {
        this.playerView.initDecoderButton();
    }
}
