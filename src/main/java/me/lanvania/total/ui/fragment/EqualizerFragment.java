/*
 * Builds the equalizer screen and ties each control to one stored preference key. bar() sets a
 * seek bar's range and stored position, then attaches a listener that calls apply on every
 * progress change; apply stores the value and asks the app to apply the EQ again. The preset
 * spinner only moves the band bars, so its levels go through those same listeners. The menu switch
 * stores eq_on and starts or stops the equalizer.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;

import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;

/**
 * The equalizer screen (data://equalizer). Its switch, a preset, the seven bands, virtualizer,
 * bass boost and reverb write the eq_* settings; TotalApp.applyMediaPlayerEQ puts them on the
 * EqualizerHelper of the playing media, and the switch starts or stops the effects.
 */
public class EqualizerFragment extends DataFragment {

    /**
     * BANDS and BAND_BARS are parallel arrays: index i pairs a preference key with its seek bar
     * id. Both must keep the same length and order, because onCreateView indexes both by i and
     * presets set levels by that same index.
     */
    static final String[] BANDS = {"eq_fiftyHertz", "eq_oneThirtyHertz", "eq_threeTwentyHertz", "eq_eightHundredHertz",
            "eq_twoKilohertz", "eq_fiveKilohertz", "eq_twelvePointFiveKilohertz"};
    static final int[] BAND_BARS = {R.id.equalizer50Hz, R.id.equalizer130Hz, R.id.equalizer320Hz, R.id.equalizer800Hz,
            R.id.equalizer2kHz, R.id.equalizer5kHz, R.id.equalizer12_5kHz};
    /**
     * Filled in onCreateView so the preset listener can move the band bars; its length follows
     * BANDS.
     */
    final SeekBar[] bands = new SeekBar[BANDS.length];

    public EqualizerFragment() {
    }

    @SuppressLint("ValidFragment")
    public EqualizerFragment(UtilityActivity mainActivity) {
        super(mainActivity);
    }

    /**
     * Keeps the value and applies all the settings to the effects of the playing media.
     */
    void apply(String key, int value) {
        // SharedPreferences.apply updates the in-memory values at once and writes to disk in the
        // background.
        preference().edit().putInt(key, value).apply();
        getMainActivity().getApp().applyMediaPlayerEQ();
    }

    /**
     * The max is set before the progress because setProgress clamps to the current max (100 by
     * default); a stored virtualizer strength of 800 would become 100 in the other order. The
     * listener is attached last, so restoring the stored value does not call apply.
     */
    private SeekBar bar(View view, int id, final String key, int max, int defValue) {
        SeekBar bar = (SeekBar) view.findViewById(id);
        bar.setMax(max);
        bar.setProgress(preference().getInt(key, defValue));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so user drags and programmatic setProgress calls (presets)
                // both store and apply. A drag calls apply for each step it passes.
                apply(key, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equalizer, container, false);
        // Without this, onCreateOptionsMenu is never called and the on/off switch does not appear.
        setHasOptionsMenu(true);
        // A band's level runs from 0 (-15 dB) through 16 (flat) to 31 (+15 dB); the strengths to 1000.
        for (int i = 0; i < BANDS.length; i++) {
            bands[i] = bar(view, BAND_BARS[i], BANDS[i], 31, 16);
        }
        // The strengths start at 0 when nothing is stored yet.
        bar(view, R.id.virtualizer_seekbar, "eq_virtualizer", 1000, 0);
        bar(view, R.id.bass_boost_seekbar, "eq_bassBoost", 1000, 0);

        Spinner reverb = (Spinner) view.findViewById(R.id.reverb_spinner);
        // The stored reverb index restores the selection, or 0 when none is stored; animate is
        // false so the change is not animated.
        reverb.setSelection(preference().getInt("eq_reverb", 0), false);
        reverb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                apply("eq_reverb", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner presets = (Spinner) view.findViewById(R.id.preset_spinner);
        presets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The first entry only names the list; a preset moves each band to its level.
                if (position > 0) {
                    // Each entry of equalizer_preset_values is a comma-separated list of band
                    // levels at the same index as the spinner entry. For an entry such as
                    // "20,18,16,16,16,18,20", the 50 Hz bar moves to 20. A level that is not an
                    // integer throws NumberFormatException, and fewer than seven levels throws
                    // ArrayIndexOutOfBoundsException.
                    String[] levels = getResources().getStringArray(R.array.equalizer_preset_values)[position].split(",");
                    for (int i = 0; i < bands.length; i++) {
                        // Each setProgress fires that band's listener, so a preset causes seven
                        // apply calls, one per band key.
                        bands[i].setProgress(Integer.parseInt(levels[i]));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.equalizer, menu);
        SwitchCompat onoff = (SwitchCompat) menu.findItem(R.id.action_equalizer_onoff)
                .getActionView().findViewById(R.id.actionbar_switch_action);
        // Checked before the listener is attached, so restoring the state does not start or stop
        // the equalizer.
        onoff.setChecked(preference().getBoolean("eq_on", false));
        onoff.setOnCheckedChangeListener((button, on) -> {
            // Stored before the start or stop call, so the saved state matches the switch even if
            // that call fails.
            preference().edit().putBoolean("eq_on", on).apply();
            if (on) {
                getMainActivity().getApp().startEqualizer();
            } else {
                getMainActivity().getApp().stopEqualizer();
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }
}
