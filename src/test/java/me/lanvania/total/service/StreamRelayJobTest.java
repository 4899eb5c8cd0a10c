package me.lanvania.total.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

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
        StreamTestKit.installFfmpeg(app);
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_ip", "127.0.0.1").putString("server_port", "" + port).commit();
        new MediaServer(app).start();
    }

    @After
    public void tearDown() {
        kit.close();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
        }
    }

    @Test
    public void relaysAStreamAsHlsUntilStopped() throws Exception {
        String playlistUrl = TotalApp.startProxyService(app, kit.media("live.ts", 30), "Live", "/live.ts", "p1");
        String[] playlist = new String[1];
        assertTrue(kit.await(app, 30, () -> {
            try {
                playlist[0] = get(playlistUrl);
            } catch (Exception e) {
                return false;
            }
            return playlist[0] != null && playlist[0].contains(".ts");
        }));
        String segment = playlist[0].lines().filter(line -> line.endsWith(".ts")).findFirst().get();
        String data = get(playlistUrl.replace("play.m3u8", segment));
        assertEquals(0x47, data.charAt(0));

        File folder = new File(app.getCacheDir(), "live_ts_temp");
        TotalApp.stopProxyService(app, "p1");
        assertTrue(kit.await(app, 20, () -> !folder.exists()));
        assertFalse(kit.service.workers.containsKey("p1"));
    }
}
