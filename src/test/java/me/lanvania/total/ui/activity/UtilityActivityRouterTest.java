/*
 * Tests MainActivity.open, which maps an address string to a screen in content_frame or to another
 * action. The first test opens each routed address in turn, checks the fragment it returns and
 * shows, then presses back through them in reverse to home and out of the activity. The second
 * checks that settings addresses start SettingActivity and return null, and that action, unknown
 * and empty addresses return null and leave home shown.
 */
package me.lanvania.total.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.lanvania.total.MainActivity;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.fragment.BrowserFragment;
import me.lanvania.total.ui.fragment.BrowserResultFragment;
import me.lanvania.total.ui.fragment.CloudFragment;
import me.lanvania.total.ui.fragment.DeviceFragment;
import me.lanvania.total.ui.fragment.DynamicFragment;
import me.lanvania.total.ui.fragment.HistoryFragment;
import me.lanvania.total.ui.fragment.IndexFragment;
import me.lanvania.total.ui.fragment.LibraryBrowserFragment;
import me.lanvania.total.ui.fragment.LocalFragment;
import me.lanvania.total.ui.fragment.MediaFavoriteFragment;
import me.lanvania.total.ui.fragment.QueueFragment;

@RunWith(RobolectricTestRunner.class)
public class UtilityActivityRouterTest {

    private static void idle() {
        // Advances the main looper half a second so posted fragment transactions run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void eachAddressOpensItsScreenAndBackReturnsThroughThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Each row is an address and the fragment class it must open; file, video, music and image
        // addresses all map to LocalFragment.
        Object[][] routes = {
                {"data://local", LocalFragment.class}, {"data://history", HistoryFragment.class},
                {"data://favorite", MediaFavoriteFragment.class}, {"data://queue", QueueFragment.class},
                {"data://device", DeviceFragment.class}, {"data://cloud", CloudFragment.class},
                {"data://browser", BrowserFragment.class}, {"data://browser/result", BrowserResultFragment.class},
                {"file:///sdcard", LocalFragment.class}, {"video://", LocalFragment.class},
                {"music://albums", LocalFragment.class}, {"image://", LocalFragment.class},
                {"device://uuid:1234", DeviceFragment.class}, {"cloud://dropbox/id1", CloudFragment.class},
                {"grid-video://11", LibraryBrowserFragment.class}, {"plugins/demo/app.js", DynamicFragment.class},
        };
        for (Object[] route : routes) {
            Fragment opened = activity.open((String) route[0], "Title");
            idle();
            // The address is the assertion message, so a failure names its route.
            assertEquals((String) route[0], route[1], opened.getClass());
            assertSame(opened, shown(activity));
        }
        // Starts at length - 2 because the last route is on screen; each back pops one, so with 16
        // routes the first back shows routes[14], the grid-video screen.
        for (int i = routes.length - 2; i >= 0; i--) {
            activity.onBackPressed();
            idle();
            assertEquals("back to " + routes[i][0], routes[i][1], shown(activity).getClass());
        }
        // One more back after routes[0] returns to home, and back from home finishes the activity.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof IndexFragment);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsActionAndUnknownAddressesOpenNoScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Fragment home = shown(activity);

        // A settings address returns null and starts SettingActivity with the address as its data.
        assertNull(activity.open("data://settings/player"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("data://settings/player", settings.getDataString());
        // The local screen's settings address is sent to the data settings page instead.
        activity.open("data://local/setting");
        assertEquals("data://settings/data", shadowOf(activity).getNextStartedActivity().getDataString());

        assertNull(activity.open("action://fragment/hide_action_button"));
        assertNull(activity.open("unknown://x"));
        assertNull(activity.open(""));
        idle();
        // None of these addresses replaced the home fragment.
        assertSame(home, shown(activity));
    }
}
