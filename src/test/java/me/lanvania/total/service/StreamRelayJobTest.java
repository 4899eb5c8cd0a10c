/*
 * Each test gets a temporary "www" folder that StreamTestKit serves over HTTP at the stream's own
 * rate, and the app's MediaServer is started. Relays are started and stopped through TotalApp by
 * an id. kit.await runs the main looper and passes queued intents to the kit's MainService until a
 * condition holds. The checks fetch the playlist and a segment over HTTP, then confirm that
 * stopping empties the service's workers map and deletes the relay's files.
 */
package me.lanvania.total.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.lanvania.total.TotalApp;

/**
 * The HLS relay: a stream turned into a playlist and segments that MediaServer serves.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamRelayJobTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StreamTestKit kit;
    private TotalApp app;

    @Before
    public void setUp() throws Exception {
        app = (TotalApp) RuntimeEnvironment.getApplication();
        kit = new StreamTestKit(temp.newFolder("www"));
        // Installs ffmpeg where the app runs it, and picks a free loopback port for MediaServer
        // before starting it.
        StreamTestKit.startMediaServer(app);
    }

    @After
    public void tearDown() {
        // Stops the kit's HTTP server so each test starts with a new one.
        kit.close();
    }

    /** The playlist at the URL once it lists a segment (asked again until then). */
    private String playlist(String url) throws Exception {
        // The reference holds the request in flight; the lambda below replaces it, which a plain
        // local variable would not allow.
        AtomicReference<CompletableFuture<String>> answer = new AtomicReference<>(StreamTestKit.get(url));
        assertTrue(kit.await(app, 40, () -> {
            if (answer.get().isDone() && answer.get().join().contains(".ts")) {
                return true;
            } else if (answer.get().isDone()) {
                answer.set(StreamTestKit.get(url));
            }
            return false;
        }));
        return answer.get().join();
    }

    @Test
    public void relaysAStreamAsHlsUntilStopped() throws Exception {
        // The source is a 30 s MPEG-TS file; "p1" is the id that later stops this relay.
        String playlistUrl = TotalApp.startProxyService(app, kit.media("live.ts", 30), "Live", "/live.ts", "p1");
        String segment = playlist(playlistUrl).lines().filter(line -> line.endsWith(".ts")).findFirst().get();
        // The segment URL sits beside the playlist. 0x47 is the MPEG-TS sync byte, and the
        // ISO-8859-1 decoding in get keeps the first byte's value as the first char.
        assertEquals(0x47, StreamTestKit.get(playlistUrl.replace("play.m3u8", segment)).join().charAt(0));

        File folder = new File(app.getCacheDir(), "live_ts_temp");
        TotalApp.stopProxyService(app, "p1");
        // The relay's working folder must be deleted once it stops.
        assertTrue(kit.await(app, 20, () -> !folder.exists()));
        assertFalse(kit.service.workers.containsKey("p1"));
    }

    @Test
    public void theStopOfANotificationStopsItsOwnStream() throws Exception {
        TotalApp.startProxyService(app, kit.media("live.ts", 30), "Live", "/live.ts", "p1");
        TotalApp.startProxyService(app, kit.media("news.ts", 30), "News", "/news.ts", "p2");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(kit.await(app, 20, () -> shadowOf(notifications).getNotification("p1", 0) != null
                && shadowOf(notifications).getNotification("p2", 0) != null));
        Notification first = shadowOf(notifications).getNotification("p1", 0);
        // Starts the saved intent of the first notification's second action, as a tap would, which
        // must stop only relay p1.
        app.startService(shadowOf(first.actions[1].actionIntent).getSavedIntent());
        assertTrue(kit.await(app, 20, () -> !kit.service.workers.containsKey("p1")));
        assertTrue(kit.service.workers.containsKey("p2"));
        TotalApp.stopProxyService(app, "p2");
        assertTrue(kit.await(app, 20, () -> kit.service.workers.isEmpty()));
    }

    @Test
    public void servesTheProxyUrlsOfStreamsAndVobFiles() throws Exception {
        // The plain and the VOB proxy URL each give a playlist that starts with "#EXTM3U" once a
        // segment is listed.
        assertTrue(playlist(MediaServer.getWifiProxyUrl(app, kit.media("live.ts", 30), "q1")).startsWith("#EXTM3U"));
        assertTrue(playlist(MediaServer.getWifiVobProxyUrl(app, kit.media("clip.vob", 16), "q2")).startsWith("#EXTM3U"));
        TotalApp.stopProxyService(app, "q1");
        TotalApp.stopProxyService(app, "q2");
        assertTrue(kit.await(app, 20, () -> kit.service.workers.isEmpty()));
    }
}
