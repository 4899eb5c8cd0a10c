/*
 * Drives the home screen and its bookmarks tab under Robolectric. seed() stores one favorite, one
 * history entry, one cloud account and one bookmark, and registers a fake video store. It then
 * builds MainActivity and lets its background loads settle. widget() finds a home strip among the
 * direct children of the home layout. tap() opens an item, notes the fragment in the content
 * frame, and presses back so the next tap starts from home. find() walks the drawn view tree to
 * reach bookmark rows through the Bookmark kept as their tag.
 */
package me.lanvania.total.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.data.Bookmark;
import me.lanvania.total.data.Cloud;
import me.lanvania.total.data.Favorite;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.widget.CardGridWidget;
import me.lanvania.total.ui.widget.CloudWidget;
import me.lanvania.total.ui.widget.DeviceWidget;
import me.lanvania.total.ui.widget.FavoriteWidget;
import me.lanvania.total.ui.widget.FolderWidget;
import me.lanvania.total.ui.widget.LibraryWidget;
import me.lanvania.total.ui.widget.RecentWidget;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class IndexHomeAndBookmarksTest {

    /** The device's media store: two video folders. */
    public static class VideoStore extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!uri.getPath().endsWith("video/media")) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "bucket_id", "bucket_display_name", "date_modified", "_data", "title"});
            cursor.addRow(new Object[]{1, 11, "Movies", 100, "/sdcard/Movies/a.mp4", "a"});
            cursor.addRow(new Object[]{2, 12, "Camera", 200, "/sdcard/DCIM/b.mp4", "b"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as created; the write and type operations below return only
            // null or zero.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity activity;

    @Before
    public void seed() {
        // The player is set through a static setter, so it is cleared before each test builds its
        // activity.
        TotalApp.setPlayer(null);
        TotalApp app = (TotalApp) RuntimeEnvironment.getApplication();
        // The store is registered under the media authority before the activity exists, so the
        // first home loads already see both folders.
        Robolectric.setupContentProvider(VideoStore.class, "media");
        Datasource favorite = new Datasource("http://127.0.0.1:9/fav.mp4");
        favorite.setTitle("Fav one");
        Favorite.getInstance(app).add(favorite);
        // One history entry written as an extended M3U line with its URL; the recent strip should
        // show its title, Seen.
        me.lanvania.total.data.System.addHistory(app, "#EXTINF:-1,Seen\nhttp://127.0.0.1:9/seen.mp4", "Seen", true);
        Cloud.getAccounts(app);
        // One account, so the cloud strip has a first item to tap.
        Cloud.add(app, new Cloud.Account("dropboxjnck-jnck1jncktokenjnck0jnckbearerjnckMy Dropboxjnckjnckbox1"));
        Bookmark mark = new Bookmark();
        mark.title = "Marked movies";
        mark.location = "video://11";
        Bookmark.add(app, mark);

        // setup() takes the activity through create, start and resume; idle() then lets the strips
        // receive what their loads post back.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Three rounds, each running a second of main-looper time and then sleeping 300 ms. The next
     * round runs whatever the sleep let worker threads post. Results posted during the last sleep
     * wait for the caller's next looper run.
     */
    private static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(300); // the widgets load on worker threads
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Only direct children of root_linear are searched; a missing strip fails with the type's
     * simple name.
     */
    private <T extends CardGridWidget> T widget(Class<T> type) {
        LinearLayout home = (LinearLayout) activity.findViewById(R.id.root_linear);
        for (int i = 0; i < home.getChildCount(); i++) {
            if (type.isInstance(home.getChildAt(i))) {
                return type.cast(home.getChildAt(i));
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Taps an item of the widget and returns the screen that it opened; then goes back home. */
    private Fragment tap(CardGridWidget widget, int position) {
        // A hidden strip has nothing to click, so visibility is checked first.
        assertEquals(View.VISIBLE, widget.getVisibility());
        ((RecyclerView) widget.findViewById(R.id.widget_content)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Read before going back, because back changes the content frame's fragment again.
        Fragment opened = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return opened;
    }

    @Test
    public void stripsFillFromTheDataAndOpenWhatIsTapped() {
        assertEquals(16, widget(FolderWidget.class).getCount());
        assertTrue(tap(widget(FolderWidget.class), 0) instanceof LocalFragment);
        // No media server is found here: the devices strip stays hidden.
        assertEquals(View.GONE, widget(DeviceWidget.class).getVisibility());
        assertTrue(tap(widget(CloudWidget.class), 0) instanceof CloudFragment);
        // The two VideoStore buckets, Movies and Camera, are expected as the library strip's
        // items.
        assertEquals(2, widget(LibraryWidget.class).getCount());
        assertTrue(tap(widget(LibraryWidget.class), 0) instanceof LibraryBrowserFragment);

        RecentWidget recent = widget(RecentWidget.class);
        assertEquals("Seen", recent.getItemTitle(recent.getItem(0)));
        // onItemClick is called directly; idle() then gives playback time to set the current
        // media.
        recent.onItemClick(recent.getItem(0));
        idle();
        assertEquals("http://127.0.0.1:9/seen.mp4", activity.getApp().getCurrentMedia().getUrl());

        FavoriteWidget favorites = widget(FavoriteWidget.class);
        // The seeded favorite is expected last, so the position is count minus one.
        int last = favorites.getCount() - 1;
        assertEquals("Fav one", favorites.getItemTitle(favorites.getItem(last)));
        favorites.onItemClick(favorites.getItem(last));
        idle();
        assertEquals("http://127.0.0.1:9/fav.mp4", activity.getApp().getCurrentMedia().getUrl());
    }

    @Test
    public void bookmarksTabListsOpensAndRemovesBookmarks() {
        ((ViewPager) activity.findViewById(R.id.list_panel)).setCurrentItem(1);
        idle();
        // row() matches only shown views, so the row found is on the visible bookmarks page.
        View row = row("Marked movies");
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LocalFragment);
        activity.onBackPressed();
        // The list reloads after coming back, so the row is looked up anew rather than reused.
        idle();

        row("Marked movies").findViewById(R.id.menu).performClick();
        // The row menu opens a bottom-sheet dialog; its first grid item is expected to remove the
        // bookmark.
        GridView sheet = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
        sheet.performItemClick(null, 0, sheet.getAdapter().getItemId(0));
        idle();
        // Checks storage, not only the screen.
        for (Bookmark bookmark : Bookmark.getList(activity)) {
            assertFalse("Marked movies".equals(bookmark.title));
        }
        assertEquals(null, row("Marked movies"));
    }

    private View row(String title) {
        return find(activity.getWindow().getDecorView(), title);
    }

    private static View find(View view, String title) {
        // Depth-first search. A view matches when its tag is a Bookmark with this title and it is
        // shown, which skips rows of off-screen pages. The first match in child order is returned,
        // or null if the subtree has none.
        if (view.getTag() instanceof Bookmark && title.equals(((Bookmark) view.getTag()).title) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
