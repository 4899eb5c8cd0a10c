/*
 * Tests the play history kept by System as JSON objects with name and data fields, read back from
 * preferences by loadHistory, together with the per-item thumbnail cache. Each reload clears the
 * static history and loads it again, so every assertion checks what was actually stored. The cases
 * cover newest-first order, the active flag of the newest entry, update in place, removal and
 * clearing. They also cover the size limit, sources that are not kept, the player_history setting,
 * and thumbnail files.
 */
package me.lanvania.total.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {
    TotalApp app;

    @Before
    public void start() {
        app = (TotalApp) RuntimeEnvironment.getApplication();
        // Clearing the static field keeps one test's history from leaking into the next.
        System.history = null;
    }

    /** The app starts again: the history is read back from its preferences. */
    static ArrayList<JSONObject> reload() throws Exception {
        System.history = null;
        System.loadHistory(RuntimeEnvironment.getApplication());
        return System.getHistory();
    }

    @Test
    public void playedItemsAreKeptNewestFirst() throws Exception {
        Datasource film = Datasource.build("http://127.0.0.1/film.mp4", "http-referrer=http://127.0.0.1/");
        film.setTitle("Film");
        // The app's addHistory is given the source text built by the Datasource, so the stored
        // data can later be parsed back into a Datasource together with its options.
        app.addHistory(film.getSource(), film.getTitle(), false);
        app.addHistory("#EXTINF:-1,Live\nhttp://127.0.0.1/live.m3u8", "Live", true);

        ArrayList<JSONObject> history = reload();
        assertEquals(2, history.size());
        assertEquals("Live", history.get(0).getString("name"));
        // The flag passed with the newest entry (true for Live) is what isLastHistoryActive
        // reports.
        assertTrue(System.isLastHistoryActive(app));
        // The data field holds the entry's source text, and parsing it again restores both the URL
        // and the referrer option.
        Datasource back = new Datasource(history.get(1).getString("data"));
        assertEquals("http://127.0.0.1/film.mp4", back.getUrl());
        assertEquals("http://127.0.0.1/", back.getOptions().get("http-referrer"));

        // The newest item played again is updated in place, not added twice.
        app.addHistory("#EXTINF:-1,Live\nhttp://127.0.0.1/live.m3u8", "Live 2", false);
        history = reload();
        assertEquals(2, history.size());
        assertEquals("Live 2", history.get(0).getString("name"));
        assertFalse(System.isLastHistoryActive(app));

        ArrayList<JSONObject> removed = new ArrayList<>();
        // The object removed is taken from the reloaded list, and after removal Film becomes the
        // newest entry.
        removed.add(history.get(0));
        System.removeHistory(app, removed);
        assertEquals("Film", reload().get(0).getString("name"));
        assertEquals(1, System.getHistory().size());

        System.clearHistory(app);
        assertEquals(0, reload().size());
        assertFalse(System.isLastHistoryActive(app));
    }

    @Test
    public void historyRules() throws Exception {
        // The oldest goes once there are more than 100.
        for (int i = 0; i <= System.HISTORY_LIMIT; i++) {
            System.addHistory(app, "http://127.0.0.1/" + i, "n" + i, true);
        }
        ArrayList<JSONObject> history = reload();
        assertEquals(System.HISTORY_LIMIT, history.size());
        assertEquals("n100", history.get(0).getString("name"));
        assertEquals("n1", history.get(System.HISTORY_LIMIT - 1).getString("name"));

        // Local paths and an empty entry are not kept, nor anything while the setting is off.
        System.addHistory(app, "/sdcard/a.mp4", "a", true);
        System.addHistory(app, "file:///sdcard/b.mp4", "b", true);
        System.addHistory(app, "", "c", true);
        // commit writes the setting synchronously, so the addHistory call on the next line already
        // sees history turned off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("player_history", false).commit();
        app.addHistory("http://127.0.0.1/off", "off", true);
        // n100 still being first shows that none of the four adds above was stored.
        assertEquals("n100", reload().get(0).getString("name"));
    }

    @Test
    public void thumbnailsAreCachedByItem() throws Exception {
        String item = "#EXTINF:-1,Film\nhttp://127.0.0.1/film.mp4";
        assertFalse(System.isThumbnailAvailable(app, item));
        // An 8x8 bitmap is enough to make setThumbnail write a non-empty file for the item.
        String path = System.setThumbnail(app, item, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertEquals("file://" + System.getThumbnail(app, item), path);
        assertTrue(new File(System.getThumbnail(app, item)).length() > 0);
        assertTrue(System.isThumbnailAvailable(app, item));
        assertFalse(System.isThumbnailAvailable(app, "other"));
        // A null item with a null bitmap gives an empty string rather than a path.
        assertEquals("", System.setThumbnail(app, null, null));
    }
}
