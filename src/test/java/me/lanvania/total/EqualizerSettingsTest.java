package me.lanvania.total;

import static org.junit.Assert.assertEquals;

import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.preference.PreferenceManager;
import me.lanvania.total.service.EqualizerHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EqualizerSettingsTest {

    /** Centres in Hz of a ten-band device equalizer, and the band that each setting's frequency falls in there. */
    static final int[] SETTING_HZ = {50, 130, 320, 800, 2000, 5000, 12500};
    static final short[] DEVICE_BAND = {0, 2, 3, 4, 6, 7, 9};

    @Test
    public void theSettingsSetTheBandsVirtualizerBassBoostAndReverb() {
        TotalApp app = (TotalApp) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("eq_fiftyHertz", 0).putInt("eq_oneThirtyHertz", 20).putInt("eq_threeTwentyHertz", 10)
                .putInt("eq_twoKilohertz", 31).putInt("eq_fiveKilohertz", 1).putInt("eq_twelvePointFiveKilohertz", 24)
                .putInt("eq_virtualizer", 500).putInt("eq_bassBoost", 300).putInt("eq_reverb", 3).commit();
        EqualizerHelper helper = app.getEqualizerHelper();
        helper.run(7);
        Equalizer equalizer = helper.getEqualizer();
        // the device answers which of its bands holds a frequency (in mHz), as its effect engine would
        for (int i = 0; i < SETTING_HZ.length; i++)
            equalizer.setParameter(new int[]{Equalizer.PARAM_GET_BAND, SETTING_HZ[i] * 1000}, new short[]{DEVICE_BAND[i]});

        app.applyMediaPlayerEQ();

        // 16 is flat, 0 cuts to -15 dB, each step is 1 dB
        short[] expected = {-1500, 400, -600, 0, 1500, -1500, 800};
        for (int i = 0; i < SETTING_HZ.length; i++)
            assertEquals(SETTING_HZ[i] + " Hz", expected[i], equalizer.getBandLevel(DEVICE_BAND[i]));
        assertEquals(500, helper.getVirtualizer().getRoundedStrength());
        assertEquals(300, helper.getBassBoost().getRoundedStrength());
        assertEquals(PresetReverb.PRESET_MEDIUMHALL, helper.getReverb().getPreset());
    }
}
