/*
 * Tests the favourites screen, which lists the M3U "playlist" file in the app's files directory.
 * The tests cover playing a row, drag reordering, renaming, case-insensitive search, deleting
 * several rows and sharing, and check that a drag made under a search moves the shown rows within
 * the full list. Each test clears the cached Favorite instance so the file it has just written is
 * read, then opens the screen from the home. Because the file changes later than the screen does,
 * file checks go through waitFor.
 */
package me.lanvania.total.ui.fragment;

import static me.lanvania.total.ui.fragment.BrowsingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.data.Favorite;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.ItemTouchHelperAdapter;
import me.lanvania.total.pro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesScreenTest {

    /**
     * An unreadable file reads as empty, so polled conditions stay false rather than throwing.
     */
    static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (java.io.IOException e) {
            return "";
        }
    }

    static String title(MediaFavoriteFragment f, int i) {
        return ((Datasource) f.getData(i)).getTitle();
    }

    @Test
    public void favouritesPlayReorderEditDeleteAndShare() throws Exception {
        // Drops the cached Favorite instance so that the file written next is the one loaded.
        forget(Favorite.class, "instance");
        File file = new File(TotalApp.getFilesDir(RuntimeEnvironment.getApplication()), "playlist");
        Files.writeString(file.toPath(), "#EXTM3U\n#EXTINF:10,Song A\nhttp://media.test/a.mp3\n"
                + "#EXTINF:20,Song B\nhttp://media.test/b.mp3\n#EXTINF:30,Song C\nhttp://media.test/c.mp3");
        MainActivity a = home();
        MediaFavoriteFragment f = (MediaFavoriteFragment) a.open("data://favorite", "Favorite");
        waitFor(() -> f.getDataCount() == 3);
        // Tapping row 1 plays Song B at list index 1.
        row(f.panel, 1).performClick();
        assertEquals(1, a.getApp().getCurrentMediaIndex());
        assertEquals("http://media.test/b.mp3", a.getApp().getCurrentMedia().getUrl());

        ((ItemTouchHelperAdapter) f.panel.getOriginalAdapter()).onItemMove(2, 3);
        assertEquals("Song B", title(f, 0));
        // A drop on the loading row above the first cell leaves the order as it is.
        ((ItemTouchHelperAdapter) f.panel.getOriginalAdapter()).onItemMove(2, 1);
        assertEquals("Song B", title(f, 0));
        // The saved file follows the new order, with B now ahead of A.
        waitFor(() -> read(file).indexOf("Song B") < read(file).indexOf("Song A"));

        // Opens the row menu of the first row (Song B) and renames it.
        menu(f.panel, 0, R.id.action_edit);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.favorite_edit_panel_name_text)).setText("Renamed");
        confirm();
        // The file holds "Renamed" in B's place.
        waitFor(() -> read(file).contains("Renamed") && !read(file).contains("Song B"));

        SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(a).getOptionsMenu().findItem(R.id.action_search));
        // The search ignores case, so "SONG C" leaves one row.
        search.setQuery("SONG C", false);
        assertEquals(1, f.getDataCount());
        search.setQuery("", false);

        row(f.panel, 0).performLongClick();
        row(f.panel, 1).performLongClick();
        idle();
        shadowOf(a).clickMenuItem(R.id.action_delete);
        confirm();
        // One entry remains, and the file holds no "Song" title any more.
        waitFor(() -> f.getDataCount() == 1 && !read(file).contains("Song"));
        idle();
        // Deleting ends the selection, so the delete action leaves the menu.
        assertNull(shadowOf(a).getOptionsMenu().findItem(R.id.action_delete));

        row(f.panel, 0).performLongClick();
        idle();
        shadowOf(a).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Share starts a chooser; the text of the intent it wraps begins with "title: URL".
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Renamed: http://media.test/b.mp3"));
    }

    @Test
    public void aDragWhileSearchingMovesTheFavouritesShown() throws Exception {
        forget(Favorite.class, "instance");
        File file = new File(TotalApp.getFilesDir(RuntimeEnvironment.getApplication()), "playlist");
        Files.writeString(file.toPath(), "#EXTM3U\n#EXTINF:10,Song A\nhttp://media.test/a.mp3\n"
                + "#EXTINF:20,Talk B\nhttp://media.test/b.mp3\n#EXTINF:30,Song C\nhttp://media.test/c.mp3");
        MainActivity a = home();
        MediaFavoriteFragment f = (MediaFavoriteFragment) a.open("data://favorite", "Favorite");
        waitFor(() -> f.getDataCount() == 3);
        ((SearchView) MenuItemCompat.getActionView(shadowOf(a).getOptionsMenu().findItem(R.id.action_search))).setQuery("SONG", false);
        assertEquals(2, f.getDataCount());
        idle();
        assertEquals("Song A", ((TextView) row(f.panel, 0).findViewById(R.id.label)).getText().toString());
        ((ItemTouchHelperAdapter) f.panel.getOriginalAdapter()).onItemMove(2, 3);
        waitFor(() -> read(file).indexOf("Song C") < read(file).indexOf("Talk B") && read(file).indexOf("Talk B") < read(file).indexOf("Song A"));
    }
}
