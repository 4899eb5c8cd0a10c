/*
 * Loads the same two captions as SRT, WebVTT, ASS, SCC, TTML and EBU STL files, and one WebVTT
 * file over HTTP from the app's server, while a 60 s fake movie plays. load waits until a status
 * reports the subtitle loaded or in error, then shownAt seeks and reads the last caption the
 * subtitle handler got. A malformed SRT file and a missing file must each end in an error status.
 * The shown and statuses fields are filled by the handlers and read by the helpers and checks.
 */
package me.lanvania.total.service;

import static me.lanvania.total.TotalAppStartTest.awaitStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Each file holds "Hello" from 1.5 s to 4 s and "World" from about 8 s to 11 s. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleLoadingTest {

    TotalApp app;
    /**
     * One slot, so the anonymous handler can store the latest caption; null means no caption is
     * shown.
     */
    final String[] shown = new String[1];
    final List<String> statuses = new ArrayList<>();

    /**
     * Builds an STL file: a 1024-byte general header padded with spaces, then one 128-byte block
     * for each caption, holding its in and out times and its text from byte 16.
     */
    static byte[] stl() throws Exception {
        ByteArrayOutputStream stl = new ByteArrayOutputStream();
        byte[] gsi = new byte[1024];
        Arrays.fill(gsi, (byte) ' ');
        System.arraycopy("850STL25.01 00".getBytes(), 0, gsi, 0, 14);
        stl.write(gsi);
        // The first caption runs from 1 s and 12 frames to 4 s, so the checks at 2 s and 5.5 s
        // fall inside and outside it.
        int[][] times = {{1, 12, 4, 0}, {8, 0, 11, 0}};  // seconds and frames in, out
        String[] texts = {"Hello", "World"};
        for (int i = 0; i < 2; i++) {
            byte[] tti = new byte[128];
            Arrays.fill(tti, 16, 128, (byte) 0x8f);
            tti[3] = (byte) 0xff;
            tti[7] = (byte) times[i][0];
            tti[8] = (byte) times[i][1];
            tti[11] = (byte) times[i][2];
            tti[12] = (byte) times[i][3];
            System.arraycopy(texts[i].getBytes(), 0, tti, 16, 5);
            stl.write(tti);
        }
        return stl.toByteArray();
    }

    /**
     * Writes the file into the app's external files folder and returns it, so its URI or path can
     * be loaded.
     */
    File write(String name, byte[] content) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** Loads the subtitle through the app and waits, idling the main looper, for the player's answer. */
    void load(String path) throws Exception {
        // Cleared first, so the wait below reacts only to statuses from this load.
        statuses.clear();
        app.loadSubtitle(path, "UTF-8");
        long end = System.currentTimeMillis() + 10000;
        // Joins every status collected so far and looks for a loaded or error message; after 10 s
        // it gives up without failing, and the checks that follow then fail.
        while (!statuses.toString().matches(".*Subtitle (loaded|error).*") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    String shownAt(long position) {
        app.seek(position);
        // Advancing the looper a second after the seek lets the player post the caption for the
        // new position.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return shown[0];
    }

    @Test
    public void eachFormatShowsItsCaptionsFromAFileOrOverHttpAndABrokenFileEndsInAnError() throws Exception {
        app = awaitStart();
        // Makes getWifiUrl point at the loopback address for the served WebVTT file.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("wifi_ip", "127.0.0.1").commit();
        String url = "http://127.0.0.1/movie.mp4";
        // 60 s long, so every seek up to 9000 ms falls inside the media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        app.loadMedia(new Datasource(url), -1);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        app.setOnSubtitleHandler(new MediaPlayerService.ISubtitleHandler() {
            @Override
            public void onSubtitle(String subtitle) {
                shown[0] = subtitle;
            }
        });
        app.setOnStatusHandler(new MediaPlayerService.IStatusReceiver() {
            @Override
            public void onStatus(String status) {
                statuses.add(status);
            }
        });

        // Pairs of file name and content, each giving "Hello" from 1.5 s to 4 s and "World" from 8
        // s to 11 s.
        String[][] texts = {
                {"subs.srt", "1\n00:00:01,500 --> 00:00:04,000\nHello\n\n2\n00:00:08,000 --> 00:00:11,000\nWorld\n"},
                {"subs.vtt", "WEBVTT\n\n00:01.500 --> 00:04.000\nHello\n\n00:08.000 --> 00:11.000\nWorld\n"},
                {"subs.ass", "[Events]\nFormat: Layer, Start, End, Style, Text\nDialogue: 0,0:00:01.50,0:00:04.00,Default,Hello\n"
                        + "Dialogue: 0,0:00:08.00,0:00:11.00,Default,World\n"},
                // pop-on captions shown at their end-of-caption code (one frame per word), cleared at 942c
                {"subs.scc", "Scenarist_SCC V1.0\n\n00:00:01:15\t9420 9420 94d0 94d0 c8e5 ecec ef80 942f 942f\n\n00:00:04:00\t942c 942c\n\n"
                        + "00:00:08:00\t9420 9420 94d0 94d0 57ef f2ec 6480 942f 942f\n\n00:00:11:00\t942c 942c\n"},
                {"subs.ttml", "<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div><p begin=\"1.5s\" end=\"4s\">Hello</p>"
                        + "<p begin=\"8s\" end=\"11s\">World</p></div></body></tt>"}};
        load(Uri.fromFile(write("broken.srt", "1\n00:00:01 --> 00:00:02\nHi\n".getBytes(StandardCharsets.UTF_8))).toString());
        assertTrue(statuses.toString(), statuses.toString().contains("Subtitle error: line 2"));
        // The failed file leaves nothing shown at 1.5 s.
        assertNull(shownAt(1500));
        load(Uri.fromFile(new File(app.getExternalFilesDir(null), "gone.srt")).toString());
        // A missing file is reported as not found rather than throwing.
        assertTrue(statuses.toString(), statuses.toString().contains("Subtitle error: not found"));

        List<String> paths = new ArrayList<>();
        for (String[] text : texts)
            paths.add(Uri.fromFile(write(text[0], text[1].getBytes(StandardCharsets.UTF_8))).toString());
        paths.add(Uri.fromFile(write("subs.stl", stl())).toString());
        // over HTTP from the app's own server
        paths.add(MediaServer.getWifiUrl(app, write("served.vtt", texts[1][1].getBytes(StandardCharsets.UTF_8)).getPath()));

        for (String path : paths) {
            load(path);
            // 2000 ms is inside "Hello", 5500 ms lies in the gap, and 9000 ms is inside "World".
            assertEquals(path, "Hello", shownAt(2000));
            assertNull(path, shownAt(5500));
            assertEquals(path, "World", shownAt(9000));
            // Seeking back to 0, before the first caption, must clear what was shown.
            assertNull(path, shownAt(0));
        }
    }
}
