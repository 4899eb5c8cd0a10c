/*
 * Tests the favourites store, which Favorite writes to a playlist file in the app's files
 * directory and reads back through Favorite.load, with a callback. Each test clears the static
 * instance and then waits, through DataStoreWait, on either the file content or the load callback
 * before it asserts anything. The first case round-trips titles and header options and then
 * removes one entry. The second feeds in a hand-written file to see how an entry with no URL is
 * counted and looked up.
 */
package me.lanvania.total.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteStoreTest {
    Context app;
    File file;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        file = new File(TotalApp.getFilesDir(app) + "/playlist");
        // Clearing the shared instance makes each test create or load a fresh store instead of
        // seeing entries left by the previous test.
        Favorite.instance = null;
    }

    /** Waits for Favorite.save's thread to have written the file with or without the text. */
    void awaitFile(String text, boolean present) throws Exception {
        // The wait ends when the file exists and whether it contains the text equals present, so
        // the same helper waits for an add (true) or a removal (false) to reach the file.
        DataStoreWait.until("playlist file written", () -> file.exists() && Util.read(file).contains(text) == present);
    }

    /** The app starts again: Favorite.load reads the file and answers on the main looper. */
    Favorite reload() throws Exception {
        Favorite.instance = null;
        // A one-element array gives the lambda a flag it can set and the waiting loop can read.
        final boolean[] loaded = {false};
        Favorite.load(app, () -> loaded[0] = true);
        DataStoreWait.until("favourites loaded", () -> loaded[0]);
        return Favorite.getInstance();
    }

    @Test
    public void twoFavouritesComeBackWithTitlesAndHeaders() throws Exception {
        Favorite favorite = Favorite.getInstance(app);
        // The options text holds one option per line. After the reload, http-user-agent is found
        // under user-agent, while http-referrer keeps its full name.
        Datasource live = Datasource.build("http://127.0.0.1/live.m3u8", "http-user-agent=Box/1.0\nhttp-referrer=http://127.0.0.1/");
        live.setTitle("Live");
        favorite.add(live);
        // Each add is awaited on its own URL, so the reload below finds both entries in the file.
        awaitFile("live.m3u8", true);
        Datasource film = Datasource.build("http://127.0.0.1/film.mp4", null);
        film.setTitle("Film");
        favorite.add(film);
        awaitFile("film.mp4", true);

        favorite = reload();
        assertEquals(2, favorite.getSources().size());
        Datasource back = favorite.get("http://127.0.0.1/live.m3u8");
        assertEquals("Live", back.getTitle());
        assertEquals("Box/1.0", back.getOptions().get("user-agent"));
        assertEquals("http://127.0.0.1/", back.getOptions().get("http-referrer"));
        assertEquals("Film", favorite.get("http://127.0.0.1/film.mp4").getTitle());

        favorite.remove(back);
        awaitFile("live.m3u8", false);
        // the file is truncated before it is written: the film, written last, tells the write done
        awaitFile("film.mp4", true);
        favorite = reload();
        assertNull(favorite.get("http://127.0.0.1/live.m3u8"));
        assertEquals("Film", favorite.get("http://127.0.0.1/film.mp4").getTitle());
    }

    @Test
    public void anEntryWithoutUrlIsSkippedByGet() throws Exception {
        // The first #EXTINF line is followed by another #EXTINF rather than a URL. It still counts
        // as one of the two sources, but only the film can be found by URL.
        Util.write(file, "#EXTM3U\n#EXTINF:-1,No link\n#EXTINF:-1,Film\nhttp://127.0.0.1/film.mp4");
        Favorite favorite = reload();
        assertEquals(2, favorite.getSources().size());
        assertEquals("Film", favorite.get("http://127.0.0.1/film.mp4").getTitle());
        // A URL that was never stored gives null, not an exception.
        assertNull(favorite.get("http://127.0.0.1/other.mp4"));
    }
}
