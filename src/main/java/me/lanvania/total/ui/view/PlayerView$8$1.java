/*
 * Runnable that reads the current datasource URL and hands it to updateThumbnail on the view's
 * queue.
 */
package me.lanvania.total.ui.view;

class PlayerView$8$1 implements Runnable {
    final PlayerView$8 receiver;
    
    PlayerView$8$1(PlayerView$8 outer) {
        super();
        this.receiver = outer;
    }

    public void run() {
        String url = this.receiver.playerView.getDatasource().getUrl();
        this.receiver.playerView.updateThumbnail(url);
    }
}
