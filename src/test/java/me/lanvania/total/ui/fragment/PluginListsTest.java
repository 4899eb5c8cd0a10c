/*
 * Tests the plugin screen's two lists. Installed plugins come from folders under the app's plugin
 * path, each holding package.json and app.js. Recommended plugins come from a plugins.json served
 * by a local PluginServer whose address is stored in preferences. Installed rows open the plugin
 * script in a DynamicFragment, filter through the toolbar search and delete through
 * UninstallPluginActivity. Recommended rows start PluginInstallActivity with the zip URL.
 */
package me.lanvania.total.ui.fragment;

import static me.lanvania.total.ui.activity.PluginInstallScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.data.Data;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.PluginInstallActivity;
import me.lanvania.total.ui.activity.UninstallPluginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import pluginserver.PluginServer;

@RunWith(RobolectricTestRunner.class)
public class PluginListsTest {

    /** An installed plugin: its folder under the plugins folder, named by its package. */
    static File install(String pkg, String title, String appJs) throws Exception {
        // The folder is named by the package, matching the package field written to package.json.
        File dir = new File(TotalApp.getPluginPath(RuntimeEnvironment.getApplication()), pkg);
        dir.mkdirs();
        // The title is put into the JSON text as is, so titles here contain no quote marks.
        Util.write(new File(dir, "package.json"), "{\"package\":\"" + pkg + "\",\"title\":\"" + title + "\",\"description\":\"About " + title + "\"}");
        Util.write(new File(dir, "app.js"), appJs);
        return dir;
    }

    /** The plugin screen, opened as the home screen opens it, behind the licence refusal. */
    static PluginFragment openPlugins(MainActivity main) throws InterruptedException {
        final PluginFragment plugins = (PluginFragment) main.open("data://plugin");
        // The installed page and its list exist only after the pager adapter builds them, so the
        // wait covers both.
        waitFor(() -> plugins.listPanelAdapter != null && plugins.listPanelAdapter.getInstalledFragment().listView != null);
        return plugins;
    }

    /** The INSTALLED page that the plugin screen's pager shows. */
    static PluginInstalledFragment shownInstalledPage(PluginFragment plugins) {
        // Returns the added PluginInstalledFragment among the child fragments, or null while none
        // is added. After the view is remade, this can be another instance than the first.
        for (android.support.v4.app.Fragment page : plugins.getChildFragmentManager().getFragments())
            if (page instanceof PluginInstalledFragment && page.isAdded()) return (PluginInstalledFragment) page;
        return null;
    }

    static Data demoOf(PluginInstalledFragment page) {
        // Picks the demo entry from the first two; the list must hold at least two plugins, and
        // their order is not relied on.
        return page.plugins.get(0).getString("package").equals("demo") ? page.plugins.get(0) : page.plugins.get(1);
    }

