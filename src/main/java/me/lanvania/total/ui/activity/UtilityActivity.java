/*
 * Shared base for screens that navigate by address strings and host the player, dialogs and ads.
 * open(url) maps schemes and fixed addresses to fragments shown in R.id.content_frame, stacking
 * earlier ones on the back stack. Other addresses instead trigger a side effect: a script action,
 * a settings activity or a player command. Media starts through the startMedia overloads: TotalApp
 * loads the list, then startMedia() maximizes an existing player or posts its creation once,
 * guarded by playerPending, with closeShownPlayer dropping the old player first. onActivityResult
 * handles the request codes for picked media and subtitles before passing every result on to the
 * registered callbacks. onCreate begins a licence check behind a loading dialog.
 */
package me.lanvania.total.ui.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.koushikdutta.ion.Ion;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.RequestParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.Cloud;
import me.lanvania.total.data.Favorite;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.InterstitialAdHandler;
import me.lanvania.total.helper.Util;
import me.lanvania.total.libs.upnp.UpnpHelper;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.ChromecastRenderer;
import me.lanvania.total.service.IRenderer;
import me.lanvania.total.ui.fragment.BrowserFragment;
import me.lanvania.total.ui.fragment.BrowserResultFragment;
import me.lanvania.total.ui.fragment.CloudFragment;
import me.lanvania.total.ui.fragment.DeviceFragment;
import me.lanvania.total.ui.fragment.DynamicFragment;
import me.lanvania.total.ui.fragment.EqualizerFragment;
import me.lanvania.total.ui.fragment.HistoryFragment;
import me.lanvania.total.ui.fragment.LibraryBrowserFragment;
import me.lanvania.total.ui.fragment.LocalFragment;
import me.lanvania.total.ui.fragment.MediaFavoriteFragment;
import me.lanvania.total.ui.fragment.PlaylistFragment;
import me.lanvania.total.ui.fragment.PluginFragment;
import me.lanvania.total.ui.fragment.QueueFragment;
import me.lanvania.total.ui.view.PlayerView;

/**
 * Base of the app's screens: it hosts the fragments that open(url) routes to, the player view in
 * the front layout with its mini media controller, the dialogs of the player and the lists, the
 * ads and the licence check that runs at start.
 */
public class UtilityActivity extends BaseActivity implements IActivityResultRequest {

    /** Request code of a media file picked for playback (GET_CONTENT started by the fragments). */
    static final int REQUEST_CONTENT = 12000;
    /**
     * Subtitle results from a file chooser and from the subtitle search. onActivityResult treats
     * both alike, taking the encoding from the result or from the settings.
     */
    static final int REQUEST_SUBTITLE_PICK = 12001;
    static final int REQUEST_SUBTITLE_SEARCH = 12002;

    /**
     * The current fragment gets back presses through this before the activity does; returning true
     * consumes the press.
     */
    public interface IBackPressable {
        boolean onBackPressed();
    }

    /**
     * Receives an ad view. getAdmobBanner and getAdmobFragmentBanner call it right after the load
     * starts, so the view may still be empty.
     */
    public interface BannerListener {
        void onSuccess(View ad);
    }

    /**
     * Called with the renderer picked in showRendererDialog. onFragmentMenuSelected ignores the
     * exception argument.
     */
    public interface RendererCallback {
        void onResult(Exception e, IRenderer renderer);
    }

    protected TotalApp app;
    protected SharedPreferences sharedPref;
    protected Handler handler;
    /**
     * Extras for the media to start; PlayerActivity fills it from its intent before calling
     * startMedia().
     */
    protected Bundle extras;

    PlayerView playerView;
    FrameLayout frontLayout;
    String currentUrl = "";
    String currentOption = "";
    /**
     * Fragment that showFragment last put in content_frame. Once it is non-null, later fragments
     * are added to the back stack.
     */
    protected Fragment currentFragment;

    View mediaControllerPanel;
    ImageView mediaControllerButton;
    ViewPager mediaControllerPager;
    SeekBar mediaControllerSeekbar;
    private UtilityActivity$39 mediaControllerRefresher;
    /** Set while a player view is posted but not yet created, so a resume does not post a second one. */
    private boolean playerPending;

    Dialog favoriteDialog;
    Dialog inputDialog;
    private ProgressDialog loadingDialog;
    /**
     * showLoading resets it to false for each new loading dialog.
     */
    boolean loadingCancelled;
    private String subtitleLanguage;

    LicenseChecker lvlChecker;
    LicenseCheckerCallback lvlCheckerCallback;

    long lastTopAdClose;
    boolean nativeOnRequest;
    com.mopub.nativeads.NativeAd nativeAd;
    com.facebook.ads.Ad fbNativeAd;
    boolean fbNativeLoading;
    long fbNativeLastTime;
    NativeAdsManager fbmanager;
    AdView admobEmpty;
    boolean admobBannerRequesting;
    MoPubView moPubView;
    AdView admFrag;
    View fragmentBanner;
    boolean admobFragmentRequesting;
    MoPubView moPubFragmentView;
    /**
     * Time in ms when the last interstitial loaded. showFullscreenAdGo compares it with fullGap to
     * space ads out.
     */
    private long lastFullAd;

    /**
     * Callbacks registered through registerActivityRequestHandler; each one receives every
     * activity result, whatever its request code.
     */
    private final ArrayList<IActivityResultCallback> activityResultCallbacks = new ArrayList<>();
    private UtilityActivity$42 receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (TotalApp) getApplication();
        // A handler on the main looper, so delay() and the posts in this class run on the UI
        // thread even when called from worker threads.
        handler = new Handler(Looper.getMainLooper());
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Replaces the process-wide uncaught-exception handler each time one of these activities
        // is created.
        Thread.setDefaultUncaughtExceptionHandler(new UtilityActivityCrashHandler(this));
        receiver = new UtilityActivity$42(this);
        // The ad networks and counters of the settings
        worker(new UtilityActivity$4(this));

