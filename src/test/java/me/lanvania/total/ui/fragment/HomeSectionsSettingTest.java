/*
 * Tests the setting that orders and hides the home's sections. The home's settings item opens
 * SettingActivity with a drag-sort list, and moves and toggles there are saved to "index-settings"
 * as "name,flag" pairs joined by ";". On resume the home rebuilds its sections from that string,
 * with Folder always first. The second test loads a saved string that lacks the device section and
 * checks that Device is listed first and shown while a hidden section stays off.
 */
package me.lanvania.total.ui.fragment;

import static me.lanvania.total.TotalAppStartTest.awaitStart;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.mobeta.android.dslv.DragSortListView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.SettingActivity;
import me.lanvania.total.ui.activity.SubtitleSearchTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class HomeSectionsSettingTest {

    /**
     * Advances one second of fake time on the main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /**
     * Names each child by its class, without "Widget"; for example, FolderWidget gives "Folder".
     */
    static List<String> sections(ViewGroup home) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < home.getChildCount(); i++)
            names.add(home.getChildAt(i).getClass().getSimpleName().replace("Widget", ""));
        return names;
    }

    @Test
    public void sectionsMovedAndHiddenInTheSettingsShowSoOnTheHome() throws Exception {
        TotalApp app = awaitStart();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        IndexHomeExtFragment home = ((IndexFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .listPanelAdapter.getHomeFragment();
        ViewGroup list = (ViewGroup) home.getView().findViewById(R.id.root_linear);
        assertEquals(List.of("Folder", "Device", "Recent", "Favorite", "Cloud", "Library"), sections(list));

        // the home's settings item opens the sections' screen
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        DragSortListView items = (DragSortListView) settings.get().findViewById(R.id.items);
        // The list has no Folder row, so its first row is Device, and moving it to third gives
        // Recent, Favorite, Device, Cloud, Library.
        items.moveItem(0, 2);
        idle();
        // Looks up the Recent row by title, since the move changed positions, and toggles it off.
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals("Recent"))
                row.findViewById(R.id.toggleButton).performClick();
        }
        // Stopping the settings screen saves the order, with 1 for shown and 0 for hidden.
        settings.pause().stop();
        assertEquals("recent,0;favorite,1;device,1;cloud,1;library,1",
                PreferenceManager.getDefaultSharedPreferences(app).getString("index-settings", null));

        // Pausing and resuming makes the home rebuild: Folder stays first, and hidden Recent is
        // left out.
        main.pause().resume();
        idle();
        assertEquals(List.of("Folder", "Favorite", "Device", "Cloud", "Library"), sections(list));
        SubtitleSearchTest.close(main);
    }

    @Test
    public void aSavedOrderWithoutTheDevicesShowsThemFirstAndKeepsHiddenSectionsOff() throws Exception {
        TotalApp app = awaitStart();
        // A saved order with no device entry and with Recent hidden.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("index-settings", "favorite,1;recent,0").commit();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).setData(Uri.parse("data://settings/index"))).setup().get();
        idle();
        DragSortListView items = (DragSortListView) settings.findViewById(R.id.items);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++)
            rows.add(((TextView) items.getChildAt(i).findViewById(R.id.title)).getText() + ","
                    + ((ToggleButton) items.getChildAt(i).findViewById(R.id.toggleButton)).isChecked());
        // Device goes first and is shown, and the saved order and flags follow it.
        assertEquals(List.of("Device,true", "Favorite,true", "Recent,false"), rows);
    }
}
