package me.lanvania.total.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaServerFilesTest {

    static HttpURLConnection get(String url) throws Exception {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    @Test
    public void aStoredFileIsServedByteForByteAtItsWifiUrlAndAMissingOneIs404() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("wifi_ip", "127.0.0.1").commit();
        byte[] song = new byte[300000];
        new Random(5).nextBytes(song);
        File file = new File(app.getExternalFilesDir(null), "My Songs/caf\u00e9 #1.mp3");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), song);

        String url = MediaServer.getWifiUrl(app, Uri.fromFile(file).toString());
        assertEquals(url, MediaServer.getWifiUrl(app, file.getPath()));
        HttpURLConnection connection = get(url);
        assertEquals(200, connection.getResponseCode());
        try (InputStream body = connection.getInputStream()) {
            assertArrayEquals(song, body.readAllBytes());
        }

        assertEquals(404, get(MediaServer.getWifiUrl(app, file.getPath() + ".gone")).getResponseCode());
        assertEquals(404, get(MediaServer.getWifiUrl(app, file.getParent())).getResponseCode());
        assertEquals("http://example.org/a.mp3", MediaServer.getWifiUrl(app, "http://example.org/a.mp3"));
    }
}
