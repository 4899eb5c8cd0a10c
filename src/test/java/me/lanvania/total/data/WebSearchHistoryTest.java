/*
 * Tests WebHistory, the browser's search history, which reads the webhistory file with one search
 * per line and writes it back after changes. open waits until a known entry appears in the loaded
 * list, because the test does not rely on loading being finished when the constructor returns. The
 * cases cover adding, case-sensitive queries and their cap, null and empty queries, clearing, and
 * an add made before loading has finished.
 */
package me.lanvania.total.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

import me.lanvania.total.TotalApp;
import me.lanvania.total.helper.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebSearchHistoryTest {

    /** A WebHistory as the browser makes it, once its own thread has read the file. */
    static WebHistory open(Context app, String known) throws Exception {
        WebHistory history = new WebHistory(app);
        DataStoreWait.until("web history loaded", () -> history.list.contains(known));
        return history;
    }

    @Test
    public void searchesAreAddedQueriedAndCleared() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(TotalApp.getFilesDir(app) + "/webhistory");
        String saved = "cats\n";
        // The file holds cats plus cat 0 to cat 10, which is twelve entries containing "cat".
        // query("cat") returning 10 shows the results are capped at ten.
        for (int i = 0; i < 11; i++) saved += "cat " + i + "\n";
        Util.write(file, saved);
        WebHistory history = open(app, "cats");
        history.add("dogs");
        DataStoreWait.until("web history saved", () -> Util.read(file).contains("dogs\n"));

        history = open(app, "dogs");
        assertEquals(Arrays.asList("dogs"), history.query("dog"));
        // Queries are case-sensitive: "Dog" finds nothing although dogs is stored.
        assertEquals(0, history.query("Dog").size());
        assertEquals(10, history.query("cat").size());
        assertEquals(10, history.query("").size());
        // An empty query returns up to ten entries, while null returns none.
        assertEquals(0, history.query(null).size());

        history.clear();
        DataStoreWait.until("web history cleared", () -> Util.read(file).isEmpty());
        history = open(app, "");
        assertEquals(0, history.query("cat").size());
    }

    @Test
    public void aSearchMadeWhileTheHistoryLoadsKeepsTheOldOnes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(TotalApp.getFilesDir(app) + "/webhistory");
        Util.write(file, "cats\n");
        // add is called right after construction, before the saved cats is known to be loaded. The
        // later query shows cats is kept alongside dogs.
        new WebHistory(app).add("dogs");
        DataStoreWait.until("web history saved", () -> Util.read(file).contains("dogs\n"));

        assertEquals(Arrays.asList("cats"), open(app, "dogs").query("cat"));
    }
}
