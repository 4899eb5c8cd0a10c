/*
 * Shows the player preferences from an XML resource and keeps each list and text entry's summary
 * matched to its stored value, with a reset entry and a download-folder picker. onCreate fills
 * every summary by walking the preference tree and wires the click handlers. While the fragment is
 * resumed it listens for shared-preference changes, so each stored change refreshes that key's
 * summary; onPause stops listening. onViewCreated builds a toolbar and inserts it above the view,
 * onResume installs it as the action bar (so it must run after onViewCreated), and onDestroyView
 * detaches it again.
 */
package me.lanvania.total.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.dialog.SimpleFileDialog;

public class PlayerSettingsFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener {

    private Activity activity;
    private Toolbar  toolbar;
    /**
     * Absolute path of the public Downloads directory, used when no folder is stored yet and when
     * the folder chooser returns an empty path.
     */
    String           defaultDownloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

    /**
     * Walks the tree depth first: groups such as the screen or a category recurse into each child,
     * and only leaves get a summary.
     */
    private void initSummary(Preference p) {
        if (p instanceof PreferenceGroup) {
            PreferenceGroup pGrp = (PreferenceGroup) p;
            for (int i = 0; i < pGrp.getPreferenceCount(); i++) {
                initSummary(pGrp.getPreference(i));
            }
        } else {
            updatePrefSummary(p);
        }
    }

    /**
     * Same depth-first walk as initSummary, but each known key gets a fixed default and other keys
     * are left as they are. setChecked and setValue persist the value, so while the listener is
     * registered onSharedPreferenceChanged refreshes the summaries too.
     */
    final void reset(Preference p) {
        if (p instanceof PreferenceGroup) {
            PreferenceGroup pGrp = (PreferenceGroup) p;
            for (int i = 0; i < pGrp.getPreferenceCount(); i++) {
                reset(pGrp.getPreference(i));
            }
        } else {
            if (p.getKey().equals("player_deinterlance")) {
                ((CheckBoxPreference) p).setChecked(false);
            } else if (p.getKey().equals("player_adaptive")) {
                ((CheckBoxPreference) p).setChecked(true);
            } else if (p.getKey().equals("player_quality")) {
                ((ListPreference) p).setValue("0");
            } else if (p.getKey().equals("player_buffer_size")) {
                ((ListPreference) p).setValue("1048576");
            } else if (p.getKey().equals("player_decoder")) {
                ((ListPreference) p).setValue("0");
            } else if (p.getKey().equals("player_background_mode")) {
                ((ListPreference) p).setValue("0");
            } else if (p.getKey().equals("player_history")) {
                ((CheckBoxPreference) p).setChecked(true);
            }
        }
    }

    /**
     * A list entry shows its entry label rather than its stored value, and an edit-text entry
     * shows its text unless masked. Check boxes and plain entries keep the summary from the XML.
     */
    private void updatePrefSummary(Preference p) {
        if (p instanceof ListPreference) {
            p.setSummary(((ListPreference) p).getEntry());
        }
        if (p instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) p;
            // Deberia consultar por la clave del valor no por el texto
            if (p.getTitle().toString().contains("assword")) {
                p.setSummary("******");
            } else {
                p.setSummary(editTextPref.getText());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.player_preference);

        initSummary(getPreferenceScreen());
        // Returning true marks the click as handled.
        findPreference("player_reset").setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                reset(getPreferenceScreen());
                return true;
            }
        });

        Preference about = findPreference("about");
        PackageInfo pinfo;
        try {
            // The version name is read from the package manager; if the lookup fails, the about
            // summary stays as defined in the XML.
            pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            about.setSummary("Total Media version " + pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final Preference downloadFolder = findPreference("download_folder");

        // The folder is read once here, and the stored value is used with the Downloads path as
        // the fallback.
        final String currentDownloadFolder = downloadFolder.getSharedPreferences().getString("download_folder", defaultDownloadPath);
        downloadFolder.setSummary(currentDownloadFolder);
        downloadFolder.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                SimpleFileDialog _FolderChooser = new SimpleFileDialog(getActivity(), "FolderChoose..", new SimpleFileDialog.SimpleFileDialogListener() {

                    // An empty choice falls back to the Downloads path. commit writes
                    // synchronously. The summary is set directly because updatePrefSummary handles
                    // only list and edit-text entries.
                    public void onChosenDir(String dir) {
                        if (TextUtils.isEmpty(dir)) {
                            dir = defaultDownloadPath;
                        }
                        SharedPreferences.Editor editor = downloadFolder.getSharedPreferences().edit();
                        editor.putString("download_folder", dir);
                        editor.commit();
                        downloadFolder.setSummary(dir);
                    }
                });

                _FolderChooser.chooseFile_or_Dir(currentDownloadFolder);

                return true;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop listening for preference changes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((UtilityActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar ab = ((UtilityActivity) getActivity()).getSupportActionBar();

        if (ab != null) {
            ab.setDisplayShowCustomEnabled(false);
            ab.setDisplayShowTitleEnabled(true);
            ab.setTitle("Settings");
        }
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for keys not on this screen; both instanceof checks are then
        // false, so nothing changes.
        updatePrefSummary(findPreference(key));
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getView().setBackgroundColor(getResources().getColor(R.color.primaryBackground));
        // The toolbar is created in code and inserted at index 0 of the parent so it sits above
        // the preference list; onResume later hands this same instance to the activity.
        toolbar = new Toolbar(view.getContext());
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        ((ViewGroup) getView().getParent()).addView(toolbar, 0);
    }

    @Override
    public void onDestroyView() {
        // toolbar is null if no view was ever created, and its parent may already be gone, so both
        // are checked before it is removed.
        if (toolbar != null && toolbar.getParent() != null) {
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
        }
        super.onDestroyView();
    }

}
