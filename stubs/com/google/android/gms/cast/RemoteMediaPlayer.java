// Stand-in for Play services' RemoteMediaPlayer: sends media commands to the Cast device stand-in that the client is
// connected to and answers each with a PendingResult whose callback runs on the main looper. Registered as the
// device's media channel, it keeps the state from the device's status messages and tells its listeners.
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.function.Function;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
    private static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

    private OnStatusUpdatedListener statusListener;
    private OnMetadataUpdatedListener metadataListener;
    private MediaInfo loaded;
    private MediaInfo mediaInfo;
    private MediaStatus mediaStatus;
    private long streamPosition;
    private long streamDuration;
    private long receivedAt;

    public interface MediaChannelResult extends Result {
    }

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface OnMetadataUpdatedListener {
        void onMetadataUpdated();
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        statusListener = listener;
    }

    public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
        metadataListener = listener;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    /** The position of the last status, run on by the time since while playing. */
    public long getApproximateStreamPosition() {
        if (mediaStatus == null)
            return 0;
        long position = streamPosition;
        if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING)
            position += SystemClock.uptimeMillis() - receivedAt;
        return streamDuration > 0 ? Math.min(position, streamDuration) : position;
    }

    public long getStreamDuration() {
        return mediaInfo == null ? 0 : streamDuration;
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo info, boolean autoplay) {
        return send(client, device -> {
            Status status = device.load(info, autoplay);
            if (status.isSuccess())
                loaded = info;
            return status;
        });
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return send(client, CastDevice::play);
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return send(client, CastDevice::pause);
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
        return send(client, device -> device.seek(position));
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        return send(client, CastDevice::stop);
    }

    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        return send(client, CastDevice::requestStatus);
    }

    public PendingResult<MediaChannelResult> setStreamVolume(GoogleApiClient client, double volume) {
        return send(client, device -> device.setVolume(volume));
    }

    public PendingResult<MediaChannelResult> setActiveMediaTracks(GoogleApiClient client, long[] trackIds) {
        return send(client, device -> device.setActiveTrackIds(trackIds));
    }

    public PendingResult<MediaChannelResult> setTextTrackStyle(GoogleApiClient client, TextTrackStyle style) {
        return send(client, device -> device.setTextTrackStyle(style));
    }

    /** A status message from the device: "state position duration hasMedia volume trackIds". */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        // The message is parsed as the device stub's space-separated status, not as the JSON media
        // messages that the library's player reads.
        String[] values = message.split(" ", -1);
        MediaInfo previous = mediaInfo;
        boolean hasMedia = values[3].equals("1");
        // The media info is the one this player last loaded successfully. In the library, the
        // player takes it from the receiver's status instead.
        mediaInfo = hasMedia ? loaded : null;
        mediaStatus = hasMedia ? new MediaStatus(Integer.parseInt(values[0]), Double.parseDouble(values[4]), values[5]) : null;
        streamPosition = Long.parseLong(values[1]);
        streamDuration = Long.parseLong(values[2]);
        receivedAt = SystemClock.uptimeMillis();
        if (previous != mediaInfo && metadataListener != null)
            metadataListener.onMetadataUpdated();
        if (statusListener != null)
            statusListener.onStatusUpdated();
    }

    /** Runs the command on the client's device; its status is the answer. */
    private static PendingResult<MediaChannelResult> send(GoogleApiClient client, Function<CastDevice, Status> command) {
        // The command runs on the device at once, on the calling thread, so its Status is fixed
        // before any callback is set. In the library, the request is sent to the receiver and its
        // result comes back later.
        CastDevice device = Cast.deviceOf(client);
        final Status status = device == null
                ? new Status(CastDevice.FAILED, "Not connected to a Cast device") : command.apply(device);
        return new PendingResult<MediaChannelResult>() {
            @Override
            public void setResultCallback(final ResultCallback<? super MediaChannelResult> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(new MediaChannelResult() {
                            @Override
                            public Status getStatus() {
                                return status;
                            }
                        });
                    }
                });
            }
        };
    }
}