        // The licence check gates every screen; its callback answers on the handler.
        showLoading();
        // The checker is released in onDestroy, so every activity that reaches onDestroy must have
        // got this far in onCreate.
        lvlChecker = new LicenseChecker(this);
        lvlChecker.checkAccess(lvlCheckerCallback = new UtilityActivity$5(this));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Registered in onPostCreate, after the subclass has set its content view, so the listener
        // is attached to the final decor view.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new UtilityActivity$49(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so player-state and UPnP
        // broadcasts sent while the screen is paused are not received here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("player_state_changed");
        filter.addAction("upnp_devices_changed");
        filter.addAction("upnp_renderer_changed");
        TotalApp.receiver(receiver, filter);
        // Forwarded so the player view follows the activity's lifecycle.
        if (playerView != null) {
            playerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TotalApp.receiverStop(receiver);
        if (playerView != null) {
            playerView.onPause();
            // A player left minimized comes back minimized the next time it is shown.
            app.lastPlayerState = playerView.isMaximized() ? 0 : 1;
        }
    }

    @Override
    protected void onDestroy() {
        // The refresher runs on handler and may still be queued. Removing it keeps it from running
        // against views after destroy.
        if (mediaControllerRefresher != null) {
            handler.removeCallbacks(mediaControllerRefresher);
        }
        // Only the view is destroyed here; unlike closePlayerView, app.stop() is not called.
        if (playerView != null) {
            playerView.onDestroy();
            playerView = null;
        }
        lvlChecker.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Order of back: first shrink a full-size player that has a fragment beneath it, then let
        // an IBackPressable fragment consume the press, and only then fall back to the default.
        if (playerView != null && playerView.isMaximized() && hasFrontFragment()) {
            playerView.minimize();
            return;
        }
        if (currentFragment instanceof IBackPressable && ((IBackPressable) currentFragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Finds the layout's shared views (front layout for the player, bottom panels and the mini
     * media controller); an activity whose layout lacks them leaves them null.
     */
    protected void initLayout() {
        // Null in layouts without R.id.front_layout. closePlayerView removes the player from this
        // view.
        frontLayout = (FrameLayout) findViewById(R.id.front_layout);
        View dummyBar = getDummyBar();
        if (dummyBar != null) {
            // Gives the placeholder bar the status bar's height, so content starts below a
            // transparent status bar.
            dummyBar.getLayoutParams().height = Util.getStatusBarHeight(this);
        }
        mediaControllerPanel = findViewById(R.id.media_controller_panel);
        // Without the panel, the controller views are not looked up and stay null.
        // showMediaController and hideMediaController check the panel before touching them.
        if (mediaControllerPanel == null) {
            return;
        }
        mediaControllerButton = (ImageView) findViewById(R.id.media_controller_play_pause);
        // ImageViewActivity gives its image pager this same id but has no controller panel, so the
        // early return above keeps this adapter off its pager.
        mediaControllerPager = (ViewPager) findViewById(R.id.pager);
        mediaControllerSeekbar = (SeekBar) findViewById(R.id.media_controller_seekbar);
        // One title page per queued item, built on demand. The adapter reads app.getMediaList() on
        // every call, so notifyDataSetChanged is enough after the queue changes.
        mediaControllerPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return app.getMediaList().size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Datasource ds = app.getMediaList().get(position);
                TextView title = new TextView(UtilityActivity.this);
                // An item without a title shows its URL instead.
                title.setText(TextUtils.isEmpty(ds.getTitle()) ? ds.getUrl() : ds.getTitle());
                title.setSingleLine(true);
                title.setGravity(Gravity.CENTER_VERTICAL);
                title.setTextColor(Color.WHITE);
                container.addView(title);
                return title;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so the titles follow
            // queue inserts and removals.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        mediaControllerButton.setOnClickListener(new UtilityActivity$36(this));
        findViewById(R.id.media_controller_close).setOnClickListener(new UtilityActivity$37(this));
        mediaControllerPager.addOnPageChangeListener(new UtilityActivity$38(this));
        mediaControllerRefresher = new UtilityActivity$39(this);
        handler.post(mediaControllerRefresher);
    }

    public TotalApp getApp() {
        return app;
    }

    public SharedPreferences getSharedPref() {
        return sharedPref;
    }

    public void toast(String text) {
        // Both toast overloads hop to the UI thread, so worker threads may call them.
        runOnUiThread(new UtilityActivityToastRunnable(this, text));
    }

    public void toast(String text, boolean longToast) {
        runOnUiThread(new UtilityActivityDurationToastRunnable(this, text, longToast));
    }

    public void delay(Runnable runnable, long ms) {
        handler.postDelayed(runnable, ms);
    }

    public void worker(Runnable runnable) {
        // Starts a new plain thread per call, without a pool. UI work inside the runnable has to
        // go through handler, toast or runOnUiThread.
        new Thread(runnable).start();
    }

    /**
     * Runs work every ms on a Timer thread, first after ms; the caller cancels the Timer.
     */
    public Timer loop(Runnable work, long ms) {
        Timer timer = new Timer();
        // Runs on the Timer's own thread, not the UI thread. With ms = 1000, the first run comes
        // after 1 s and then every 1 s until the caller cancels the Timer.
        timer.schedule(new UtilityActivityTimerTask(this, work), ms, ms);
        return timer;
    }

    public Dialog showLoading() {
        loadingCancelled = false;
        // Indeterminate and cancelable. Each call replaces loadingDialog, so stopLoading dismisses
        // only the most recent dialog.
        loadingDialog = ProgressDialog.show(this, null, null, true, true);
        loadingDialog.setOnCancelListener(new UtilityActivityCancelListener(this));
        return loadingDialog;
    }

    /**
     * May be called from a worker thread.
     */
    public void stopLoading() {
        // Reads loadingDialog on the UI thread, the same thread showLoading writes it on.
        runOnUiThread(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        });
    }

    public void trackHit(String screen) {
        app.setScreenName(screen);
    }

    public int getThemeType() {
        // The setting is stored as a string, so "2" gives 2. A non-numeric value would throw
        // NumberFormatException.
        return Integer.parseInt(sharedPref.getString("theme_type", "0"));
    }

    // ---- licence

    /**
     * True for the paid build, whose licence, once allowed, also turns the ads off.
     */
    public boolean isV() {
        return TotalApp.PACKAGE.equals(getPackageName());
    }

    public void onLicenseAllow() {
        // Both the pop layout and the bottom panel are optional in a layout, so each one is
        // null-checked.
        View pop = getPopLayout();
        if (pop != null) {
            pop.setVisibility(View.GONE);
        }
        hideBottomPanel();
    }

    public AlertDialog lvlDialog(boolean retry) {
        // retry selects the retry wording and button; otherwise a buy button is shown. The dialog
        // cannot be cancelled, so the user has to pick a button.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.unlicensed_dialog_title)
                .setMessage(retry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body)
                .setPositiveButton(retry ? R.string.retry_button : R.string.buy_button,
                        new UtilityActivityLicenseRetryListener(this, retry))
                .setNegativeButton(R.string.quit_button, new UtilityActivity$6(this))
                .setCancelable(false)
                .create();
    }

    // ---- navigation

    public Fragment open(String url) {
        return route(url, null);
    }

    public Fragment open(String url, String title) {
        return route(url, title);
    }

    /**
     * Routes an address to the screen that shows it and returns the fragment opened, or null when
     * the address is handled otherwise (actions, settings, the player) or not known.
     */
    private Fragment route(String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("action://")) {
            action(url, null);
            return null;
        }
        if (url.startsWith("data://settings")) {
            startActivity(new Intent(this, SettingActivity.class).setData(Uri.parse(url)));
            return null;
        }
        // Any address ending in .js opens as a script page, whatever its scheme.
        if (url.endsWith(".js")) {
            return showFragment(new DynamicFragment(this, url));
        }
        if (url.startsWith("grid-")) {
            LibraryBrowserFragment fragment = new LibraryBrowserFragment(this);
            fragment.setPath(url.substring(5), title);
            return showFragment(fragment);
        }
        if (url.equals("music://playlists")) {
            openPlaylist(null, title);
            // openPlaylist goes through showFragment, so currentFragment is now the new playlist
            // fragment.
            return currentFragment;
        }
        if (url.startsWith("file://") || url.startsWith("video://") || url.startsWith("music://") || url.startsWith("image://")) {
            LocalFragment fragment = new LocalFragment(this);
            if (title == null) {
                fragment.go(url);
            } else {
                fragment.go(url, title);
            }
            return showFragment(fragment);
        }
        if (url.startsWith("device://")) {
            DeviceFragment fragment = new DeviceFragment(this);
            if (title == null) {
                fragment.go(url);
            } else {
                fragment.go(url, title);
            }
            return showFragment(fragment);
        }
        if (url.startsWith("cloud://")) {
            CloudFragment fragment = new CloudFragment(this);
            fragment.setPath(url, title);
            return showFragment(fragment);
        }
        // Only fixed addresses remain. An unknown one returns null and opens nothing.
        switch (url) {
            case "data://local":
                return showFragment(new LocalFragment(this));
            case "data://device":
                return showFragment(new DeviceFragment(this));
            case "data://cloud":
                return showFragment(new CloudFragment(this));
            case "data://history":
                return showFragment(new HistoryFragment(this));
            case "data://favorite":
                return showFragment(new MediaFavoriteFragment(this));
            case "data://queue":
                return showFragment(new QueueFragment(this));
            case "data://plugin":
                return showFragment(new PluginFragment(this));
            case "data://browser":
                return showFragment(new BrowserFragment(this, null));
            case "data://browser/result":
                BrowserResultFragment result = new BrowserResultFragment(this);
                // For this address, the title argument carries the result URL.
                result.setUrl(title);
                return showFragment(result);
            // These addresses perform an action and return null: they minimize the player or start
            // a settings activity.
            case "data://player/minimode":
                if (playerView != null) {
                    playerView.minimize();
                }
                return null;
            case "data://player/setting":
                TotalApp.startPlayerSettingActivity(this);
                return null;
            case "data://index/setting":
                TotalApp.startIndexSettingActivity(this);
                return null;
            case "data://local/setting":
                startActivity(new Intent(this, SettingActivity.class).setData(Uri.parse("data://settings/data")));
                return null;
            case "data://equalizer":
                return showFragment(new EqualizerFragment(this));
            default:
                return null;
        }
    }

