/*
 * Runnable, posted to the player view's queue, that runs the view's favorite initialization again.
 */
package me.lanvania.total.ui.view;

class PlayerView$53$2 implements Runnable {
    final PlayerView$53 receiver;
    
    PlayerView$53$2(PlayerView$53 outer) {
        super();
        this.receiver = outer;
    }

    public void run() {
        this.receiver.playerView.initFavorite();
    }
}
