/*
 * Serves patch scripts from a local PluginServer and points the "patch-server" preference at it.
 * The scripts are downloaded with getPatch, and the activity script is then run through initJS,
 * updateJS and the script engine. The second test shows that a 404 or a refused connection leaves
 * the existing patch file unchanged and never fires the callback.
 */
package me.lanvania.total;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.lanvania.total.helper.Util;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import pluginserver.PluginServer;

@RunWith(RobolectricTestRunner.class)
public class ScriptPatchTest {
    /**
     * Each hook writes a different value to adnet, so adnet shows which hook ran last.
     */
    static final String ACTIVITY_PATCH = "function onInit() { App.setAdnet('init') }\n"
            + "function onPostInit() { App.setAdnet('post') }\n"
            + "function onAction(activity, url, view) { App.setAdnet(url) }";

    @Test
    public void patchesAreDownloadedThenRunAtInitAndAfterTheirUpdate() throws Exception {
        final TotalApp app = (TotalApp) RuntimeEnvironment.getApplication();
        File served = new File(app.getExternalCacheDir(), "patches");
        served.mkdirs();
        Util.write(new File(served, TotalApp.PATCH_ACTIVITY), ACTIVITY_PATCH);
        Util.write(new File(served, TotalApp.PATCH_PLAYER), "var player = 1;");
        Util.write(new File(served, TotalApp.PATCH_FFMPEG), "var ffmpeg = 1;");
        PluginServer server = new PluginServer(served);
        // commit returns only after the write, so getPatch reads the new server URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("patch-server", server.url() + "/total-pro-patch?").commit();
        try {
            CountDownLatch fetched = new CountDownLatch(1);
            // The callback opens the latch, and the test allows 10 s for it.
            TotalApp.getPatch(app, fetched::countDown);
            assertTrue(fetched.await(10, TimeUnit.SECONDS));
            File patchDir = new File(TotalApp.getPatchDir(app));
            for (String patch : new String[]{TotalApp.PATCH_ACTIVITY, TotalApp.PATCH_PLAYER, TotalApp.PATCH_FFMPEG}) {
                // A file may appear only after the callback fires, so each one is polled for up to
                // 10 s.
                long end = System.currentTimeMillis() + 10000;
                while (!new File(patchDir, patch).exists() && System.currentTimeMillis() < end) Thread.sleep(10);
                assertEquals(Util.read(new File(served, patch)), Util.read(new File(patchDir, patch)));
            }

            // initJS runs the script's onInit, which sets adnet to "init".
            app.initJS(TotalApp.PATCH_ACTIVITY);
            assertEquals("init", app.adnet);

            // the update runs on the download's thread; the hooks the screens call come from the main thread
            app.updateJS(TotalApp.PATCH_ACTIVITY);
            // Polls until onPostInit has set "post".
            long end = System.currentTimeMillis() + 10000;
            while (!"post".equals(app.adnet) && System.currentTimeMillis() < end) Thread.sleep(10);
            assertEquals("post", app.adnet);
            // Calls onAction with a null activity and view, so adnet takes the URL argument.
            app.jsEngine.func("onAction", null, "action://x", null);
            assertEquals("action://x", app.adnet);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedDownloadLeavesTheOldPatch() throws Exception {
        TotalApp app = (TotalApp) RuntimeEnvironment.getApplication();
        File old = new File(TotalApp.getPatchDir(app), TotalApp.PATCH_ACTIVITY);
        old.getParentFile().mkdirs();
        Util.write(old, ACTIVITY_PATCH);
        File empty = new File(app.getExternalCacheDir(), "none");
        empty.mkdirs();
        PluginServer server = new PluginServer(empty); // answers 404
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("patch-server", server.url() + "/?").commit();
        CountDownLatch missing = new CountDownLatch(1);
        TotalApp.getPatch(app, TotalApp.PATCH_ACTIVITY, missing::countDown);
        server.stop(); // and then refuses
        CountDownLatch refused = new CountDownLatch(1);
        TotalApp.getPatch(app, TotalApp.PATCH_ACTIVITY, refused::countDown);

        // Neither callback fires, and the old script remains byte for byte the same.
        assertFalse(missing.await(2, TimeUnit.SECONDS));
        assertFalse(refused.await(1, TimeUnit.SECONDS));
        assertEquals(ACTIVITY_PATCH, Util.read(old));
    }
}
