/*
 * Shows one subtitle line parsed as HTML, so supported tags render as styled text; null clears the
 * text view.
 */
package me.lanvania.total.ui.view;

import android.os.Build;
import android.text.Html;

class SubtitleUpdateRunnable implements Runnable {
    final PlayerSubtitleHandler handler;
    final String text;

    SubtitleUpdateRunnable(PlayerSubtitleHandler handler, String text) {
        this.handler = handler;
        this.text = text;
    }

    @Override
    public void run() {
        if (text != null) {
            CharSequence spanned;
            // API 24 and later use the two-argument fromHtml with flags 0, the legacy mode; older
            // releases have only the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(text, 0);
            } else {
                spanned = Html.fromHtml(text);
            }
            handler.playerView.subtitleText.setText(spanned == null ? text : spanned);
        } else {
            handler.playerView.subtitleText.setText("");
        }
    }
}
