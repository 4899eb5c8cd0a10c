package me.lanvania.total.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat.MediaStyle;
import android.view.View;
import android.widget.RemoteViews;

import com.koushikdutta.ion.Ion;

import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.helper.AudioManagerHelper;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;

/**
 * Connects playback in TotalApp to the platform's media controls. start() must run first: it
 * fetches the AudioManager, creates the AudioManagerHelper, asks for music focus and registers the
 * media button receiver. After that, the focus listener pauses or ducks playback.
 * createPlayerNotification() builds the ongoing player notification and keeps one
 * MediaSessionCompat active. destroy() releases that session and any RemoteControlClient.
 */
public class RemoteControl {

    /**
     * The application object cast from the context, used for play, pause, track navigation and the
     * current media's title, info, artist, album and art.
     */
    final TotalApp app;
    private final Context context;
    /**
     * Null until start() runs, yet the focus listener, both volume ramps,
     * initRemoteControlClient() and destroy() dereference it.
     */
    AudioManager audioManager;
    /**
     * Holds the ducking state shared by the focus listener and the two ramps: current, target and
     * original volume, step sizes, and the focus and ducked flags. Also created in start().
     */
    AudioManagerHelper audioManagerHelper;


    /**
     * Created at most once by initRemoteControlClient() and cleared by destroy().
     */
    private RemoteControlClient remoteControlClientCompat;
    private ComponentName remoteMediaReceiverComponent;
    /**
     * Kept across calls, so every rebuild of the notification reuses the same builder and any
     * value set earlier stays unless overwritten.
     */
    private NotificationCompat.Builder notifBuilder;
    /**
     * Built lazily by createPlayerNotification() and nulled by destroy(), so the next call after
     * destroy() makes a new session.
     */
    private MediaSessionCompat mediaSession;

