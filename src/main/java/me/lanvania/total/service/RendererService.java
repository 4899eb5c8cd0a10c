/*
 * Keeps a media-playback notification and a MediaSessionCompat in step with the
 * PlaybackController, and posts notifications for finished recordings. onStartCommand registers a
 * broadcast receiver on its first command. It then dispatches integer "action" codes sent by the
 * notification buttons' PendingIntents. The receiver turns player broadcasts into debounced
 * notification refreshes, auto-advance on completion, foreground start and stop, and record-finish
 * notifications. createPlayerNotification rebuilds the session metadata, state, callbacks and
 * notification on every call. updatePlayerNotification posts that result under id 1000 or cancels
 * it.
 */
package me.lanvania.total.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import android.support.v4.media.session.MediaButtonReceiver;

import com.connectsdk.R;

import java.io.File;

import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.ui.activity.PlayerActivity;

import unnamed.ActivityUtils;
import unnamed.BitmapRequest;
import unnamed.EqualizerManager;
import unnamed.ImageLoader;
import unnamed.ImageRequestBuilder;
import unnamed.MathUtils;
import unnamed.MediaItem;
import unnamed.MediaSessionHelper;
import unnamed.MediaStyle;
import unnamed.NotificationCompat;
import unnamed.NotificationManagerCompat;
import unnamed.PlaybackController;
import unnamed.PlayerHelper;
import unnamed.TitleUtils;

public class RendererService extends WorkerService {

    /**
     * Holds the builder of the latest player notification and is replaced on each
     * createPlayerNotification call.
     */
    public NotificationCompat.Builder n;

    public final TotalApp app;
    public final PlaybackController player;
    public MediaSessionCompat mediaSession;
    /**
     * Because this field is static, every instance shares it. onStartCommand checks it to register
     * the receiver once, and the "changed" handler ignores broadcasts while it is false.
     */
    public static boolean receiverRegistered;
    /**
     * True while a delayed refresh is queued. A burst of state-change broadcasts within 500 ms
     * therefore yields one notification update instead of one per broadcast.
     */
    public boolean updatePending = false;

    /**
     * Both fields are fetched once at construction and stay fixed for the service's lifetime.
     */
    public RendererService() {
        app = TotalApp.i();
        player = PlaybackController.i();
    }

    @Override
    public void log(String message) {
        Log.v("Total/RendererService", message);
    }

