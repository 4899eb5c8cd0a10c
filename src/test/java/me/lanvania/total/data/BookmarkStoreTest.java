/*
 * Checks that bookmarks added through Bookmark survive a simulated restart: before each read, the
 * cached static list is cleared so that Bookmark.getList has to build it again. The test adds two
 * bookmarks, checks their order and fields after a reload, then removes one and reloads again.
 */
package me.lanvania.total.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkStoreTest {

    /** The app starts again: the list is read back from its file. */
    static ArrayList<Bookmark> reload(Context app) throws Exception {
        // Setting the private static field to null through reflection drops the list held in
        // memory, so the getList call that follows has nothing cached to return.
        Field list = Bookmark.class.getDeclaredField("list");
        list.setAccessible(true);
        list.set(null, null);
        return Bookmark.getList(app);
    }

    static Bookmark bookmark(String title, String location) {
        Bookmark bookmark = new Bookmark();
        bookmark.title = title;
        bookmark.location = location;
        bookmark.icon = "file:///icons/" + title + ".png";
        return bookmark;
    }

    @Test
    public void bookmarksAreKeptAcrossRestarts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The store must start empty, so the size checks further down count only the two adds made
        // here.
        assertEquals(0, reload(app).size());
        Bookmark music = bookmark("Music", "music://albums");
        Bookmark downloads = bookmark("Downloads", "file:///sdcard/Download");
        Bookmark.add(app, music);
        Bookmark.add(app, downloads);

        ArrayList<Bookmark> list = reload(app);
        assertEquals(2, list.size());
        // Entries come back in the order they were added: Music at index 0, Downloads at index 1.
        assertEquals("Music", list.get(0).title);
        assertEquals("file:///sdcard/Download", list.get(1).location);
        assertEquals("file:///icons/Downloads.png", list.get(1).icon);

        // The entry removed is the one read back from storage, not the Bookmark object created
        // above.
        Bookmark.remove(app, list.get(0));
        list = reload(app);
        assertEquals(1, list.size());
        assertEquals("Downloads", list.get(0).title);
    }
}
