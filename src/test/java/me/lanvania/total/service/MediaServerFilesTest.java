/*
 * Tests that MediaServer.getWifiUrl turns a local file, a file URI or a content URI into an HTTP
 * URL on the "wifi_ip" address, and that the server behind that URL sends the exact bytes or a
 * 404. Random bytes from a fixed seed are written, fetched with HttpURLConnection, and compared
 * byte for byte. FolderProvider serves files from the app's external files folder under the
 * authority "files.test", so a content URI can be turned into a URL and fetched.
 */
package me.lanvania.total.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaServerFilesTest {

    /**
     * Only opens the connection; the request is sent when getResponseCode or getInputStream is
     * first called.
     */
    static HttpURLConnection get(String url) throws Exception {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    @Test
    public void aStoredFileIsServedByteForByteAtItsWifiUrlAndAMissingOneIs404() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Points the generated URLs at the loopback address so the test can fetch them from this
        // machine.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("wifi_ip", "127.0.0.1").commit();
        byte[] song = new byte[300000];
        // A fixed seed gives the same bytes on every run, so a failure can be reproduced.
        new Random(5).nextBytes(song);
        // The space, accented letter and '#' all need escaping in a URL; an unescaped '#' would
        // start a fragment and cut the path short.
        File file = new File(app.getExternalFilesDir(null), "My Songs/caf\u00e9 #1.mp3");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), song);

        String url = MediaServer.getWifiUrl(app, Uri.fromFile(file).toString());
        // A file URI and the plain path of the same file must map to one URL.
        assertEquals(url, MediaServer.getWifiUrl(app, file.getPath()));
        HttpURLConnection connection = get(url);
        assertEquals(200, connection.getResponseCode());
        try (InputStream body = connection.getInputStream()) {
            assertArrayEquals(song, body.readAllBytes());
        }

        assertEquals(404, get(MediaServer.getWifiUrl(app, file.getPath() + ".gone")).getResponseCode());
        // A folder, though it exists, is not served.
        assertEquals(404, get(MediaServer.getWifiUrl(app, file.getParent())).getResponseCode());
        // A URL that is not a local file comes back unchanged.
        assertEquals("http://example.org/a.mp3", MediaServer.getWifiUrl(app, "http://example.org/a.mp3"));
    }

    /** A provider of the files under the app's external files folder, by their names. */
    public static class FolderProvider extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file named by the URI's last segment, read only; ParcelFileDescriptor.open
            // throws FileNotFoundException when it is missing.
            return ParcelFileDescriptor.open(new File(getContext().getExternalFilesDir(null), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports this type, and the test later expects it as the HTTP Content-Type.
            return "audio/mpeg";
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the framework that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The query, insert, delete and update operations return null or zero and change
            // nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aContentUriIsServedAtItsWifiUrlAndOneNotHandedOutIs404() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Registers the provider under the authority used in the content URIs below.
        Robolectric.setupContentProvider(FolderProvider.class, "files.test");
        byte[] song = new byte[1000];
        new Random(6).nextBytes(song);
        Files.write(new File(app.getExternalFilesDir(null), "song.mp3").toPath(), song);
        // notes.txt exists and holds the same bytes, so its 404 below comes from the server, not
        // from a missing file.
        Files.write(new File(app.getExternalFilesDir(null), "notes.txt").toPath(), song);

        String url = MediaServer.getWifiUrl(app, "content://files.test/song.mp3");
        HttpURLConnection connection = get(url);
        assertEquals(200, connection.getResponseCode());
        assertEquals("audio/mpeg", connection.getContentType());
        try (InputStream body = connection.getInputStream()) {
            assertArrayEquals(song, body.readAllBytes());
        }
        // This URL is made by editing the song's URL instead of asking getWifiUrl, so the server
        // gets a content URI it never handed out and must refuse it.
        assertEquals(404, get(url.replace("song.mp3", "notes.txt")).getResponseCode());
    }
}
