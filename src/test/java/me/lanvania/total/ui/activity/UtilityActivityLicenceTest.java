/*
 * Tests the licence check that MainActivity runs at start. With no licence granted, a refusal
 * dialog appears and ignores back; its buttons either open the app's store page and finish, or
 * quit. Calling the checker callback's dontAllow directly gives a retry answer, whose dialog's
 * positive button runs the check again and ends at the plain refusal. The "good" shared preference
 * stays false throughout.
 */
package me.lanvania.total.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.lanvania.total.MainActivity;
import me.lanvania.total.pro.R;

@RunWith(RobolectricTestRunner.class)
public class UtilityActivityLicenceTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of idling lets the check's result, posted at start, show its dialog before
        // shownDialog reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Fails the test at this point if the latest dialog was dismissed, so every caller gets a
     * dialog still on screen.
     */
    private static AlertDialog shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void checkRunsAtStartAndItsRefusalStaysUntilBuyOrQuit() {
        AlertDialog refusal = shownDialog();
        assertEquals(activity.getString(R.string.unlicensed_dialog_body), text(refusal, android.R.id.message));
        assertEquals(activity.getString(R.string.buy_button), refusal.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Back would cancel an ordinary dialog; the refusal must stay showing and must not finish
        // the activity.
        refusal.onBackPressed();
        assertTrue(refusal.isShowing());
        assertFalse(activity.isFinishing());
        // A refusal never stores the "good" flag, so the default false comes back.
        assertFalse(activity.getSharedPref().getBoolean("good", false));

        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent's data is the market details address with this app's package name
        // appended.
        assertEquals("http://market.android.com/details?id=" + activity.getPackageName(), store.getDataString());
        // Choosing buy also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitCloses() {
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retryAsksAgainAndIsRefusedAgain() {
        AlertDialog first = shownDialog();
        // The licensing server's answer "retry" (291)
        ((UtilityActivity) activity).lvlCheckerCallback.dontAllow(291);
        // Runs the posted result so the retry dialog replaces the first refusal.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog retry = shownDialog();
        assertNotSame(first, retry);
        assertEquals(activity.getString(R.string.unlicensed_dialog_retry_body), text(retry, android.R.id.message));

        // The retry dialog's positive button runs the check again, which here is refused again.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog again = shownDialog();
        assertNotSame(retry, again);
        assertEquals(activity.getString(R.string.unlicensed_dialog_body), text(again, android.R.id.message));
        assertFalse(activity.isFinishing());
        assertFalse(activity.getSharedPref().getBoolean("good", false));
    }
}
