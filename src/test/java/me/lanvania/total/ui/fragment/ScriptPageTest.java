/*
 * Tests pages that a plugin's app.js script builds, opened by the file URI of that script. Each
 * test installs a script and waits for the page's list or web panel, then drives it. The cases are
 * rows that open routes or start media, a swipe that empties a list, a thumbnail that arrives
 * after its row was rebound, web links the script claims, and scripts that fail. The main field
 * holds the activity of the latest opened plugin, which current() and the assertions read.
 */
package me.lanvania.total.ui.fragment;

import static me.lanvania.total.ui.activity.PluginInstallScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.helper.ItemTouchHelperAdapter;
import me.lanvania.total.helper.SimpleItemTouchHelperCallback;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.view.FragmentDataView;
import me.lanvania.total.ui.view.ListAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScriptPageTest {
    /**
     * Script text spliced into the handlers below. It builds a Datasource from a variable named
     * url, so it only works where such a variable is in scope, as the handlers' parameters are.
     */
    static final String PLAY = "Fragment.getMainActivity().startMedia(new Packages.me.lanvania.total.data.source.Datasource(url));";

    private MainActivity main;

    /** Opens a plugin's script page as the installed-plugins list opens it. */
    private DynamicFragment openPlugin(String appJs) throws Exception {
        // The install helper returns the plugin's directory. Each call replaces main with a
        // freshly set-up activity.
        File dir = PluginListsTest.install("page", "Page", appJs);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (DynamicFragment) main.open(Uri.fromFile(new File(dir, "app.js")).toString());
    }

    /**
     * The fragment filling the content frame, so a test can tell which screen navigation landed
     * on.
     */
    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void aListPageShowsTheScriptsItemsWhichOpenOrPlay() throws Exception {
        final DynamicFragment page = openPlugin("var items = ['data://history', 'http://127.0.0.1:1/song.mp3'];\n"
                + "function onCreateView() {\n"
                + "  var list = Fragment.asListPanel();\n"
                + "  list.setFragment(new JavaAdapter(Packages.me.lanvania.total.ui.fragment.DataFragment, {\n"
                + "    getDataCount: function () { return items.length },\n"
                + "    getData: function (i) { return items[i] },\n"
                + "    getItemTitle: function (view, url, n) { return 'Item ' + url },\n"
                + "    onItemClick: function (view, url, n) { if (url.indexOf('data://') == 0) Fragment.getMainActivity().open(url); else " + PLAY + " }\n"
                + "  }, Fragment.getMainActivity()));\n"
                + "  list.asLinear();\n"
                + "  return list;\n"
                + "}");
        // Rows carry their item as tag, so the wait ends once the script's list has been bound.
        waitFor(() -> page.getListPanel() != null && page.getListPanel().findViewWithTag("data://history") != null);
        assertEquals("Item data://history", ((TextView) page.getListPanel().findViewWithTag("data://history").findViewById(R.id.title)).getText().toString());

        page.getListPanel().findViewWithTag("data://history").performClick();
        waitFor(() -> current() instanceof HistoryFragment);
        main.onBackPressed();
        // back on the page, its script fills it again
        waitFor(() -> current() == page && page.getListPanel().findViewWithTag("http://127.0.0.1:1/song.mp3") != null);
        page.getListPanel().findViewWithTag("http://127.0.0.1:1/song.mp3").performClick();
        // The click on the song row must have handed its URL to the app as the current media.
        assertEquals("http://127.0.0.1:1/song.mp3", ((TotalApp) main.getApplication()).getCurrentMedia().getUrl());
    }

    @Test
    public void swipingAwayTheLastItemOfAScriptsListAnnouncesTheEmptyPanel() throws Exception {
        // removeData splices the script's own array, so getDataCount drops to 0 after a swipe.
        final DynamicFragment page = openPlugin("var items = ['http://127.0.0.1:1/song.mp3'];\n"
                + "function onCreateView() {\n"
                + "  var list = Fragment.asListPanel();\n"
                + "  list.setFragment(new JavaAdapter(Packages.me.lanvania.total.ui.fragment.DataFragment, {\n"
                + "    getDataCount: function () { return items.length },\n"
                + "    getData: function (i) { return items[i] },\n"
                + "    removeData: function (i) { items.splice(i, 1) }\n"
                + "  }, Fragment.getMainActivity()));\n"
                + "  list.asLinear();\n"
                + "  list.asDragable();\n"
                + "  return list;\n"
                + "}");
        waitFor(() -> page.getListPanel() != null && page.getListPanel().findViewWithTag("http://127.0.0.1:1/song.mp3") != null);
        FragmentDataView list = page.getListPanel();
        // the rows that the adapter announces, counted from the 3 that it shows
        final int[] announced = {list.getAdapter().getItemCount()};
        // Sums every insert and remove notification. RecyclerView needs these to agree with the
        // item count, so announced must end equal to getItemCount.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                announced[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                announced[0] -= itemCount;
            }
        });
        // onSwiped is called directly on the callback instead of simulating a drag gesture.
        new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) list.getAdapter())
                .onSwiped(list.getChildViewHolder(list.findViewWithTag("http://127.0.0.1:1/song.mp3")), ItemTouchHelper.END);
        // header, loading panel, empty panel and empty ad
        assertEquals(4, list.getAdapter().getItemCount());
        // All notifications together must net +1, matching the count's move to 4.
        assertEquals(4, announced[0]);
        // Once animations end, position 2 must hold the empty panel's holder, showing the new rows
        // were laid out and not just counted.
        waitFor(() -> !list.isAnimating() && list.findViewHolderForAdapterPosition(2) instanceof ListAdapter.EmptyViewHolder);
    }

    @Test
    public void aRowRecycledWhileItsThumbnailLoadsKeepsTheIconOfItsNewItem() throws Exception {
        // asked falls when the server receives the thumbnail request, release lets the handler
        // answer, and answered confirms it replied. Together they hold the load in flight while
        // the row is rebound.
        CountDownLatch asked = new CountDownLatch(1), release = new CountDownLatch(1), answered = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is then written into the script.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.countDown();
            try {
                // Blocks up to 10 seconds; an interrupted wait returns without answering.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            // A 404 with length -1 sends no body, so the thumbnail load ends without an image.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            answered.countDown();
        });
        server.start();
        try {
            // 'thumb' gets a URL icon from the local server and 'badge' a drawable resource id
            // boxed as an Integer, so the two rows take the two icon paths.
            final DynamicFragment page = openPlugin("var items = ['thumb', 'badge'];\n"
                    + "function onCreateView() {\n"
                    + "  var list = Fragment.asListPanel();\n"
                    + "  list.setFragment(new JavaAdapter(Packages.me.lanvania.total.ui.fragment.DataFragment, {\n"
                    + "    getDataCount: function () { return items.length },\n"
                    + "    getData: function (i) { return items[i] },\n"
                    + "    getItemIcon: function (view, item, n) { return item == 'thumb' ? 'http://127.0.0.1:" + server.getAddress().getPort() + "/thumb.png'"
                    + " : new java.lang.Integer(Packages.me.lanvania.total.pro.R.drawable.ic_check_circle_white_48dp) }\n"
                    + "  }, Fragment.getMainActivity()));\n"
                    + "  list.asLinear();\n"
                    + "  return list;\n"
                    + "}");
            // asked at 0 means the thumbnail request is already waiting at the server.
            waitFor(() -> page.getListPanel() != null && page.getListPanel().findViewWithTag("thumb") != null && asked.getCount() == 0);
            // Position 3 below is the badge item's row. Binding it onto the thumbnail's holder
            // imitates reuse while the old request is still open.
            FragmentDataView list = page.getListPanel();
            // the thumbnail's row is bound again, to the item with a drawable, as a list recycles it
            ListAdapter.DataViewHolder row = (ListAdapter.DataViewHolder) list.getChildViewHolder(list.findViewWithTag("thumb"));
            ((ListAdapter) list.getAdapter()).onBindViewHolder(row, 3);
            ImageView icon = (ImageView) row.view.findViewById(R.id.icon);
            // The drawable set by the rebind, which the late thumbnail must not replace.
            Drawable badge = icon.getDrawable();
            release.countDown();
            answered.await(10, TimeUnit.SECONDS);
            // About half a second of looper runs and real sleeps lets any callback of the finished
            // load reach the main thread before the check.
            for (int i = 0; i < 50; i++) {
                BrowsingScreens.idle();
                Thread.sleep(10);
            }
            assertSame(badge, icon.getDrawable());
        } finally {
            // Stops with no delay inside finally, so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void aWebPageShowsTheScriptsPageAndPlaysTheLinksTheScriptClaims() throws Exception {
        // onWebUrlRequest returns false for URLs not ending in .mp4, so the web view loads them
        // itself; for .mp4 it plays the URL and returns true. count only records calls made from
        // pages.
        final DynamicFragment page = openPlugin("function onCreateView() {\n"
                + "  var web = Fragment.asWebPanel(null);\n"
                + "  web.loadUrl('http://127.0.0.1:1/index.html');\n"
                + "  return web;\n"
                + "}\n"
                + "function onWebUrlRequest(view, url) { if (!/\\.mp4$/.test(url)) return false; " + PLAY + " return true }\n"
                + "function onBackPressed() { return true }\n"
                + "var calls = 0; function count() { calls++ }");
        // Set once onCreateView has run and returned the web panel.
        waitFor(() -> page.webPanel != null);
        assertEquals("http://127.0.0.1:1/index.html", shadowOf(page.webPanel).getLastLoadedUrl());

        WebViewClient client = shadowOf(page.webPanel).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(page.webPanel, "http://127.0.0.1:1/next.html"));
        assertTrue(client.shouldOverrideUrlLoading(page.webPanel, "http://127.0.0.1:1/clip.mp4"));
        assertEquals("http://127.0.0.1:1/clip.mp4", ((TotalApp) main.getApplication()).getCurrentMedia().getUrl());
        // the script keeps the page on back
        assertTrue(page.onBackPressed());

        // a page of another origin calls none of the script's functions; one beside the script does
        client.onPageStarted(page.webPanel, "http://127.0.0.1:1/index.html", null);
        page.jsCall("count");
        client.onPageStarted(page.webPanel, Uri.fromFile(new File(TotalApp.getPluginPath(main), "page/help.html")).toString(), null);
        page.jsCall("count");
        // calls is read straight from the script engine, cast to Number and compared as an int.
        assertEquals(1, ((Number) page.jsEngine.eval("calls")).intValue());
    }

    @Test
    public void aScriptThatFailsOrMakesNoViewClosesItsPage() throws Exception {
        // Returning null from onCreateView must show the "Invalid page" toast and remove the
        // fragment.
        final DynamicFragment noView = openPlugin("function onCreateView() { return null }");
        waitFor(() -> "Invalid page".equals(ShadowToast.getTextOfLatestToast()) && !noView.isAdded());

        File appJs = new File(TotalApp.getPluginPath(main), "page/app.js");
        // Overwriting the installed app.js with broken syntax makes the next open fail while
        // parsing.
        Util.write(appJs, "function onCreateView( {");
        final Fragment broken = main.open(Uri.fromFile(appJs).toString());
        // Two toasts in all, the first from the null view, so the latest belongs to the syntax
        // error.
        waitFor(() -> ShadowToast.shownToastCount() == 2 && !broken.isAdded());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("invalid property id")); // Rhino's syntax error
    }
}
