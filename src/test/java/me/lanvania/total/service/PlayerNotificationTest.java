/*
 * Tests that the player notification's buttons, a headset key and audio focus changes act on
 * playback through MainService. startPlaying loads two songs with fake media info, starts the
 * remote control, creates the service from the intent the app queued, and makes it ongoing. Clicks
 * and broadcasts queue commands for the service, which deliverStartedCommand runs before each
 * check. shownNotification inflates the notification's RemoteViews into a real View, so titles can
 * be read and buttons clicked.
 */
package me.lanvania.total.service;

import static me.lanvania.total.TotalAppStartTest.awaitStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerNotificationTest {

    TotalApp app;
    MainService service;

    static void idle(int seconds) {
        // idleFor moves the main looper's clock ahead, so delayed work such as preparing and
        // playing runs within the call.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** Two songs playing, the remote control started as the app's start does, the service started and on going. */
    void startPlaying() throws Exception {
        app = awaitStart();
        List<Datasource> songs = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            String url = "http://127.0.0.1/song" + i + ".mp3";
            // 60000 ms long with no preparation delay, so each song prepares as soon as the looper
            // runs.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
            Datasource song = new Datasource(url);
            song.setTitle("Song " + i);
            songs.add(song);
        }
        app.remoteControl().start();
        // Starts from index 0, so "Song 0" is shown first.
        app.loadMedia(songs, 0, -1);
        idle(3);
        TotalApp.initService(app);
        // The first start command uses id 1; later deliveries pass 2.
        service = Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        TotalApp.startOnGoing(app);
        deliverStartedCommand();
    }

    /** Hands the command that was sent to MainService to it, as the system does. */
    void deliverStartedCommand() {
        Intent command = shadowOf(app).getNextStartedService();
        service.onStartCommand(command, 0, 2);
        // Idling runs work that the command posts to the main looper, such as rebuilding the
        // notification.
        shadowOf(Looper.getMainLooper()).idle();
    }

    View shownNotification() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // apply inflates a new View on each call, so each check calls this again after a command
        // to see the current notification.
        return notification.contentView.apply(app, null);
    }

    static String title(View notification) {
        return ((TextView) notification.findViewById(R.id.notification_base_line_one)).getText().toString();
    }

    @Test
    public void theNotificationHeadsetAndAudioFocusActOnThePlayer() throws Exception {
        startPlaying();
        assertEquals("Song 0", title(shownNotification()));
        assertTrue(app.remoteControl().getMediaSession().isActive());

        // The click sends the button's intent as a started-service command, which the next line
        // hands to the service; the 3 s idle lets the next song prepare.
        shownNotification().findViewById(R.id.notification_base_next).performClick();
        deliverStartedCommand();
        idle(3);
        // Next moved from index 0 to 1, and playback carried on.
        assertEquals(1, app.getCurrentMediaIndex());
        assertTrue(app.isPlaying());
        assertEquals("Song 1", title(shownNotification()));
        shownNotification().findViewById(R.id.notification_base_previous).performClick();
        deliverStartedCommand();
        idle(3);
        assertEquals("Song 0", title(shownNotification()));

        // A headset hook key-down sent as a media button broadcast; idling delivers it, and the
        // command it queues is then run.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartedCommand();
        assertTrue(app.isPaused());
        shownNotification().findViewById(R.id.notification_base_play).performClick();
        deliverStartedCommand();
        assertTrue(app.isPlaying());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Transient focus loss pauses at once through the listener; delivering the queued command
        // then refreshes the notification.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(app.isPaused());
        deliverStartedCommand();
        assertEquals("Song 0", title(shownNotification()));
    }

    @Test
    public void duckingStepsTheVolumeDownAndBackAndStopEndsPlaybackAndNotification() throws Exception {
        startPlaying();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starts at volume 12 so the duck and restore can be measured.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // 200 ms after the duck the volume is still above 5, so it drops in steps rather than at
        // once.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);
        idle(1);
        // One more second brings it to 5, and playback goes on while ducked.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(app.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(1);
        // Regaining focus steps the volume back up to the 12 it had before.
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The stop command goes straight to the service with start id 3; afterwards playback has
        // ended, the media session is gone and the foreground notification is dropped.
        service.onStartCommand(new Intent(app, MainService.class).putExtra("action", MainService.INTENT_ACTION_PLAYER_STOP), 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaPlayerService.STATE_END, app.getCurrentState());
        assertNull(app.remoteControl().getMediaSession());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
