package me.lanvania.total.service;

/**
 * The renderer's status receiver written as handle(status).
 */
public abstract class StatusHandler implements MediaPlayerService.IStatusReceiver {

    public abstract void handle(String status);

    @Override
    public void onStatus(String status) {
        handle(status);
    }
}
