/*
 * Chooses a preference fragment from the last path segment of the intent's data and places it in a
 * content frame, with a toolbar above it unless the fragment is PlayerSettingsFragment. "server"
 * and "data" become a ScreenFragment that loads the XML resource named by the segment plus
 * "_preference". Any other segment, including none, shows HeadersFragment, which reads
 * R.xml.pref_headers by hand. Tapping a header reaches onPreferenceStartFragment, which
 * instantiates the named fragment and pushes it on the back stack. Back and the home button then
 * pop back to the list.
 */
package me.lanvania.total.ui.activity;

import android.app.Fragment;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;

import me.lanvania.total.TotalApp;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.fragment.IndexSettingFragment;
import me.lanvania.total.ui.fragment.PlayerSettingsFragment;

/**
 * The settings. The intent's data picks the screen: data://settings/index (home sections),
 * player, server, data (what the local media server shows) or none, which lists the headers of
 * R.xml.pref_headers; a header opens the fragment it names.
 */
public class SettingActivity extends UtilityActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    /**
     * Namespace URI of android: attributes; getAttributeValue and getAttributeResourceValue need
     * it to read android:fragment, android:title and the like.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        String screen = data == null ? "" : data.getLastPathSegment();

        Fragment fragment;
        if ("index".equals(screen)) {
            fragment = new IndexSettingFragment();
        } else if ("player".equals(screen)) {
            fragment = new PlayerSettingsFragment();
        } else if ("server".equals(screen) || "data".equals(screen)) {
            fragment = ScreenFragment.of(screen + "_preference");
        } else {
            fragment = new HeadersFragment();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The player's screen brings its own toolbar.
        if (!(fragment instanceof PlayerSettingsFragment)) {
            Toolbar toolbar = new Toolbar(this);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            root.addView(toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.Settings);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        LinearLayout frame = new LinearLayout(this);
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setId(R.id.content_frame);
        root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // The framework fragment manager is used because these are android.app preference
        // fragments, not support fragments.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // pref.getFragment() is the class name from the header's android:fragment.
        // Fragment.instantiate creates it by reflection with the header's extras as its arguments.
        // The back stack entry lets back return to the headers.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, Fragment.instantiate(this, pref.getFragment(), pref.getExtras()))
                .addToBackStack(null)
                .commit();
        return true;
    }

    @Override
    public void onBackPressed() {
        // A header's screen is popped first; only with an empty back stack does back finish the
        // activity.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home takes the same path as back, so from a header's screen it returns to the list
            // rather than closing.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One preference screen of R.xml, named by the argument "xml" (e.g. "server_preference").
     */
    public static class ScreenFragment extends PreferenceFragment {
        /**
         * Passing the name as an argument, not a field, lets the framework recreate the fragment
         * with the same screen after the activity is recreated.
         */
        static ScreenFragment of(String xml) {
            ScreenFragment fragment = new ScreenFragment();
            Bundle args = new Bundle();
            args.putString("xml", xml);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String xml = getArguments().getString("xml");
            // Looks the resource up by name, so "data_preference" resolves to
            // R.xml.data_preference. getIdentifier returns 0 for a name with no such resource.
            addPreferencesFromResource(getResources().getIdentifier(xml, "xml", getActivity().getPackageName()));
            // Only screens that contain a "server_on" preference get the listener; findPreference
            // returns null on the others.
            Preference serverOn = findPreference("server_on");
            if (serverOn != null) {
                // The local server's ongoing mode follows its switch (MainService keeps it while "server_on" holds).
                serverOn.setOnPreferenceChangeListener((preference, on) -> {
                    if ((Boolean) on) {
                        TotalApp.startOnGoing(getActivity());
                    } else {
                        TotalApp.stopOnGoing(getActivity());
                    }
                    // Returning true lets the switch store its new value.
                    return true;
                });
            }
        }
    }

    /**
     * The headers of R.xml.pref_headers (title, summary, fragment and its extras) as a list.
     */
    public static class HeadersFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The screen starts empty and is filled with plain Preferences, one per header.
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            try (XmlResourceParser parser = getResources().getXml(R.xml.pref_headers)) {
                Preference header = null;
                // Walks the parse events up to the end of the document and acts only on start
                // tags. An <extra> adds to the most recent <header>; one that comes before any
                // header is skipped because header is still null.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (parser.getName().equals("header")) {
                        header = new Preference(getActivity());
                        header.setTitle(text(parser, "title"));
                        header.setSummary(text(parser, "summary"));
                        header.setFragment(parser.getAttributeValue(ANDROID, "fragment"));
                        screen.addPreference(header);
                    } else if (parser.getName().equals("extra") && header != null) {
                        header.getExtras().putString(parser.getAttributeValue(ANDROID, "name"), parser.getAttributeValue(ANDROID, "value"));
                    }
                }
            } catch (Exception e) {
                // A parse error keeps the headers added so far, and the screen is still set below.
                e.printStackTrace();
            }
            setPreferenceScreen(screen);
        }

        private CharSequence text(XmlResourceParser parser, String attribute) {
            int id = parser.getAttributeResourceValue(ANDROID, attribute, 0);
            return id != 0 ? getString(id) : parser.getAttributeValue(ANDROID, attribute);
        }
    }
}
