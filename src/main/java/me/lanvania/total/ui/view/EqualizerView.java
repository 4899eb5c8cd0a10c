/*
 * Equalizer panel with a preset spinner, a pre-amp bar, one bar per band and an on/off switch, all
 * built from the equalizer that EqualizerManager returns. setEqualizer rebuilds every control from
 * a given equalizer and copies its pre-amp and band values into preAmp and bandAmps. The
 * constructors, the preset spinner and the three buttons all end by calling it. Dragging a bar
 * writes straight to the current equalizer and to these copies, which the save button reads. The
 * chosen preset index and the on/off state live in shared preferences under "eq_current_preset"
 * and "eq_on".
 */
package me.lanvania.total.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.SwitchCompat;

import java.util.ArrayList;

import me.lanvania.total.R;
import me.lanvania.total.TotalApp;

import org.videolan.libvlc.MediaPlayer;

import unnamed.ActivityUtils;
import unnamed.EqualizerManager;
import unnamed.PlaybackController;

public class EqualizerView extends RelativeLayout {

    private SharedPreferences preferences;
    private MediaPlayer.Equalizer equalizer;
    private Spinner presetSpinner;
    private ArrayAdapter<EqualizerManager.EqualizerPreset> presetAdapter;
    private ArrayList<EqualizerManager.EqualizerPreset> presets;
    private ArrayList<Float> bandFrequencies;
    private LinearLayout bandContainer;
    private SeekBar preAmpBar;
    private SwitchCompat enableSwitch;
    private Button saveButton;
    private Button defaultButton;
    private Button deleteButton;

    /**
     * Copies of the equalizer's values as edited in this view; the save button puts them into a
     * new preset.
     */
    private float preAmp = 0;
    private float[] bandAmps;

    public EqualizerView(Context context) {
        super(context);
        init();
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates one band row, labels it with its frequency and binds its bar to band id of the
     * current equalizer; rows are appended in call order.
     */
    private void addBandView(final int id, float frequency) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_band, bandContainer, false);
        SeekBar bandBar = (SeekBar) view.findViewById(R.id.band_bar);
        TextView textView = (TextView) view.findViewById(R.id.band_freq);

        String freq;
        // Below 999.5 the value is rounded to whole hertz, otherwise to whole kilohertz, so a
        // label never reads 1000Hz: 60 gives "60Hz", 999.5 gives (int)(0.9995 + 0.5) = 1, "1kHz",
        // and 14000 gives "14kHz".
        if (frequency < 999.5f) {
            freq = ((int)(frequency+0.5f)) + "Hz";
        } else {
            freq = ((int)(frequency/1000 + 0.5f)) + "kHz";
        }

        textView.setText(freq);
        // Bar range 0..400 maps to -20..+20 in 0.1 steps with 200 as zero, so an amp of 7.5 sets
        // progress 275.
        bandBar.setMax(400);
        bandBar.setProgress((int) (200+ equalizer.getAmp(id)*10));
        bandBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic progress changes are ignored; only user drags write to the
                // equalizer and to bandAmps.
                if (!fromUser) return;

                // Inverse of the mapping above: progress 275 gives (275 - 200) / 10 = 7.5.
                float amp = (progress - 200) / 10f;
                equalizer.setAmp(id, amp);

