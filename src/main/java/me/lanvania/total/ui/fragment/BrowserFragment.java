/*
 * Hosts a web panel as a small browser and gathers media links from the pages it shows. Links
 * arrive three ways: from resource loads filtered by Util.isMediaLink, from page JavaScript
 * calling onWebCallback or videoSrc, and from a remote resolver asked about each started page. All
 * of them land in the shared static map list, keyed by URL. Each new page clears that map, and the
 * resolver may then refill it and offer a snackbar that opens the result screen. Address-bar
 * suggestions come from WebHistory, queried on a worker thread.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.HashMap;
import java.util.List;

import me.lanvania.total.data.WebHistory;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.WebPanel;

public class BrowserFragment extends DynamicFragment {

    /**
     * Shared by every instance and written from JavaScript-bridge and network callbacks as well as
     * the UI thread, so writes lock on the map itself. Keys are link URLs, so a repeated URL
     * replaces its earlier entry.
     */
    public final static HashMap<String, Datasource> list=new HashMap<String, Datasource>();
    WebHistory webHistory;
    private WebBackForwardList historyList;
    private Bundle webPanelBundle;
    /**
     * Only onBrowseSubmit changes this, and there it names the screen reported to the app.
     */
    private String lastLocation = "http://google.com";
    WebPanel web;
    Snackbar snackbar;

    public BrowserFragment() {

    }

    /**
     * Opens the browser on a URL. A null URL leaves the browsable URL untouched.
     */
    @SuppressLint("ValidFragment")
    public BrowserFragment(UtilityActivity activity, String url) {
        super(activity, url);
        if (url != null) setCurrentBrowsableUrl(url);
    }

    public void collect(String url) {
        if (Util.isMediaLink(url)) {
            Datasource ci = new Datasource(url);
            if (url.startsWith("http")) {
                final Uri uri = Uri.parse(url);
                ci.setTitle(uri.getLastPathSegment());
            }
            synchronized (list) { list.put(url, ci); }
        }
    }

    @Override public void onBrowseItemClick(String text) {
        super.onBrowseItemClick(text);
        // ==clear is the sentinel entry appended to the suggestions in onBrowseTextChanged.
        // Picking it wipes the history instead of navigating.
        if (text.equals("==clear")) {
            if (webHistory!=null) {
                webHistory.clear();
            }
        } else {
            web.loadUrl(text);
        }
        getBrowsableView().dismissDropDown();
    }

    /**
     * The submitted text is loaded as given and recorded in history. webHistory is null between
     * onDestroyView and the next onResume, hence the check.
     */
    @Override public void onBrowseSubmit(String path) {
        web.loadUrl(path);
        lastLocation = path;
        getBrowsableView().clearFocus();
        if (webHistory!=null) {
            webHistory.add(path);
        }
        getMainActivity().getApp().setScreenName("Browser: " + lastLocation);
    }

    @Override public void onBrowseTextChanged(final CharSequence sequence) {
        super.onBrowseTextChanged(sequence);
        // The history query runs on a worker thread, and the resulting list is applied back on the
        // UI thread.
        worker(new Runnable() {
            @Override public void run() {
                final List<String> objects = webHistory.query(sequence.toString());
                uiThread(new Runnable() {
                    @Override public void run() {
                        // the drop-down reads this list: it changes on the UI thread only
                        getBrowsableViewList().clear();
                        getBrowsableViewList().addAll(objects);
                        // ==clear is added only when there are real matches, so a size above 1
                        // means at least one suggestion plus that entry. For example, one match
                        // gives a list of two and shows the drop-down, while no matches leave it
                        // empty and hidden.
                        if (getBrowsableViewList().size() > 0) {
                            getBrowsableViewList().add("==clear");
                        }
                        getBrowsableViewAdapter().notifyDataSetChanged();
                        if (getBrowsableViewList().size() > 1) {
                            getBrowsableView().showDropDown();
                        }
                    }
                });
            }
        });

    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        final String url = getCurrentBrowsableUrl();
        // On YouTube pages an unset yt preference counts as false here. The search button is then
        // hidden and no click handler is attached.
        if ( url.contains("youtube.com/watch") || url.contains("youtu.be")) {
            if (!getMainActivity().getSharedPref().getBoolean("yt", false)) {
                getActionButton().setVisibility(View.GONE);
                return;
            }
        }
        showActionButton(R.drawable.ic_search_white_24dp);
        getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                String jsCrawler = Util.readAsset(getMainActivity(), "crawler.js");
                showLoading();
                // evaluateJavascript exists from API 19 on, and its returned value is ignored.
                // Older versions run the same asset script through a javascript: URL.
                if (Build.VERSION.SDK_INT >= 19) {
                    web.evaluateJavascript(jsCrawler, new ValueCallback<String>() {
                        @Override public void onReceiveValue(String s) {

                        }
                    });
                } else {
                    web.loadUrl("javascript:" + jsCrawler);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getMainActivity().trackHit("browser");
        webHistory = new WebHistory(getMainActivity().getApplicationContext());
        View root = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        // Only a newly created panel loads the current URL. A panel that still exists keeps its
        // page instead of reloading.
        boolean fetching = web == null;
        web = asWebPanel(web);
        web.setBackgroundColor(Color.WHITE);
        if (fetching) {
            web.loadUrl(getCurrentBrowsableUrl());
        }
        return root;
    }

    /**
     * The panel is detached from its parent before the view is torn down and is destroyed
     * afterwards. webHistory is dropped as well and rebuilt in onResume.
     */
    @Override public void onDestroyView() {
        ((ViewGroup)web.getParent()).removeView(web);
        super.onDestroyView();
        web.destroy();
        web = null;
        webHistory = null;
    }

    /**
     * Every resource the page requests is offered to collect, which keeps only media links.
     */
    @Override public void onLoadResources(String url) {
        super.onLoadResources(url);
        collect(url);
    }

    @Override public void onPause() {
        super.onPause();
        web.onPause();
        getMainActivity().getDummyBar().setVisibility(View.GONE);
    }

    @Override public void onRefresh() {
        super.onRefresh();
        web.reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt here because onDestroyView sets it to null.
        if (webHistory==null) {
            webHistory = new WebHistory(getMainActivity().getApp());
        }
        web.onResume();
        getMainActivity().getDummyBar().setVisibility(View.VISIBLE);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        browsable(true);
        getBrowsableView().clearFocus();
    }

    /**
     * Called from page JavaScript. ==crawldone ends a crawl: after 5000 ms the loading indicator
     * stops, webPanel is paused, and the result screen opens for the current page. Any other value
     * is treated as a candidate link.
     */
    @Override
    @JavascriptInterface
    public void onWebCallback(String val) {
        super.onWebCallback(val);
        if (val.equals("==crawldone")) {
            delay(new Runnable() {
                @Override public void run() {
                    stopLoading();
                    webPanel.onPause();
                    getMainActivity().open("data://browser/result", web.getUrl());
                }
            }, 5000L);
        } else {
            collect(val);
        }
    }

    @Override public void onWebPageFinished(WebView view, String url) {
        super.onWebPageFinished(view, url);
    }

    /**
     * A new page invalidates the menu so the YouTube check in onCreateOptionsMenu runs again for
     * it. It also drops the previous page's links and any snackbar, then asks the resolver about
     * the new URL.
     */
    @Override public void onWebStarted(String url) {
        super.onWebStarted(url);
        getMainActivity().invalidateOptionsMenu();
        synchronized (list) { list.clear(); }
        if (snackbar!=null) {
            snackbar.dismiss();
            snackbar = null;
        }
        ytFetch(url);
    }


    @JavascriptInterface public void videoSrc(String text) {
        if (text.startsWith("vlc://")) {
            text = text.replace("vlc://", "");
        }
        Datasource ci = new Datasource(text);
        synchronized (list) { list.put(text, ci); }

    }


    /**
     * Sends the page URL, URL-encoded, to the resolver's /yt endpoint and turns the JSON reply
     * into one Datasource per format. When no JSON object comes back, nothing happens.
     */
    public void ytFetch(final String url) {
        // YouTube pages are only resolved when the "yt" preference allows it
        if ( url.contains("youtube.com/watch") || url.contains("youtu.be") ) {
            // The app setting supplies the default: a value of "1" means fetch, unless the shared
            // preference says otherwise.
            String ytVal = getMainActivity().getApp().getSetting("yt", "1");
            boolean fetchYt = ytVal.equals("1");
            if (!getMainActivity().getSharedPref().getBoolean("yt", fetchYt)) {
                return;
            }
        }
        if (snackbar!=null) {
            snackbar.dismiss();
            snackbar = null;
        }
        synchronized (list) { list.clear(); }
        // the resolver's host is the setting "media_resolver"
        String resolver = getMainActivity().getSharedPref().getString("media_resolver", "http://spt.media-resolver.example");
        Ion.with(getMainActivity()).load(resolver + "/yt?l=" + Util.URLEncode(url)).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override public void onCompleted(Exception e, JsonObject jo) {
                if (jo != null) {
                    // Cleared again on reply, because resource loads may have added links while
                    // the request was running.
                    synchronized (list) { list.clear(); }
                    try {
                        String title = jo.get("title").getAsString();
                        String art = jo.get("thumbnail").getAsString();
                        JsonArray formats = jo.getAsJsonArray("formats");
                        // A bad format entry is skipped on its own. A missing title, thumbnail or
                        // formats array aborts the whole reply in the outer catch.
                        for (int i=0; i<formats.size(); i++){
                            try {
                                JsonObject link = formats.get(i).getAsJsonObject();
                                String videoUrl = link.get("url").getAsString();
                                Datasource ci = new Datasource(videoUrl);
                                ci.setTitleAndUrl(title, videoUrl);
                                ci.setMediaArt(art);
                                // All formats share the page title and thumbnail. The format's own
                                // label goes into the album field to tell them apart.
                                ci.setAlbum(link.get("format").getAsString());
                                synchronized (list) { list.put(videoUrl, ci); }
                            } catch (Exception e1) {

                            }
                        }
                        if (list.size() != 0) {
                            // The URL is captured now, so Open shows results for this page. The
                            // indefinite snackbar stays until onWebStarted or the next ytFetch
                            // dismisses it.
                            final String fUrl = web.getUrl();
                            snackbar = Snackbar.make(web, "Links found: " + list.size(), Snackbar.LENGTH_INDEFINITE);
                            snackbar.getView().setBackgroundColor(Color.WHITE);
                            snackbar.setAction(R.string.open, new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    stopLoading();
                                    getMainActivity().showFullscreenAdGo(null);
                                    getMainActivity().open("data://browser/result", fUrl);
                                }
                            });
                            snackbar.show();
                        }
                    } catch (Exception e2) {

                    }
                }
            }
        });
    }


}