    public final void registerPlayerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("player_state_changed");
        filter.addAction("playback_completed");
        filter.addAction("record_finish");
        filter.addAction("start_foreground");
        filter.addAction("stop_foreground");
        TotalApp.receiver(playerReceiver, filter);
        receiverRegistered = true;
    }

    public final void unregisterPlayerReceiver() {
        TotalApp.receiverStop(playerReceiver);
        receiverRegistered = false;
    }

    public BroadcastReceiver playerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Notification notification;
            String state;
            // Each action is mapped to a state string. Unknown actions become "_cmd", which no
            // case below handles.
            switch (intent.getAction()) {
                default: state = "_cmd"; break;
                case "player_state_changed": state = "changed"; break;
                case "playback_completed": state = "completed"; break;
                case "record_finish": state = "record_finish"; break;
                case "start_foreground": state = "start_foreground"; break;
                case "stop_foreground": state = "stop_foreground"; break;
            }

            switch (state) {
                case "changed":
                    if (receiverRegistered) {
                        if (!updatePending) {
                            updatePending = true;
                            ActivityUtils.delay(new Runnable() {
                                @Override
                                public void run() {
                                    updatePlayerNotification();
                                    updatePending = false;
                                }
                            }, 500);
                        }
                    }
                    break;
                case "completed":
                    // Advances only when the current state is not 2, the expected state is not 6,
                    // and a next item exists.
                    if (player.getCurrentState() != 2) {
                        if (player.getExpectedState() != 6) {
                            if (player.hasNext()) {
                                playerNext();
                            }
                        }
                    }
                    break;

                case "record_finish":
                    showRecordFinishNotification();
                    break;

                case "start_foreground":
                    notification = createPlayerNotification();
                    if (notification != null) {
                        // Id 1000 is the same id that updatePlayerNotification posts and cancels,
                        // so the foreground notification and later refreshes are one entry. When
                        // no media is loaded, the service does not enter the foreground.
                        startForeground(1000, notification);
                    }
                    break;

                case "stop_foreground":
                    // Passing false leaves the foreground but keeps the notification on screen.
                    stopForeground(false);
                    break;
            }

        }
    };


    public void playerPause() {
        player.pause();
        updatePlayerNotification();
    }

    /**
     * Toggles play and pause, so the single "Play"/"Pause" button (action 21) serves both states.
     */
    public void playerPlay() {
        if (player.isPlaying()) {
            player.pause();
        } else
            player.play();
        updatePlayerNotification();
    }

    /**
     * The current stream is cleared even when there is no previous item, and the notification is
     * refreshed either way; playerNext behaves the same.
     */
    public void playerPrevious() {
        player.clearCurrentStream();
        if (player.hasPrevious()) {
            player.previous();
        }
        updatePlayerNotification();
    }

    public void playerNext() {
        player.clearCurrentStream();
        if (player.hasNext()) {
            player.next();
        }
        updatePlayerNotification();
    }

    public void playerStop() {
        player.stop();
        updatePlayerNotification();
    }

    /**
     * Returns null when no media is loaded, and updatePlayerNotification then cancels id 1000.
     * Each call also lazily creates the media session, then resets its metadata, playback state
     * and callback.
     */
    public Notification createPlayerNotification() {
        MediaItem item = PlaybackController.i().getCurrentMedia();
        if (item == null)
            return null;
        n = new NotificationCompat.Builder(app, "me.lanvania.total.media_playback");
        n.setOngoing(true);
        n.setAutoCancel(false);

        if (PlaybackController.i().isLocalRenderer()) {
            n.setSmallIcon(R.drawable.cc_remote);
        } else {
            n.setSmallIcon(R.drawable.cast_ic_notification_on);
        }

        Intent cIntent;
        if (TotalApp.i().getPlayerMode() == 1) {
            cIntent = new Intent(app, PlayerActivity.class);
        } else {
            cIntent = new Intent(app, MainActivity.class);
        }
        cIntent.putExtra("audio_mode", false);
        // Each PendingIntent gets a random request code between 1 and Integer.MAX_VALUE. The
        // platform ignores extras when matching PendingIntents, so shared codes would merge
        // intents that differ only in "action".
        PendingIntent contentIntent = PendingIntent.getActivity(app, MathUtils.random(1, Integer.MAX_VALUE),
                cIntent, 0);
        n.setContentIntent(contentIntent);

        // These action codes match onStartCommand: 23 previous, 21 play/pause toggle, 24 next, 25
        // stop.
        Intent prevIntent = new Intent(app, RendererService.class);
        prevIntent.putExtra("action", 23);
        PendingIntent prev = PendingIntent.getService(app, MathUtils.random(1, Integer.MAX_VALUE), prevIntent, 0);

        Intent playIntent = new Intent(app, RendererService.class);
        playIntent.putExtra("action", 21);
        PendingIntent play = PendingIntent.getService(app, MathUtils.random(1, Integer.MAX_VALUE), playIntent, 0);

        Intent openPlaying = new Intent(app, MainActivity.class);
        openPlaying.putExtra("action", "queue");
        PendingIntent nowPlaying = PendingIntent.getActivity(app, MathUtils.random(1, Integer.MAX_VALUE), openPlaying, 0);

        Intent nextIntent = new Intent(app, RendererService.class);
        nextIntent.putExtra("action", 24);
        PendingIntent next = PendingIntent.getService(app, MathUtils.random(1, Integer.MAX_VALUE), nextIntent, 0);

        Intent stopIntent = new Intent(app, RendererService.class);
        stopIntent.putExtra("action", 25);
        PendingIntent stop = PendingIntent.getService(app, MathUtils.random(1, Integer.MAX_VALUE), stopIntent, 0);

        String iconUrl = player.getMediaArt();
        if (iconUrl == null) {
            iconUrl = "";
        }

        if (iconUrl.startsWith("/")) {
            iconUrl = "file://" + iconUrl;
        }

        // The session is created once and reused across refreshes; onDestroy releases it and sets
        // it back to null.
        if (mediaSession == null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(PlaybackController.i().getRemoteMediaReceiverComponent());
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(app, 0, intent, 0);
            mediaSession = new MediaSessionCompat(app, "total", PlaybackController.i().getRemoteMediaReceiverComponent(), mPendingIntent);
            mediaSession.setMediaButtonReceiver(mPendingIntent);
        }

        ImageRequestBuilder req = ImageLoader.with(app);
        req.load(iconUrl);
        Bitmap artBm = (Bitmap) ((BitmapRequest) req).asBitmap().tryGet();

        if (item != null) {
            mediaSession.setMetadata(
                    new MediaMetadataCompat.Builder()
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artBm)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.getArtist())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, item.getAlbum())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getTitle())
                    .build()
            );
        }

        PlaybackStateCompat.Builder state = new PlaybackStateCompat.Builder();
        // The state is either playing or paused, at the controller's current position, with
        // playback speed 1.
        state.setState(
                PlaybackController.i().isPlaying() ? PlaybackStateCompat.STATE_PLAYING :
                        PlaybackStateCompat.STATE_PAUSED,
                PlaybackController.i().getCurrentPosition(), 1);

        state.setActions(
                PlaybackStateCompat.ACTION_STOP |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE
        );

        PlaybackStateCompat playbackState = state.build();
        MediaSessionHelper.applyState(mediaSession, playbackState);

        // These callbacks call the controller directly and, unlike the notification buttons routed
        // through onStartCommand, do not refresh the notification themselves. Fast forward, seek
        // and stop only call super.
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
                player.pause();
            }

            @Override
            public void onPlay() {
                super.onPlay();
                player.play();
            }

            @Override
            public void onSeekTo(long pos) {
                super.onSeekTo(pos);
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                if (player.hasNext()) {
                    player.next();
                }
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                if (player.hasPrevious()) {
                    player.previous();
                }
            }

            @Override
            public void onStop() {
                super.onStop();
            }
        });

        mediaSession.setActive(true);

        MediaStyle style = new MediaStyle();
        style.setShowCancelButton(true);
        style.setCancelButtonIntent(stop);
        // The indexes follow the addAction order below (0 now playing, 1 previous, 2 play/pause, 3
        // next, 4 stop). The compact view therefore shows previous, play/pause and next.
        style.setShowActionsInCompactView(1, 2, 3);
        style.setMediaSession(mediaSession.getSessionToken());

        n.setStyle(style);
        n.setShowWhen(false);

        // An empty artist falls back to the item's info text, and an empty album falls back to
        // "Total Media Player".
        String artistOrInfo = TextUtils.isEmpty(item.getArtist()) ? item.getInfo() : item.getArtist();
        String albumInfo = TextUtils.isEmpty(item.getAlbum()) ? "Total Media Player" : item.getAlbum();

        n.setContentTitle(item.getTitle());
        n.setContentText(artistOrInfo);
        n.setSubText(albumInfo);

        n.setSound(null);
        n.setVibrate(null);

        Bitmap icon = player.getIcon();
        // Without a player icon, a bundled drawable is decoded as the large icon.
        if (icon == null)
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_batteryicon);
        n.setLargeIcon(icon);

        n.setAutoCancel(false);

        n.setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(app, 1L));
        n.addAction(R.drawable.ic_play_list, "Now playing", nowPlaying);
        n.addAction(R.drawable.ic_prev, "Previous", prev);
        // Both labels use the same action-21 intent, because playerPlay toggles.
        if (player.isPlaying()) {
            n.addAction(R.drawable.ic_pause, "Pause", play);
        } else {
            n.addAction(R.drawable.ic_play, "Play", play);
        }
        n.addAction(R.drawable.ic_next, "Next", next);
        n.addAction(R.drawable.ic_stop, "Stop", stop);

        return n.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static flag makes the next instance's first command register the receiver
        // again.
        receiverRegistered = false;

        if (mediaSession != null) {
            mediaSession.release();
        }
        mediaSession = null;
        player.release();

        // Any exception from unregistering is caught and printed, so the rest of the teardown
        // still runs.
        try {
            app.unregisterReceiver(playerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PlayerHelper.maybeStop();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as delivered on a sticky restart, is ignored and the service stays
        // sticky.
        if (intent == null)
            return START_STICKY;

        if (!receiverRegistered) {
            registerPlayerReceiver();
        }

        int action = intent.getIntExtra("action", 0);
        int nid;

        switch (action) {
            case 200:
                updatePlayerNotification();
                break;

            case 21:
                playerPlay();
                break;

            case 20:
                playerPause();
                break;

            case 23:
                playerPrevious();
                break;

            case 24:
                playerNext();
                break;

            case 25:
                playerStop();
                break;

            // Unregisters the receiver and stops the service; onDestroy then performs the rest of
            // the teardown.
            case 2000:
                unregisterPlayerReceiver();
                stopSelf();
                break;

            // Cases 4 and 3 serve the "open" and "remove" buttons of the record-finish
            // notification, using its path, mime and notification id.
            case 4: {
                log("Open file");
                String filePath = intent.getStringExtra("path");
                String filePathMime = intent.getStringExtra("mime");
                nid = intent.getIntExtra("notif_id", -1);
                Intent open = new Intent(Intent.ACTION_VIEW);
                open.setDataAndType(Uri.fromFile(new File(filePath)), filePathMime);
                open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(open);
                if (nid != -1) {
                    notificationManager.cancel(nid);
                }
            }
                break;

            case 3: {
                log("Delete file");
                String filePath = intent.getStringExtra("path");
                nid = intent.getIntExtra("notif_id", -1);
                File file = new File(filePath);
                // If the file is missing or the delete fails, no toast is shown, but the
                // notification is still cancelled.
                if (file.exists() && file.delete()) {
                    Toast.makeText(this, "Record file deleted", Toast.LENGTH_SHORT).show();
                }
                if (nid != -1) {
                    notificationManager.cancel(nid);
                }
            }
            break;

        }


        return START_STICKY;
    }

    public void updatePlayerNotification() {
        // For states below 6, the notification is posted, or cancelled when there is no media.
        // States of 6 or more always cancel it. Only a posted notification returns early; every
        // cancel path also leaves the foreground and removes the notification.
        if (player.getCurrentState() < 6) {
            Notification notification = createPlayerNotification();

            NotificationManagerCompat nm = NotificationManagerCompat.from(RendererService.this);

            if (notification != null) {
                nm.notify(1000, notification);
                return;
            } else {
                nm.cancel(1000);
            }
        } else {
            NotificationManagerCompat nm = NotificationManagerCompat.from(RendererService.this);
            nm.cancel(1000);
        }
        stopForeground(true);
    }

    public void showRecordFinishNotification() {
        // The random id from 10000 to 20000 is passed in both button intents, so the open and
        // delete handlers can cancel this exact notification.
        int notificationId = MathUtils.random(10000, 20000);
        String filePath = EqualizerManager.i().getRecordFilePath();
        MediaItem datasource = EqualizerManager.i().getRecordDatasource();
        // Without both a recorded file path and its source item, no notification is shown.
        if (filePath == null || datasource == null) {
            return;
        }

        String albumArt = datasource.getMediaArt();

        NotificationCompat.Builder n = new NotificationCompat.Builder(TotalApp.i(), "me.lanvania.total.download");
        n.setContentTitle(TitleUtils.getTitleFromDatasource(datasource));
        n.setContentInfo(filePath);
        n.setContentText("Record finish " + filePath);
        n.setAutoCancel(true);
        n.setSmallIcon(R.drawable.cc_remote);

        Intent mainActivityIntent = new Intent(RendererService.this, RendererService.class);
        mainActivityIntent.putExtra("action", 4);
        mainActivityIntent.putExtra("path", filePath);
        // The mime type is fixed at "video/mp4", whatever the recorded file holds.
        mainActivityIntent.putExtra("mime", "video/mp4");
        mainActivityIntent.putExtra("notif_id", notificationId);
        // Open uses request codes from 500 to 2000 and delete uses 6000 to 13000, so the two never
        // collide. FLAG_UPDATE_CURRENT refreshes the extras if a code repeats from an earlier
        // recording.
        PendingIntent openFile = PendingIntent.getService(this, MathUtils.random(500, 2000), mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        n.setContentIntent(openFile);

        int stringId = R.string.open;
        n.addAction(0, getResources().getString(stringId), openFile);

        Intent deleteIntent = new Intent(RendererService.this, RendererService.class);
        deleteIntent.putExtra("action", 3);
        deleteIntent.putExtra("path", filePath);
        deleteIntent.putExtra("notif_id", notificationId);
        PendingIntent deleteRecord = PendingIntent.getService(this, MathUtils.random(6000, 13000), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        n.addAction(0, getResources().getString(R.string.remove), deleteRecord);

        if (!TextUtils.isEmpty(albumArt)) {
            ImageRequestBuilder req = ImageLoader.with(TotalApp.i());
            req.load(albumArt);
            n.setLargeIcon((Bitmap) ((BitmapRequest) req).asBitmap().tryGet());
        }
        n.setContentIntent(openFile);
        // Every record-finish notification shares this group key, so the system can bundle them.
        n.setGroup("com.lanvania.totalmedia.DUMPER");
        notify(notificationId, n.build());
    }

}
