/*
 * Robolectric tests of the input panel that the home screen's action button opens: the text typed
 * into its field is either played as media, routed to an in-app screen, or turned down with an
 * error dialog. Each test builds a fresh MainActivity after clearing the app-wide player. It opens
 * the panel through type, submits with the positive button or the keyboard's Go action, and lets
 * the main looper run before checking the activity's player, current media and shown fragment.
 */
package me.lanvania.total.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.fragment.HistoryFragment;
import me.lanvania.total.ui.fragment.IndexFragment;

@RunWith(RobolectricTestRunner.class)
public class UtilityActivityInputPanelTest {

    private MainActivity activity;

    @Before
    public void start() {
        // setPlayer is static, so the player it holds outlives one test's activity; clearing it
        // first makes every test start with no player.
        TotalApp.setPlayer(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper's clock by two seconds and runs each task posted for
        // that span, so delayed startup work is done before a test acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Opens the panel from the home screen's play button and types the text. */
    private MaterialDialog type(String text) {
        activity.findViewById(R.id.action_button).performClick();
        // The latest dialog is the panel that the click just showed.
        MaterialDialog panel = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(R.id.input_text)).setText(text);
        return panel;
    }

    @Test
    public void typedMediaUrlPlays() {
        String url = "http://127.0.0.1:9/typed.mp4";
        // Registers a 6000 ms duration with a 100 ms preparation delay for this URL, so the shadow
        // MediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(6000, 100));
        type(url).getActionButton(DialogAction.POSITIVE).performClick();
        // The player opens the media 2 s after it is loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(url, activity.getApp().getCurrentMedia().getUrl());
        assertTrue(activity.getApp().isPlaying());
        assertNotNull(activity.getPlayerView());
    }

    @Test
    public void dataAddressOpensItsScreenOnTheKeyboardsGo() {
        MaterialDialog panel = type("data://history");
        ((EditText) panel.findViewById(R.id.input_text)).onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HistoryFragment);
        assertFalse(panel.isShowing());
        assertNull(activity.getPlayerView());
    }

    @Test
    public void emptyFieldShowsTheEmptySourceErrorAndPlaysNothing() {
        MaterialDialog panel = type("");
        panel.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A different latest dialog proves the error is a new dialog, not the panel still showing.
        assertNotSame(panel, error);
        assertEquals(activity.getString(R.string.error_source_empty), error.getContentView().getText().toString());
        assertNull(activity.getPlayerView());
        assertNull(activity.getApp().getCurrentMedia());
        // Empty input leaves the home fragment in place.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IndexFragment);
    }
}
