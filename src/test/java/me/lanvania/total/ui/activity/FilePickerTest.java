/*
 * Tests the file picker that answers GET_CONTENT requests. A local file is returned at once as a
 * file URI with a MIME type, and its folder is reopened on the next launch. A remote address,
 * taken from the history list or from a url extra, is first downloaded to a local file behind a
 * progress dialog, which its button or a dialog cancel can stop. The Cookie extra is sent with the
 * request, and an error answer shows a toast and leaves the picker open. Each remote test runs a
 * loopback HttpServer and stops it in finally.
 */
package me.lanvania.total.ui.activity;

import static me.lanvania.total.ui.fragment.BrowsingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import me.lanvania.total.TotalApp;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.fragment.HistoryFragment;
import me.lanvania.total.ui.fragment.LocalFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

    /**
     * The app's player is set to null before each picker is built, and setup takes the picker
     * through create, start and resume.
     */
    static FilePickerActivity picker(Intent intent) {
        TotalApp.setPlayer(null);
        return Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
    }

    /**
     * Accepts any MIME type and is shared by the tests that need a plain GET_CONTENT request.
     */
    static final Intent GET_CONTENT = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");

    @Test
    public void anotherAppGetsTheLocalFilePickedAndTheFolderIsRememberedForTheNextPick() throws Exception {
        File dir = Files.createTempDirectory("pick").toFile();
        new File(dir, "song.mp3").createNewFile();
        FilePickerActivity p = picker(GET_CONTENT);
        LocalFragment f = (LocalFragment) p.open("file://" + dir, "Music");
        // The folder loads asynchronously, so the test waits for its single file before clicking
        // it.
        waitFor(() -> f.getDataCount() == 1);
        row(list(f), 0).performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertEquals(Uri.parse("file://" + dir + "/song.mp3"), shadowOf(p).getResultIntent().getData());
        // The type follows the extension, so song.mp3 is returned as audio/mpeg.
        assertEquals("audio/mpeg", shadowOf(p).getResultIntent().getType());

        // An intent with no action still opens the folder of the last pick and returns its file,
        // which shows the folder was remembered.
        FilePickerActivity again = picker(new Intent(RuntimeEnvironment.getApplication(), FilePickerActivity.class));
        waitFor(() -> shown(again) instanceof LocalFragment && ((LocalFragment) shown(again)).getDataCount() == 1);
        row(list(shown(again)), 0).performClick();
        assertEquals(Uri.parse("file://" + dir + "/song.mp3"), shadowOf(again).getResultIntent().getData());
    }

    @Test
    public void aRemoteFileIsDownloadedFirstAndItsDownloadCanBeCancelled() throws Exception {
        // The latch holds /slow.mp4 after 100 of its 20000 bytes, so that download is still
        // running when it is cancelled.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any other path, such as /clip.mp4, receives all 20000 bytes at once.
        server.createContext("/", exchange -> {
            byte[] body = new byte[20000];
            exchange.sendResponseHeaders(200, body.length);
            if (exchange.getRequestURI().getPath().equals("/slow.mp4")) {
                exchange.getResponseBody().write(body, 0, 100);
                exchange.getResponseBody().flush();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return;
                }
            }
            try {
                exchange.getResponseBody().write(body);
            } catch (java.io.IOException gone) {
                // the picker cancelled
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // After forget, the history preference is replaced with two entries on this server: Clip
        // at row 0 and Slow at row 1.
        forget(me.lanvania.total.data.System.class, "history");
        RuntimeEnvironment.getApplication().getSharedPreferences("history", 0).edit().putString("data", "{\"histories\":["
                + "{\"data\":\"" + base + "/clip.mp4\",\"name\":\"Clip\",\"active\":true,\"time\":1},"
                + "{\"data\":\"" + base + "/slow.mp4\",\"name\":\"Slow\",\"active\":true,\"time\":1}]}").commit();
        try {
            FilePickerActivity p = picker(GET_CONTENT);
            HistoryFragment recent = (HistoryFragment) p.open("data://history");
            waitFor(() -> recent.getDataCount() == 2);
            row(list(recent), 1).performClick();
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // The negative button cancels first, and the latch is released only afterwards. The
            // server then finishes, but the cancelled download must give no result.
            progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            release.countDown();
            try {
                idle();
            } catch (NullPointerException toast) {
                // Robolectric's Toast refuses the message of a cancel, which is null
            }
            assertFalse(progress.isShowing());
            // A cancelled download returns nothing, so the picker stays open.
            assertFalse(p.isFinishing());

            // The clip then downloads in full. The result is a local file of all 20000 bytes named
            // after the URL's last segment.
            row(list(recent), 0).performClick();
            waitFor(() -> p.isFinishing());
            Uri file = shadowOf(p).getResultIntent().getData();
            assertEquals("clip.mp4", file.getLastPathSegment());
            assertEquals(20000, new File(file.getPath()).length());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aRemoteFileIsDownloadedWithTheRequestHeadersItCameWithAndAnErrorAnswerIsNoFile() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The server answers 200 with 300 bytes only when the Cookie header is exactly
            // session=1. Any other request gets 403 with a short body.
            boolean signedIn = "session=1".equals(exchange.getRequestHeaders().getFirst("Cookie"));
            byte[] body = signedIn ? new byte[300] : "denied".getBytes();
            exchange.sendResponseHeaders(signedIn ? 200 : 403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/member.mp4";
        try {
            TotalApp.setPlayer(null);
            // the open picker is handed the address, once without its request headers, then with them
            ActivityController<FilePickerActivity> open = Robolectric.buildActivity(FilePickerActivity.class, GET_CONTENT).setup();
            // newIntent reaches the picker that is already running. Without the Cookie extra the
            // request gets 403, a Forbidden toast shows, and no file is returned.
            FilePickerActivity p = open.newIntent(new Intent(GET_CONTENT).putExtra("url", url)).get();
            waitFor(() -> "Forbidden".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(p.isFinishing());

            // The Cookie extra goes out as the Cookie header, so this request gets 200 and the
            // resulting file is 300 bytes.
            open.newIntent(new Intent(GET_CONTENT).putExtra("url", url).putExtra("Cookie", "session=1"));
            waitFor(() -> p.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
            Uri file = shadowOf(p).getResultIntent().getData();
            assertEquals("member.mp4", file.getLastPathSegment());
            assertEquals(300, new File(file.getPath()).length());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theBackKeyCancelsTheDownloadToo() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The response promises 200 bytes, but only 100 arrive before the latch is released.
            exchange.sendResponseHeaders(200, 200);
            try {
                exchange.getResponseBody().write(new byte[100]);
                exchange.getResponseBody().flush();
                release.await(10, TimeUnit.SECONDS);
                exchange.getResponseBody().write(new byte[100]);
            } catch (Exception gone) {
                // the picker cancelled
            }
            exchange.close();
        });
        server.start();
        forget(me.lanvania.total.data.System.class, "history");
        RuntimeEnvironment.getApplication().getSharedPreferences("history", 0).edit().putString("data", "{\"histories\":[{\"data\":\"http://127.0.0.1:"
                + server.getAddress().getPort() + "/late.mp4\",\"name\":\"Late\",\"active\":true,\"time\":1}]}").commit();
        try {
            FilePickerActivity p = picker(GET_CONTENT);
            HistoryFragment recent = (HistoryFragment) p.open("data://history");
            waitFor(() -> recent.getDataCount() == 1);
            row(list(recent), 0).performClick();
            // Cancelling the dialog itself, as the back key does, must stop the download just as
            // the button did.
            ShadowDialog.getLatestDialog().cancel();
            release.countDown();
            // Polls up to 200 rounds of idling plus 10 ms sleeps, giving a download every chance
            // to finish, yet the picker must still be open afterwards.
            for (int i = 0; i < 200 && !p.isFinishing(); i++) {
                try {
                    idle();
                } catch (NullPointerException toast) {
                    // the toast of the cancel, as above
                }
                Thread.sleep(10);
            }
            assertFalse(p.isFinishing());
        } finally {
            server.stop(0);
        }
    }
}
