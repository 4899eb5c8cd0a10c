package me.lanvania.total.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import example.browserservices.BrowserServices;
import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;

/**
 * The browser (data://browser) on pages served from 127.0.0.1, with the resolver, block list and stats stand-in.
 * Robolectric's WebView loads nothing: each test feeds the page events a WebView reports for the served page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserMediaFinderTest {
    /**
     * Holds two media (the a.mp4 link and the v.webm video with poster p.jpg), a page link, a
     * pop-up host link and an image; its src attributes make load request v.webm and then p.jpg.
     */
    private static final String PAGE = "<html><head><title>Clips</title></head><body>"
            + "<a href=\"a.mp4\">A</a> <a href=\"other.html\">next</a> <a href=\"http://x.popads.test/w\">ad</a>"
            + "<video src=\"v.webm\" poster=\"p.jpg\"></video> <img src=\"p.jpg\"></body></html>";
    private BrowserServices services;
    private String page;
    private ActivityController<MainActivity> screen;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        File pages = Files.createTempDirectory("pages").toFile();
        Files.write(new File(pages, "page.html").toPath(), PAGE.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(pages, "other.html").toPath(), "<title>Other</title>".getBytes(StandardCharsets.UTF_8));
        // The host given here is the one the blocking test expects the served block list to block.
        services = new BrowserServices(pages, "ads.blocked.test");
        page = services.url() + "/page.html";
        // list is static, so media found by an earlier test would remain without this.
        BrowserFragment.list.clear();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        // commit writes at once, so the browser opened later reads these addresses.
        activity.getSharedPref().edit().putString("last_browsing", page).putString("media_resolver", services.url())
                .putString("block_list", services.url()).putString("stats_server", services.url()).commit();
        for (String media : Arrays.asList("a.mp4", "v.webm")) {
            // A 60000 ms duration lets the shadow player prepare each clip that is played or
            // queued.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(services.url() + "/" + media), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        idle(0);
    }

    @After
    public void stop() {
        // the player's timers end with the screen
        screen.pause().stop().destroy();
        services.stop();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits up to 10 s for the app's threads and the servers, running what they post to the main looper. */
    private static void until(String what, BooleanSupplier done) throws InterruptedException {
        // Deadline ten seconds ahead in nanoseconds; the assertion fails with what once it passes.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.nanoTime() < end);
            // The sleep gives other threads time; idle(0) runs what they posted without moving the
            // clock.
            Thread.sleep(10);
            idle(0);
        }
    }

    private BrowserFragment openBrowser() {
        BrowserFragment browser = (BrowserFragment) activity.open("data://browser");
        idle(0);
        return browser;
    }

    private Object current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** What a WebView reports while it loads the served page: started, each resource it requests, finished. */
    private static void load(BrowserFragment browser, String url) throws Exception {
        WebViewClient client = shadowOf(browser.web).getWebViewClient();
        client.onPageStarted(browser.web, url, null);
        // Resources are reported in the page's src order.
        for (String resource : attributes(url, "src")) client.onLoadResource(browser.web, resource);
        client.onPageFinished(browser.web, url);
    }

    /** The absolute addresses in the given attribute of the served page. */
    private static List<String> attributes(String url, String name) throws Exception {
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        List<String> found = new ArrayList<>();
        // Reads double-quoted values only; each is resolved against the page, so "a.mp4" on
        // .../page.html gives .../a.mp4 and an absolute href stays as it is.
        Matcher m = Pattern.compile(name + "=\"([^\"]+)\"").matcher(html);
        while (m.find()) found.add(URI.create(url).resolve(m.group(1)).toString());
        return found;
    }

    /** Loads the start page and opens the result list from the "links found" notice. */
    private BrowserResultFragment findLinks() throws Exception {
        BrowserFragment browser = openBrowser();
        assertEquals(page, shadowOf(browser.web).getLastLoadedUrl());
        load(browser, page);
        until("links found", () -> browser.snackbar != null);
        // The two found media, a.mp4 and v.webm.
        assertEquals("Links found: 2", ((TextView) browser.snackbar.getView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        browser.snackbar.getView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle(0);
        BrowserResultFragment result = (BrowserResultFragment) current();
        until("result list", () -> result.getDataCount() == 2);
        // Laying out the list makes the RecyclerView create view holders, which row reads by
        // adapter position.
        result.listView.measure(1000, 2000);
        result.listView.layout(0, 0, 1000, 2000);
        return result;
    }

    private View row(BrowserResultFragment result, String media) {
        // Data rows start at adapter position 2, so positions 0 and 1 are skipped.
        for (int i = 2; i < 2 + result.getDataCount(); i++) {
            View row = result.listView.findViewHolderForAdapterPosition(i).itemView;
            // The row's tag is the Datasource it shows.
            if (((Datasource) row.getTag()).getUrl().endsWith(media)) return row;
        }
        throw new AssertionError(media);
    }

    /** Picks an action of the item menu that the row's menu button opens. */
    private static void pick(View row, int action) {
        row.findViewById(R.id.menu).performClick();
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        GridView grid = (GridView) sheet.findViewById(R.id.bottom_sheet_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MenuItem) grid.getAdapter().getItem(i)).getItemId() == action) {
                // The action id is passed as the clicked item's id.
                grid.performItemClick(null, i, action);
                idle(0);
                return;
            }
        }
        throw new AssertionError("no action " + action);
    }

    @Test
    public void typedAddressLoadsGoesIntoTheWebHistoryAndIsSuggested() throws Exception {
        // One term per line in the app's files folder, seeded with "clips" for the suggestion
        // check.
        File history = new File(TotalApp.getFilesDir(activity) + "/webhistory");
        Util.write(history, "clips\n");
        BrowserFragment browser = openBrowser();
        until("history read", () -> browser.webHistory.query("clips").size() == 1);
        AutoCompleteTextView field = browser.getBrowsableView();
        String other = services.url() + "/other.html";
        field.requestFocus();
        field.setText(other);
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(other, shadowOf(browser.web).getLastLoadedUrl());
        load(browser, other);
        // Loading the typed address appends it to the history file with a newline.
        until("typed address saved", () -> Util.read(history).contains(other + "\n"));

        field.requestFocus();
        field.setText("cli");
        // Suggestions end with a "==clear" entry after the matches.
        until("earlier term suggested", () -> field.isPopupShowing() && browser.getBrowsableViewList().equals(Arrays.asList("clips", "==clear")));
        // typed again while suggested, it loads again
        browser.web.loadUrl("about:blank");
        field.setText(other);
        until("address suggested", () -> browser.getBrowsableViewList().equals(Arrays.asList(other, "==clear")));
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(other, shadowOf(browser.web).getLastLoadedUrl());
        // picking a suggestion loads it; picking "==clear" empties the history
        browser.web.loadUrl("about:blank");
        field.setText("other");
        until("address suggested", () -> field.isPopupShowing() && browser.getBrowsableViewList().equals(Arrays.asList(other, "==clear")));
        // Position 0 is the address; position 1, picked below, is "==clear".
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(other, shadowOf(browser.web).getLastLoadedUrl());
        field.setText("other");
        until("address suggested", () -> field.isPopupShowing() && browser.getBrowsableViewList().size() == 2);
        field.getOnItemClickListener().onItemClick(null, null, 1, 0);
        until("history cleared", () -> Util.read(history).isEmpty());
    }

    @Test
    public void mediaOfThePageAndOfTheResolverAreFoundAndTheNoticeOpensTheResultList() throws Exception {
        BrowserResultFragment result = findLinks();
        // The page title gives the title, the extension the album, and the poster resolved against
        // the page the media art.
        assertEquals(new TreeSet<>(Arrays.asList(services.url() + "/a.mp4", services.url() + "/v.webm")), new TreeSet<>(BrowserFragment.list.keySet()));
        Datasource video = BrowserFragment.list.get(services.url() + "/v.webm");
        assertEquals("Clips", video.getTitle());
        assertEquals("webm", video.getAlbum());
        assertEquals(services.url() + "/p.jpg", video.getMediaArt());
    }

    @Test
    public void requestsAndCrawledLinksAreSniffedAndTheCrawlOpensTheResults() throws Exception {
        // the resolver is out of reach: only what the page requests and the crawler reports is found
        activity.getSharedPref().edit().putString("media_resolver", "http://127.0.0.1:1").commit();
        BrowserFragment browser = openBrowser();
        load(browser, page);
        WebViewClient client = shadowOf(browser.web).getWebViewClient();
        client.onLoadResource(browser.web, services.url() + "/style.css");
        // The stylesheet is ignored, the playlist is kept with its query, and its title is the
        // file name without the query.
        client.onLoadResource(browser.web, services.url() + "/live.m3u8?token=1");
        Thread.sleep(500);
        idle(0);
        // No links-found notice here.
        assertNull(browser.snackbar);
        assertEquals(new TreeSet<>(Arrays.asList(services.url() + "/v.webm", services.url() + "/live.m3u8?token=1")), new TreeSet<>(BrowserFragment.list.keySet()));
        assertEquals("live.m3u8", BrowserFragment.list.get(services.url() + "/live.m3u8?token=1").getTitle());

        // the search button runs the crawler in the page; the page answers through the Fragment interface
        activity.supportInvalidateOptionsMenu();
        idle(0);
        assertEquals(View.VISIBLE, browser.getActionButton().getVisibility());
        browser.getActionButton().performClick();
        // The action button evaluates the crawler.js asset in the page.
        assertEquals(Util.readAsset(activity, "crawler.js"), shadowOf(browser.web).getLastEvaluatedJavascript());
        BrowserFragment bridge = (BrowserFragment) shadowOf(browser.web).getJavascriptInterface("Fragment");
        bridge.videoSrc("vlc://" + services.url() + "/stream");
        // Of the page's links, a.mp4 is kept and other.html is not.
        for (String link : attributes(page, "href")) bridge.onWebCallback(link);
        // "==crawldone" ends the crawl; five seconds on, the result list shows four media: v.webm,
        // live.m3u8, a.mp4 and stream.
        bridge.onWebCallback("==crawldone");
        assertTrue(BrowserFragment.list.containsKey(services.url() + "/a.mp4"));
        assertTrue(BrowserFragment.list.containsKey(services.url() + "/stream"));
        assertFalse(BrowserFragment.list.containsKey(services.url() + "/other.html"));
        idle(5000);
        BrowserResultFragment result = (BrowserResultFragment) current();
        until("result list", () -> result.getDataCount() == 4);

        // a new page starts a new collection
        activity.onBackPressed();
        idle(0);
        client = shadowOf(browser.web).getWebViewClient();
        client.onPageStarted(browser.web, services.url() + "/other.html", null);
        assertTrue(BrowserFragment.list.isEmpty());
    }

    @Test
    public void resultListPlaysQueuesDownloadsSharesFiltersAndMultiSelects() throws Exception {
        BrowserResultFragment result = findLinks();
        TotalApp app = activity.getApp();

        // Tapping a row plays it with the two results as the media list, a.mp4 current, and sends
        // a stats hit with its url and type.
        row(result, "a.mp4").performClick();
        idle(0);
        assertEquals(2, app.getMediaList().size());
        assertEquals(services.url() + "/a.mp4", app.getMediaList().get(app.getCurrentMediaIndex()).getUrl());
        until("stats sent", () -> !services.hits.isEmpty());
        Map<String, String> hit = services.hits.get(0);
        assertEquals(services.url() + "/a.mp4", hit.get("url"));
        assertEquals("mp4", hit.get("type"));
        activity.onBackPressed();
        idle(0);

        // Queueing appends v.webm after the two, at index 2.
        pick(row(result, "v.webm"), R.id.action_queue);
        assertEquals(services.url() + "/v.webm", app.getMediaList().get(2).getUrl());
        pick(row(result, "v.webm"), R.id.action_download);
        DownloadManager.Request download = shadowOf((DownloadManager) activity.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals(services.url() + "/v.webm", shadowOf(download).getUri().toString());
        pick(row(result, "v.webm"), R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(services.url() + "/v.webm", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.supportInvalidateOptionsMenu();
        idle(0);
        SearchView search = (SearchView) MenuItemCompat.getActionView(result.getToolbar().getMenu().findItem(R.id.action_search));
        // The search is case-insensitive: "WEBM" leaves one row, and an empty query restores two.
        search.setQuery("WEBM", false);
        idle(0);
        assertEquals(1, result.getDataCount());
        search.setQuery("", false);
        idle(0);
        assertEquals(2, result.getDataCount());

        // The filter rebuilt the rows, so the list is laid out again before row finds them.
        result.listView.measure(1000, 2000);
        result.listView.layout(0, 0, 1000, 2000);
        row(result, "v.webm").performLongClick();
        idle(0);
        assertTrue(result.listView.isSelectMode());
        assertTrue(result.getToolbar().getMenu().findItem(R.id.action_play_all) != null);
        result.getToolbar().getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals(2, result.listView.selectedSize());
        // Play all replaces the three-item media list with the two selected and leaves select
        // mode.
        result.getToolbar().getMenu().performIdentifierAction(R.id.action_play_all, 0);
        idle(0);
        assertFalse(result.listView.isSelectMode());
        assertEquals(2, app.getMediaList().size());
    }

    @Test
    public void blockedHostsAndPopUpsAreNotLoaded() throws Exception {
        BrowserFragment browser = openBrowser();
        WebViewClient client = shadowOf(browser.web).getWebViewClient();
        // Waits until the block list is read; a true override means the address is not loaded.
        until("block list read", () -> client.shouldOverrideUrlLoading(browser.web, "http://ads.blocked.test/banner"));
        // The pop-up host is blocked and the served page is allowed.
        assertTrue(client.shouldOverrideUrlLoading(browser.web, "http://x.popads.test/w"));
        assertFalse(client.shouldOverrideUrlLoading(browser.web, services.url() + "/other.html"));

        // without the block list, the built-in pop-up hosts stay blocked
        activity.getSharedPref().edit().putString("block_list", "http://127.0.0.1:1").commit();
        activity.onBackPressed();
        idle(0);
        BrowserFragment again = openBrowser();
        WebViewClient next = shadowOf(again.web).getWebViewClient();
        // Gives the failed fetch time to finish before the checks.
        Thread.sleep(500);
        idle(0);
        // The built-in pop-up hosts stay blocked, while the listed host no longer is.
        assertTrue(next.shouldOverrideUrlLoading(again.web, "http://pop-under.test/"));
        assertFalse(next.shouldOverrideUrlLoading(again.web, "http://ads.blocked.test/banner"));
    }
}
