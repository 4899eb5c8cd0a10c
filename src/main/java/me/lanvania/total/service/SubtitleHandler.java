package me.lanvania.total.service;

/**
 * The renderer's subtitle handler written as handle(text); null clears the text.
 */
public abstract class SubtitleHandler implements MediaPlayerService.ISubtitleHandler {

    public abstract void handle(String text);

    @Override
    public void onSubtitle(String subtitle) {
        handle(subtitle);
    }
}
