package me.lanvania.total.helper;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

/**
 * Watches the system settings between start() and stop(), and calls onVolumeChanged() whenever
 * the music stream volume changes. volume holds that level as a fraction of the maximum, 0 to 1.
 */
public class SettingsContentObserver extends ContentObserver {

    private final Context context;
    private final AudioManager audioManager;
    public double volume;

    public SettingsContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volume = readVolume();
    }

    private double readVolume() {
        return (double) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onChange(boolean selfChange) {
        double current = readVolume();
        if (current != volume) {
            volume = current;
            onVolumeChanged();
        }
    }

    public void onVolumeChanged() {
    }

    public void start() {
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public void stop() {
        context.getContentResolver().unregisterContentObserver(this);
    }
}
