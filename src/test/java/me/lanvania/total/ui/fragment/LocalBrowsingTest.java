/*
 * Tests local browsing screens against temporary folders and in-memory media store tables.
 * folder() builds a file tree, and addVideo() inserts a video row into bucket 7;
 * LibraryGridSelectionTest also uses addVideo(). Each test opens a screen with MainActivity.open
 * or a home tile, waits for the asynchronous load, then clicks rows or row menus. It checks the
 * app's play queue, read through queue(), along with the files and the store.
 */
package me.lanvania.total.ui.fragment;

import static me.lanvania.total.ui.fragment.BrowsingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import me.lanvania.total.MainActivity;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.helper.MediaStoreTables;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.widget.FolderWidget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalBrowsingTest {

    /**
     * Makes one empty file per relative name in a new temporary directory. Parents are created
     * first, so sub/c.mkv also yields the folder sub.
     */
    static File folder(String... files) throws Exception {
        File dir = Files.createTempDirectory("local").toFile();
        for (String name : files) {
            File file = new File(dir, name);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        return dir;
    }

    /**
     * A title that is not loaded fails the test instead of giving -1.
     */
    static int indexOf(DataFragment f, String title) {
        for (int i = 0; i < f.getDataCount(); i++) {
            if (((Library.Media) f.getData(i)).title.equals(title)) return i;
        }
        throw new AssertionError(title);
    }

    static ArrayList<Datasource> queue(MainActivity a) {
        return a.getApp().getMediaList();
    }

    @Test
    public void aFolderListsFoldersFirstOpensSubFoldersAndPlaysAFileWithItsSiblings() throws Exception {
        File dir = folder("a.mp3", "sub/c.mkv", "sub/d.txt", "b.mp4", "notes.txt");
        MainActivity a = home();
        LocalFragment f = (LocalFragment) a.open("file://" + dir, "Test");
        // a.mp3, b.mp4, notes.txt and the folder sub make four entries, with the folder sorted
        // first.
        waitFor(() -> f.getDataCount() == 4);
        assertTrue(((Library.Media) f.getData(0)).dir);
        // sub holds c.mkv and d.txt, so its subtitle counts two items.
        assertEquals("2 items", ((TextView) row(f.listView, 0).findViewById(R.id.subtitle)).getText().toString());

        row(f.listView, indexOf(f, "a.mp3")).performClick();
        // Playing a.mp3 queues it with its media sibling b.mp4 and leaves out notes.txt; the
        // current index points at a.mp3.
        assertEquals(2, queue(a).size());
        assertEquals("a.mp3", queue(a).get(a.getApp().getCurrentMediaIndex()).getTitle());

        row(f.listView, 0).performClick();
        // The sub-folder screen replaces f, so the wait is for a different shown fragment.
        waitFor(() -> shown(a) != f);
        LocalFragment sub = (LocalFragment) shown(a);
        waitFor(() -> sub.getDataCount() == 2);
        assertEquals("sub", sub.getToolbar().getTitle().toString());
    }

    @Test
    public void aFolderMenuPlaysAndQueuesTheMediaOfItsWholeTree() throws Exception {
        File dir = folder("sub/c.mkv", "sub/deeper/e.mp3", "sub/d.txt", "a.mp3");
        MainActivity a = home();
        LocalFragment f = (LocalFragment) a.open("file://" + dir, "Test");
        // Only sub and a.mp3 sit at the top level, and sub is row 0.
        waitFor(() -> f.getDataCount() == 2);
        // Play-all on the folder walks its whole tree: c.mkv, then e.mp3 from two levels down;
        // d.txt is not queued.
        menu(f.listView, 0, R.id.action_play_all);
        waitFor(() -> queue(a).size() == 2);
        assertEquals("c.mkv", queue(a).get(0).getTitle());
        assertEquals("e.mp3", queue(a).get(1).getTitle());

        menu(f.listView, 0, R.id.action_queue);
        // Queueing the folder appends the same two files, so the queue holds four.
        waitFor(() -> queue(a).size() == 4);
        menu(f.listView, 1, R.id.action_queue);
        // Queueing one file appends it at index 4; no wait is needed for it.
        assertEquals("a.mp3", queue(a).get(4).getTitle());
    }

    @Test
    public void deletingRemovesTheFileOfAFolderAndTheEntryOfTheMediaStore() throws Exception {
        MediaStoreTables.install();
        File dir = folder("a.mp3", "b.mp4");
        MainActivity a = home();
        LocalFragment f = (LocalFragment) a.open("file://" + dir, "Test");
        waitFor(() -> f.getDataCount() == 2);
        menu(f.listView, indexOf(f, "a.mp3"), R.id.action_delete);
        confirm();
        waitFor(() -> f.getDataCount() == 1);
        // The file is gone from disk, not only from the list.
        assertFalse(new File(dir, "a.mp3").exists());

        addVideo(a, "v1");
        LocalFragment videos = (LocalFragment) a.open("video://7", "Camera");
        waitFor(() -> videos.getDataCount() == 1);
        menu(videos.listView, 0, R.id.action_delete);
        confirm();
        waitFor(() -> videos.getDataCount() == 0);
        Library store = new Library(a, "video://7");
        // Reloading the store shows that the media-store row was removed too.
        store.reload();
        assertEquals(0, store.getItems().size());
    }

    static void addVideo(MainActivity a, String title) {
        ContentValues v = new ContentValues();
        v.put("bucket_id", 7);
        v.put("bucket_display_name", "Camera");
        v.put("_data", "/sdcard/DCIM/" + title + ".mp4");
        v.put("title", title);
        v.put("mime_type", "video/mp4");
        v.put("duration", 1000);
        v.put("_size", 10);
        v.put("resolution", "640x480");
        v.put("artist", "");
        // The title's hash code is used as the modified date, so sorting by date gives an order
        // known from the titles alone.
        v.put("date_modified", title.hashCode());
        a.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Test
    public void theVideoTileListsTheMediaStoreBucketsWhoseVideosPlayAndFilter() throws Exception {
        MediaStoreTables.install();
        MainActivity a = home();
        addVideo(a, "Beach");
        addVideo(a, "Party");
        // The folder strip's onItemClick is called with the video key rather than through a tap.
        find(a.getWindow().getDecorView(), FolderWidget.class).onItemClick("video");
        waitFor(() -> shown(a) instanceof LocalFragment);
        LocalFragment buckets = (LocalFragment) shown(a);
        waitFor(() -> buckets.getDataCount() == 1);
        assertEquals("Camera", ((Library.Media) buckets.getData(0)).title);
        // One bucket holds both videos, so its subtitle is the count 2.
        assertEquals("2", ((Library.Media) buckets.getData(0)).subtitle);

        row(buckets.listView, 0).performClick();
        waitFor(() -> shown(a) != buckets);
        LocalFragment videos = (LocalFragment) shown(a);
        waitFor(() -> videos.getDataCount() == 2);
        assertEquals(View.VISIBLE, videos.getActionButton().getVisibility());
        videos.getActionButton().performClick();
        assertEquals("file:///sdcard/DCIM/Beach.mp4", queue(a).get(a.getApp().getCurrentMediaIndex()).getUrl());

        SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(a).getOptionsMenu().findItem(R.id.action_search));
        // The filter ignores case: PART keeps only Party, which becomes row 0.
        search.setQuery("PART", false);
        assertEquals(1, videos.getDataCount());
        row(videos.listView, 0).performClick();
        assertEquals("file:///sdcard/DCIM/Party.mp4", queue(a).get(a.getApp().getCurrentMediaIndex()).getUrl());
    }

    @Test
    public void musicAndImageListsComeFromTheMediaStore() throws Exception {
        MediaStoreTables.install();
        MainActivity a = home();
        ContentValues track = new ContentValues();
        // artist, album and title_key all get the same value, Band.
        for (String column : new String[]{"artist", "album", "title_key"}) track.put(column, "Band");
        track.put("title", "Song");
        track.put("album_id", 3);
        track.put("duration", 1000);
        track.put("_data", "/sdcard/Music/song.mp3");
        track.put("_size", 10);
        track.put("date_modified", 1);
        track.put("mime_type", "audio/mpeg");
        // The row is flagged as music so the all-tracks list includes it.
        track.put("is_music", 1);
        a.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track);
        ContentValues image = new ContentValues();
        image.put("bucket_id", 5);
        image.put("bucket_display_name", "Shots");
        image.put("_data", "/sdcard/Pictures/shot.png");
        image.put("title", "shot");
        image.put("mime_type", "image/png");
        image.put("_size", 10);
        image.put("date_modified", 1);
        a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

        LocalFragment songs = (LocalFragment) a.open("music://all", "All tracks");
        waitFor(() -> songs.getDataCount() == 1);
        row(songs.listView, 0).performClick();
        assertEquals("file:///sdcard/Music/song.mp3", a.getApp().getCurrentMedia().getUrl());

        LocalFragment pictures = (LocalFragment) a.open("image://", "Image");
        waitFor(() -> pictures.getDataCount() == 1);
        // Image rows are buckets addressed by bucket_id, here 5; opening one lists its single
        // image.
        assertEquals("image://5", ((Library.Media) pictures.getData(0)).location);
        row(pictures.listView, 0).performClick();
        waitFor(() -> shown(a) != pictures && ((LocalFragment) shown(a)).getDataCount() == 1);
        assertEquals("shot", ((Library.Media) ((LocalFragment) shown(a)).getData(0)).title);
    }

    @Test
    public void aSearchOfTheStartListShowsTheFolderFoundAsAFolderRow() throws Exception {
        MainActivity a = home();
        LocalFragment f = (LocalFragment) a.open("data://local", "Local");
        waitFor(() -> f.getDataCount() == 5);
        ((SearchView) MenuItemCompat.getActionView(shadowOf(a).getOptionsMenu().findItem(R.id.action_search))).setQuery("music", false);
        idle();
        // The folder found by the search appears as a row whose subtitle is its location.
        assertEquals("music://", ((TextView) row(f.listView, 0).findViewById(R.id.subtitle)).getText().toString());
    }
}
