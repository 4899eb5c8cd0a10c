/*
 * Tests the playlist folder chooser. A playlist file and an empty subfolder are written under
 * external storage, a PlaylistFragment is opened on a file that was never written, and its open
 * command shows a chooser dialog whose ListView entries choose clicks by name until the playlist
 * file loads. The helpers home, idle, shown, find and waitFor come from the static import of
 * BrowsingScreens.
 */
package me.lanvania.total.ui.dialog;

import static me.lanvania.total.ui.fragment.BrowsingScreens.*;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.ListView;
import java.io.File;
import java.nio.file.Files;
import me.lanvania.total.MainActivity;
import me.lanvania.total.ui.fragment.PlaylistFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FolderChooserTest {

    static ListView entries() {
        // The chooser's list is found in the latest dialog's view tree.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    /**
     * Clicks the first entry equal to the given text; no match fails with the entry as the
     * message.
     */
    static void choose(String entry) {
        ListView list = entries();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(entry)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(entry);
    }

    @Test
    public void thePlaylistChooserWalksTheFoldersToTheFileThatOpens() throws Exception {
        File lists = new File(Environment.getExternalStorageDirectory(), "lists");
        new File(lists, "old").mkdirs();
        Files.writeString(new File(lists, "x.m3u").toPath(), "#EXTM3U\n#EXTINF:1,X\nhttp://media.test/x.mp3\n");
        MainActivity a = home();
        // none.m3u is never written, so the fragment opens on a missing file.
        a.openPlaylist("file://" + lists + "/none.m3u", "none");
        idle();
        PlaylistFragment playlist = (PlaylistFragment) shown(a);
        playlist.openPlaylist(a);
        choose("lists/");
        // Inside lists/, ".." comes first and the folder "old/" second.
        assertEquals("..", entries().getAdapter().getItem(0));
        assertEquals("old/", entries().getAdapter().getItem(1));
        choose("x.m3u");
        // x.m3u holds one entry, so a count of 1 shows it loaded.
        waitFor(() -> playlist.getDataCount() == 1);
        assertEquals("file://" + lists + "/x.m3u", playlist.getPath());
    }
}
