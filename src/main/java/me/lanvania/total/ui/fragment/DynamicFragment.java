/*
 * Runs a screen whose behaviour comes from a script fetched from fragmentPath and evaluated in a
 * JSEngine, which sees this object as the global "Fragment". loadPage fetches the script, falling
 * back to a disk copy, evaluates it, and then asks the script's onCreateView for the page view.
 * The script builds its screen with asListPanel or asWebPanel. Each inflates a coordinator layout
 * into rootLayout and hands its toolbar, app bar, swipe refresh and action button to the base
 * class. Lifecycle, menu, search, refresh, back and web page events are passed on to script
 * functions of the same names. onCreateView must run before loadPage or either builder, since they
 * use layoutInflater and rootLayout.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import me.lanvania.total.TotalApp;
import me.lanvania.total.helper.Util;
import me.lanvania.total.libs.js.JSEngine;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.FragmentDataView;
import me.lanvania.total.ui.view.WebPanel;

public class DynamicFragment extends DataUtilityFragment {

    private final static String TAG = "DynamicFragment";
    /**
     * Source of the script, the base that openFragment resolves relative paths against, the key of
     * the cache file, and the origin that jsCall checks pages against.
     */
    String fragmentPath;

    private FrameLayout frameLayout;
    private FragmentDataView listPanel;
    /**
     * URL of the page the web panel last started loading; jsCall compares its scheme and authority
     * with fragmentPath.
     */
    private String webPanelLastUrl;
    /**
     * True from onPageStarted until onPageFinished; onBrowsableClear uses it to choose between
     * stopping the load and the base behaviour.
     */
    boolean webPanelLoading;
    /**
     * Created only when null, so a recreated view keeps the same engine and the script's state.
     */
    JSEngine jsEngine;

    protected WebPanel webPanel;
    private LayoutInflater layoutInflater;
    RelativeLayout rootLayout;
    private RelativeLayout loadingPageBar;
    /**
     * View returned by the script's onCreateView; loadPage removes it before fetching again so
     * reloads don't stack views.
     */
    View pageView;

    @SuppressLint("ValidFragment")
	public DynamicFragment(UtilityActivity activity, String fragmentPath) {
        super(activity);
        this.fragmentPath = fragmentPath;
    }

    /**
     * Leaves fragmentPath null; jsCall's String.valueOf then compares against the text "null".
     */
    public DynamicFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every other method calls into jsEngine, so none of them may run before the first
        // onCreateView.
        if (jsEngine == null) {
            jsEngine = new JSEngine(getMainActivity());
            jsEngine.setGlobal("Fragment", this);
        }
        layoutInflater = inflater;
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_dynamic, null);
        loadingPageBar = (RelativeLayout)rootLayout.findViewById(R.id.loading_page_bar);
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A script page runs its script once its view stands (the browser shows its own web panel).
        if (getClass() == DynamicFragment.class) loadPage();
    }

    /**
     * Each call adds another full-size layout to rootLayout, makes its toolbar the action bar, and
     * sends toolbar menu clicks to onOptionsItemSelected and so to the script. It returns the list
     * view for the script to fill.
     */
    public FragmentDataView asListPanel() {
        CoordinatorLayout view = (CoordinatorLayout) layoutInflater.inflate(R.layout.fragment_dynamic_list, rootLayout, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar_layout);
        listPanel = (FragmentDataView) view.findViewById(R.id.list_panel);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        FloatingActionButton actionButton = (FloatingActionButton) view.findViewById(R.id.action_button);

        setCoordinatorLayout(view);
        setToolbar(toolbar);
        setAppBarLayout(appBarLayout);
        setSwipeRefreshLayout(swipeRefreshLayout);
        setActionButton(actionButton);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(view, params);

        getMainActivity().setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return DynamicFragment.this.onOptionsItemSelected(item);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled, and nothing in this method turns it on.
        swipeRefreshLayout.setEnabled(false);

        return listPanel;
    }

    public WebPanel asWebPanel(WebPanel webPanel) {

        CoordinatorLayout view = (CoordinatorLayout) layoutInflater.inflate(R.layout.fragment_dynamic_web, rootLayout, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar_layout);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // A panel passed in is reused, otherwise a new one is made; a passed panel must have no
        // parent, since addView throws for a view that already has one.
        if (webPanel == null)
            this.webPanel = new WebPanel(getMainActivity());
        else this.webPanel = webPanel;
        final WebPanel webPanelCopy = this.webPanel;
        swipeRefreshLayout.addView(webPanelCopy);

        // addView has already given the panel default layout params, so they are non-null here and
        // only need stretching to fill the refresh layout.
        ViewGroup.LayoutParams webPanelParams = webPanelCopy.getLayoutParams();
        webPanelParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        webPanelParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        webPanelCopy.setLayoutParams(webPanelParams);
        webPanelCopy.setBackgroundColor(getResources().getColor(R.color.primaryBackground));

        final FloatingActionButton actionButton = (FloatingActionButton) view.findViewById(R.id.action_button);

        setCoordinatorLayout(view);
        setToolbar(toolbar);
        setAppBarLayout(appBarLayout);
        setSwipeRefreshLayout(swipeRefreshLayout);
        setActionButton(actionButton);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(view, params);

        getMainActivity().setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return DynamicFragment.this.onOptionsItemSelected(item);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setEnabled(false);

        // Enables pinch zoom without on-screen buttons, DOM storage, an app cache in the
        // activity's cache dir, database storage, cross-origin access from file URLs and autoplay
        // without a user gesture.
        WebSettings webSettings = webPanelCopy.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getMainActivity().getCacheDir().getAbsolutePath());
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // URL fragments whose navigation requests are swallowed
        final ArrayList<String> blockList = new ArrayList<>();
        // Matching is a plain case-sensitive substring test against the whole URL, so each entry
        // also blocks any URL that merely contains it.
        blockList.add("onclickads");
        blockList.add("adnetworkperformance.com");
        blockList.add("wafmedia6");
        blockList.add("adk2x.com");
        blockList.add("4dsply.com");
        blockList.add("popads");
        blockList.add("alert-mydomain");
        blockList.add("popped");
        blockList.add("adnxs");
        blockList.add("popunder");
        blockList.add("adbn.ru");
        blockList.add("pop-under");
        blockList.add("popadvert");
        blockList.add("surveypopups");
        blockList.add("tbn.ru");
        blockList.add("popcash");
        blockList.add("pop6.");
        blockList.add("adrunnr");
        blockList.add("terraclicks");
        blockList.add("my-app-store");
        blockList.add("exoclick");
        blockList.add("pushnative.");
        blockList.add("android-browsers-upgrades");
        blockList.add("prpops.");
        blockList.add("spotifyapp.");
        blockList.add("wapdollar.");
        blockList.add("adServe");
        blockList.add("wapdollar.");

        // the block list's host is the setting "block_list"
        Ion.with(getMainActivity()).load(getMainActivity().getSharedPref().getString("block_list", "http://filters.example") + "/blocklist")
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        if (result != null) {
                            Iterator<JsonElement> iterator = result.iterator();
                            while (iterator.hasNext()) {
                                try {
                                    blockList.add(iterator.next().getAsString());
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                });

        // Each page event goes both to the script function of the same name and to the empty hooks
        // below, which subclasses override.
        webPanelCopy.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                jsEngine.func("onWebLoadResource", view, url);
                DynamicFragment.this.onLoadResources(url);
                log("load resources: " + url);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                DynamicFragment.this.log("on web page finished: " + url);
                DynamicFragment.this.onWebPageFinished(view, url);
                jsEngine.func("onWebPageFinished", view, url);
                // Together with setRefreshing(true) in onPageStarted, this brackets a load with
                // the refresh spinner.
                setRefreshing(false);
                webPanelLoading = false;
            }

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                DynamicFragment.this.log("on web page started: " + url);
                super.onPageStarted(view, url, favicon);
                setRefreshing(true);
                // Records the URL as the browsable URL, the origin jsCall checks, and the toolbar
                // title.
                setCurrentBrowsableUrl(url);
                webPanelLastUrl = url;
                webPanelLoading = true;
                jsEngine.func("onWebPageStarted", view, url);
                onWebStarted(url);
                setTitle(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                DynamicFragment.this.log("url request: " + url);
                
                for (String blocked : blockList) {
                    if (url.indexOf(blocked) > -1) return true;
                }
                
                if (url.startsWith("market://")) {
                    // The dialog only opens the URL in another app on confirm; whether the WebView
                    // itself tries to load it still depends on the script's answer below.
                    DynamicFragment.this.showConfirm("Open Playstore?", url, new Runnable() {
                        @Override
                        public void run() {
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse(url));
                            getMainActivity().startActivity(goToMarket);
                        }
                    });
                }

                boolean b = jsEngine.getBoolean("onWebUrlRequest", view, url);
                return b;
            }

        });

        webPanelCopy.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Replaces the URL title from onPageStarted with the page's real title, updates
                // the browsable URL, and calls onWebStarted again with the current URL.
                setTitle(DynamicFragment.this.webPanel.getTitle());
                String urlTmp = view.getUrl();

                setCurrentBrowsableUrl(urlTmp);
                onWebStarted(urlTmp);

                // Takes focus off the browsable view once a title arrives.
                getBrowsableView().clearFocus();
            }
        });

        refreshable();
        // Swipe-refresh is enabled only while the page is scrolled to the very top, so pulling
        // down mid-page scrolls instead of refreshing. Returning false leaves the touch to the
        // WebView.
        webPanelCopy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getSwipeRefreshLayout().setEnabled(DynamicFragment.this.webPanel.getScrollY() == 0);
                return false;
            }
        });

        // Page JavaScript reaches only the @JavascriptInterface methods on "Fragment": jsCall,
        // onWebCallback and log.
        webPanelCopy.addJavascriptInterface(this, "Fragment");
        return this.webPanel;
    }

    /**
     * Empty hooks called from the web clients; subclasses override them to react to loads.
     */
    public void onLoadResources(String url) {
    }

    public void onWebStarted(String url) {
    }

    public void onWebPageFinished(WebView view, String url) {
    }

    @Override
    public void onResume() {
        // Puts this fragment's toolbar back as the action bar, because asListPanel or asWebPanel
        // on another screen may have replaced it.
        if (getToolbar() != null) {
            getMainActivity().setSupportActionBar(getToolbar());
        }
        super.onResume();
        jsEngine.func("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        jsEngine.func("onPause");
    }

    @Override
    public boolean onBackPressed() {
        // Back first walks the web panel's history; only when there is none does the script's
        // onBackPressed decide, and its boolean tells the caller whether back was consumed.
        if (webPanel != null && webPanel.canGoBack()) {
            webPanel.goBack();
            return true;
        } else return jsEngine.getBoolean("onBackPressed");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        jsEngine.func("onDestroy");
    }

    /**
     * Only a page of the script's own origin (scheme and host) calls the script's functions by name.
     */
    @JavascriptInterface
    public void jsCall(String func) {
        // A page on the same host but loaded over a different scheme than the script is refused,
        // as is any call made before a page has started loading.
        Uri page = Uri.parse(String.valueOf(webPanelLastUrl)), script = Uri.parse(String.valueOf(fragmentPath));
        if (TextUtils.equals(page.getScheme(), script.getScheme()) && TextUtils.equals(page.getAuthority(), script.getAuthority()))
            jsEngine.func(func);
    }

    @JavascriptInterface
    public void onWebCallback(String data) {
        jsEngine.func("onWebCallback", data);
        log("on web callback: " + data);
    }

    @Override
    public void onBrowseSubmit(String browse) {
        // The script sees the submitted text before the base class handles it.
        jsEngine.func("onBrowseSubmit", browse);
        super.onBrowseSubmit(browse);
    }

    @Override
    public void onSearchChange(String query) {
        jsEngine.func("onSearchChange", query);
    }

    @Override
    public void onSearchSubmit(String query) {
        jsEngine.func("onSearchSubmit", query);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh is handled entirely by the script.
        jsEngine.func("onRefresh");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        jsEngine.func("onCreateOptionsMenu", menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar listeners in both builders route here, so the script alone decides whether a
        // menu item is consumed.
        return jsEngine.getBoolean("onOptionsItemSelected", item);
    }

    public FragmentDataView getListPanel() {
        return listPanel;
    }

    @Override
    public void openFragment(String url) {
        // A leading "/" is also resolved against fragmentPath, not a root. For example, base
        // "/scripts/app" with "./list.js" or "/list.js" gives "/scripts/app/list.js". Other URLs
        // pass through unchanged, and the result is logged.
        if (url.startsWith("/")) {
            url = Uri.withAppendedPath(Uri.parse(fragmentPath), url.substring(1)).toString();
        } else if (url.startsWith("./")) {
            url = Uri.withAppendedPath(Uri.parse(fragmentPath), url.substring(2)).toString();
        }

        log("test path:" + url);
    }

    @Override
    public void onBrowsableClear() {
        // While a page is loading, clearing only stops the load; otherwise the base class clears.
        if (webPanelLoading) {
            webPanel.stopLoading();
            webPanelLoading = false;
        } else super.onBrowsableClear();
    }

    /**
     * Logging helpers for scripts: a Throwable is written as its stack trace, anything else as
     * toString(), so a null argument throws NullPointerException.
     */
    public void debug(String tag, Object stringOrError) {
        Log.d(tag, (stringOrError instanceof Throwable) ? Log.getStackTraceString((Throwable) stringOrError) : stringOrError.toString());
    }

    public void verbose(String tag, Object stringOrError) {
        Log.d(tag, (stringOrError instanceof Throwable) ? Log.getStackTraceString((Throwable) stringOrError) : stringOrError.toString());
    }

    public void warning(String tag, Object stringOrError) {
        Log.d(tag, (stringOrError instanceof Throwable) ? Log.getStackTraceString((Throwable) stringOrError) : stringOrError.toString());
    }

    public void error(String tag, Object stringOrError) {
        Log.d(tag, (stringOrError instanceof Throwable) ? Log.getStackTraceString((Throwable) stringOrError) : stringOrError.toString());
    }

    @JavascriptInterface
    public void log(String stringOrError) {
        Log.v(TAG, stringOrError);
    }

    public void finish() {
        // Asks the activity to go back from this fragment, removing the screen.
        getMainActivity().backFragment(this);
    }

    public void loadPage() {

        if (pageView != null) rootLayout.removeView(pageView);

        // The spinner is cleared first thing in the callback, whatever the outcome.
        setRefreshing(true);
        com.koushikdutta.ion.builder.Builders.Any.B b = Ion.with(getMainActivity()).load(fragmentPath);
        // with a cached copy available, give up on the network sooner
        final File localCopy = new File(getCachePath());
        if (localCopy.exists()) {
            // Timeout is in milliseconds. Without a cached copy, the request keeps the library's
            // default timeout.
            b.setTimeout(3000);
        }
        try {
            b
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, final String code) {
                            setRefreshing(false);
                            String js = code;
                            if (e != null) {
                                e.printStackTrace();
                                log("try fetch from cache");
                                // A failed fetch falls back to the cached copy; only when none
                                // exists is the error shown and the fragment closed.
                                js = fromCache();
                                if (js == null) {
                                    e.printStackTrace();
                                    toast(e.getMessage(), true);
                                    finish();
                                    return;
                                }
                            }

                            try {
                                // A script that throws while evaluating shows its message and
                                // closes the fragment before any view is touched.
                                jsEngine.eval(js);
                            } catch (Throwable t) {
                                t.printStackTrace();
                                toast(t.getMessage(), true);
                                finish();
                                return;
                            }

                            // Clears rootLayout, including the loading bar, before the script's
                            // onCreateView builds the new page.
                            rootLayout.removeAllViews();

                            Object view = jsEngine.getObject("onCreateView");
                            // Anything other than a View from onCreateView counts as an invalid
                            // page and closes the fragment.
                            if (view instanceof View) {
                                pageView = (View) view;
                                jsEngine.func("onViewCreated", view);

                                // Only scripts fetched over HTTP or HTTPS are cached, and only
                                // after they produced a view, so a script that failed never
                                // replaces the stored copy.
                                if (fragmentPath.startsWith("http://") || fragmentPath.startsWith("https://")) cacheScript(js);

                            } else {
                                toast("Invalid page");
                                finish();
                            }

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            toast(ex.getMessage());
        }
    }

    public String getCachePath() {
        // The name is "pl_" plus the MD5 of fragmentPath appended to the app cache directory, so
        // the same path always maps to the same file across loads.
        String filename = Util.md5(fragmentPath);
        String localPath = TotalApp.getCacheDir(getMainActivity()) + "pl_" + filename;
        return localPath;
    }

    public void cacheScript(final String code) {
        // The write is handed to worker(). The old copy is deleted before writing, so if the write
        // fails there is no cached copy at all.
        worker(new Runnable() {
            @Override
            public void run() {
                File localCopy = new File(getCachePath());
                if (localCopy.exists()) localCopy.delete();
                try {
                    Util.write(localCopy, code);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public String fromCache() {
        // Returns null when no copy exists; loadPage takes that to mean there is nothing to fall
        // back to.
        File localFile = new File(getCachePath());
        if (!localFile.exists()) return null;
        return Util.read(localFile);
    }
}