                bandAmps[id] = amp;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        bandContainer.addView(view);
    }

    private void init() {
        preferences = TotalApp.i().getPreference();

        // The layout is inflated into this view before any of the findViewById calls below.
        EqualizerView.inflate(getContext(), R.layout.view_equalizer, this);

        deleteButton = (Button) findViewById(R.id.delete_preset);
        saveButton = (Button) findViewById(R.id.save_preset);
        defaultButton = (Button) findViewById(R.id.default_preset);

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a click before setEqualizer has set up the spinner and the preset
                // list.
                if (presetSpinner == null || presets == null) {
                    return;
                }
                EqualizerManager.EqualizerPreset preset = presets.get(presetSpinner.getSelectedItemPosition());

                // A built-in preset only shows a message; a custom one is removed, the stored
                // selection falls back to index 0, and the view is rebuilt from the equalizer that
                // getEquilazer(true) returns.
                if (preset.builtIn) {
                    Toast.makeText(getContext(), "Cannot delete this preset", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "Preset deleted", Toast.LENGTH_SHORT).show();

                    EqualizerManager.EqualizerPreset.removeCustomPreset(preset);

                    EqualizerView.this.preferences.edit().putInt("eq_current_preset", 0).apply();

                    MediaPlayer.Equalizer eq = EqualizerManager.getInstance().getEquilazer(true);
                    setEqualizer(eq);
                }
            }
        });

        defaultButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the default preset without touching the stored preset index.
                EqualizerManager.EqualizerPreset preset = EqualizerManager.EqualizerPreset.getDefaultPreset();

                MediaPlayer.Equalizer eq = EqualizerManager.getInstance().setEquilazerFromPreset(preset);
                setEqualizer(eq);
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preset is created only when the dialog's callback returns a name. It takes
                // the view's current pre-amp and band values, then the stored selection is reset
                // to 0 and the view is rebuilt.
                ActivityUtils.showAddPresetDialog(ActivityUtils.getActivity(getContext()), new ActivityUtils.PresetNameCallback() {
                    @Override
                    public void done(String name) {
                        EqualizerManager.EqualizerPreset preset = new EqualizerManager.EqualizerPreset();
                        preset.name = name;
                        preset.preAmp = EqualizerView.this.preAmp;
                        preset.bandAmps = bandAmps;

                        EqualizerManager.EqualizerPreset.addCustomPresets(preset);

                        EqualizerView.this.preferences.edit().putInt("eq_current_preset", 0).apply();

                        MediaPlayer.Equalizer eq = EqualizerManager.getInstance().getEquilazer(true);
                        setEqualizer(eq);
                    }
                });

            }
        });

        // Builds all the controls from the equalizer that getEquilazer(false) returns.
        setEqualizer( EqualizerManager.getInstance().getEquilazer(false) );
    }

    /**
     * Old rows are cleared first because setEqualizer calls this again on every preset change;
     * band ids are list indexes starting at 0.
     */
    private void populateBands() {
        bandContainer = (LinearLayout) findViewById(R.id.container_bands);
        bandContainer.removeAllViews();

        bandFrequencies = EqualizerManager.getInstance().getEqualizerBands();

        for (int i=0; i<bandFrequencies.size(); i++) {
            addBandView(i, bandFrequencies.get(i));
        }
    }

    /**
     * The field is set first because each setup method below reads this.equalizer. bandAmps gets
     * one slot per band count reported by MediaPlayer.Equalizer and is indexed like the band ids.
     */
    private void setEqualizer(MediaPlayer.Equalizer equalizer) {
        this.equalizer = equalizer;

        setupPresetSpinner();
        setupPreAmpBar();
        populateBands();
        setupEnableSwitch();

        preAmp = equalizer.getPreAmp();
        bandAmps = new float[MediaPlayer.Equalizer.getBandCount()];

        for (int i=0; i<MediaPlayer.Equalizer.getBandCount(); i++) {
            bandAmps[i] = equalizer.getAmp(i);
        }
    }

    private void setupEnableSwitch() {
        enableSwitch = (SwitchCompat) findViewById(R.id.enable_switch);
        // Switch state comes from "eq_on", off by default; each toggle stores the new state, then
        // starts or stops the equalizer through PlaybackController.
        enableSwitch.setChecked(preferences.getBoolean("eq_on", false));
        enableSwitch.setTextOff(getContext().getString(R.string.eq_off));
        enableSwitch.setTextOn(getContext().getString(R.string.eq_on));
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                preferences.edit().putBoolean("eq_on", b).apply();

                if (enableSwitch.isChecked()) {
                    PlaybackController.getInstance().startEqualizer();
                } else {
                    PlaybackController.getInstance().stopEqualizer();
                }
            }
        });
    }

    private void setupPreAmpBar() {
        preAmpBar = (SeekBar) findViewById(R.id.pre_amp_bar);
        // Range 0..40 with 20 as zero, in whole steps, covers a pre-amp of -20..+20; progress 35
        // sets 15.
        preAmpBar.setMax(40);
        preAmpBar.setProgress((int) (20 + equalizer.getPreAmp()));
        preAmpBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                equalizer.setPreAmp(progress-20);
                preAmp = progress - 20;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    private void setupPresetSpinner() {
        presets = EqualizerManager.getInstance().getEqualizerPresets();
        presetSpinner = (Spinner) findViewById(R.id.spinner_eq_preset);
        presetAdapter = new ArrayAdapter<EqualizerManager.EqualizerPreset>(getContext(), android.R.layout.simple_spinner_item, presets);
        presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetSpinner.setAdapter(presetAdapter);

        // -1 means no preset is stored, which leaves the spinner on its default selection.
        final int savedPreset = preferences.getInt("eq_current_preset", -1);
        if (savedPreset != -1) {
            presetSpinner.setSelection(savedPreset);
        }

        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the selection made by setSelection; skipping the stored
                // index keeps that from re-applying the same preset. savedPreset is captured on
                // each setup, and every apply rebuilds the spinner through setEqualizer, so it
                // follows the latest choice.
                if (position == savedPreset) return;

                // The index is stored first, so the spinner rebuilt by setEqualizer restores this
                // selection.
                preferences.edit().putInt("eq_current_preset", position).apply();

                MediaPlayer.Equalizer eq = EqualizerManager.getInstance().setEquilazerFromPreset(presets.get(position));
                setEqualizer(eq);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
