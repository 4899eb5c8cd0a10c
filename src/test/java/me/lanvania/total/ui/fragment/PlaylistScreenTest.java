/*
 * Tests the playlist screens. Device playlists are rows inserted into the in-memory playlist
 * table, and opening one reads the M3U file named by its _data path. The tests check that entries
 * delete from the file and playlists from the store. They also check that the action button picks
 * a file through a GET_CONTENT result, and that an upper-case extension still opens.
 */
package me.lanvania.total.ui.fragment;

import static me.lanvania.total.ui.fragment.BrowsingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.nio.file.Files;
import me.lanvania.total.MainActivity;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.MediaStoreTables;
import me.lanvania.total.pro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreenTest {

    @Test
    public void devicePlaylistsOpenTheirM3uWhoseEntriesDeleteAndThemselvesDelete() throws Exception {
        MediaStoreTables.install();
        File m3u = new File(Files.createTempDirectory("lists").toFile(), "mix.m3u");
        // Two entries, so the opened playlist lists two rows.
        Files.writeString(m3u.toPath(), "#EXTM3U\n#EXTINF:10,One\nhttp://media.test/1.mp3\n#EXTINF:20,Two\nhttp://media.test/2.mp3\n");
        MainActivity a = home();
        ContentValues v = new ContentValues();
        v.put("name", "Fav");
        // Fav points at a path that does not exist; only mix has a file.
        v.put("_data", "/nowhere");
        v.put("date_modified", 1);
        a.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v);
        // The same values are reused, so mix keeps date_modified 1 and only its name and path
        // change.
        v.put("name", "mix");
        v.put("_data", m3u.getPath());
        a.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v);

        PlaylistFragment lists = (PlaylistFragment) a.open("music://playlists", "Playlists");
        waitFor(() -> lists.getDataCount() == 2);
        // The first inserted playlist gets id 1 and is listed by its store address.
        assertEquals("music://playlists/1", ((Datasource) lists.getData(0)).getUrl());
        row(lists.listView, 1).performClick();
        waitFor(() -> shown(a) != lists);
        PlaylistFragment mix = (PlaylistFragment) shown(a);
        waitFor(() -> mix.getDataCount() == 2);
        // The opened screen's path is the M3U file as a file URI.
        assertEquals("file://" + m3u.getPath(), mix.getPath());

        menu(mix.listView, 0, R.id.action_delete);
        confirm();
        waitFor(() -> "Playlist item deleted".equals(ShadowToast.getTextOfLatestToast())); // shown once the file is written
        // Deleting row 0 rewrites the file without its first entry.
        assertFalse(Files.readString(m3u.toPath()).contains("1.mp3"));
        waitFor(() -> mix.getDataCount() == 1);

        a.onBackPressed();
        waitFor(() -> shown(a) == lists);
        // Row 0 is Fav, so after the delete the only row left is mix, listed by its file path.
        menu(lists.listView, 0, R.id.action_delete);
        confirm();
        waitFor(() -> lists.getDataCount() == 1);
        assertTrue(((Datasource) lists.getData(0)).getUrl().endsWith("mix.m3u"));
    }

    @Test
    public void theButtonOfThePlaylistsPicksAnM3uThatOpensAndPlays() throws Exception {
        MediaStoreTables.install();
        File m3u = new File(Files.createTempDirectory("lists").toFile(), "picked.m3u");
        Files.writeString(m3u.toPath(), "#EXTM3U\n#EXTINF:10,One\nhttp://media.test/1.mp3\n#EXTINF:20,Two\nhttp://media.test/2.mp3\n");
        MainActivity a = home();
        PlaylistFragment lists = (PlaylistFragment) a.open("music://playlists", "Playlists");
        idle();
        lists.getActionButton().performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picker result is matched back by request code 12000.
        assertEquals(12000, pick.requestCode);

        // A file URI is fed back as the picker's result.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(m3u)));
        waitFor(() -> shown(a) != lists);
        PlaylistFragment picked = (PlaylistFragment) shown(a);
        waitFor(() -> picked.getDataCount() == 2);
        // The screen takes the picked file's name as its title.
        assertEquals("picked.m3u", picked.getTitle());
        row(picked.listView, 1).performClick();
        // Tapping row 1 queues both entries and makes the second the current media.
        assertEquals(2, a.getApp().getMediaList().size());
        assertEquals("http://media.test/2.mp3", a.getApp().getCurrentMedia().getUrl());
    }

    @Test
    public void aDevicePlaylistWithAnUpperCaseM3uOpens() throws Exception {
        MediaStoreTables.install();
        // Name and extension are upper case, so this checks that the extension match ignores case.
        File m3u = new File(Files.createTempDirectory("lists").toFile(), "MIX.M3U");
        Files.writeString(m3u.toPath(), "#EXTM3U\n#EXTINF:10,One\nhttp://media.test/1.mp3\n");
        MainActivity a = home();
        ContentValues v = new ContentValues();
        v.put("name", "MIX");
        v.put("_data", m3u.getPath());
        v.put("date_modified", 1);
        a.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v);
        PlaylistFragment lists = (PlaylistFragment) a.open("music://playlists", "Playlists");
        waitFor(() -> lists.getDataCount() == 1);
        row(lists.listView, 0).performClick();
        // The wait itself is the check: it needs the opened playlist to show its one entry.
        waitFor(() -> shown(a) != lists && ((PlaylistFragment) shown(a)).getDataCount() == 1);
    }
}
