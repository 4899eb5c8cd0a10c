/*
 * Tests the Recent screen over the "history" SharedPreferences store, whose "data" key holds the
 * entries as JSON. The tests cover listing with colours set by the active flag, case-insensitive
 * filtering, playing, single and select-all deletion, and deleting under a search. They also cover
 * the switch that stops played media from being recorded. history() clears the cached history held
 * by System, so the screen reads the store that was just written.
 */
package me.lanvania.total.ui.fragment;

import static me.lanvania.total.ui.fragment.BrowsingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import me.lanvania.total.MainActivity;
import me.lanvania.total.pro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {

    /**
     * One entry as JSON, with URL, name and active flag varying and a fixed time.
     */
    static String entry(String url, String name, boolean active) {
        return "{\"data\":\"" + url + "\",\"name\":\"" + name + "\",\"active\":" + active + ",\"time\":1600000000000}";
    }

    /** The "history" store as the player writes it. */
    static SharedPreferences history(String... entries) throws Exception {
        // Clears the cached history so that the app rereads the store.
        forget(me.lanvania.total.data.System.class, "history");
        SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("history", 0);
        // Called with no entries, this writes an empty histories array.
        store.edit().putString("data", "{\"histories\":[" + String.join(",", entries) + "]}").commit();
        return store;
    }

    @Test
    public void recentListsFiltersPlaysDeletesAndClears() throws Exception {
        SharedPreferences store = history(entry("http://media.test/clip.mp4", "Clip", true), entry("http://media.test/other.mp3", "Other", false));
        MainActivity a = home();
        HistoryFragment f = (HistoryFragment) a.open("data://history", "Recent");
        waitFor(() -> f.getDataCount() == 2);
        assertEquals("Clip", f.getPacket(0).title);
        // Active entries show their info in dark green, and inactive ones in red.
        assertEquals(Color.parseColor("#006600"), f.getPacket(0).infoColor);
        assertEquals(Color.RED, f.getPacket(1).infoColor);

        SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(a).getOptionsMenu().findItem(R.id.action_search));
        search.setQuery("OTH", false);
        assertEquals(1, f.getDataCount());
        // Under the filter, row 0 is Other, so tapping it plays other.mp3.
        row(f.listView, 0).performClick();
        assertEquals("http://media.test/other.mp3", a.getApp().getCurrentMedia().getUrl());
        search.setQuery("", false);

        assertEquals(2, f.getDataCount());
        // Deletes Clip through its row menu; the store loses it at once, before the list
        // refreshes.
        menu(f.listView, 0, R.id.action_delete);
        confirm();
        assertFalse(store.getString("data", "").contains("clip.mp4"));
        waitFor(() -> f.getDataCount() == 2 && "Other".equals(f.getPacket(0).title));

        // Select all brings back the delete action, and confirming it leaves an empty histories
        // array in the store.
        shadowOf(a).clickMenuItem(R.id.action_select_all);
        idle();
        assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.action_delete));
        shadowOf(a).clickMenuItem(R.id.action_delete);
        confirm();
        waitFor(() -> f.getDataCount() == 0);
        assertEquals("{\"histories\":[]}", store.getString("data", ""));
    }

    @Test
    public void anEntryDeletedUnderASearchLeavesTheResults() throws Exception {
        history(entry("http://media.test/clip.mp4", "Clip", true), entry("http://media.test/other.mp3", "Other", false));
        MainActivity a = home();
        HistoryFragment f = (HistoryFragment) a.open("data://history", "Recent");
        waitFor(() -> f.getDataCount() == 2);
        // The filter leaves only Other, and deleting it empties the results.
        f.onSearchChange("OTH");
        idle();
        menu(f.listView, 0, R.id.action_delete);
        confirm();
        waitFor(() -> f.getDataCount() == 0);
        // Clearing the search shows the entry that was hidden, Clip.
        f.onSearchChange("");
        assertEquals("Clip", f.getPacket(0).title);
    }

    @Test
    public void theSwitchTurnsTheHistoryOfPlayedMediaOffAndOn() throws Exception {
        history();
        MainActivity a = home();
        HistoryFragment f = (HistoryFragment) a.open("data://history", "Recent");
        idle();
        // The on/off switch sits in the action view of the options menu item.
        SwitchCompat onOff = (SwitchCompat) shadowOf(a).getOptionsMenu().findItem(R.id.action_onoff).getActionView().findViewById(R.id.actionbar_switch_action);
        assertTrue(onOff.isChecked());
        onOff.setChecked(false);
        // Switching off writes false under "player_history"; the true default in the check would
        // show if nothing had been written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("player_history", true));
        // Started while the switch is off, so it must not be recorded.
        a.startMedia("http://media.test/off.mp4", new java.util.HashMap<>());
        idle();
        onOff.setChecked(true);
        a.startMedia("http://media.test/on.mp4", new java.util.HashMap<>());
        idle();
        // Reload rereads the store: only the media started after switching back on is listed, with
        // its URL as the subtitle.
        shadowOf(a).clickMenuItem(R.id.action_reload);
        waitFor(() -> f.getDataCount() == 1);
        assertEquals("http://media.test/on.mp4", f.getPacket(0).subtitle);
    }
}
