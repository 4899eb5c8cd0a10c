/*
 * Tests three item actions of MainActivity on one Datasource: "open with", share and download.
 * openWith opens the item's bottom sheet of kinds, finds its GridView by walking the dialog's view
 * tree, clicks the row whose menu item id matches the kind, and returns the activity started next.
 * Robolectric records started activities and DownloadManager requests instead of carrying them
 * out, so each test reads the intent or request the action produced.
 */
package me.lanvania.total.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import java.io.File;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.lanvania.total.MainActivity;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;

@RunWith(RobolectricTestRunner.class)
public class UtilityActivityOpenShareDownloadTest {

    private MainActivity activity;
    /**
     * A one-entry playlist line: its EXTINF title "Clip" is asserted as the share subject and the
     * download title, and the URL's last segment "clip.mp4" becomes the download file name.
     */
    private final Datasource clip = new Datasource("#EXTINF:-1,Clip\nhttp://127.0.0.1:9/media/clip.mp4");

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Depth-first search for the first GridView under view; the loop condition checks ViewGroup,
     * so a leaf view that is not a grid returns null at once.
     */
    private static GridView grid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the item's "open with" sheet and picks the row of the given kind. */
    private Intent openWith(int kind) {
        activity.openFile(clip);
        GridView sheet = grid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            // Clicks every row whose item id matches, with no break after the first match.
            if (((android.view.MenuItem) sheet.getAdapter().getItem(i)).getItemId() == kind) {
                sheet.performItemClick(null, i, sheet.getAdapter().getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Null if the pick started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openWithOffersTheAppsForTheChosenKind() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataType("video/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.example.player", "org.example.player.Play"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.example.player", "org.example.player.Play"), filter);

        Intent chooser = openWith(R.id.action_video);

        // With an app found, the VIEW intent comes wrapped in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:9/media/clip.mp4", view.getDataString());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void openWithNoAppForTheKindStillViewsTheItem() {
        Intent view = openWith(R.id.action_text);

        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:9/media/clip.mp4", view.getDataString());
        assertEquals("*/*", view.getType());
    }

    @Test
    public void shareSendsTheLinkOrTheDevicesFile() {
        activity.shareMedia(clip);
        // Share starts a chooser; the SEND intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("http://127.0.0.1:9/media/clip.mp4", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Clip", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // A file: item with a mimetype is shared as an EXTRA_STREAM of that type instead of as
        // text.
        Datasource file = new Datasource("file:///sdcard/Movies/a.mp4");
        file.setMimetype("video/mp4");
        activity.shareMedia(file);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        assertEquals("file:///sdcard/Movies/a.mp4", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void downloadGoesToTheDownloadFolderOfTheSettings() {
        File folder = new File(activity.getCacheDir(), "downloads");
        // commit writes at once, so downloadFile reads the new folder.
        activity.getSharedPref().edit().putString("download_folder", folder.getAbsolutePath()).commit();

        activity.downloadFile(clip);

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("http://127.0.0.1:9/media/clip.mp4", shadowOf(request).getUri().toString());
        // The destination joins the folder with the URL's last segment, e.g. ".../downloads" plus
        // "/clip.mp4".
        assertEquals("file://" + folder.getAbsolutePath() + "/clip.mp4", shadowOf(request).getDestination().toString());
        assertEquals("Clip", shadowOf(request).getTitle().toString());
    }
}
