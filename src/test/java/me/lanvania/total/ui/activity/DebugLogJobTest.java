/*
 * A single test walks from the player settings screen to the log screen. It then toggles logging
 * twice through the options item with id 300, checking both the service's logging flag and the
 * item's title after each toggle. While logging is on, it stops a worker service under the id
 * log-check and waits until that stop's log line appears in the screen's text view.
 */
package me.lanvania.total.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.lanvania.total.TotalApp;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.MainService;
import me.lanvania.total.service.StreamTestKit;

/**
 * The debug log screen, opened from the settings, starts and stops logging and shows the log file's lines as they come.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugLogJobTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void logsAndShowsTheLinesAsTheyCome() throws Exception {
        // The parent directory of MainService.logFilePath is created first, so that the log file
        // can be written when logging starts.
        new File(MainService.logFilePath).getParentFile().mkdirs();
        // The kit is closed at once, and the object is still used below for deliver, service and
        // await.
        StreamTestKit kit = new StreamTestKit(temp.getRoot());
        kit.close();
        // Settings, then Debug Log, opens the log screen.
        SettingActivity settings = SettingScreensTest.open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).setData(Uri.parse("data://settings/player")));
        SettingScreensTest.tap((PreferenceFragment) SettingScreensTest.screen(settings), "debug_log");
        // The tap must start an intent that resolves to LogActivity. That same intent is then used
        // to build the activity.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), settings.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        LogActivity activity = Robolectric.buildActivity(LogActivity.class, started).setup().get();
        assertEquals("Start Logging", shadowOf(activity).getOptionsMenu().findItem(300).getTitle());

        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(300));
        // deliver runs after each toggle and before the service's logging flag is read.
        kit.deliver(activity);
        assertTrue(kit.service.isLoggingActive());
        // Two simulated seconds pass on the main looper before the item's title is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Stop Logging", shadowOf(activity).getOptionsMenu().findItem(300).getTitle());

        // What the app logs from now on shows on the screen.
        TotalApp.stopWorkerService(activity, "log-check");
        EditText text = (EditText) activity.findViewById(R.id.text);
        // The stop's line is searched for in the text view for up to 20 seconds.
        assertTrue(kit.await(activity, 20, () -> text.getText().toString().contains("Total/DownloadService: Action stop: log-check")));

        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(300));
        kit.deliver(activity);
        assertFalse(kit.service.isLoggingActive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Start Logging", shadowOf(activity).getOptionsMenu().findItem(300).getTitle());
    }
}
