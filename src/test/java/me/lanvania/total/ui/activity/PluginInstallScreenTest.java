/*
 * Drives the plugin install screen through Robolectric: it builds plugin zips, opens the screen
 * with a view intent on a served or local zip, idles the main looper until the screen fills in,
 * then presses OK. zip() and waitFor() are public static helpers, and waitFor() fails the test
 * when its condition is still false after ten seconds. One test follows a zip fetched over HTTP to
 * its unpacked folder. The other checks that two zips are refused with a toast: one without
 * package.json, and one whose package would land outside the plugins folder.
 */
package me.lanvania.total.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.lanvania.total.TotalApp;
import me.lanvania.total.pro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import pluginserver.PluginServer;

@RunWith(RobolectricTestRunner.class)
public class PluginInstallScreenTest {

    /** A plugin zip as a developer packs it: package.json (when given) and app.js. */
    public static File zip(File dir, String name, String packageJson, String appJs) throws Exception {
        // Creates the folder first, because FileOutputStream fails when the parent folder is
        // missing.
        dir.mkdirs();
        File file = new File(dir, name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // A null packageJson leaves that entry out entirely, which gives a zip the installer
            // must refuse; app.js is always written, even when its text is empty.
            if (packageJson != null) {
                zip.putNextEntry(new ZipEntry("package.json"));
                zip.write(packageJson.getBytes("UTF-8"));
            }
            zip.putNextEntry(new ZipEntry("app.js"));
            zip.write(appJs.getBytes("UTF-8"));
        }
        return file;
    }

    /** Idles the main looper (Ion answers there; the install's AsyncTask runs on its own thread) until done. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is ten seconds; each pass idles the looper for 10 ms of virtual time and
        // sleeps 5 ms of real time, so the background thread can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // Checks again after the loop, so a timeout fails with an assertion instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    private PluginInstallActivity open(Uri zip) {
        return Robolectric.buildActivity(PluginInstallActivity.class, new Intent(Intent.ACTION_VIEW, zip)).setup().get();
    }

    @Test
    public void aZipFromTheNetworkShowsItsPackageAndOkUnpacksItUnderThePluginsFolder() throws Exception {
        // The served folder holds an 8x8 PNG icon and, later, the zip itself; the local
        // PluginServer serves both over HTTP.
        File served = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "served");
        served.mkdirs();
        try (FileOutputStream png = new FileOutputStream(new File(served, "icon.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        PluginServer server = new PluginServer(served);
        try {
            // the package names its icon by URL
            zip(served, "demo.zip", "{\"package\":\"demo\",\"title\":\"Demo\",\"version\":\"1.2\",\"description\":\"Plays demos\",\"icon\":\""
                    + server.url() + "/icon.png\"}", "function getTitle(){return 'Demo'}");
            final PluginInstallActivity screen = open(Uri.parse(server.url() + "/demo.zip"));
            final TextView title = (TextView) screen.findViewById(R.id.title);
            final ImageView icon = (ImageView) screen.findViewById(R.id.icon);
            // Waits for both the package's fields and the icon loaded from its URL before
            // asserting on either.
            waitFor(() -> title.length() > 0 && icon.getDrawable() != null);
            assertEquals("Demo", title.getText().toString());
            assertEquals("1.2", ((TextView) screen.findViewById(R.id.version)).getText().toString());
            assertEquals("Plays demos", ((TextView) screen.findViewById(R.id.description)).getText().toString());

            // OK starts the install, which ends by finishing the screen; the package name "demo"
            // becomes the folder name under the plugins path.
            screen.findViewById(R.id.ok).performClick();
            waitFor(screen::isFinishing);
            assertEquals("Success installing plugin Demo", ShadowToast.getTextOfLatestToast());
            File installed = new File(TotalApp.getPluginPath(screen), "demo");
            assertTrue(new File(installed, "app.js").isFile());
            assertTrue(new File(installed, "package.json").isFile());
        } finally {
            // Stops the server even when an assertion fails, so it does not keep running into
            // later tests.
            server.stop();
        }
    }

    @Test
    public void aZipWithoutPackageJsonOrWhosePackageLeavesThePluginsFolderIsRefused() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalCacheDir();
        // Without package.json the screen refuses the zip by itself and finishes, so no OK click
        // is needed.
        final PluginInstallActivity bare = open(Uri.fromFile(zip(dir, "bare.zip", null, "")));
        waitFor(bare::isFinishing);
        assertEquals("Invalid plugin file", ShadowToast.getTextOfLatestToast());

        // From plugins folder P, "../escaped" resolves to the parent of P plus "escaped"; the
        // title still shows, so the refusal comes only after OK.
        final PluginInstallActivity escaping = open(Uri.fromFile(zip(dir, "escape.zip", "{\"package\":\"../escaped\",\"title\":\"X\"}", "")));
        final TextView title = (TextView) escaping.findViewById(R.id.title);
        waitFor(() -> title.length() > 0);
        escaping.findViewById(R.id.ok).performClick();
        waitFor(escaping::isFinishing);
        // Two toasts are expected, one per refused zip, and both carry the same message.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Invalid plugin file", ShadowToast.getTextOfLatestToast());
        // Looks in the exact place the escaping name would have reached.
        assertFalse(new File(new File(TotalApp.getPluginPath(escaping)).getParentFile(), "escaped").exists());
    }
}
