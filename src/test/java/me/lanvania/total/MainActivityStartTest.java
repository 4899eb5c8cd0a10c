/*
 * Starts MainActivity with three kinds of intent: the launcher intent, one produced by the app's
 * play methods, and one carrying a "queue" action. Each test checks the fragment in the content
 * frame, the player view or the current media. start builds an activity to the resumed state and
 * idles 3 simulated seconds; shown reads the fragment in content_frame. Clearing the player before
 * each test keeps one test's player from reaching the next application.
 */
package me.lanvania.total;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import java.time.Duration;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.fragment.IndexFragment;
import me.lanvania.total.ui.fragment.QueueFragment;
import me.lanvania.total.ui.widget.FolderWidget;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Before
    public void newPlayerForThisApp() {
        // The player is kept in a static of TotalApp; each test has its own application.
        TotalApp.setPlayer(null);
    }

    private static MainActivity start(Intent intent) {
        // setup takes the activity through create, start, post-create, resume and becoming
        // visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        // Returns null when no fragment sits in content_frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void launcherIntentShowsTheHomeWithItsTabsAndFolders() {
        TotalApp app = (TotalApp) RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the launcher activity and makes the intent explicit, as a launcher tap would.
        main.setClassName(app, app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        MainActivity activity = start(main);

        assertTrue(shown(activity) instanceof IndexFragment);
        // The home screen is expected to have 2 tabs, and its first child is a FolderWidget with
        // 16 entries.
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        LinearLayout home = (LinearLayout) activity.findViewById(R.id.root_linear);
        FolderWidget folders = (FolderWidget) home.getChildAt(0);
        assertEquals(16, folders.getCount());
        // the service that keeps the relay sessions is started with the home
        assertEquals(0, shadowOf(app).getNextStartedService().getIntExtra("action", -1));
    }

    @Test
    public void urlExtraOfTotalAppPlayPlaysItWithItsHeaders() {
        TotalApp app = (TotalApp) RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:9/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 100));
        // The headers map is passed along, and the activity is built from the intent that play
        // recorded.
        TotalApp.play(app, url, Collections.singletonMap("User-Agent", "Tester"));
        MainActivity activity = start(shadowOf(app).getNextStartedActivity());

        assertNotNull(activity.getPlayerView());
        assertEquals(url, app.getCurrentMedia().getUrl());
        // The headers reach the current media as its options.
        assertEquals("Tester", app.getCurrentMedia().getOptions().get("User-Agent"));
        assertTrue(app.isPlaying());
        assertEquals(8000, app.getDuration());
    }

    @Test
    public void requestDatasourceAndQueueIntentsOfTheApp() {
        TotalApp app = (TotalApp) RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:9/request.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 100));
        // The Datasource overload starts the activity in the same way.
        app.play(new Datasource(url));
        MainActivity activity = start(shadowOf(app).getNextStartedActivity());
        assertEquals(url, app.getCurrentMedia().getUrl());
        assertNotNull(activity.getPlayerView());

        // A second activity is built on the same application; the "queue" action selects
        // QueueFragment.
        activity = start(new Intent(app, MainActivity.class).putExtra("action", "queue"));
        assertTrue(shown(activity) instanceof QueueFragment);
    }
}
