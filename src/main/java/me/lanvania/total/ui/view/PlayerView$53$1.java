/*
 * Runnable, posted to the player view's queue, that asks the owner to refresh its media
 * controller.
 */
package me.lanvania.total.ui.view;

class PlayerView$53$1 implements Runnable {
    final PlayerView$53 receiver;
    
    PlayerView$53$1(PlayerView$53 outer) {
        super();
        this.receiver = outer;
    }

    public void run() {
        this.receiver.playerView.owner.mayUpdateMediaController();
    }
}
