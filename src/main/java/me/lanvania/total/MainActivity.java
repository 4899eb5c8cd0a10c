package me.lanvania.total;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.HashMap;

import me.lanvania.total.data.Favorite;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.fragment.IndexFragment;

/**
 * The launcher: the home screen (IndexFragment) and the player. It plays what its start intent
 * asks for: a "url" (with header extras), the app's request "datasource", the intent's data (a
 * recording to follow with "recording" and "xid"), the player itself ("show_player",
 * "audio_mode") or the queue (action "queue").
 */
public class MainActivity extends UtilityActivity {

    protected IndexFragment indexFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        extras = intent.getExtras();
        initIntent();
        initRequestDatasource();
    }

    protected void setupActivity(Bundle savedInstanceState) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        initContentView();

        // apply js patch
        if (app.getSetting("js", "0").equals("1")) {
            app.initJS(TotalApp.PATCH_ACTIVITY);
        }

        extras = getIntent().getExtras();

        TotalApp.initService(this);
        initData();
        initLayout();
        initIndexFragment();
        initMainNavigation();
        initIntent();
        initRequestDatasource();
        resumePlayer();
    }

    protected void initContentView() {
        setContentView(R.layout.activity_main);
        restoreTransparentBars();
    }

    /**
     * Loads the favourites; with script patches on, fetches their newest version.
     */
    protected void initData() {
        Favorite.load(this, this::initFavorite);
        if (app.getSetting("js", "0").equals("1")) {
            app.updateJS(TotalApp.PATCH_ACTIVITY);
        }
    }

    protected void initIndexFragment() {
        indexFragment = new IndexFragment(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, indexFragment).commit();
        currentFragment = indexFragment;
    }

    /**
     * Keeps currentFragment on the screen shown when back returns through the opened screens.
     */
    protected void initMainNavigation() {
        getSupportFragmentManager().addOnBackStackChangedListener(() ->
                currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    protected void initIntent() {
        Intent intent = getIntent();
        if (extras == null) {
            extras = new Bundle();
        }
        if (extras.containsKey("url")) {
            HashMap<String, String> headers = new HashMap<>();
            for (String key : extras.keySet()) {
                if (!key.equals("url") && extras.get(key) instanceof String) {
                    headers.put(key, extras.getString(key));
                }
            }
            startMedia(extras.getString("url"), headers);
        } else if (intent.getData() != null) {
            startMedia(intent.getDataString(), new HashMap<String, String>());
            if (extras.getBoolean("recording") && extras.containsKey("xid")) {
                followRecording(extras.getString("xid"));
            }
        } else if ("queue".equals(extras.getString("action"))) {
            open("data://queue");
        } else if (extras.containsKey("audio_mode")) {
            app.lastPlayerState = extras.getBoolean("audio_mode") ? 1 : 0;
            startMedia();
        } else if (extras.getBoolean("show_player")) {
            app.lastPlayerState = 0;
            startMedia();
        }
    }

    protected void initRequestDatasource() {
        if (extras != null && extras.getBoolean("datasource") && app.getRequestDatasource() != null) {
            startMedia(app.getRequestDatasource());
        }
    }

    /**
     * Shows the player again for media that kept playing while no screen was open.
     */
    protected void resumePlayer() {
        if (getPlayerView() == null && app.getCurrentMedia() != null && (app.isPlaying() || app.isPaused())) {
            startMedia();
        }
    }
}
