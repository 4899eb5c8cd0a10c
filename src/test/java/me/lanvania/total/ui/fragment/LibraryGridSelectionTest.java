/*
 * Tests the selection and view menus of a library folder screen built on in-memory media store
 * tables. camera() inserts videos into bucket 7 with LocalBrowsingTest.addVideo, opens that
 * bucket's grid screen and waits for its load. Each test then acts through row long clicks and
 * options-menu items. title() reads results from the Library.Media each row carries as its tag.
 */
package me.lanvania.total.ui.fragment;

import static me.lanvania.total.ui.fragment.BrowsingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import java.util.ArrayList;
import me.lanvania.total.MainActivity;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.helper.MediaStoreTables;
import me.lanvania.total.pro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryGridSelectionTest {

    static String title(LibraryBrowserFragment f, int row) {
        return ((Library.Media) row(f.listView, row).getTag()).title;
    }

    /**
     * Opens the view sheet from the options menu, then picks the given item in it.
     */
    static void view(MainActivity a, int item) {
        shadowOf(a).clickMenuItem(R.id.action_view);
        pick(item);
    }

    /** The library folder of the home's library card, holding the videos titled. */
    static LibraryBrowserFragment camera(MainActivity a, String... titles) throws InterruptedException {
        MediaStoreTables.install();
        for (String t : titles) LocalBrowsingTest.addVideo(a, t);
        LibraryBrowserFragment f = (LibraryBrowserFragment) a.open("grid-video://7", "Camera");
        // The load runs asynchronously, so the wait lasts until every inserted title is counted.
        waitFor(() -> f.getDataCount() == titles.length);
        return f;
    }

    @Test
    public void selectedVideosOfALibraryFolderPlayQueueAndDelete() throws Exception {
        MainActivity a = home();
        LibraryBrowserFragment f = camera(a, "v1", "v2", "v3");
        ArrayList<Datasource> queue = a.getApp().getMediaList();

        // Long clicks select rows. Rows 0 and 2 hold v1 and v3, so play-all queues two videos with
        // v3 second.
        row(f.listView, 0).performLongClick();
        row(f.listView, 2).performLongClick();
        idle();
        assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.action_play_all));
        shadowOf(a).clickMenuItem(R.id.action_play_all);
        assertEquals(2, queue.size());
        assertEquals("file:///sdcard/DCIM/v3.mp4", queue.get(1).getUrl());
        idle();
        // Play-all ends the selection, so the selection-only item leaves the menu.
        assertNull(shadowOf(a).getOptionsMenu().findItem(R.id.action_play_all));

        row(f.listView, 1).performLongClick();
        idle();
        shadowOf(a).clickMenuItem(R.id.action_queue);
        // Queueing appends: v2 follows the two played videos, at index 2.
        assertEquals("file:///sdcard/DCIM/v2.mp4", queue.get(2).getUrl());

        row(f.listView, 0).performLongClick();
        row(f.listView, 1).performLongClick();
        idle();
        shadowOf(a).clickMenuItem(R.id.action_delete);
        confirm();
        waitFor(() -> f.getDataCount() == 1);
        // A fresh Library reloads from the store itself, so it shows the deletes reached the media
        // store and not only the list.
        Library store = new Library(a, "video://7");
        store.reload();
        assertEquals("v3", store.getItems().get(0).title);
    }

    @Test
    public void theViewSheetSortsByNameAndDateAndSwitchesListAndGridAndTheSearchFilters() throws Exception {
        MainActivity a = home();
        LibraryBrowserFragment f = camera(a, "b", "aa", "c");
        view(a, R.id.sortname);
        // The first name pick sorts ascending, aa, b, c; the same pick again reverses this to c,
        // b, aa.
        waitFor(() -> title(f, 0).equals("aa") && title(f, 2).equals("c"));
        view(a, R.id.sortname);
        waitFor(() -> title(f, 0).equals("c") && title(f, 2).equals("aa"));
        view(a, R.id.sortdate); // dates: the titles' hash codes
        // addVideo stores each title's hash code as its date: b is 98, c is 99 and aa is 3104, so
        // the order is b, c, aa.
        waitFor(() -> title(f, 0).equals("b") && title(f, 2).equals("aa"));

        view(a, R.id.view_linear);
        assertTrue(f.listView.isLinear());
        view(a, R.id.view_grid);
        assertTrue(f.listView.isGrid());

        ((SearchView) MenuItemCompat.getActionView(shadowOf(a).getOptionsMenu().findItem(R.id.action_search))).setQuery("AA", false);
        // The search ignores case: AA keeps only aa.
        assertEquals(1, f.getDataCount());
        assertEquals("aa", title(f, 0));
    }

    @Test
    public void aLoadedListShowsNoLoadingRowAndAPullShowsIt() throws Exception {
        MainActivity a = home();
        LibraryBrowserFragment f = camera(a, "v1");
        view(a, R.id.view_linear); // a new list of the loaded folder, whose panel nothing has sized yet
        // Row -1 is read as the loading row above the list; a loaded list keeps it at zero height.
        assertEquals(0, row(f.listView, -1).getHeight());

        long t = SystemClock.uptimeMillis();
        // A down at y 100 followed by moves to y 700 is a 600-pixel pull, which must give the
        // loading row a height.
        f.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 100; y <= 700; y += 100)
            f.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        assertTrue(row(f.listView, -1).getHeight() > 0);
    }
}
