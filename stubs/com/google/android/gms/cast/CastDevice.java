// Stand-in for a Cast receiver (Play services' CastDevice). There is no network: this object is the device. It keeps
// what the media channel sends it (the loaded MediaInfo, play state, position, volume, the active text tracks and
// their style), lets the position run with the clock while playing, ends the media when a known duration is reached,
// and reports each change as a status message ("state position duration hasMedia volume trackIds") to the channels
// registered with Cast.CastApi.setMessageReceivedCallbacks, on the main looper. It reads a media's duration from its
// header through Android's MediaMetadataRetriever (no decoding); a media that this cannot open fails to load. Devices
// come and go with the media router stand-in's addRoute and removeRoute.
package com.google.android.gms.cast;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class CastDevice implements Parcelable {
    /** Status code of a request that the receiver refused. */
    static final int FAILED = 2100;
    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String deviceId;
    private final String friendlyName;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<GoogleApiClient, Cast.Listener> clients = new HashMap<>();
    private final Map<String, Cast.MessageReceivedCallback> channels = new HashMap<>();
    private boolean online = true;

    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private long position;
    private long positionTime;
    private long duration;
    private double volume = 1;
    private long[] activeTrackIds = new long[0];
    private TextTrackStyle textTrackStyle;

    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            synchronized (CastDevice.this) {
                position = duration;
                playerState = MediaStatus.PLAYER_STATE_IDLE;
                sendStatus();
            }
        }
    };

    public CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        return extras == null ? null : (CastDevice) extras.getParcelable(EXTRA_CAST_DEVICE);
    }

    public void putInBundle(Bundle extras) {
        extras.putParcelable(EXTRA_CAST_DEVICE, this);
    }

    /**
     * The device leaves the network: its media ends, and each client still connected is disconnected and told
     * through its Cast.Listener.
     */
    public synchronized void goOffline() {
        online = false;
        main.removeCallbacks(endReached);
        mediaInfo = null;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        channels.clear();
        for (final Map.Entry<GoogleApiClient, Cast.Listener> client : clients.entrySet()) {
            if (!client.getKey().isConnected())
                continue;
            client.getKey().disconnect();
            if (client.getValue() != null)
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        client.getValue().onApplicationDisconnected(FAILED);
                    }
                });
        }
        clients.clear();
    }

    synchronized boolean attach(GoogleApiClient client, Cast.Listener listener) {
        if (online)
            clients.put(client, listener);
        return online;
    }

    synchronized void setChannel(String namespace, Cast.MessageReceivedCallback callback) {
        channels.put(namespace, callback);
    }

    /** Replaces the loaded media; a media still playing or paused first ends with an idle status. */
    synchronized Status load(MediaInfo info, boolean autoplay) {
        long length = 0;
        if (info.streamType != MediaInfo.STREAM_TYPE_LIVE) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(info.contentId, new HashMap<String, String>());
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                length = value == null ? 0 : Long.parseLong(value);
            } catch (RuntimeException e) {
                return new Status(FAILED, "Cannot load " + info.contentId + ": " + e.getMessage());
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (hasSession()) {
            position = getPosition();
            playerState = MediaStatus.PLAYER_STATE_IDLE;
            sendStatus();
        }
        mediaInfo = info;
        duration = length;
        activeTrackIds = new long[0];
        textTrackStyle = info.textTrackStyle;
        setPosition(0, autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
        return new Status(0, "Loaded");
    }

    synchronized Status play() {
        if (!hasSession())
            return noSession();
        setPosition(getPosition(), MediaStatus.PLAYER_STATE_PLAYING);
        return new Status(0, "Playing");
    }

    synchronized Status pause() {
        if (!hasSession())
            return noSession();
        setPosition(getPosition(), MediaStatus.PLAYER_STATE_PAUSED);
        return new Status(0, "Paused");
    }

    synchronized Status seek(long to) {
        if (!hasSession())
            return noSession();
        setPosition(to, playerState);
        return new Status(0, "Seeked");
    }

    /** The media ends with an idle status; it stays loaded until the next load. */
    synchronized Status stop() {
        if (mediaInfo == null)
            return noSession();
        setPosition(0, MediaStatus.PLAYER_STATE_IDLE);
        return new Status(0, "Stopped");
    }

    synchronized Status setVolume(double volume) {
        this.volume = volume;
        sendStatus();
        return new Status(0, "Volume " + volume);
    }

    synchronized Status setActiveTrackIds(long[] trackIds) {
        if (!hasSession())
            return noSession();
        activeTrackIds = trackIds.clone();
        sendStatus();
        return new Status(0, "Active tracks: " + trackIds.length);
    }

    synchronized Status setTextTrackStyle(TextTrackStyle style) {
        if (!hasSession())
            return noSession();
        textTrackStyle = style;
        sendStatus();
        return new Status(0, "Text track style set");
    }

    synchronized Status requestStatus() {
        sendStatus();
        return new Status(0, "Status sent");
    }

    private boolean hasSession() {
        return mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    private Status noSession() {
        return new Status(FAILED, "No media session");
    }

    private long getPosition() {
        long now = position;
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING)
            now += SystemClock.uptimeMillis() - positionTime;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    /** Sets position and state, (re)schedules the end of a playing media of known duration, and reports. */
    private void setPosition(long to, int state) {
        position = to;
        positionTime = SystemClock.uptimeMillis();
        playerState = state;
        main.removeCallbacks(endReached);
        if (state == MediaStatus.PLAYER_STATE_PLAYING && duration > 0)
            main.postDelayed(endReached, Math.max(0, duration - to));
        sendStatus();
    }

    private void sendStatus() {
        StringBuilder trackIds = new StringBuilder();
        for (long id : activeTrackIds)
            trackIds.append(id).append(',');
        final String message = playerState + " " + getPosition() + " " + duration + " " + (mediaInfo != null ? 1 : 0)
                + " " + volume + " " + trackIds;
        for (final Map.Entry<String, Cast.MessageReceivedCallback> channel : channels.entrySet())
            main.post(new Runnable() {
                @Override
                public void run() {
                    channel.getValue().onMessageReceived(CastDevice.this, channel.getKey(), message);
                }
            });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(friendlyName);
    }
}
