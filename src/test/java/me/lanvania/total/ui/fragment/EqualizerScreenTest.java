/*
 * Checks that the equalizer screen's switch, presets, per-band bars, virtualizer, bass boost and
 * reverb reach the effects of the playing media and the "eq_on" preference. It also checks that
 * settings made from the home while nothing plays are applied when media next starts.
 * DeviceEqualizer stands in for the device's effect engine so that band lookups by frequency give
 * answers. play registers a 60 s clip with the shadow media player, starts it, builds MainActivity
 * from the intent the app started, and keeps that activity in main so tearDown can close it.
 */
package me.lanvania.total.ui.fragment;

import static me.lanvania.total.ui.activity.SubtitleSearchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.EqualizerHelper;
import me.lanvania.total.ui.activity.SubtitleSearchTest;
import me.lanvania.total.ui.widget.FolderWidget;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerScreenTest.DeviceEqualizer.class)
public class EqualizerScreenTest {
    /**
     * Set by play or by the test itself, and closed in tearDown.
     */
    ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        SubtitleSearchTest.close(main);
    }

    /** The device's effect engine: a seven-band equalizer that tells which band holds a frequency (in mHz). */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * One centre per band, in milliHertz; a band's number is its index here.
         */
        static final int[] CENTRES = {50000, 130000, 320000, 800000, 2000000, 5000000, 12500000};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // A duplicate read in native order leaves the caller's buffer position and order
            // untouched.
            ByteBuffer p = parameter.duplicate().order(ByteOrder.nativeOrder());
            // An 8-byte PARAM_GET_BAND request carries a frequency after the code, and the answer
            // is its index in CENTRES as a short. For example, 800000 gives band 3, and a
            // frequency not in the table gives -1.
            if (p.capacity() == 8 && p.getInt(0) == Equalizer.PARAM_GET_BAND) {
                short band = (short) Arrays.stream(CENTRES).boxed().toList().indexOf(p.getInt(4));
                return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, band));
            }
            // All other parameters keep the shadow's default answers.
            return super.getDefaultParameter(parameter);
        }
    }

    /**
     * Advances fake time only; no real waiting happens.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    MainActivity play(TotalApp app, String url) throws InterruptedException {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        app.play(new Datasource(url));
        // app.play starts an activity instead of returning one, so the test builds it from that
        // started intent.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The supplier yields null until playback has started.
        await(() -> app.isPlaying() ? true : null);
        return main.get();
    }

    static SwitchCompat onoff(EqualizerFragment screen) {
        // The switch sits in the action view of the toolbar's on/off item, not in the screen's
        // layout.
        return (SwitchCompat) screen.getToolbar().getMenu().findItem(R.id.action_equalizer_onoff)
                .getActionView().findViewById(R.id.actionbar_switch_action);
    }

    static short[] levels(Equalizer equalizer) {
        short[] levels = new short[7];
        // Reads seven bands, one per entry in CENTRES.
        for (short band = 0; band < 7; band++) levels[band] = equalizer.getBandLevel(band);
        return levels;
    }

    @Test
    public void theSwitchAPresetEachBandAndTheEffectsMovedOnTheScreenReachThePlayingMedia() throws Exception {
        TotalApp app = SubtitleSearchTest.startFresh();
        MainActivity main = play(app, "http://127.0.0.1/song.mp4");
        main.getPlayerView().getToolbar().getMenu().performIdentifierAction(R.id.action_equalizer, 0);
        idle(1);
        EqualizerFragment screen = (EqualizerFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        View view = screen.getView();

        onoff(screen).performClick();
        EqualizerHelper helper = app.getEqualizerHelper();
        assertTrue(helper.getEqualizer().getEnabled());
        // Bass: 22, 20, 18 and then flat; 1 dB (100 mB) a step from 16
        ((Spinner) view.findViewById(R.id.preset_spinner)).setSelection(2);
        idle(1);
        // Levels are read back from the effect itself, in millibels, not from the screen.
        assertEquals("[600, 400, 200, 0, 0, 0, 0]", Arrays.toString(levels(helper.getEqualizer())));
        // Progress 16 is flat, and each step is 100 mB. Going by the expected levels, the ends
        // clamp at ±1500: progress 0 and 1 both give -1500, 15 gives -100, 30 gives 1400 and 31
        // gives 1500.
        for (int i = 0; i < 7; i++)
            ((SeekBar) view.findViewById(EqualizerFragment.BAND_BARS[i])).setProgress(new int[]{0, 1, 15, 16, 17, 30, 31}[i]);
        assertEquals("[-1500, -1500, -100, 0, 100, 1400, 1500]", Arrays.toString(levels(helper.getEqualizer())));
        ((SeekBar) view.findViewById(R.id.virtualizer_seekbar)).setProgress(500);
        ((SeekBar) view.findViewById(R.id.bass_boost_seekbar)).setProgress(300);
        ((Spinner) view.findViewById(R.id.reverb_spinner)).setSelection(6);
        // Lets the spinner selections be delivered before the effects are read; reverb entry 6
        // must map to the plate preset.
        idle(1);
        assertEquals(500, helper.getVirtualizer().getRoundedStrength());
        assertEquals(300, helper.getBassBoost().getRoundedStrength());
        assertEquals(PresetReverb.PRESET_PLATE, helper.getReverb().getPreset());

        // Switching off disables the effect and stores false under "eq_on"; the true default in
        // the check would show if nothing had been written.
        onoff(screen).performClick();
        assertFalse(helper.getEqualizer().getEnabled());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("eq_on", true));
    }

    @Test
    public void settingsMadeFromTheHomeWhileNothingPlaysApplyWhenTheNextMediaStarts() throws Exception {
        TotalApp app = SubtitleSearchTest.startFresh();
        // Builds the home directly, so no media and no effects exist yet.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1);
        // The home's first section is a FolderWidget, and its "equalizer" item opens the screen.
        IndexHomeExtFragment home = ((IndexFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .listPanelAdapter.getHomeFragment();
        ((FolderWidget) ((ViewGroup) home.getView().findViewById(R.id.root_linear)).getChildAt(0)).onItemClick("equalizer");
        idle(1);
        EqualizerFragment screen = (EqualizerFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Switched on before any equalizer exists, so the choice has to be kept until media
        // starts.
        onoff(screen).performClick();
        // Rock
        ((Spinner) screen.getView().findViewById(R.id.preset_spinner)).setSelection(3);
        idle(1);

        String url = "http://127.0.0.1/song.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        main.get().startMedia(new Datasource(url));
        // The equalizer exists only once the new media's effects are set up, so the test waits for
        // it to be non-null.
        await(() -> app.getEqualizerHelper().getEqualizer());
        assertTrue(app.getEqualizerHelper().getEqualizer().getEnabled());
        // The Rock preset's levels, now on the new media's equalizer.
        assertEquals("[500, 300, -100, -200, 100, 400, 500]", Arrays.toString(levels(app.getEqualizerHelper().getEqualizer())));
    }
}
