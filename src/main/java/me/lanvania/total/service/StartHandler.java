package me.lanvania.total.service;

/**
 * The renderer's on-start handler (a Runnable, as IRenderer takes it) written as handle().
 */
public abstract class StartHandler implements Runnable {

    public abstract void handle();

    @Override
    public void run() {
        handle();
    }
}
