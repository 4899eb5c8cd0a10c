/*
 * Exercises JSEngine: require loads a module from the app's assets, and function results are read
 * as strings and booleans on the test thread and on another. A triple-quoted string written with
 * CRLF endings keeps its text.
 */
package me.lanvania.total.libs.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScriptModulesTest {

    @Test
    public void requireLoadsAModuleFromTheAssets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the module joins the app's assets as a package's assets do
        File apk = new File(context.getCacheDir(), "modules.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/greeting.js"));
            zip.write("exports.greet = function (name) { return 'Hello ' + name };".getBytes("UTF-8"));
        }
        // addAssetPath is reached by reflection. It adds the zip's assets/ entries to the app's
        // AssetManager, so greeting.js opens like a bundled asset.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(context.getAssets(), apk.getAbsolutePath());

        JSEngine engine = new JSEngine(context);
        // Set before eval, so hello finds "page" in the global when it runs.
        engine.setGlobal("Fragment", "page");
        engine.eval("function hello() { return require('greeting').greet(Fragment) }");
        assertEquals("Hello page", engine.getString("hello"));
    }

    @Test
    public void functionsAnswerStringsAndBooleansOnAnyThread() throws Exception {
        final JSEngine engine = new JSEngine(RuntimeEnvironment.getApplication());
        engine.eval("function yes() { return true } function title(n) { return 'Plugin ' + n } function none() {}");
        assertTrue(engine.getBoolean("yes"));
        // none returns undefined, which must read as false and as an empty string rather than
        // fail.
        assertFalse(engine.getBoolean("none"));
        assertEquals("", engine.getString("none"));

        final Object[] answers = new Object[2];
        // join waits at most ten seconds; if the thread has not finished, answers stay null and
        // the asserts below fail.
        Thread other = new Thread(() -> {
            answers[0] = engine.getString("title", 2);
            answers[1] = engine.getBoolean("yes");
        });
        other.start();
        other.join(10000);
        assertEquals("Plugin 2", answers[0]);
        assertEquals(true, answers[1]);
    }

    @Test
    public void aMultilineStringOfAScriptSavedWithCrlfKeepsItsText() throws Exception {
        JSEngine engine = new JSEngine(RuntimeEnvironment.getApplication());
        // The script's triple-quoted string holds a backslash followed by n, then a CRLF. The
        // expected value keeps both as written: the backslash is no escape and the line ending
        // stays CRLF.
        engine.eval("function page() {\r\n  return \"\"\"C:\\new\r\nline\"\"\"\r\n}\r\n");
        assertEquals("C:\\new\r\nline", engine.getString("page"));
    }
}