    /**
     * Puts the fragment in the content frame; the screen it covers comes back on back.
     */
    protected Fragment showFragment(Fragment fragment) {
        // commitAllowingStateLoss does not throw when the state has already been saved. The change
        // can then be lost if the activity is restored from that state.
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment);
        // The first fragment is not put on the back stack, so back from it leaves the activity
        // instead of showing an empty frame.
        if (currentFragment != null) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
        // Set at once, although the commit runs later, so hasFrontFragment, which asks the
        // manager, can still be false right after this call.
        currentFragment = fragment;
        // A new screen pushes a full-size player into mini mode so the screen can be seen.
        if (playerView != null && playerView.isMaximized()) {
            playerView.minimize();
        }
        return fragment;
    }

    public void openPlaylist(String location, String title) {
        PlaylistFragment fragment = new PlaylistFragment(this);
        fragment.setPath(location);
        showFragment(fragment);
        // The title is set on the fragment object after the transaction has been queued.
        if (title != null) {
            fragment.setTitle(title);
        }
    }

    /**
     * Opens a script page (a plugin's or a remote one) by its path.
     */
    public void openFragment(String name) {
        showFragment(new DynamicFragment(this, name));
    }

    public void backFragment(Fragment fragment) {
        // Only the current fragment with something stacked under it is popped; any other fragment
        // is removed outright.
        if (fragment == currentFragment && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public boolean hasFrontFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame) != null;
    }

    /**
     * An action address from a fragment or the input panel, handed on to the script engine.
     */
    public void action(String url, View view) {
        // Without a script engine, actions are dropped.
        if (app.jsEngine != null) {
            app.jsEngine.func("onAction", this, url, view);
        }
    }

    /**
     * Every fragment and the player show their menu here last; a script may add its own items.
     */
    public void onFragmentMenu(String origin, Menu menu) {
        if (app.jsEngine != null) {
            app.jsEngine.func("onFragmentMenu", this, origin, menu);
        }
    }

    public void onFragmentMenuSelected(String origin, MenuItem item) {
        // The renderer item is handled here and then still passed on to the script.
        if (item.getItemId() == R.id.action_renderer) {
            // Once the chosen renderer is ready, the queue is opened again in a new player on it.
            showRendererDialog((e, renderer) -> app.setRenderer(renderer, error -> {
                if (error == null)
                    startMedia(new ArrayList<>(app.getMediaList()), app.getCurrentMediaIndex());
            }));
        }
        if (app.jsEngine != null) {
            app.jsEngine.func("onFragmentMenuSelected", this, origin, item);
        }
    }

    /**
     * Sets a menu item's icon from an image address; scripts call it for the items they add.
     */
    public void setMenuIcon(MenuItem item, String url) {
        // One cache file per menu item id, overwritten by later loads for the same item.
        File temp = new File(getCacheDir(), "menu-icon-" + item.getItemId());
        Ion.with(this).load(url).write(temp).setCallback(new UtilityActivity$33(this, temp, item));
    }

    public View getDummyBar() {
        return findViewById(R.id.dummyBar);
    }

    public ViewGroup getPanelBottom() {
        return (ViewGroup) findViewById(R.id.panel_bottom);
    }

    public View getPopLayout() {
        return findViewById(R.id.iklan_pop);
    }

    public ViewGroup getFrontLayout() {
        return frontLayout;
    }

    public DrawerLayout getDrawerLayout() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    public void hideBottomPanel() {
        ViewGroup panel = getPanelBottom();
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    public void hideToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    public void hideTabs() {
        View tabs = findViewById(R.id.tab_layout);
        if (tabs != null) {
            tabs.setVisibility(View.GONE);
        }
    }

    public void showSystemUI() {
        // Keeps the layout under the bars but shows them. hideSystemUI adds fullscreen, hidden
        // navigation and sticky immersive mode, so a swipe only shows the bars briefly.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
        handler.post(new UtilityActivity$51(this));
    }

    public void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        handler.post(new UtilityActivity$51(this));
    }

    /**
     * The screens draw under a transparent status bar; their toolbars pad themselves below it.
     */
    public void restoreTransparentBars() {
        // Status bar colours exist from API 21; older versions keep their bars as they are.
        if (Build.VERSION.SDK_INT >= 21) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void registerActivityRequestHandler(IActivityResultCallback callback) {
        activityResultCallbacks.add(callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry a data URI are handled here. The callbacks below get
        // every result, including cancelled ones.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            String url = data.getDataString();
            switch (requestCode) {
                case REQUEST_CONTENT:
                    // The extension check ignores case. "LIST.M3U" opens as a playlist titled by
                    // its last path segment; any other pick starts playing with empty headers.
                    if (url.toLowerCase().endsWith(".m3u")) {
                        openPlaylist(url, data.getData().getLastPathSegment());
                    } else {
                        startMedia(url, new HashMap<String, String>());
                    }
                    break;
                case REQUEST_SUBTITLE_PICK:
                case REQUEST_SUBTITLE_SEARCH:
                    // A picked or searched subtitle uses the encoding extra when present,
                    // otherwise the "subtitle_encoding" setting, which defaults to Windows-1252.
                    String encoding = data.hasExtra("encoding") ? data.getStringExtra("encoding")
                            : sharedPref.getString("subtitle_encoding", "Windows-1252");
                    app.loadSubtitle(url, encoding);
                    break;
            }
        }
        // The callbacks run after the built-in handling and receive every request code, so each
        // must check its own.
        for (IActivityResultCallback callback : activityResultCallbacks) {
            callback.onActivityResultCallback(requestCode, resultCode, data);
        }
    }

    // ---- media

    public Datasource getDatasource() {
        return app.getCurrentMedia();
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Shows the player for the media already loaded.
     */
    public void startMedia() {
        // An existing player is maximized. Otherwise one creation is posted, and playerPending
        // stops repeated calls from posting more before it runs.
        if (playerView != null) {
            playerView.maximize();
        } else if (!playerPending) {
            playerPending = true;
            handler.post(new UtilityActivity$35(this));
        }
    }

    public void startMedia(Datasource source) {
        // A source without a URL shows an error dialog and leaves the current playback alone.
        if (source.getUrl() == null) {
            Util.createErrorDialog(this, R.string.error_source_empty).show();
            return;
        }
        // Closing comes before the load because closePlayerView calls app.stop(), which after the
        // load would stop the new media.
        closeShownPlayer();
        app.loadMedia(source, -1);
        startMedia();
    }

    public void startMedia(String url, Map<String, String> headers) {
        closeShownPlayer();
        app.loadMedia(url, headers, -1);
        startMedia();
    }

    public void startMedia(List<Datasource> sources, int index) {
        // An empty list is ignored, and whatever is playing keeps playing.
        if (sources.isEmpty()) {
            return;
        }
        closeShownPlayer();
        app.loadMedia(sources, index, -1);
        startMedia();
    }

    public void playAll(List<Datasource> sources) {
        startMedia(sources, 0);
    }

    public void addToQueue(Datasource source) {
        addToQueue(Arrays.asList(source));
    }

    public void addToQueue(List<Datasource> sources) {
        // Appends to the app's live queue and saves it. The controller is refreshed only if it is
        // showing.
        app.getMediaList().addAll(sources);
        app.saveQueue();
        mayUpdateMediaController();
        toast(getString(R.string.Append_to_queue) + ": " + sources.size());
    }

    public void playNext(Datasource source) {
        playNext(Arrays.asList(source));
    }

    /**
     * Puts the items right after the playing one; with nothing loaded they start at once.
     */
    public void playNext(List<Datasource> sources) {
        if (app.getMediaList().isEmpty()) {
            startMedia(sources, 0);
            return;
        }
        // Inserts after the current index, clamped to the list end. With current 2 in a list of 5,
        // the items go in at 3; with current 4, at 5, the end.
        app.getMediaList().addAll(Math.min(app.getCurrentMediaIndex() + 1, app.getMediaList().size()), sources);
        app.saveQueue();
        mayUpdateMediaController();
        toast(getString(R.string.Play_next) + ": " + sources.size());
    }

    /**
     * Attaches the player that is about to show a recording's stream to that recording.
     */
    protected void followRecording(String xid) {
        delay(new UtilityActivity$34(this, xid), 1500);
    }

    /**
     * Closes the player that shows other media before new media loads; a player still to come
     * shows the new media anyway.
     */
    private void closeShownPlayer() {
        // Closing while a player is pending would reset playerPending and let startMedia post a
        // second player. The pending one shows the new media instead.
        if (!playerPending) {
            closePlayerView();
        }
    }

    /**
     * Removes the player view and stops its media.
     */
    public void closePlayerView() {
        // Cleared even when no view exists yet, so a later startMedia may post a new player.
        playerPending = false;
        if (playerView == null) {
            return;
        }
        // The view is paused, destroyed and detached, then app.stop() ends the loaded media and
        // the mini controller is hidden.
        playerView.onPause();
        playerView.onDestroy();
        frontLayout.removeView(playerView);
        playerView = null;
        app.stop();
        hideMediaController();
    }

    public void showMediaController() {
        // Needs both the panel and a current media item; otherwise nothing changes.
        if (mediaControllerPanel == null || app.getCurrentMedia() == null) {
            return;
        }
        mediaControllerPager.getAdapter().notifyDataSetChanged();
        // Jumps without animation to the title of the playing item.
        mediaControllerPager.setCurrentItem(app.getCurrentMediaIndex(), false);
        mediaControllerButton.setImageResource(app.isPlaying() ? R.drawable.ic_pause_light : R.drawable.ic_play_light);
        mediaControllerPanel.setVisibility(View.VISIBLE);
    }

    public void hideMediaController() {
        if (mediaControllerPanel != null) {
            mediaControllerPanel.setVisibility(View.GONE);
        }
    }

    public void mayUpdateMediaController() {
        // Refreshes only a visible controller, so a queue edit does not bring up a hidden one.
        if (mediaControllerPanel != null && mediaControllerPanel.getVisibility() == View.VISIBLE) {
            showMediaController();
        }
    }

    public void openFile(Datasource source) {
        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
        UtilityActivity$32 listener = new UtilityActivity$32(this, launchIntent, Uri.parse(source.getUrl()));
        new BottomSheet.Builder(this)
                .title(getString(R.string.Open_with))
                .sheet(R.id.action_video, getString(R.string.Video))
                .sheet(R.id.action_audio, getString(R.string.Audio))
                .sheet(R.id.action_image, getString(R.string.Image))
                .sheet(R.id.action_text, getString(R.string.Text))
                .sheet(R.id.action_other, getString(R.string.Other))
                .listener(listener)
                .show();
    }

    /**
     * Each entry is "url\ntitle\nmime[\npreview]".
     */
    public void openImage(ArrayList<String> images, int position) {
        Intent intent = new Intent(this, ImageViewActivity.class);
        intent.putStringArrayListExtra("images", images);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * Shares the file itself when it is on the device, otherwise its link.
     */
    public void shareMedia(Datasource source) {
        String url = source.getUrl();
        if (url.startsWith("file://") || url.startsWith("content://")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(TextUtils.isEmpty(source.getMimetype()) ? "*/*" : source.getMimetype());
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
            startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
        } else {
            share(source);
        }
    }

    public void share(Datasource source) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, source.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, source.getUrl());
        startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
    }

    /**
     * Downloads the item into the download folder of the settings.
     */
    public void downloadFile(Datasource source) {
        Uri uri = Uri.parse(source.getUrl());
        // Without the setting, downloads go to the public Downloads directory.
        String folder = sharedPref.getString("download_folder",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        String name = TextUtils.isEmpty(uri.getLastPathSegment()) ? source.getTitle() : uri.getLastPathSegment();
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(TextUtils.isEmpty(source.getTitle()) ? name : source.getTitle());
        request.setDestinationUri(Uri.fromFile(new File(folder, name)));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        toast(getString(R.string.download) + ": " + name);
    }

    /**
     * Tells the player (and whoever listens) that the favourites changed.
     */
    public void initFavorite() {
        TotalApp.broadcastEvent("favorite_init");
    }

    public void deviceChanged() {
        supportInvalidateOptionsMenu();
        if (playerView != null) {
            playerView.onCreateOptionsMenu();
        }
    }

    public void showFavoriteEditPanel(String source) {
        Datasource datasource = new Datasource(source);
        // Builds a new favourite from an address string; the save runnable gets the Datasource
        // made here.
        showFavoritePanel(datasource, R.string.Add_Favorite, new UtilityActivityFavoriteSaveWithoutSourceRunnable(this, datasource));
    }

    public void showFavoriteEditPanel(Datasource source) {
        showFavoritePanel(source, R.string.Edit_Favorite, new UtilityActivityFavoriteSaveRunnable(this, source));
    }

    private void showFavoritePanel(Datasource source, int title, final Runnable save) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(title)
                .customView(R.layout.dialog_favorite_edit_panel, true)
                .positiveText(R.string.OK)
                .negativeText(R.string.cancel)
                .onPositive((d, which) -> save.run())
                .build();
        ((EditText) dialog.getCustomView().findViewById(R.id.favorite_edit_panel_name_text)).setText(source.getTitle());
        ((EditText) dialog.getCustomView().findViewById(R.id.favorite_edit_panel_input_text)).setText(source.getUrl());
        favoriteDialog = dialog;
        dialog.show();
    }

    /**
     * Stores the favourite typed in the panel; an edited one (source) is replaced.
     */
    public void saveFavoriteEditPanel(Datasource source, String name, String input, String options) {
        Favorite favorite = Favorite.getInstance(this);
        // When editing, the old entry is removed under the Favorite instance's lock before the
        // rebuilt one is added, so the edit replaces the entry instead of duplicating it.
        if (source != null) {
            synchronized (favorite) { favorite.getSources().remove(source); }
        }
        // Rebuilt from the typed address and options, then named from the name field.
        Datasource datasource = Datasource.build(input, options);
        datasource.setTitle(name);
        favorite.add(datasource);
        // Two events are sent: "favorites_reload" here, then "favorite_init" through initFavorite.
        TotalApp.broadcastEvent("favorites_reload");
        initFavorite();
    }

    public void showInputPanel() {
        View panel = View.inflate(this, R.layout.dialog_input_panel, null);
        EditText input = (EditText) panel.findViewById(R.id.input_text);
        input.setOnEditorActionListener(new UtilityActivityInputEditorListener(this));
        input.setOnFocusChangeListener(new UtilityActivity$50(this));
        inputDialog = new MaterialDialog.Builder(this)
                .title(R.string.Play_stream)
                .customView(panel, false)
                .positiveText(R.string.OK)
                .negativeText(R.string.cancel)
                .onPositive((d, which) -> new UtilityActivityInputRunnable(this).run())
                .show();
    }

    public void showAspectRatioDialog() {
        ArrayList<String> ratios = new ArrayList<>(Arrays.asList("Default", "Fit screen", "1:1", "4:3", "16:9",
                "16:10", "21:9", "64:27", "5:4", "Original"));
        new MaterialDialog.Builder(this)
                .title(R.string.aspect_ratio)
                .adapter(new UtilityActivityRatioAdapter(this, this, R.layout.dialog_ratio, ratios),
                        new UtilityActivityRatioSelectListener(this))
                .show();
    }

    public void showSubtitleDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.subtitle_track)
                .adapter(new UtilityActivityTrackAdapterA(this, this, R.layout.dialog_ratio, app.getTracks(4)),
                        new UtilityActivityTrackSelectA(this))
                .show();
    }

    public void showAudioTrackDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.Audio)
                .adapter(new UtilityActivityTrackAdapterB(this, this, R.layout.dialog_ratio, app.getTracks(2)),
                        new UtilityActivityTrackSelectB(this))
                .show();
    }

    public void showSubtitleDialogURL() {
        new MaterialDialog.Builder(this)
                .title(R.string.from_url)
                .input(getString(R.string.input_text_hint), "", new UtilityActivityInputListener(this))
                .positiveText(R.string.OK)
                .negativeText(R.string.cancel)
                .onPositive(new UtilityActivitySubtitleInputListener(this))
                .show();
    }

    public void showSubtitleEncodingDialog() {
        // The preselection is the current encoding's position in the list, or -1 (none) when it is
        // not listed.
        String[] values = {"UTF-8", "Windows-1250", "Windows-1251", "Windows-1252", "Windows-1253", "Windows-1254",
                "Windows-1255", "Windows-1256", "Windows-1257", "Windows-1258", "ISO-8859-1", "ISO-8859-2",
                "ISO-8859-5", "ISO-8859-7", "ISO-8859-9", "KOI8-R", "GB18030", "Big5", "Shift_JIS", "EUC-KR"};
        new MaterialDialog.Builder(this)
                .title(R.string.subtitle_encoding)
                .items((CharSequence[]) values)
                .itemsCallbackSingleChoice(Arrays.asList(values).indexOf(app.getSubtitleEncoding()),
                        new UtilityActivitySubtitleChoiceListener(this, values))
                .show();
    }

    public void subtitlePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The result comes back to onActivityResult under REQUEST_SUBTITLE_PICK.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_file)), REQUEST_SUBTITLE_PICK);
    }

    public void showSubtitleSearchPanel() {
        showSubtitleSearchPanel(null);
    }

    /**
     * Sets the language of the next subtitle search (null: the one of the settings).
     */
    public void showSubtitleSearchPanel(String language) {
        // Only stores the language for the one-argument subtitleSearch; nothing is shown.
        subtitleLanguage = language;
    }

    public void subtitleSearch(String title) {
        subtitleSearch(title, subtitleLanguage);
    }

    /**
     * Opens the subtitle search form with the title; the subtitle picked there is loaded.
     */
    public void subtitleSearch(String title, String language) {
        Intent intent = new Intent(this, OpenSubtitlesActivity.class);
        intent.putExtra("query", title);
        if (language != null) {
            intent.putExtra("language", language);
        }
        startActivityForResult(intent, REQUEST_SUBTITLE_SEARCH);
    }

    public void showRotationDialog() {
        // Indexes match the item labels below, from Auto to Reverse landscape.
        final int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_SENSOR, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};
        new MaterialDialog.Builder(this)
                .items("Auto", "Portrait", "Landscape", "Reverse landscape")
                .itemsCallback((dialog, view, which, text) -> {
                    setRequestedOrientation(orientations[which]);
                    // The player asks for it again when it comes back from the floating window.
                    if (playerView != null) {
                        playerView.userReqOrientation = orientations[which];
                    }
                })
                .show();
    }

    public void showPlaylistSheet() {
        BottomSheet.Builder builder = new BottomSheet.Builder(this).title(getString(R.string.Queue));
        ArrayList<Datasource> list = app.getMediaList();
        for (int i = 0; i < list.size(); i++) {
            // Sheet ids are queue indexes, so the listener's which is the index passed to nextTo.
            builder.sheet(i, TextUtils.isEmpty(list.get(i).getTitle()) ? list.get(i).getUrl() : list.get(i).getTitle());
        }
        builder.listener((DialogInterface.OnClickListener) (dialog, which) -> app.nextTo(which)).show();
    }

    public void showRendererDialog(RendererCallback callback) {
        ArrayList<IRenderer> renderers = UpnpHelper.getRenderers(this);
        // UPnP renderers come first, then those from ChromecastRenderer, in the order the adapter
        // shows them.
        renderers.addAll(ChromecastRenderer.getRenderers());
        new MaterialDialog.Builder(this)
                .title("Choose media renderer")
                .adapter(new UtilityActivityRendererAdapter(this, this, R.layout.dialog_renderer_item, renderers, this),
                        new UtilityActivityRendererSelectListener(this, callback))
                .show();
    }

    public void showAddCloudDialog(Cloud.AddCallback callback) {
        ArrayList<String> rends = new ArrayList<>(Arrays.asList("Google Drive", "Dropbox", "OneDrive"));
        UtilityActivity$40 adapter = new UtilityActivity$40(this, this, R.layout.dialog_cloud_provider, rends);
        new MaterialDialog.Builder(this)
                .title(R.string.Cloud)
                .adapter(adapter, new UtilityActivity$41(this, adapter, callback))
                .show();
    }

    // ---- ads

    public int getListadmode() {
        return app.getListadmode();
    }

    public int getGridadmode() {
        return app.getGridadmode();
    }

    public String getNativeadnet() {
        return app.getNativeadnet();
    }

    public String getNativeadnetX() {
        return app.getNativeadnetX();
    }

    public void resetAd() {
        app.resetAd();
    }

    /**
     * A banner for an empty list, from the network of the "emptyadnet" setting.
     */
    public void getEmptyBanner(BannerListener cb) {
        switch (app.getEmptyadnet()) {
            case "fb":
                // The manager asks for up to 5 ads at once with all media cached.
                fbmanager = new NativeAdsManager(this, sharedPref.getString("fb_native_id", "YOUR_FB_PLACEMENT_ID"), 5);
                fbmanager.setListener(new UtilityActivity$46(this, cb));
                fbmanager.loadAds(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
                break;
            case "admob":
                getAdmobBanner(cb);
                break;
            case "mopub":
                getMopubBanner("YOUR_MOPUB_AD_UNIT_ID", cb);
                break;
        }
    }

    public void getAdmobBanner(BannerListener cb) {
        // While a request is in progress, later calls return without calling cb.
        if (admobBannerRequesting) {
            return;
        }
        admobBannerRequesting = true;
        admobEmpty = new AdView(this);
        admobEmpty.setAdSize(new AdSize(AdSize.FULL_WIDTH, 250));
        admobEmpty.setAdUnitId(sharedPref.getString("admob_banner_id", "YOUR_ADMOB_BANNER_ID"));
        admobEmpty.setAdListener(new UtilityActivity$47(this, cb));
        admobEmpty.loadAd(new AdRequest.Builder().build());
        // The view is handed out right after loadAd starts, before it has loaded.
        if (cb != null) {
            cb.onSuccess(admobEmpty);
        }
    }

    public void getMopubBanner(String adUnitId, BannerListener cb) {
        MoPubView mopub = new MoPubView(this);
        mopub.setAdUnitId(adUnitId);
        mopub.setBannerAdListener(new UtilityActivity$48(this, adUnitId, cb, mopub));
        mopub.loadAd();
    }

    /**
     * A banner for the panels of the lists, from the network of the "fragmentadnet" setting; the
     * one loaded last is reused.
     */
    public void getFragmentBanner(BannerListener cb) {
        // A banner already stored in fragmentBanner is handed back at once, and no new request is
        // made.
        if (fragmentBanner != null) {
            if (cb != null) {
                cb.onSuccess(fragmentBanner);
            }
            return;
        }
        switch (app.getFragmentadnet()) {
            case "fb":
                fbmanager = new NativeAdsManager(this, sharedPref.getString("fb_native_id", "YOUR_FB_PLACEMENT_ID"), 5);
                fbmanager.setListener(new UtilityActivityAdsListener(this, cb));
                fbmanager.loadAds(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
                break;
            case "admob":
                getAdmobFragmentBanner(cb);
                break;
            case "mopub":
                getMopubFragmentBanner("YOUR_MOPUB_AD_UNIT_ID", cb);
                break;
        }
    }

    /**
     * Asks for the top native ad and then lets the caller read it through getNativeAd.
     */
    public void getFragmentBanner(Util.Lambda done) {
        // done runs right away, before the request answers, so getNativeAd may still return null
        // at that point.
        requestNativeAd();
        done.done();
    }

    public void getAdmobFragmentBanner(BannerListener cb) {
        if (admobFragmentRequesting) {
            return;
        }
        admobFragmentRequesting = true;
        admFrag = new AdView(this);
        admFrag.setAdSize(new AdSize(AdSize.FULL_WIDTH, 50));
        admFrag.setAdUnitId(sharedPref.getString("admob_fragment_id", "YOUR_ADMOB_BANNER_ID"));
        admFrag.setAdListener(new UtilityActivityAdmobListener(this));
        admFrag.loadAd(new AdRequest.Builder().build());
        if (cb != null) {
            cb.onSuccess(admFrag);
        }
    }

    public void getMopubFragmentBanner(String adUnitId, BannerListener cb) {
        MoPubView mopub = new MoPubView(this);
        mopub.setAdUnitId(adUnitId);
        mopub.setBannerAdListener(new UtilityActivityMoPubListener(this, adUnitId, cb));
        mopub.loadAd();
    }

    private void requestNativeAd() {
        switch (app.getNativeadnet()) {
            case "mopub":
                // At most one request is in flight per network, and none once an ad is loaded.
                if (!nativeOnRequest && nativeAd == null) {
                    nativeOnRequest = true;
                    new MoPubNative(this, sharedPref.getString("mopub_native_id", "YOUR_MOPUB_NATIVE_UNIT_ID"),
                            new UtilityActivity$44(this)).makeRequest(new RequestParameters.Builder().build());
                }
                break;
            case "fb":
                if (!fbNativeLoading && fbNativeAd == null) {
                    fbNativeLoading = true;
                    com.facebook.ads.NativeAd ad = new com.facebook.ads.NativeAd(this,
                            sharedPref.getString("fb_native_id", "YOUR_FB_PLACEMENT_ID"));
                    ad.setAdListener(new UtilityActivity$45(this));
                    ad.loadAd();
                }
                break;
        }
    }

    /**
     * The view of the native ad loaded last, or null when none is loaded.
     */
    public View getNativeAd(Object parent) {
        // A loaded mopub ad takes precedence, and each call renders a fresh view of it.
        if (nativeAd != null) {
            View view = nativeAd.createAdView(this, null);
            nativeAd.renderAdView(view);
            nativeAd.setMoPubNativeEventListener(new UtilityActivity$43(this));
            return view;
        }
        // fbNativeAd is typed as the general Ad, so it is rendered only when it is a NativeAd.
        if (fbNativeAd instanceof com.facebook.ads.NativeAd) {
            return NativeAdView.render(this, (com.facebook.ads.NativeAd) fbNativeAd, NativeAdView.Type.HEIGHT_300);
        }
        return null;
    }

    public void showFullscreenAd() {
        showFullscreenAd(null);
    }

    /**
     * Shows an interstitial behind a loading dialog; handler runs once it is gone or none came.
     */
    public void showFullscreenAd(InterstitialAdHandler handler) {
        showLoading();
        showFullscreenAdGo(handler);
    }

    /**
     * Shows an AdMob interstitial when the "fulladnet" network asks for one, at most once every
     * fullGap seconds.
     */
    public void showFullscreenAdGo(final InterstitialAdHandler handler) {
        // Skipped unless the network is "admob" and at least fullGap seconds have passed. With
        // fullGap 60 and the last ad 30 s ago, this goes straight to fullscreenAdDone.
        if (!app.getFullAdnet().equals("admob") || System.currentTimeMillis() - lastFullAd < app.getFullGap() * 1000L) {
            fullscreenAdDone(handler);
            return;
        }
        final InterstitialAd admob = new InterstitialAd(this);
        admob.setAdUnitId(sharedPref.getString("admob_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID"));
        admob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The gap is measured from when an ad loaded, not from when it closed.
                lastFullAd = System.currentTimeMillis();
                // The loading dialog is dismissed before the interstitial shows.
                stopLoading();
                admob.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                fullscreenAdDone(handler);
            }

            @Override
            public void onAdClosed() {
                fullscreenAdDone(handler);
            }
        });
        admob.loadAd(new AdRequest.Builder().build());
    }

    private void fullscreenAdDone(InterstitialAdHandler handler) {
        // Reached when no ad is shown, when loading fails, or when a shown ad closes. Each path
        // dismisses the loading dialog from showFullscreenAd and then runs handler.
        stopLoading();
        if (handler != null) {
            handler.finished();
        }
    }
}
