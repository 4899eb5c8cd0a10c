/*
 * Exercises the player as the main activity shows it once playback starts, through buttons, menus,
 * dialogs, touch gestures and status callbacks. Durations, prepare delays, tracks and frames are
 * registered per URL on Robolectric's media shadows before playing. Time moves by advancing the
 * main looper with idle, and waitFor adds real sleeps for the player's own threads. Each test
 * clears the process-wide player service first and tears down the activity and renderer
 * afterwards, so one test's player does not reach the next.
 */
package me.lanvania.total.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sabres.GetCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.data.Playback;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.MediaPlayerService;
import me.lanvania.total.ui.extended.MediaPlayerEx;

/**
 * The player screen as MainActivity shows it (UtilityActivity.startMedia, behind the refused licence), on the local
 * player: Android's MediaPlayer for .mp4/.mp3, the libVLC stand-in for .mkv. Each media lasts 2 minutes, as the
 * decoder (ShadowMediaPlayer) and the media's header (MediaMetadataRetriever) say.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * Both get two minutes through lasts in play; they differ so that next and previous can be
     * told apart.
     */
    private static final String A = "http://127.0.0.1:9/a.mp4";
    private static final String B = "http://127.0.0.1:9/b.mp4";

    /**
     * Kept so closeScreen can pause, stop and destroy the activity; it stays null when a test
     * never opened one.
     */
    private ActivityController<? extends MainActivity> controller;
    private MainActivity activity;
    private TotalApp app;
    private PlayerView player;

    /** The main activity whose router notes the addresses it is asked to open. */
    public static class RouterNotingActivity extends MainActivity {
        /**
         * Filled before the normal routing runs, so the list holds every address asked for.
         */
        final List<String> opened = new ArrayList<>();

        @Override
        public Fragment open(String url) {
            opened.add(url);
            return super.open(url);
        }
    }

    @Before
    public void newPlayerService() {
        // MediaPlayerService is one per process; each test's app gets its own.
        TotalApp.setPlayer(null);
    }

    @After
    public void closeScreen() {
        if (controller != null) {
            // Steps run in the order a real activity leaves: pause, stop, destroy.
            controller.pause().stop().destroy();
            // This app keeps its own player, so the player's timers still running talk to it alone.
            app.setRenderer(null, null);
        }
    }

    /**
     * Advances the main looper's clock by ms, running the tasks due in that span. It does not
     * sleep, so other threads gain no real time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits (at most 6 s) for the player's timer and worker threads. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Registers the playing length and prepare delay for the decoder and the duration for the
     * metadata reader, both under the same URL. E.g. lasts(B, 120000, 3000) makes B two minutes
     * long and 3 s to prepare.
     */
    private static void lasts(String url, int ms, int prepareMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, prepareMs));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context(), Uri.parse(url)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    }

    private static Context context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * Half a second of looper time lets the start-up dialog appear before the assertions.
     */
    private void open(Class<? extends MainActivity> screen) {
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        app = activity.getApp();
        idle(500);
        // The licence is refused: its dialog stays over the home screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Every URL gets 120000 ms and no prepare delay. Playback starts at index 0, and 3.5 s of
     * looper time lets it begin before player is read.
     */
    private void play(Class<? extends MainActivity> screen, String... urls) {
        List<Datasource> sources = new ArrayList<>();
        for (String url : urls) {
            lasts(url, 120000, 0);
            sources.add(new Datasource(url));
        }
        open(screen);
        activity.startMedia(sources, 0);
        idle(3500);
        player = activity.getPlayerView();
        assertTrue(app.isPlaying());
    }

    private void play(String... urls) {
        play(MainActivity.class, urls);
    }

    /**
     * performIdentifierAction returns true only if the toolbar menu handled the id, so an
     * unhandled item fails here.
     */
    private void menu(int id) {
        assertTrue(player.getToolbar().getMenu().performIdentifierAction(id, 0));
        idle(10);
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The row view is built from the adapter and passed with index as both position and id, as a
     * tap on that row reports it.
     */
    private static void pick(MaterialDialog dialog, int index) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle(10);
    }

    /**
     * Seeks through the app rather than the UI, so a test can set a known position quickly.
     */
    private void seek(long ms) {
        app.seek(ms);
        idle(10);
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        idle(10);
    }

    private void longClick(int id) {
        player.findViewById(id).performLongClick();
        idle(10);
    }

    /**
     * One down event, ten moves 10 ms apart along a straight line, then an up at 120 ms. E.g. move
     * 5 lies halfway between the two points.
     */
    private void swipe(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        player.mediaSurface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            player.mediaSurface.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        player.mediaSurface.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(10);
    }

    /**
     * From 60000 ms a click steps 5 s and a long click 30 s. Forward gives 65000 (shown as
     * 00:01:05), then 95000; rewind gives 90000, then 60000 again, each within 50 ms.
     */
    @Test
    public void transportButtonsPlayPauseSkipAndStep() {
        play(A, B);
        click(R.id.toggle_play_button);
        assertTrue(app.isPaused());
        click(R.id.toggle_play_button);
        assertTrue(app.isPlaying());
        click(R.id.toggle_play_button_min);
        assertTrue(app.isPaused());
        click(R.id.toggle_play_button_min);
        assertTrue(app.isPlaying());

        seek(60000);
        long start = app.getCurrentPosition();
        click(R.id.fast_forward_button);
        assertEquals(start + 5000, app.getCurrentPosition(), 50);
        assertEquals("Fast forward: 00:01:05", player.infoText.getText().toString());
        longClick(R.id.fast_forward_button);
        assertEquals(start + 35000, app.getCurrentPosition(), 50);
        click(R.id.fast_rewind_button);
        assertEquals(start + 30000, app.getCurrentPosition(), 50);
        longClick(R.id.fast_rewind_button);
        assertEquals(start, app.getCurrentPosition(), 50);
        // At most to the start and the end
        seek(10000);
        longClick(R.id.fast_rewind_button);
        assertEquals(0, app.getCurrentPosition(), 50);

        // Three seconds of looper time cover the next media's preparation before its URL and title
        // are checked.
        click(R.id.next_button);
        idle(3000);
        assertEquals(B, app.getCurrentMedia().getUrl());
        assertTrue(app.isPlaying());
        assertEquals(B, player.getTitle());
        click(R.id.previous_button);
        idle(3000);
        assertEquals(0, app.getCurrentMediaIndex());
        // Nothing before the first one
        click(R.id.previous_button);
        assertTrue(app.isPlaying());
        assertEquals(0, app.getCurrentMediaIndex());
    }

    /**
     * Repeat goes on, then "Repeat 1" (stored as 2), then off; the button is selected after the
     * first click and not after the third. Speed moves in steps of 0.1 from 1.0 and is held
     * between 0.5 and 2.0.
     */
    @Test
    public void repeatCyclesShuffleTogglesSpeedStepsWithinItsRange() {
        play(A);
        View repeat = player.findViewById(R.id.repeat_button);
        click(R.id.repeat_button);
        assertEquals("Repeat on", player.infoText.getText().toString());
        assertTrue(repeat.isSelected());
        click(R.id.repeat_button);
        assertEquals(2, player.sharedPref.getInt("repeat", 0));
        assertEquals("Repeat 1", player.infoText.getText().toString());
        click(R.id.repeat_button);
        assertEquals("Repeat off", player.infoText.getText().toString());
        assertFalse(repeat.isSelected());

        click(R.id.shuffle_button);
        assertTrue(player.sharedPref.getBoolean("shuffle", false));
        assertTrue(player.findViewById(R.id.shuffle_button).isSelected());
        click(R.id.shuffle_button);
        assertEquals("Shuffle off", player.infoText.getText().toString());

        TextView speed = (TextView) player.findViewById(R.id.playback_speed_text);
        click(R.id.playback_speed_up_button);
        assertEquals("1.1", speed.getText().toString());
        click(R.id.playback_speed_down_button);
        click(R.id.playback_speed_down_button);
        assertEquals("0.9", speed.getText().toString());
        // The label is set straight to a bound; a step beyond it must leave the label unchanged.
        speed.setText("2.0");
        click(R.id.playback_speed_up_button);
        assertEquals("2.0", speed.getText().toString());
        speed.setText("0.5");
        click(R.id.playback_speed_down_button);
        assertEquals("0.5", speed.getText().toString());
    }

    @Test
    public void orientationButtonsChoiceComesBackAfterTheFloatingWindow() {
        play(A);
        // The orientation dialog offers four choices, and index 2 requests landscape.
        click(R.id.orientation_button);
        assertEquals(4, dialog().getListView().getAdapter().getCount());
        pick(dialog(), 2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Back minimizes the player, which releases the orientation to unspecified. startMedia()
        // with no arguments brings the chosen landscape back.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        activity.startMedia();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void seekBarFollowsThePositionAndDraggingSeeks() throws InterruptedException {
        play(A);
        SeekBar bar = player.seekBar;
        waitFor(() -> bar.getProgress() > 0 && !"00:00".equals(player.seekBarTimeCurrent.getText().toString()));
        // The bar runs from 0 to 1000, so each step is 120000 / 1000 = 120 ms and the progress is
        // about position / 120, within 20 steps.
        assertEquals(1000, bar.getMax());
        assertEquals("00:02:00", player.seekBarTimeTotal.getText().toString());
        assertEquals(app.getCurrentPosition() / 120, bar.getProgress(), 20);

        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The drag runs from a quarter to three quarters of the width. On release the progress
        // must exceed 600 (three quarters is about 750), and the position must equal progress ×
        // 120 ms within 150 ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bar.getWidth() * 3 / 4f, y, 0));
        // Paused (and muted) while the thumb moves
        assertTrue(app.isPaused());
        assertTrue(player.pauseSeekBarTimer);
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, bar.getWidth() * 3 / 4f, y, 0));
        idle(10);
        assertTrue(app.isPlaying());
        assertFalse(player.pauseSeekBarTimer);
        assertTrue(bar.getProgress() > 600);
        assertEquals(bar.getProgress() * 120L, app.getCurrentPosition(), 150);
    }

    @Test
    public void seekBarHidesOnlyForMediaThatPlaysWithoutDuration() throws InterruptedException {
        String live = "udp://127.0.0.1:1234";
        play(A, B, live);
        // Registered after play started, so only when next reaches B does it take 3 s to prepare.
        lasts(B, 120000, 3000);
        // A live stream (on libVLC) has no length
        lasts(live, 0, 0);
        waitFor(() -> player.seekBar.getProgress() > 0);
        // B takes 3 s to prepare: the timer's ticks meanwhile leave the bar
        click(R.id.next_button);
        // At 2.1 s into the 3 s preparation B must still be preparing. The real sleep and further
        // looper time then let the player finish starting it.
        idle(2100);
        assertTrue(app.isPreparing());
        Thread.sleep(1500);
        idle(3000);
        assertTrue(app.isPlaying());
        assertEquals(View.VISIBLE, player.seekBar.getVisibility());
        // A live stream has no duration to seek in
        click(R.id.next_button);
        idle(3000);
        assertTrue(app.isPlaying());
        waitFor(() -> player.seekBar.getVisibility() == View.GONE);
    }

    @Test
    public void swipesSetVolumeBrightnessAndPositionAndPinchZooms() {
        // Brightness starts at 128 of 255, so a raise shows up in the window attributes as above
        // 128 / 255.
        Settings.System.putInt(context().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        play(A);
        int w = player.getWidth();
        int h = player.getHeight();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Up on the right half
        swipe(w * 3 / 4f, h * 3 / 4f, w * 3 / 4f, h / 2f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        assertTrue(player.infoText.getText().toString().startsWith("Volume "));
        // Right on the top half
        swipe(w / 4f, h / 4f, w * 3 / 4f, h / 4f);
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        assertTrue(brightness > 128 / 255f);
        assertEquals(brightness, app.getPlayerBrightness(), 0.001);
        assertTrue(player.infoText.getText().toString().startsWith("Brightness "));
        // Right on the bottom half
        long position = app.getCurrentPosition();
        // A half-width swipe along the bottom must seek forward by more than 30 s.
        swipe(w / 4f, h * 3 / 4f, w * 3 / 4f, h * 3 / 4f);
        assertTrue(app.getCurrentPosition() > position + 30000);

        // Two pointers with ids 0 and 1. The first event adds pointer 1, its index shifted into
        // the action, and the later moves spread the two apart.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        long t = SystemClock.uptimeMillis();
        player.mediaSurface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int i = 0; i <= 5; i++) {
            MotionEvent.PointerCoords left = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords right = new MotionEvent.PointerCoords();
            left.x = 100;
            left.y = right.y = 200;
            // The right finger goes from 200 to 400 while the left stays at 100, so their distance
            // grows from 100 to 300.
            right.x = 200 + i * 40;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            player.mediaSurface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + i * 20, action, 2, fingers,
                    new MotionEvent.PointerCoords[]{left, right}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The surface width becomes width × scaleFactor, and the info text shows the factor as a
        // percentage, e.g. 1.8 shows "180%".
        assertTrue(player.scaleFactor > 1.5f);
        assertEquals((int) (w * player.scaleFactor), player.mediaSurface.getLayoutParams().width);
        assertEquals((int) (player.scaleFactor * 100) + "%", player.infoText.getText().toString());
        // then one finger moves the zoomed picture
        FrameLayout.LayoutParams surface = (FrameLayout.LayoutParams) player.mediaSurface.getLayoutParams();
        int left = surface.leftMargin;
        // Once zoomed, a 30 px one-finger move shifts the surface's left margin by exactly 30.
        swipe(100, 200, 130, 200);
        assertEquals(left + 30, surface.leftMargin);
    }

    @Test
    public void videoMinimizesToAFloatingWindowThatPlaysAndClosesWhenSwipedOff() {
        play(A);
        // Back during video shrinks the player to half its width at the bottom right instead of
        // closing it.
        activity.onBackPressed();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) player.getLayoutParams();
        assertFalse(player.isMaximized());
        assertEquals(player.getWidth() / 2, lp.width);
        assertEquals(android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT, lp.gravity);
        assertEquals(View.VISIBLE, player.findViewById(R.id.minimize_control).getVisibility());
        click(R.id.toggle_play_button_min);
        assertTrue(app.isPaused());
        click(R.id.toggle_play_button_min);
        assertTrue(app.isPlaying());

        // The notification's "show player" maximizes it again
        activity.startMedia();
        assertTrue(player.isMaximized());
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);

        activity.onBackPressed();
        // After 600 ms, a swipe from x 50 to -400 drags the window off the left edge. This must
        // drop the player view and stop playback.
        idle(600);
        swipe(50, 50, -400, 50);
        assertNull(activity.getPlayerView());
        assertTrue(app.isStopped());
    }

    @Test
    public void audioMinimizesToTheActivitysControllerThatPlaysPausesAndShowsThePosition() {
        // Back during audio hides the player and shows the activity's controller panel instead.
        play("http://127.0.0.1:9/a.mp3", "http://127.0.0.1:9/b.mp3");
        activity.onBackPressed();
        View panel = activity.findViewById(R.id.media_controller_panel);
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        idle(1600);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.media_controller_seekbar);
        // This bar counts in milliseconds, 120000 for two minutes, and must be within 1600 ms of
        // the position.
        assertEquals(120000, bar.getMax());
        assertEquals(app.getCurrentPosition(), bar.getProgress(), 1600);

        activity.findViewById(R.id.media_controller_play_pause).performClick();
        assertTrue(app.isPaused());
        activity.findViewById(R.id.media_controller_play_pause).performClick();
        assertTrue(app.isPlaying());
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Three seconds after the pager moves to page 1, the second media must be the one playing.
        idle(3000);
        assertEquals(1, app.getCurrentMediaIndex());
        assertTrue(app.isPlaying());

        // Closing from the panel hides it, drops the player view and stops playback.
        activity.findViewById(R.id.media_controller_close).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(activity.getPlayerView());
        assertTrue(app.isStopped());
    }

    private File subtitleFile() throws Exception {
        File file = new File(activity.getCacheDir(), "a.srt");
        try (FileWriter out = new FileWriter(file)) {
            // Two cues: 1 to 20 s with an italic tag and two lines, and 30 to 40 s with "Second".
            // The blank line ends each cue.
            out.write("1\n00:00:01,000 --> 00:00:20,000\nHello <i>there</i>\nline two\n\n"
                    + "2\n00:00:30,000 --> 00:00:40,000\nSecond\n\n");
        }
        return file;
    }

    @Test
    public void pickedSubtitleShowsTheCaptionOfThePosition() throws Exception {
        play(A);
        File srt = subtitleFile();
        menu(R.id.action_subtitle_pick);
        // The picker is a chooser wrapping an ACTION_GET_CONTENT intent. The result returns the
        // file's URI as a user's choice would.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(srt)));
        waitFor(() -> player.subtitleText.getText().length() > 0);
        // The italic tags are stripped and the line break is kept.
        assertEquals("Hello there\nline two", player.subtitleText.getText().toString());
        // At 25 s no cue covers the time, so the text is empty; at 31 s the second cue shows.
        seek(25000);
        idle(1000);
        assertEquals("", player.subtitleText.getText().toString());
        seek(31000);
        idle(1000);
        assertEquals("Second", player.subtitleText.getText().toString());
    }

    @Test
    public void subtitleMenuLoadsFromAUrlChangesEncodingClearsAndHandsOnTheSearch() throws Exception {
        play(A);
        // Seeking to 31 s first makes the loaded file show "Second" straight away.
        seek(31000);
        menu(R.id.action_subtitle_url);
        dialog().getInputEditText().setText(Uri.fromFile(subtitleFile()).toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "Second".equals(player.subtitleText.getText().toString()));

        menu(R.id.action_subtitle_encoding);
        // Index 0 of the encoding list is UTF-8. Choosing it reads the file again, which the
        // status text reports.
        pick(dialog(), 0);
        assertEquals("UTF-8", app.getSubtitleEncoding());
        // read again in that encoding
        waitFor(() -> "Subtitle loaded".equals(player.statusText.getText().toString()));

        // Clearing empties the text, forgets the path and hides the clear action itself.
        menu(R.id.action_clear_subtitle);
        assertEquals("", player.subtitleText.getText().toString());
        assertNull(app.getSubtitlePath());
        assertFalse(player.getToolbar().getMenu().findItem(R.id.action_clear_subtitle).isVisible());

        // Search starts OpenSubtitlesActivity for a result and pauses and minimizes the player
        // while it is away.
        menu(R.id.action_subtitle_search);
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("me.lanvania.total.ui.activity.OpenSubtitlesActivity", search.getComponent().getClassName());
        assertTrue(app.isPaused());
        assertFalse(player.isMaximized());
    }

    @Test
    public void trackAspectRatioAndPlaylistDialogsChoose() throws Exception {
        String mkv = "http://127.0.0.1:9/a.mkv";
        // Tracks are registered on the container in order: 0 video, 1 English audio, 2 French
        // audio, 3 Spanish subtitle.
        DataSource container = DataSource.toDataSource(context(), Uri.parse(mkv), null);
        MediaFormat english = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        english.setString(MediaFormat.KEY_LANGUAGE, "eng");
        MediaFormat french = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        french.setString(MediaFormat.KEY_LANGUAGE, "fre");
        ShadowMediaExtractor.addTrack(container, MediaFormat.createVideoFormat("video/avc", 640, 360), new byte[0]);
        ShadowMediaExtractor.addTrack(container, english, new byte[0]);
        ShadowMediaExtractor.addTrack(container, french, new byte[0]);
        ShadowMediaExtractor.addTrack(container, MediaFormat.createSubtitleFormat("text/vtt", "spa"), new byte[0]);
        play(mkv, B);
        // The decoder of .mkv is libVLC's
        java.lang.reflect.Field decoder = MediaPlayerService.class.getDeclaredField("player");
        decoder.setAccessible(true);
        org.videolan.libvlc.MediaPlayer vlc = ((MediaPlayerEx) decoder.get(TotalApp.getPlayer())).getVPlayer().getPlayer();

        menu(R.id.action_audio_tracks);
        ListView tracks = dialog().getListView();
        // The audio dialog lists only the two audio tracks. Its second row, French, must select
        // container track 2, and the subtitle dialog's single row selects track 3.
        assertEquals(2, tracks.getAdapter().getCount());
        assertEquals("fre", ((TextView) tracks.getAdapter().getView(1, null, tracks).findViewById(R.id.title)).getText().toString());
        pick(dialog(), 1);
        assertEquals(2, vlc.getAudioTrack());
        menu(R.id.action_subtitle_track);
        assertEquals(1, dialog().getListView().getAdapter().getCount());
        pick(dialog(), 0);
        assertEquals(3, vlc.getSpuTrack());

        menu(R.id.action_ratio);
        // Entry 4 of the ratio list sets mode 4, announced as "Aspect ratio 16:9".
        pick(dialog(), 4);
        assertEquals(4, app.getMode());
        assertEquals("Aspect ratio 16:9", player.infoText.getText().toString());

        click(R.id.queue_button);
        // The queue button opens a bottom-sheet grid with one cell per queued media; choosing cell
        // 1 switches playback to B.
        GridView sheet = (GridView) ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        assertEquals(2, sheet.getAdapter().getCount());
        sheet.performItemClick(sheet.getAdapter().getView(1, null, sheet), 1, sheet.getAdapter().getItemId(1));
        idle(3000);
        assertEquals(B, app.getCurrentMedia().getUrl());
        assertTrue(app.isPlaying());
    }

    @Test
    public void savedPositionIsOfferedAndResumed() throws InterruptedException {
        play(A);
        // The position of 65 s is stored when the player closes. findOne is polled until its
        // callback delivers a record.
        seek(65000);
        // Closing the player keeps where it stood
        activity.closePlayerView();
        AtomicReference<Playback> saved = new AtomicReference<>();
        waitFor(() -> {
            Playback.findOne(A, (GetCallback<Playback>) (p, e) -> saved.set(p));
            return saved.get() != null;
        });

        // Restarting A offers the saved position as "Resume from 00:01:05?". Accepting seeks to
        // 65000 within 100 ms and hides the card.
        activity.startMedia(new Datasource(A));
        idle(3000);
        player = activity.getPlayerView();
        waitFor(() -> player.resumeCard.getVisibility() == View.VISIBLE);
        assertEquals("Resume from 00:01:05?", player.resumeText.getText().toString());
        player.resumeCard.performClick();
        idle(10);
        assertEquals(65000, app.getCurrentPosition(), 100);
        assertEquals(View.GONE, player.resumeCard.getVisibility());
    }

    @Test
    public void playerMenuSharesCopiesFavouritesOpensElsewhereAndTheEqualizer() {
        play(RouterNotingActivity.class, A);
        // Copy puts A on the clipboard; share starts a chooser whose inner intent carries A as
        // EXTRA_TEXT.
        menu(R.id.action_copy_link);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(A, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(R.id.action_share_link);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(A, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The favourite dialog minimizes the player, and saving a name makes that name the title.
        // A second favourite action confirmed with positive removes it, and the title returns to
        // the URL.
        menu(R.id.action_favorite);
        assertFalse(player.isMaximized());
        ((EditText) dialog().getCustomView().findViewById(R.id.favorite_edit_panel_name_text)).setText("My stream");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);
        assertNotNull(player.favoriteObj);
        assertEquals("My stream", player.getTitle());
        menu(R.id.action_favorite);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);
        assertNull(player.favoriteObj);
        assertEquals(A, player.getTitle());

        menu(R.id.action_equalizer);
        assertTrue(((RouterNotingActivity) activity).opened.contains("data://equalizer"));

        // Opening elsewhere sends ACTION_VIEW with A as data and pauses playback.
        menu(R.id.action_open_other_player);
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(A, other.getDataString());
        assertTrue(app.isPaused());
        // With no other player the user is told so
        shadowOf(activity.getApplication()).checkActivities(true);
        // After checkActivities(true), Robolectric refuses intents that nothing resolves. So this
        // attempt finds no player and shows the dialog.
        menu(R.id.action_open_other_player);
        assertTrue(dialog().isShowing());
        assertEquals("You don't have any video Player installed", dialog().getContentView().getText().toString());
    }

    @Test
    public void screenshotOfTheFrameGoesToPicturesAndTheDecoderSwitches() {
        String mkv = "http://127.0.0.1:9/a.mkv";
        play(mkv);
        // This .mkv file plays on the software decoder, labelled "SW" in the menu.
        assertEquals(MediaPlayerService.DECODER_SOFTWARE, app.getActiveDecoder());
        assertEquals("SW", player.getToolbar().getMenu().findItem(R.id.action_decoder).getTitle().toString());
        click(R.id.toggle_play_button);
        seek(30000);
        // Frame times are in microseconds, so 30000 ms becomes 30000 × 1000, the paused position.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(context(), Uri.parse(mkv)), 30000 * 1000L,
                Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        // Exactly one .jpg must appear in the public Pictures directory, and the toast names it.
        menu(R.id.action_screenshot);
        String[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].endsWith(".jpg"));
        assertEquals("Screenshot saved: " + pictures[0], ShadowToast.getTextOfLatestToast());

        click(R.id.toggle_play_button);
        // Switching to hardware keeps the same media playing, resumed at 30 s or later.
        menu(R.id.action_decoder);
        idle(3000);
        assertEquals(MediaPlayerService.DECODER_HARDWARE, app.getActiveDecoder());
        assertEquals("HW", player.getToolbar().getMenu().findItem(R.id.action_decoder).getTitle().toString());
        assertTrue(app.isPlaying());
        assertTrue(app.getCurrentPosition() >= 30000);
    }

    @Test
    public void statusInfoAndLoadingShowAndHide() {
        play(A, B);
        MediaPlayerService.IStatusReceiver status = app.getOnStatusHandler();
        // The status text is hidden once 4.6 s have passed, and the next status shows it again.
        status.onStatus("Player: Buffering: 40%");
        assertEquals("Player: Buffering: 40%", player.statusText.getText().toString());
        idle(4600);
        assertEquals(View.INVISIBLE, player.statusText.getVisibility());
        status.onStatus("Subtitle loaded");
        assertEquals(View.VISIBLE, player.statusText.getVisibility());

        // The info text from a fast forward must be gone 1.6 s later.
        click(R.id.fast_forward_button);
        assertEquals(View.VISIBLE, player.infoText.getVisibility());
        idle(1600);
        assertEquals(View.GONE, player.infoText.getVisibility());

        // The loading image sits inside the media surface. It shows while the next media prepares
        // and is gone once playback starts.
        View loading = player.mediaSurface.findViewById(R.id.loading_image);
        click(R.id.next_button);
        idle(100);
        assertEquals(View.VISIBLE, loading.getVisibility());
        idle(3000);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void mediaThatFailsShowsTheErrorAndRetryPlaysItAgain() {
        String bad = "http://127.0.0.1:9/bad.mp4";
        // The exception is raised for this URL's data source, so playing fails with the status
        // "unknown (-1)".
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new java.io.IOException("unreachable"));
        open(MainActivity.class);
        activity.startMedia(bad, new HashMap<String, String>());
        idle(6000);
        player = activity.getPlayerView();
        assertEquals("Player Error: unknown (-1)", player.statusText.getText().toString());
        MaterialDialog retry = dialog();
        assertTrue(retry.isShowing());
        assertEquals(activity.getString(R.string.error_streaming), retry.getContentView().getText().toString());

        // Clearing the shadow's static state removes the registered exception. lasts then
        // registers the media again so the retry can play.
        ShadowMediaPlayer.resetStaticState();
        lasts(bad, 120000, 0);
        retry.getActionButton(DialogAction.POSITIVE).performClick();
        idle(3000);
        assertTrue(app.isPlaying());
    }
}
