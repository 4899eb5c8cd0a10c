/*
 * Applies a PlaybackStateCompat to a MediaSessionCompat, then mirrors its allowed actions onto the
 * session's legacy RemoteControlClient as transport control flags, so older lock-screen controls
 * show the same buttons.
 */
package me.lanvania.total.service;

import android.media.RemoteControlClient;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

public class MediaSessionHelper {

    public static void applyState(MediaSessionCompat mediaSession, PlaybackStateCompat state) {
        mediaSession.setPlaybackState(state);
        // The state is set before the flags, so the session holds the new state even when no
        // RemoteControlClient exists.
        ensureTransportControls(mediaSession, state);
    }

    private static void ensureTransportControls(MediaSessionCompat mediaSession, PlaybackStateCompat state) {

        long actions = state.getActions();
        Object remoteControlClientObject = mediaSession.getRemoteControlClient();
        // With no actions, or when the session has no RemoteControlClient, the existing flags are
        // left unchanged.
        if (actions != 0 && remoteControlClientObject != null) {
                int flags = 0;
                // Each allowed action sets its own bit with the literal values 1 to 512; for
                // example, ACTION_PLAY plus ACTION_PAUSE gives 4 | 16 = 20, and adding
                // ACTION_SKIP_TO_NEXT makes 148.
                if ((actions & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
                    flags |= 1;
                }
                if ((actions & PlaybackStateCompat.ACTION_REWIND) != 0) {
                    flags |= 2;
                }
                if ((actions & PlaybackStateCompat.ACTION_PLAY) != 0) {
                    flags |= 4;
                }
                if ((actions & PlaybackStateCompat.ACTION_PLAY_PAUSE) != 0) {
                    flags |= 8;
                }
                if ((actions & PlaybackStateCompat.ACTION_PAUSE) != 0) {
                    flags |= 16;
                }
                if ((actions & PlaybackStateCompat.ACTION_STOP) != 0) {
                    flags |= 32;
                }
                if ((actions & PlaybackStateCompat.ACTION_FAST_FORWARD) != 0) {
                    flags |= 64;
                }
                if ((actions & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
                    flags |= 128;
                }
                if ((actions & PlaybackStateCompat.ACTION_SEEK_TO) != 0) {
                    flags |= 256;
                }
                if ((actions & PlaybackStateCompat.ACTION_SET_RATING) != 0) {
                    flags |= 512;
                }
                // RemoteControlClient.setTransportControlFlags exists only from API 14, so older
                // devices skip the call.
                if (Build.VERSION.SDK_INT >= 14) {
                    ((RemoteControlClient)remoteControlClientObject).setTransportControlFlags(flags);
                }
        }
    }
}
