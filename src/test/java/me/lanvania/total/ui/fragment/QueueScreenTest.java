package me.lanvania.total.ui.fragment;

import static me.lanvania.total.ui.fragment.BrowsingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.ItemTouchHelperAdapter;
import me.lanvania.total.pro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QueueScreenTest {

    /**
     * Joins the titles in queue order so that a whole ordering compares as one string, e.g. T1,
     * T3, T2, T4 gives "T1T3T2T4".
     */
    static String titles(ArrayList<Datasource> queue) {
        StringBuilder s = new StringBuilder();
        for (Datasource d : queue) s.append(d.getTitle());
        return s.toString();
    }

    /**
     * Gives "" when the file is missing or unreadable, so polling conditions see no content yet
     * instead of throwing.
     */
    static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void theQueuePlaysReordersRemovesSelectsAndSavesAsM3u() throws Exception {
        MainActivity a = home();
        ArrayList<Datasource> queue = a.getApp().getMediaList();
        // Each entry is one EXTINF line plus its URL, with titles T1 to T4.
        for (int i = 1; i <= 4; i++) queue.add(new Datasource("#EXTINF:1,T" + i + "\nhttp://media.test/" + i + ".mp4"));
        QueueFragment f = (QueueFragment) a.open("data://queue", "Queue");
        waitFor(() -> f.getDataCount() == 4);

        row(f.listView, 1).performClick();
        assertEquals(1, a.getApp().getCurrentMediaIndex());
        ((ItemTouchHelperAdapter) f.listView.getOriginalAdapter()).onItemMove(3, 4);
        // Adapter positions run two ahead of queue indices, so the move from 3 to 4 swapped queue
        // entries 1 and 2. The playing index follows T2 from 1 to 2.
        assertEquals("T1T3T2T4", titles(queue));
        assertEquals(2, a.getApp().getCurrentMediaIndex());

        menu(f.listView, 0, R.id.action_delete);
        File saved = new File(TotalApp.getFilesDir(a), "queue");
        // Waits until both the saved queue file and the rows reflect the removal of row 0 (T1),
        // after which T4 sits at row 2.
        waitFor(() -> !read(saved).contains("T1") && ((Datasource) row(f.listView, 2).getTag()).getTitle().equals("T4"));
        assertEquals("T3T2T4", titles(queue));

        // A long click selects row 2 (T4), which must put a delete action into the options menu.
        row(f.listView, 2).performLongClick();
        idle();
        assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.action_delete));
        shadowOf(a).clickMenuItem(R.id.action_delete);
        waitFor(() -> f.getDataCount() == 2 && !read(saved).contains("T4"));

        shadowOf(a).clickMenuItem(R.id.action_save);
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("mix");
        confirm();
        // The expected text is the #EXTM3U header, then each remaining entry's EXTINF line and URL
        // in queue order, joined by newlines with none at the end.
        File m3u = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "playlist/mix.m3u");
        assertEquals("#EXTM3U\n#EXTINF:1,T3\nhttp://media.test/3.mp4\n#EXTINF:1,T2\nhttp://media.test/2.mp4", read(m3u));
    }

    @Test
    public void aQueueWithAnUntitledEntryIsSearched() throws Exception {
        MainActivity a = home();
        // This entry has only a URL and an empty header map, so it has no EXTINF title. The
        // lowercase query "t2" must still match only T2.
        a.getApp().getMediaList().add(new Datasource("http://media.test/1.mp4", new HashMap<String, String>()));
        a.getApp().getMediaList().add(new Datasource("#EXTINF:1,T2\nhttp://media.test/2.mp4"));
        QueueFragment f = (QueueFragment) a.open("data://queue", "Queue");
        waitFor(() -> f.getDataCount() == 2);
        ((SearchView) MenuItemCompat.getActionView(shadowOf(a).getOptionsMenu().findItem(R.id.action_search))).setQuery("t2", false);
        assertEquals(1, f.getDataCount());
    }
}
