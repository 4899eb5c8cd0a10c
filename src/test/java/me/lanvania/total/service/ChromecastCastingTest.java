/*
 * Drives casting under Robolectric. discover starts Chromecast discovery and adds the media route
 * "tv", which appears in ChromecastRenderer.list. Tests pick that renderer through the renderer
 * dialog or cast(), then advance the main looper with idle. They compare the device's MediaInfo
 * and MediaStatus with the app's own state. Local files reach the device as URLs under BASE, and
 * their durations come from ShadowMediaMetadataRetriever entries keyed by those URLs.
 * ChromecastRenderer.list and the app's player are static, so discover resets both before each
 * test.
 */
package me.lanvania.total.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;

/**
 * Playing to a Cast device: the media router stand-in makes the device appear, the Cast stand-in is the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ChromecastCastingTest {
    /**
     * A local path p goes to the device as BASE + p, e.g. the cache file film.mp4 becomes this
     * prefix followed by its absolute path.
     */
    private static final String BASE = "http://127.0.0.1:8089/file";
    private TotalApp app;
    /**
     * One entry per setRenderer callback: null when the device connected, else the failure.
     */
    private final List<Exception> activated = new ArrayList<>();

    @Before
    public void discover() {
        app = (TotalApp) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_ip", "127.0.0.1").commit();
        ChromecastRenderer.list.clear();
        // a new process: no local player left from an earlier test's app
        TotalApp.setPlayer(null);
        // what TotalApp.onCreate's thread does once Wi-Fi is up
        app.chromecast().startChromecast();
        // idle(0) runs the tasks due now without moving the clock: here once after discovery
        // starts and once after the route is added.
        idle(0);
        MediaRouter.getInstance(app).addRoute("tv", "Living room");
        idle(0);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs each task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A local file whose header tells this duration, as a queue item. */
    private Datasource item(String name, String title, long duration) {
        // The file need not exist: the duration is registered on BASE + path, the URL the device
        // gets, not on the file URL.
        String path = new File(app.getCacheDir(), name).getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(BASE + path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
        Datasource datasource = new Datasource("file://" + path);
        datasource.setTitle(title);
        return datasource;
    }

    /** Chooses the Cast renderer and plays the queue on it, as the player does once it is ready. */
    private ChromecastRenderer cast(Datasource... items) {
        ChromecastRenderer renderer = ChromecastRenderer.list.get("tv");
        // Only a successful connection loads the queue, from index 0; idle(100) gives the
        // connection and the load time to finish.
        app.setRenderer(renderer, e -> {
            activated.add(e);
            if (e == null)
                app.loadMedia(new ArrayList<>(Arrays.asList(items)), 0, -1);
        });
        idle(100);
        return renderer;
    }

    private static MediaStatus status(ChromecastRenderer renderer) {
        return renderer.remoteMediaPlayer.getMediaStatus();
    }

    private ListView rendererList(MainActivity activity) {
        // Opens the renderer chooser from the player's menu and returns the list of the dialog
        // just shown, so each call sees the current routes.
        activity.onFragmentMenuSelected("PlayerView", new RoboMenuItem(R.id.action_renderer));
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void castRouteAppearsInTheRendererListAndGoesWithIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter rows = rendererList(activity).getAdapter();
        // The cast route is the only row, titled with the route name and showing Chromecast in its
        // info line.
        assertEquals(1, rows.getCount());
        View row = rows.getView(0, null, null);
        assertEquals("Living room", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Chromecast", ((TextView) row.findViewById(R.id.info)).getText().toString());

        // Removing the route must drop the row the next time the dialog opens.
        MediaRouter.getInstance(app).removeRoute("tv");
        idle(0);
        assertEquals(0, rendererList(activity).getAdapter().getCount());
    }

    @Test
    public void choosingTheCastRendererPlaysTheCurrentItemWithTitleTypeAndArt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Datasource film = item("film.mp4", "Holiday film", 60000);
        film.setMediaArt(app.getCacheDir() + "/film.jpg");
        // Lets the local player open the file as 60 s long, so playback starts locally before the
        // switch.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(film.getUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        activity.startMedia(film);
        idle(2000);
        assertTrue(app.getRenderer() instanceof MediaPlayerService);

        ListView list = rendererList(activity);
        // Picking the row must move the current item to the device.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle(100);

        ChromecastRenderer renderer = (ChromecastRenderer) app.getRenderer();
        MediaInfo info = renderer.remoteMediaPlayer.getMediaInfo();
        // The device gets the served URL and a type from the .mp4 name. Its metadata is a movie
        // with the title, and the art comes as a served URL too.
        assertEquals(BASE + app.getCacheDir() + "/film.mp4", info.getContentId());
        assertEquals("video/mp4", info.getContentType());
        assertEquals(MediaMetadata.MEDIA_TYPE_MOVIE, info.getMetadata().getMediaType());
        assertEquals("Holiday film", info.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(BASE + app.getCacheDir() + "/film.jpg", info.getMetadata().getImages().get(0).getUrl().toString());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, status(renderer).getPlayerState());
        assertTrue(app.isPlaying());
        // The app reports playing through the device while the local player stays stopped.
        assertTrue(app.player().isStopped());
        assertTrue(activity.getPlayerView() != null);
    }
    @Test
    public void theNotificationsStopStopsTheDeviceChosenAgainWhileItConnected() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Datasource film = item("film.mp4", "Film", 30000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(film.getUrl()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        activity.startMedia(film);
        idle(2000);
        // chosen a second time before the device answered the first choice
        for (int i = 0; i < 2; i++) {
            ListView list = rendererList(activity);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        }
        idle(100);
        ChromecastRenderer renderer = (ChromecastRenderer) app.getRenderer();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, status(renderer).getPlayerState());

        // The notification's stop arrives as a MainService start command and must reach the
        // device, leaving it idle.
        Robolectric.buildService(MainService.class).create().get()
                .onStartCommand(new Intent(app, MainService.class).putExtra("action", MainService.INTENT_ACTION_PLAYER_STOP), 0, 1);
        idle(0);
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, status(renderer).getPlayerState());
        assertTrue(app.isStopped());
    }

    @Test
    public void subtitleGoesAsTheActiveTextTrackWithoutLosingThePlace() {
        ChromecastRenderer renderer = cast(item("a.mp4", "A", 60000), item("b.mp4", "B", 60000));
        // Five seconds of playback, so the place to keep is at least 5000 ms.
        idle(5000);
        String subtitle = app.getCacheDir() + "/a.vtt";
        // The subtitle, served under BASE, must reach the device as text track 1 and become the
        // active track.
        app.loadSubtitle(subtitle, "UTF-8");
        idle(100);
        assertEquals(BASE + subtitle, renderer.remoteMediaPlayer.getMediaInfo().getMediaTracks().get(0).getContentId());
        assertArrayEquals(new long[]{1}, status(renderer).getActiveTrackIds());
        assertEquals("UTF-8", app.getSubtitleEncoding());
        // the reload that carries the track is no end of the item: the queue stays on it, at its place
        assertEquals(0, app.getCurrentMediaIndex());
        assertTrue(app.isPlaying());
        assertTrue(app.getCurrentPosition() >= 5000);

        // Clearing must remove the track and leave no active ids, still on the first item.
        app.clearSubtitle();
        idle(100);
        assertEquals(0, renderer.remoteMediaPlayer.getMediaInfo().getMediaTracks().size());
        assertArrayEquals(new long[0], status(renderer).getActiveTrackIds());
        assertEquals(0, app.getCurrentMediaIndex());
    }

    @Test
    public void playPauseSeekStopAndVolumeReachTheDevice() {
        ChromecastRenderer renderer = cast(item("a.mp4", "A", 60000));
        app.pause();
        idle(0);
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, status(renderer).getPlayerState());
        assertTrue(app.isPaused());
        app.play();
        idle(0);
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, status(renderer).getPlayerState());
        assertTrue(app.isPlaying());
        app.seek(30000);
        idle(0);
        assertEquals(30000, app.getCurrentPosition());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // After setting music volume to 3 the test notifies this settings URI. The device volume
        // must become 3 divided by the stream maximum, a fraction from 0 to 1.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        idle(0);
        assertEquals(3.0 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), status(renderer).getStreamVolume(), 1e-9);

        app.stop();
        idle(0);
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, status(renderer).getPlayerState());
        assertTrue(app.isStopped());
    }

    @Test
    public void deviceStatusMovesPositionAndStateOnToTheNextItem() {
        ChromecastRenderer renderer = cast(item("a.mp4", "A", 10000), item("b.mp3", "B", 20000));
        // Position follows the device's clock: after 4000 ms it has moved exactly 4000, and the
        // duration is A's registered 10000.
        long start = app.getCurrentPosition();
        idle(4000);
        assertEquals(start + 4000, app.getCurrentPosition());
        assertEquals(10000, app.getDuration());
        // 4000 + 6500 = 10500 ms passes A's 10000 ms end, so the device has gone idle and the app
        // must load B there. B's .mp3 name makes it a music track, with its own 20000 ms.
        idle(6500);
        // the device went idle at the end of A: the queue goes on to B, on the device
        assertEquals(1, app.getCurrentMediaIndex());
        assertEquals("B", renderer.remoteMediaPlayer.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK, renderer.remoteMediaPlayer.getMediaInfo().getMetadata().getMediaType());
        assertEquals(20000, app.getDuration());
        assertTrue(app.isPlaying());
    }

    @Test
    public void losingTheRouteFallsBackToTheLocalPlayer() {
        cast(item("a.mp4", "A", 60000));
        // choosing the same device again keeps playing there
        ChromecastRenderer renderer = cast(item("a.mp4", "A", 60000));
        assertSame(renderer, app.getRenderer());
        assertTrue(app.isPlaying());
        MediaRouter.getInstance(app).removeRoute("tv");
        // Losing the route returns playback to the local player and empties the renderer list.
        idle(0);
        assertSame(app.player(), app.getRenderer());
        assertEquals(0, ChromecastRenderer.getRenderers().size());
    }

    @Test
    public void aDeviceThatDoesNotAnswerFailsTheChoiceAndTheLocalPlayerStays() {
        // The device behind the route, read from the route's extras, stops answering before the
        // choice.
        CastDevice.getFromBundle(MediaRouter.getInstance(app).getRoutes().get(0).getExtras()).goOffline();
        final List<String> statuses = new ArrayList<>();
        ChromecastRenderer.list.get("tv").setOnStatusHandler(statuses::add);
        cast(item("a.mp4", "A", 60000));
        // The connection error reaches the setRenderer callback with code 7, and the status
        // handler gets it with a "Chromecast error: " prefix.
        assertEquals("Connection failed (7)", activated.get(0).getMessage());
        assertTrue(statuses.contains("Chromecast error: Connection failed (7)"));
        assertSame(app.player(), app.getRenderer());
    }

    @Test
    public void mediaTheDeviceCannotOpenIsAnError() {
        Datasource broken = item("broken.mp4", "Broken", 0);
        // Metadata reads at the served URL throw, as for a file with a bad header.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(BASE + app.getCacheDir() + "/broken.mp4"), new IllegalArgumentException("bad header"));
        ChromecastRenderer renderer = ChromecastRenderer.list.get("tv");
        final List<String> statuses = new ArrayList<>();
        final int[] errors = new int[1];
        renderer.setOnStatusHandler(statuses::add);
        renderer.setOnErrorHandler(() -> errors[0]++);
        cast(broken);
        // One error callback, a status with code 2100 and the URL, and no media loaded on the
        // device.
        assertEquals(1, errors[0]);
        assertTrue(statuses.contains("Open stream error (code: 2100): " + BASE + app.getCacheDir() + "/broken.mp4"));
        assertEquals(null, renderer.remoteMediaPlayer.getMediaInfo());
    }

    @Test
    public void liveAndUntypedStreamsGetTheirContentTypes() {
        // An http URL, not a local file, with no registered duration. Its .m3u8 name must give the
        // HLS content type and a live stream type.
        ChromecastRenderer renderer = cast(new Datasource("http://127.0.0.1:9/live/index.m3u8"));
        MediaInfo info = renderer.remoteMediaPlayer.getMediaInfo();
        assertEquals("application/x-mpegurl", info.getContentType());
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, info.getStreamType());
    }
}