    @Test
    public void installedPluginsOpenTheirScriptPageAndAfterComingBackAreSearchedAndDeleted() throws Exception {
        // getTitle joins two strings, so the Demo Player title shown later proves the script was
        // run.
        File demo = install("demo", "Demo", "function onCreateView(){ return Fragment.asListPanel() } function getTitle(){ return 'Demo ' + 'Player' } function getIcon(){ return '' }");
        install("radio", "Radio", "");
        // A folder without package.json must not be listed, which keeps the installed count at
        // two.
        new File(TotalApp.getPluginPath(RuntimeEnvironment.getApplication()), "unpacking").mkdirs(); // no package.json yet
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        // The dialog shown at startup stays unanswered; the plugin screen is opened behind it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        final PluginFragment plugins = openPlugins(main);
        final PluginInstalledFragment first = plugins.listPanelAdapter.getInstalledFragment();
        waitFor(() -> first.listView.getChildCount() == 2);

        // indexOf maps the demo entry to its row, since list order is not fixed.
        first.listView.getChildAt(first.listView.indexOf(demoOf(first))).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DynamicFragment);
        final DynamicFragment page = (DynamicFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        waitFor(() -> page.getListPanel() != null);
        // The page loads the plugin's app.js, given as a file URI.
        assertEquals(Uri.fromFile(new File(TotalApp.getPluginPath(main), "demo/app.js")).toString(), page.fragmentPath);

        main.onBackPressed(); // the plugin screen's view is made again
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) == plugins && shownInstalledPage(plugins) != null
                && shownInstalledPage(plugins).listView != null && shownInstalledPage(plugins).listView.getChildCount() == 2);
        // Paging away and back makes the installed page the shown one again before it is read.
        plugins.listPanel.setCurrentItem(1);
        plugins.listPanel.setCurrentItem(0);
        final PluginInstalledFragment installed = shownInstalledPage(plugins);
        MenuItem searchItem = plugins.getToolbar().getMenu().findItem(R.id.action_search);
        // The search view is expanded before a query is set.
        assertTrue(searchItem.expandActionView());
        ((SearchView) searchItem.getActionView()).setQuery("RADIO", false);
        // RADIO matches regardless of case and keeps only the radio plugin.
        waitFor(() -> installed.listView.getChildCount() == 1);
        assertEquals("Radio", ((TextView) installed.listView.getChildAt(0).findViewById(R.id.title)).getText().toString());
        ((SearchView) searchItem.getActionView()).setQuery("", false);
        // Clearing the query and collapsing the search restores both rows.
        searchItem.collapseActionView();
        waitFor(() -> installed.listView.getChildCount() == 2);

        // A long click starts selection; the delete item then asks for confirmation.
        installed.listView.getChildAt(installed.listView.indexOf(demoOf(installed))).performLongClick();
        plugins.getToolbar().getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming only starts the uninstall screen; the folder stays until that screen
        // confirms.
        Intent uninstall = shadowOf(main).getNextStartedActivity();
        assertEquals(UninstallPluginActivity.class.getName(), uninstall.getComponent().getClassName());
        assertTrue(demo.isDirectory()); // the play history is not what is removed

        // Robolectric records started activities without launching them, so the uninstall screen
        // is built from the captured intent.
        final UninstallPluginActivity screen = Robolectric.buildActivity(UninstallPluginActivity.class, uninstall).setup().get();
        assertEquals("Demo Player", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        screen.findViewById(R.id.ok).performClick();
        waitFor(screen::isFinishing);
        assertFalse(demo.exists());
        assertEquals("Plugin Demo Player uninstalled", ShadowToast.getTextOfLatestToast());
        controller.pause().resume(); // back from the uninstall screen
        // Resuming reloads the installed list, which then holds only radio.
        waitFor(() -> installed.listView.dataSize() == 1);
        assertEquals("radio", installed.plugins.get(0).getString("package"));

        // A relative path leading to the demo folder from outside is refused: the screen finishes
        // at once with a not-found toast.
        UninstallPluginActivity outside = Robolectric.buildActivity(UninstallPluginActivity.class,
                new Intent().setData(Uri.parse("../plugins/demo"))).setup().get();
        assertTrue(outside.isFinishing());
        assertEquals("Plugin not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARecommendedPluginOpensItsZipInTheInstallScreen() throws Exception {
        // The served folder lives under the external cache dir, with plugins.json in its list
        // folder.
        File served = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "repo");
        new File(served, "list").mkdirs();
        PluginServer repo = new PluginServer(served);
        try {
            // One recommended entry, whose url names cast.zip on the same server.
            Util.write(new File(served, "list/plugins.json"), "[{\"title\":\"Chromecast\",\"subtitle\":\"Cast\",\"description\":\"d\",\"developer\":\"dev\",\"icon\":\"\","
                    + "\"url\":\"" + repo.url() + "/cast.zip\"}]");
            // commit writes synchronously, so the address is stored before the activity reads it.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("plugin_repo", repo.url()).commit();
            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            final PluginFragment plugins = openPlugins(main);
            final PluginRecommendedFragment recommended = plugins.listPanelAdapter.getRecommendedFragment();
            waitFor(() -> recommended.listView != null && recommended.listView.getChildCount() == 1);
            assertEquals("Chromecast", ((TextView) recommended.listView.getChildAt(0).findViewById(R.id.title)).getText().toString());

            recommended.listView.getChildAt(0).performClick();
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals(PluginInstallActivity.class.getName(), install.getComponent().getClassName());
            // The install screen gets the zip URL as its intent data.
            assertEquals(repo.url() + "/cast.zip", install.getDataString());
        } finally {
            // The server is stopped even when an assertion fails.
            repo.stop();
        }
    }
}