    /**
     * Registered through requestAudioFocus(); reacts to transient loss, ducking, gain and
     * permanent loss, and ignores any other code.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // Pause audio, we're going to get it back soon
                try {
                    // Unlike the permanent-loss branch below, a failure while pausing or
                    // refreshing the notification is caught and printed here; if pause() throws,
                    // the focus flag is not updated.
                    app.pause();
                    TotalApp.updatePlayerNotification(app);
                    audioManagerHelper.setHasAudioFocus(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // Duck the volume down

                audioManagerHelper.setAudioDucked(true);
                // Ducking lowers the music stream to 5, one step per run, and saves the starting
                // volume as the original so a later gain can climb back. Example: at 12 the ramp
                // goes 12, 11 … 5, seven steps 50 ms apart; at 5 or below the first run does
                // nothing.
                audioManagerHelper.setTargetVolume(5);
                audioManagerHelper.setStepDownIncrement(1);
                audioManagerHelper.setCurrentVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                audioManagerHelper.setOriginalVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                handler.post(duckDownVolumeRunnable);
            } else if(focusChange == AudioManager.AUDIOFOCUS_GAIN) {

                // A gain after ducking restores the volume; a gain after a plain loss only marks
                // focus as held and does not resume playback.
                if(audioManagerHelper.isAudioDucked()) {
                    // The duck down was successful and we're ready to increase audio
                    audioManagerHelper.setTargetVolume(audioManagerHelper.getOriginalVolume());
                    audioManagerHelper.setStepUpIncrement(1);

                    audioManagerHelper.setCurrentVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    // Example: ducked from an original of 12 to 5, the ramp climbs one step every
                    // 50 ms back to 12.
                    handler.post(duckUpVolumeRunnable);

                    // Cleared as soon as the ramp is posted, before it finishes; the ramp itself
                    // only compares current and target volume.
                    audioManagerHelper.setAudioDucked(false);
                } else {
                    // Focus regained without ducking
                    audioManagerHelper.setHasAudioFocus(true);
                }
            } else if(focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // Permanent loss does the same pause and notification refresh as transient loss,
                // but without the try/catch.
                app.pause();
                TotalApp.updatePlayerNotification(app);
                audioManagerHelper.setHasAudioFocus(false);
            }
        }
    };

    /**
     * Each run lowers the stream by one step without showing the system volume UI (flag 0). It
     * then reads the real volume back from AudioManager instead of trusting its own arithmetic. It
     * reposts itself every 50 ms while current is above target.
     */
    Runnable duckDownVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            if(audioManagerHelper.getCurrentVolume() > audioManagerHelper.getTargetVolume()) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManagerHelper.getCurrentVolume() - audioManagerHelper.getStepDownIncrement(),
                        0);
                audioManagerHelper.setCurrentVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                handler.postDelayed(this, 50);
            }
        }
    };

    /**
     * Mirror of the down ramp: it raises by the up step, rereads the real volume and reposts every
     * 50 ms until current reaches the target.
     */
    Runnable duckUpVolumeRunnable = new Runnable() {
        @Override
        public void run() {

            if(audioManagerHelper.getCurrentVolume() < audioManagerHelper.getTargetVolume()) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManagerHelper.getCurrentVolume() + audioManagerHelper.getStepUpIncrement(),
                        0);
                audioManagerHelper.setCurrentVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                handler.postDelayed(this, 50);
            }
        }
    };
    /**
     * Bound to the main looper, so both ramps run on the main thread whichever thread posts them.
     */
    final Handler handler;

    /**
     * Only stores context, app and handler; the audio objects wait for start().
     */
    public RemoteControl(Context context) {
        this.context = context;
        this.app = ((TotalApp) context.getApplicationContext());
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Asks for long-term focus on the music stream and returns true only on
     * AUDIOFOCUS_REQUEST_GRANTED. Any other result calls TotalApp.stopOnGoing() before returning
     * false.
     */
    private boolean requestAudioFocus() {
        boolean result = audioManager.requestAudioFocus(audioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

        if(!result) {
            TotalApp.stopOnGoing(app);
        }
        return result;
    }

    /**
     * Rebuilds the whole player notification from the current app state on each call. It also
     * refreshes the session's metadata, playback state and callback. Run it after start(), so the
     * media button component exists when the session is first built.
     */
    public Notification createPlayerNotification() {

        if (notifBuilder == null) {
            notifBuilder = new NotificationCompat.Builder(app);
        }
        notifBuilder.setOngoing(true);
        notifBuilder.setAutoCancel(false);

        notifBuilder.setSmallIcon(app.isPlaying() ? R.drawable.btn_playback_play_light : R.drawable.btn_playback_pause_light);

        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("show_player", true);

        // Each PendingIntent gets a random request code. PendingIntent matching ignores extras, so
        // intents to the same target that differ only in extras would otherwise resolve to one
        // shared PendingIntent.
        PendingIntent mainShowPlayerPendingIntent = PendingIntent.getActivity(app, Util.random(1, Integer.MAX_VALUE), intent, 0);


        notifBuilder.setContentIntent(mainShowPlayerPendingIntent);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_custom_layout);
        RemoteViews remoteBigViews;
        remoteBigViews = new RemoteViews(context.getPackageName(), R.layout.notification_custom_expanded_layout);


        // The transport and collapse buttons all target MainService. Only the integer under the
        // "action" extra tells them apart, so these values must match what MainService reads.
        Intent mainIsPreviousIntent = new Intent(app, MainService.class);
        mainIsPreviousIntent.putExtra("action", 23);
        PendingIntent mainIsPreviousPendingIntent = PendingIntent.getService(app, Util.random(1, Integer.MAX_VALUE), mainIsPreviousIntent, 0);

        Intent mainPlayIntent = new Intent(app, MainService.class);
        mainPlayIntent.putExtra("action", 21);
        PendingIntent mainPlayPendingIntent = PendingIntent.getService(app, Util.random(1, Integer.MAX_VALUE), mainPlayIntent, 0);


        Intent mainNextIntent = new Intent(app, MainService.class);
        mainNextIntent.putExtra("action", 24);
        PendingIntent mainNextPendingIntent = PendingIntent.getService(app, Util.random(1, Integer.MAX_VALUE), mainNextIntent, 0);


        Intent mainCollapseIntent = new Intent(app, MainService.class);
        mainCollapseIntent.putExtra("action", 25);
        PendingIntent mainCollapsePendingIntent = PendingIntent.getService(app, Util.random(1, Integer.MAX_VALUE), mainCollapseIntent, 0);

        // Both layouts show the pause image while playing and the play image while paused.
        if (app.isPlaying()) {
            remoteViews.setImageViewResource(R.id.notification_base_play, R.drawable.btn_playback_pause_light);
            remoteBigViews.setImageViewResource(R.id.notification_expanded_base_play, R.drawable.btn_playback_pause_light);

        } else {
            remoteViews.setImageViewResource(R.id.notification_base_play, R.drawable.btn_playback_play_light);
            remoteBigViews.setImageViewResource(R.id.notification_expanded_base_play, R.drawable.btn_playback_play_light);
        }

        remoteBigViews.setTextViewText(R.id.notification_expanded_base_line_one, app.getCurrentMedia().getTitle());
        remoteBigViews.setTextViewText(R.id.notification_expanded_base_line_two, app.getCurrentMedia().getInfo());

        remoteViews.setTextViewText(R.id.notification_base_line_one, app.getCurrentMedia().getTitle());
        remoteViews.setTextViewText(R.id.notification_base_line_two, app.getCurrentMedia().getInfo());


        // A recycled bitmap can't be drawn, so the large icon is set only for a live one;
        // otherwise the reused builder keeps whatever icon an earlier call set.
        if (app.getIcon() != null && !app.getIcon().isRecycled())
            notifBuilder.setLargeIcon(app.getIcon());

        remoteBigViews.setViewVisibility(R.id.notification_expanded_base_previous, View.VISIBLE);
        remoteBigViews.setViewVisibility(R.id.notification_expanded_base_next, View.VISIBLE);


        remoteBigViews.setOnClickPendingIntent(R.id.notification_expanded_base_play, mainPlayPendingIntent);
        remoteBigViews.setOnClickPendingIntent(R.id.notification_expanded_base_next, mainNextPendingIntent);
        remoteBigViews.setOnClickPendingIntent(R.id.notification_expanded_base_previous, mainIsPreviousPendingIntent);


        remoteViews.setViewVisibility(R.id.notification_base_previous, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.notification_base_next, View.VISIBLE);

        remoteViews.setOnClickPendingIntent(R.id.notification_base_play, mainPlayPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.notification_base_next, mainNextPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.notification_base_previous, mainIsPreviousPendingIntent);


        remoteBigViews.setOnClickPendingIntent(R.id.notification_expanded_base_collapse, mainCollapsePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.notification_base_collapse, mainCollapsePendingIntent);

        String mediaArt = app.getMediaArt();
        if (mediaArt == null)
            mediaArt = "";
        if (mediaArt.startsWith("/"))
            mediaArt = "file://" + mediaArt;
        if (mediaArt.length() > 0) {
            remoteBigViews.setImageViewUri(R.id.notification_expanded_base_image, Uri.parse(mediaArt));
            remoteViews.setImageViewUri(R.id.notification_base_image, Uri.parse(mediaArt));
        } else {
            remoteBigViews.setImageViewResource(R.id.notification_expanded_base_image, R.drawable.favorite_grid_item_background);
            remoteViews.setImageViewResource(R.id.notification_base_image, R.drawable.favorite_grid_item_background);
        }

        // The session is made once and then reused. Its media button PendingIntent broadcasts
        // ACTION_MEDIA_BUTTON to the receiver component set in start().
        if (mediaSession == null) {
            Intent buttonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            buttonIntent.setComponent(remoteMediaReceiverComponent);
            PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(app, 0, buttonIntent, 0);
            mediaSession = new MediaSessionCompat(app, "total", remoteMediaReceiverComponent, buttonPendingIntent);
            mediaSession.setMediaButtonReceiver(buttonPendingIntent);
        }

        // Ion loads from the same normalised location, so the session's album art matches the
        // image shown in the notification.
        Bitmap b = Ion.with(app).load(mediaArt).asBitmap().tryGet();


        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, b)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, app.getCurrentMedia().getArtist())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, app.getCurrentMedia().getAlbum())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, app.getCurrentMedia().getTitle())
                .build();

        mediaSession.setMetadata(metadata);
        // Reports the position from app.getCurrentPosition() at normal speed, and advertises
        // toggle, play, pause, next and previous to controllers.
        PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setState(app.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, app.getCurrentPosition(), 1.0F)
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .build();
        MediaSessionHelper.applyState(mediaSession, state);

        // Each call replaces the previous callback. Fast-forward, seek, stop and raw button events
        // only reach the base class; play, pause and skipping reach the app.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {

            @Override
            public void onFastForward() {
                super.onFastForward();
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            @Override
            public void onPause() {
                super.onPause();
                app.pause();

            }

            @Override
            public void onPlay() {
                super.onPlay();
                app.play();

            }

            @Override
            public void onSeekTo(long pos) {
                super.onSeekTo(pos);
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                // A skip at the end of the queue is dropped rather than passed on; skipping back
                // at the start is handled the same way below.
                if (app.hasNext()) {
                    app.next();
                }
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                if (app.hasPrevious())
                    app.previous();
            }

            @Override
            public void onStop() {
                super.onStop();

            }
        });


        // Flags and activation are reapplied each call; the session is marked active so its token
        // can drive the MediaStyle below.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

        mediaSession.setActive(true);


        // MediaStyle links the notification to the session token, and the custom RemoteViews then
        // supply the collapsed content.
        notifBuilder.setStyle(new MediaStyle().setMediaSession(mediaSession.getSessionToken()));
        notifBuilder.setShowWhen(false);
        notifBuilder.setContent(remoteViews);
        notifBuilder.setAutoCancel(false);
        Notification notification = notifBuilder.build();

        // bigContentView exists only from Jelly Bean on, so older versions show just the collapsed
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = remoteBigViews;
        }

        // Assigning replaces any flags the builder set, leaving exactly these three.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
        return notification;
    }


    /**
     * The session is released and nulled, so the next createPlayerNotification() builds a fresh
     * one. Audio focus and the media button receiver stay: start() runs once, at the app's start.
     */
    public void destroy() {

        // Unregisters before nulling, so a later initRemoteControlClient() registers a new client
        // instead of reusing this one.
        if (remoteControlClientCompat != null) {
            audioManager.unregisterRemoteControlClient(remoteControlClientCompat);
            remoteControlClientCompat = null;
        }
        if (mediaSession != null) {
            mediaSession.release();

        }
        mediaSession = null;

    }

    /**
     * Returns null before the first createPlayerNotification() and after destroy().
     */
    public MediaSessionCompat getMediaSession() {

        return  mediaSession;


    }

    /**
     * Registers a RemoteControlClient once, with a broadcast of ACTION_MEDIA_BUTTON to the
     * receiver component. On every call it then sets the client to playing and enables the
     * previous, play, pause, next and stop keys. Needs start() first for the AudioManager and
     * component.
     */
    public void initRemoteControlClient() {
        if(remoteControlClientCompat == null) {

            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(remoteMediaReceiverComponent);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(app, 0, mediaButtonIntent, 0);
            remoteControlClientCompat = new RemoteControlClient(mediaPendingIntent);

            audioManager.registerRemoteControlClient(remoteControlClientCompat);
        }

        // Update the remote controls
        remoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

        remoteControlClientCompat.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                        RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                        RemoteControlClient.FLAG_KEY_MEDIA_STOP);
    }

    /**
     * Must come before every other method that touches audio. It creates the AudioManager and
     * helper, stores whether focus was granted and registers RemoteMediaReceiver for hardware
     * media buttons.
     */
    public void start() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManagerHelper = new AudioManagerHelper();
        boolean audioFocusGranted = requestAudioFocus();
        audioManagerHelper.setHasAudioFocus(audioFocusGranted);
        remoteMediaReceiverComponent = new ComponentName(context.getPackageName(), RemoteMediaReceiver.class.getName());

        audioManager.registerMediaButtonEventReceiver(remoteMediaReceiverComponent);
    }
}
