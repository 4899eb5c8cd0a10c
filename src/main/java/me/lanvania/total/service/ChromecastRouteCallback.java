/*
 * Receives route-selection results for one ChromecastRenderer and writes straight into its
 * package-visible fields. onReady installs the client and a new remote media player, attaches
 * status and metadata listeners, registers the player's message namespace, reports success to the
 * pending activate callback and then asks the receiver for its status. onFailed and onDisconnected
 * unselect the route. The status listener decides when playback counts as finished, using the
 * renderer's expectedState and userTrackRequest.
 */
package me.lanvania.total.service;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.io.IOException;

class ChromecastRouteCallback implements MainService.SelectRouteCallback {
    final ChromecastRenderer renderer;

    ChromecastRouteCallback(ChromecastRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onDisconnected() {
        // application disconnected
        renderer.setStatus("Chromecast disconnected");
        renderer.app.chromecast().getMediaRouter().unselect(1);
    }

    @Override
    public void onFailed(String message) {
        // failed to select device
        if (renderer.activateCallback != null)
            renderer.activateCallback.done(new Exception(message));
        renderer.activateCallback = null;
        renderer.app.chromecast().getMediaRouter().unselect(1);
        renderer.setStatus("Chromecast error: " + message);
    }

    @Override
    public void onReady(GoogleApiClient client) {
        renderer.apiClient = client;
        // A new player is created on each ready event, so listeners are attached to that new
        // instance.
        renderer.remoteMediaPlayer = new RemoteMediaPlayer();
        renderer.remoteMediaPlayer
                .setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
                    @Override
                    public void onStatusUpdated() {
                        if (renderer.remoteMediaPlayer != null) {
                            renderer.mediaStatus = renderer.remoteMediaPlayer.getMediaStatus();
                            // Counts as finished when the receiver reports idle and the loaded
                            // media is not a photo. The finish handler always fires. COMPLETED is
                            // set only if the completion was not already expected and no user
                            // reload is pending; otherwise one pending userTrackRequest is
                            // consumed.
                            if ((renderer.remoteMediaPlayer.getMediaInfo() == null || renderer.remoteMediaPlayer.getMediaInfo().getMetadata().getMediaType() != MediaMetadata.MEDIA_TYPE_PHOTO) && renderer.mediaStatus != null && renderer.mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
                                renderer.broadcastEvent(renderer.onFinishHandler);
                                if (renderer.expectedState != MediaPlayerService.STATE_COMPLETED)
                                    if (!renderer.userTrackRequest)
                                        renderer.setCurrentState(MediaPlayerService.STATE_COMPLETED);
                                    else {
                                        renderer.userTrackRequest = false;
                                    }
                            }
                        }
                    }
                });

        renderer.remoteMediaPlayer
                .setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
                    @Override
                    public void onMetadataUpdated() {
                        if (renderer.remoteMediaPlayer != null) {
                            renderer.remoteMediaPlayer.getMediaInfo();
                        }
                    }
                });

        // Create a Media Player Channel
        try {
            // Registers the player for its namespace so replies from the receiver reach it. On
            // failure the activation is reported as failed.
            Cast.CastApi.setMessageReceivedCallbacks(
                    renderer.apiClient,
                    renderer.remoteMediaPlayer.getNamespace(),
                    renderer.remoteMediaPlayer
            );
        } catch (IOException e) {
            renderer.log("Exception while creating media channel: " + e.getMessage());
            e.printStackTrace();
            // Reuses onFailed, so the activate callback gets the error and the route is
            // unselected.
            onFailed(e.getMessage());
            return;
        }
        // Success is reported only after the namespace is registered.
        if (renderer.activateCallback != null)
            renderer.activateCallback.done(null);
        renderer.activateCallback = null;
        // Fetches the receiver's current state so the status listener runs with fresh data. A
        // failure is only logged.
        renderer.remoteMediaPlayer
                .requestStatus(renderer.apiClient)
                .setResultCallback(new ResultCallback<MediaChannelResult>() {
                    @Override
                    public void onResult(MediaChannelResult mediaChannelResult) {
                        if (!mediaChannelResult.getStatus().isSuccess()) {
                            renderer.log("Failed to request status.");
                        }
                    }
                });
    }
}
