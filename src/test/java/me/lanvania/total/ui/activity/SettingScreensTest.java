/*
 * Exercises the settings activity. It opens each settings address and header, and changes player
 * preferences, then checks that they reach the running player, the history, the download folder
 * used for recordings, and the reset. It also toggles the server preference that drives the main
 * service's ongoing mode. Helpers open the activity, find the fragment in the content frame, tap
 * preference rows and choose dialog items; each then idles the main looper for one second so
 * posted work runs before the next assertion. The main field holds the home screen built by the
 * player test and is closed in tearDown.
 */
package me.lanvania.total.ui.activity;

import static me.lanvania.total.TotalAppStartTest.awaitStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import java.io.File;
import java.util.concurrent.TimeUnit;
import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.MainService;
import me.lanvania.total.ui.fragment.PlayerSettingsFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        // Only the player test builds a home screen; for the others main stays null, which close
        // skips.
        SubtitleSearchTest.close(main);
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    static Fragment screen(SettingActivity activity) {
        // Settings screens are platform Fragments, so they are looked up through
        // getFragmentManager and not the support manager.
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static SettingActivity open(Intent intent) {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        idle(1);
        return activity;
    }

    /** Taps the row of a preference as the user does. */
    static void tap(PreferenceFragment fragment, String key) {
        ListView list = fragment.getListView();
        // Clicks the list row instead of changing the preference directly, so the screen's click
        // handling runs; a key with no row fails with an AssertionError naming it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                shadowOf(list).performItemClick(i);
                idle(1);
                return;
            }
        }
        throw new AssertionError(key);
    }

    static void choose(int item) {
        // Picks the given zero-based row of the most recent alert dialog, such as the choices of a
        // list preference.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(1);
    }

    @Test
    public void eachAddressAndEachHeaderOpensItsScreen() throws Exception {
        TotalApp app = awaitStart();
        // Each row holds an address, the simple name of the fragment it must open, and a
        // preference key that fragment must contain. Row order matches the header list, because
        // header i is clicked for row i.
        String[][] screens = {{"data://settings/index", "IndexSettingFragment", "subtitle_lang"},
                {"data://settings/player", "PlayerSettingsFragment", "player_decoder"},
                {"data://settings/server", "ScreenFragment", "server_on"},
                {"data://settings/data", "ScreenFragment", "server_allow_files"}};
        SettingActivity headers = open(new Intent(app, SettingActivity.class));
        for (int i = 0; i < screens.length; i++) {
            SettingActivity activity = open(new Intent(app, SettingActivity.class).setData(Uri.parse(screens[i][0])));
            assertEquals(screens[i][1], screen(activity).getClass().getSimpleName());
            assertTrue(screens[i][2], ((PreferenceFragment) screen(activity)).findPreference(screens[i][2]) != null);

            shadowOf(((PreferenceFragment) screen(headers)).getListView()).performItemClick(i);
            idle(1);
            assertTrue(((PreferenceFragment) screen(headers)).findPreference(screens[i][2]) != null);
            // Back returns from the header's screen to the header list before the next row is
            // clicked.
            headers.onBackPressed();
            idle(1);
        }
    }

    @Test
    public void thePlayersSettingsReachThePlayerTheHistoryAndTheRecorderAndResetRestoresThem() throws Exception {
        TotalApp app = SubtitleSearchTest.startFresh();
        String first = "http://127.0.0.1/first.mp4", second = "http://127.0.0.1/second.mp4";
        // Registers both URLs with the shadow media player as 60000 ms media with no preparation
        // delay, so playback starts without a network.
        for (String url : new String[]{first, second})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        app.play(new Datasource(first));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        SubtitleSearchTest.await(() -> app.isPlaying() ? true : null);
        // Counts history entries while history is still on, for comparison after the second play.
        int histories = me.lanvania.total.data.System.getHistory().size();

        // the player's menu opens its settings
        main.get().getPlayerView().getToolbar().getMenu().performIdentifierAction(R.id.action_settings, 0);
        PlayerSettingsFragment settings = (PlayerSettingsFragment) screen(open(shadowOf(app).getNextStartedActivity()));
        tap(settings, "player_buffer_size");
        // Row 3 of the buffer size choices sets a buffer of 4194304 bytes, which is 4 x 1048576.
        choose(3);
        assertEquals(4194304, app.getBufferSize());
        tap(settings, "player_decoder");
        choose(1);
        tap(settings, "player_history");

        // the chooser opens in the folder of the setting, Downloads at first
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Recordings");
        // mkdirs returning true asserts that the folder is newly made here, not left over from
        // before.
        assertTrue(folder.mkdirs());
        tap(settings, "download_folder");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView folders = (ListView) shadowOf(chooser).getView();
        for (int i = 0; i < folders.getAdapter().getCount(); i++)
            if (folders.getAdapter().getItem(i).equals("Recordings/")) shadowOf(folders).performItemClick(i);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(folder.getPath(), settings.findPreference("download_folder").getSummary());

        // Plays with decoder choice 1, and with history turned off by the tap above.
        main.get().startMedia(new Datasource(second));
        // the software decoder (libVLC) plays it, and no history is kept
        SubtitleSearchTest.await(() -> app.isPlaying() && app.player().getProvider() == 2 ? true : null);
        assertEquals(histories, me.lanvania.total.data.System.getHistory().size());
        while (shadowOf(app).getNextStartedService() != null) ;
        TotalApp.startRecordService(app, second, "Second", "/second.ts", "x1", 0);
        Intent record = shadowOf(app).getNextStartedService();
        assertEquals(MainService.INTENT_ACTION_RECORD, record.getIntExtra("action", -1));
        // The recording's path joins the chosen folder with the given "/second.ts".
        assertEquals(folder.getPath() + "/second.ts", record.getStringExtra("filename"));

        // Reset restores the decoder to "0", turns history back on and sets the buffer back to
        // 1048576 bytes.
        tap(settings, "player_reset");
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("player_decoder", null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("player_history", false));
        assertEquals(1048576, app.getBufferSize());
    }

    @Test
    public void theServerSwitchStartsAndStopsTheServersOngoingMode() throws Exception {
        TotalApp app = awaitStart();
        TotalApp.initService(app);
        // Builds the service from the intent that initService queued and runs its first start
        // command with start id 1; later commands use ids 2 and 3.
        MainService service = Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        PreferenceFragment server = (PreferenceFragment) screen(open(new Intent(app, SettingActivity.class).setData(Uri.parse("data://settings/server"))));
        while (shadowOf(app).getNextStartedService() != null) ;

        // The first tap turns the preference on and queues a start-ongoing request, which is then
        // delivered by hand to the built service.
        tap(server, "server_on");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MainService.INTENT_ACTION_START_ONGOING, start.getIntExtra("action", -1));
        service.onStartCommand(start, 0, 2);
        assertEquals("Server active", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        tap(server, "server_on");
        // The second tap queues the next request; once it runs, server_on is false and the
        // foreground notification is removed.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("server_on", true));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void leavingThePlayersScreenTakesItsToolbarAway() throws Exception {
        TotalApp app = awaitStart();
        SettingActivity headers = open(new Intent(app, SettingActivity.class));
        // Header row 1 is the player settings screen, matching the row order used in the first
        // test.
        shadowOf(((PreferenceFragment) screen(headers)).getListView()).performItemClick(1);
        idle(1);
        assertTrue(screen(headers) instanceof PlayerSettingsFragment);
        headers.onBackPressed();
        idle(1);
        ViewGroup frame = (ViewGroup) headers.findViewById(R.id.content_frame);
        // No Toolbar child may remain in the content frame after leaving the player screen.
        for (int i = 0; i < frame.getChildCount(); i++)
            assertFalse(frame.getChildAt(i) instanceof android.support.v7.widget.Toolbar);
    }
}
