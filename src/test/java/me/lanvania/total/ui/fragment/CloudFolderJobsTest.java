/*
 * Robolectric tests that drive the app's cloud screen against a local CloudDriveServer serving a
 * temporary folder with one subfolder per drive. setUp builds the folder tree, points each
 * provider's sign-in and API preferences at the server, and starts MainActivity through restart.
 * Each restart clears Cloud's static account list by reflection, so accounts are read again from
 * the settings as a new process would. Helpers run the main looper (idle, until), find views
 * inside dialogs, feed the sign-in page's redirect to the WebView client, and open entries. Every
 * activity controller is kept in started so tearDown can destroy all of them before stopping the
 * app and the server.
 */
package me.lanvania.total.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import clouddrive.CloudDriveServer;
import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.data.Cloud;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.widget.CloudWidget;

/**
 * Cloud folders on Google Drive, Dropbox and OneDrive, from the cloud screen, against the stand-in server over a
 * folder made here (each drive: Movies/{a.mp4,b.mp4,c.mp3}, cover.png, song.mp3; pages of two items).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFolderJobsTest {
    /**
     * Parallel to DRIVES by index: SERVICES[s] is the label in the add dialog and DRIVES[s] is
     * that service's server folder and the prefix of its file contents, so tests index both with
     * the same s.
     */
    private static final String[] SERVICES = {"Google Drive", "Dropbox", "OneDrive"};
    private static final String[] DRIVES = {"gdrive", "dropbox", "onedrive"};
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CloudDriveServer server;
    private MainActivity activity;
    /**
     * Holds every controller that restart builds, not only the latest, so tearDown can pause, stop
     * and destroy each screen a test opened.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    private TotalApp app;

    @Before
    public void setUp() throws Exception {
        File root = folder.getRoot();
        File photo = new File(root, "photo.png");
        // A 300 x 200 PNG used as cover.png on every drive and as all three provider icons; its
        // 300 px width is what the thumbnail check compares against.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        for (String drive : DRIVES) {
            new File(root, drive + "/Movies").mkdirs();
            for (String name : new String[]{"Movies/a.mp4", "Movies/b.mp4", "Movies/c.mp3", "song.mp3"})
                Files.write(new File(root, drive + "/" + name).toPath(), (drive + name).getBytes());
            Files.copy(photo.toPath(), new File(root, drive + "/cover.png").toPath());
        }
        server = new CloudDriveServer(root, "ann");
        // With two items per page, the root's three entries and the three files in Movies each
        // span two pages, so a full listing proves the app follows the next page.
        server.pageSize = 2;
        String base = server.url();
        app = (TotalApp) RuntimeEnvironment.getApplication();
        // a new process: no local player left from an earlier test's app
        TotalApp.setPlayer(null);
        // commit writes synchronously, so the endpoints are saved before restart builds the first
        // activity that reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("dropbox_auth", base + "/dropbox").putString("dropbox_api", base + "/dropbox")
                .putString("dropbox_content", base + "/dropbox").putString("gdrive_auth", base + "/gdrive/oauth2/authorize")
                .putString("gdrive_api", base + "/gdrive").putString("onedrive_auth", base + "/onedrive/oauth2/authorize")
                .putString("onedrive_api", base + "/onedrive/v1.0").putString("onedrive_live", base + "/onedrive/v5.0")
                // the provider icons of the add dialog, from this machine
                .putString("gdrive_icon", photo.toURI().toString()).putString("dropbox_icon", photo.toURI().toString())
                .putString("onedrive_icon", photo.toURI().toString()).commit();
        restart();
    }

    @After
    public void tearDown() {
        // the screens go, and with them their players and the receivers that the app's broadcasts keep
        for (ActivityController<MainActivity> screen : started) screen.pause().stop().destroy();
        // The app stops only after its screens are destroyed; the looper then runs for 100 ms so
        // work posted during teardown still gets answers before the server closes.
        app.stop();
        idle(100);
        server.stop();
    }

    /** A new process: the account list is not read yet. */
    private static void forgetAccounts() throws Exception {
        // Setting the static field to null makes the next Cloud.getAccounts read the list from
        // settings again; if Cloud has no field of this name, getDeclaredField throws
        // NoSuchFieldException.
        java.lang.reflect.Field accounts = Cloud.class.getDeclaredField("accounts");
        accounts.setAccessible(true);
        accounts.set(null, null);
    }

    /** A new process: the account list is read again from the settings (here, before the home reads it), the app starts. */
    private void restart() throws Exception {
        forgetAccounts();
        Cloud.getAccounts(app);
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
        // activity is always the screen built by the latest restart.
        activity = started.get(started.size() - 1).get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until done holds (background work and the server answer meanwhile). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // 20 s wall-clock limit. An exception from the condition is not caught here and fails the
        // test at once. The sleep gives background threads and the server time to run between
        // looper slices.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(10);
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, or null if there is
     * none; callers use the result directly, so a missing view surfaces as a NullPointerException.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** What the WebView does with the sign-in page: loads it and hands the page's redirect to the app. */
    private String followSignInPage() throws Exception {
        WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // Fetches the URL the WebView was last asked to load, with redirects off, so the server's
        // Location header can be read instead of followed.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        // Hands the redirect to the app's WebViewClient, as a real WebView would; the client reads
        // the token from it and finishes adding the account.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        return redirect;
    }

    private CloudFragment current() {
        return (CloudFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Adds an account from the "+" of the cloud screen, as a user does; the cloud screen listing it. */
    private Cloud.Account addAccount(String service) throws Exception {
        CloudFragment cloud = (CloudFragment) activity.open("data://cloud");
        idle(100);
        // The count is taken before adding, so the new account is expected at index count: on a
        // third add, count is 2, the wait ends at 3 and getData(2) is returned. This assumes new
        // accounts are appended at the end.
        int count = Cloud.getAccounts(app).size();
        cloud.getActionButton().performClick();
        ListView providers = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        int i = 0;
        while (!providers.getAdapter().getItem(i).equals(service)) i++;
        providers.performItemClick(providers.getAdapter().getView(i, null, providers), i, i);
        idle(100);
        followSignInPage();
        until(() -> cloud.getDataCount() == count + 1);
        return (Cloud.Account) cloud.getData(count);
    }

    /** Opens an entry of the screen shown and waits for the screen it opens to list. */
    private CloudFragment open(Library.Media entry) throws Exception {
        // Accounts are opened through the activity by location and title; any other entry goes
        // through the fragment's item click, like a tap on its row.
        if (entry instanceof Cloud.Account) activity.open(entry.location, entry.title);
        else current().onItemClick(null, entry, 0);
        idle(100);
        // Captured once so the wait below tracks this fragment even if another screen replaces it
        // later.
        CloudFragment opened = current();
        until(() -> opened.getDataCount() > 0);
        return opened;
    }

    private static List<String> titles(CloudFragment cloud) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cloud.getDataCount(); i++) titles.add(((Library.Media) cloud.getData(i)).title);
        return titles;
    }

    /** Picks the item of the bottom sheet shown. */
    private static void pick(int id) {
        // Clicks by adapter position, then runs the looper for 100 ms so the sheet's handler can
        // act; fails the test if no item has the id.
        GridView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            Object item = items.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == id) {
                items.performItemClick(null, i, i);
                idle(100);
                return;
            }
        }
        fail("no item " + id + " in the sheet");
    }

    private static byte[] get(String url) throws Exception {
        // Reads the whole body; it serves both the server's http URLs and the file URI used for
        // the icons.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void anAccountOfEachServiceIsAddedFromThePlusAndListedAfterARestart() throws Exception {
        for (String service : SERVICES) addAccount(service);
        restart();
        CloudFragment cloud = (CloudFragment) activity.open("data://cloud");
        until(() -> cloud.getDataCount() == 3);
        // Accounts come back in the order they were added, titled from each service's account
        // info, so Dropbox's title differs from the other two.
        assertEquals(List.of("ann@example.com", "ann", "ann@example.com"), titles(cloud));
        for (int i = 0; i < 3; i++) {
            assertEquals(SERVICES[i], cloud.getItemSubtitle(null, cloud.getData(i), i));
            String picture = (String) cloud.getItemIcon(null, cloud.getData(i), i);
            // The icon URL each account reports must serve exactly the bytes of photo.png, the
            // file set as every provider's icon.
            assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "photo.png").toPath()), get(picture));
        }
    }

    @Test
    public void signInReportsTheAccountOnceABackOutACancelAndARefusedTokenAnError() throws Exception {
        // Records callbacks in arrival order; onLoading adds "loading" whatever its flag is.
        List<String> events = new ArrayList<>();
        Cloud.AddCallback record = new Cloud.AddCallback() {
            public void onSuccess(Cloud.Account acc) {
                events.add("success " + acc.location);
            }

            public void onError(int code, String reason) {
                events.add("error " + code + " " + reason);
            }

            public void onCancel() {
                events.add("cancel");
            }

            public void onLoading(boolean loading) {
                events.add("loading");
            }
        };
        me.lanvania.total.libs.Dropbox.Add(activity, record);
        String redirect = followSignInPage();
        // On the success path the server's redirect carries a token prefixed with the drive name,
        // and the add reports loading and then one success with the account's location.
        assertTrue(redirect, redirect.startsWith("https://auth.example/dropbox#access_token=dropbox."));
        until(() -> events.size() == 2);
        idle(100);
        assertEquals(List.of("loading", "success cloud://dropbox/dbid:ann"), events);

        events.clear();
        me.lanvania.total.libs.Onedrive.Add(activity, record);
        // Closing the sign-in dialog before any redirect yields only "cancel", with no loading
        // event.
        ShadowDialog.getLatestDialog().cancel();
        idle(100);
        assertEquals(List.of("cancel"), events);

        events.clear();
        me.lanvania.total.libs.GDrive.Add(activity, record);
        WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // A token the server never issued goes straight to the client; the server rejects it when
        // the app checks it, and each service reports it with its own message.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://auth.example/gdrive#access_token=forged");
        until(() -> events.size() == 2);
        assertEquals(List.of("loading", "error 4046 Invalid or expired access token"), events);

        events.clear();
        me.lanvania.total.libs.Dropbox.Add(activity, record);
        web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://auth.example/dropbox#access_token=forged");
        until(() -> events.size() == 2);
        assertEquals(List.of("loading", "error 4046 invalid_access_token/"), events);
    }

    @Test
    public void anAccountListsItsRootAndSubFolderFoldersFirstOverEveryPage() throws Exception {
        for (String service : SERVICES) {
            CloudFragment top = open(addAccount(service));
            // Folders are listed before files across both pages; top.getData(1) is therefore
            // cover.png.
            assertEquals(service, List.of("Movies", "cover.png", "song.mp3"), titles(top));
            // the 300 px picture's thumbnail (OneDrive's listing asks for none)
            String thumbnail = ((Library.Media) top.getData(1)).pictureArt;
            // A width below 300 shows the listing's thumbnail URL gives a scaled copy; OneDrive's
            // listing has none, so it is skipped.
            if (!service.equals("OneDrive")) assertTrue(ImageIO.read(new URL(thumbnail)).getWidth() < 300);
            assertEquals(service, List.of("a.mp4", "b.mp4", "c.mp3"), titles(open((Library.Media) top.getData(0))));
        }
    }

    @Test
    public void aFilePlaysFromItsDownloadUrlAndPlayAllPlaysTheFolder() throws Exception {
        for (int s = 0; s < 3; s++) {
            String service = SERVICES[s];
            CloudFragment movies = open((Library.Media) open(addAccount(service)).getData(0));
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                Library.Media file = (Library.Media) movies.getData(i);
                // what the player reads at the URL is the file of the drive
                assertEquals(DRIVES[s] + "Movies/" + file.title, new String(get(file.location)));
                // Registers each URL with a 60000 ms duration so Robolectric's ShadowMediaPlayer
                // can prepare it.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.location), new ShadowMediaPlayer.MediaInfo(60000, 0));
                urls.add(file.location);
            }
            movies.onItemClick(null, movies.getData(1), 1);
            // Tapping the second file must start playback at index 1.
            until(() -> app.isPlaying() && app.getCurrentMediaIndex() == 1);
            assertEquals(urls.get(1), app.getCurrentMedia().getPlayableUrl());

            movies.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_all));
            movies.onOptionsItemSelected(new RoboMenuItem(R.id.action_play_all));
            until(() -> app.isPlaying() && app.getCurrentMediaIndex() == 0);
            List<String> queue = new ArrayList<>();
            for (Datasource item : app.getMediaList()) queue.add(item.getUrl());
            // After select all and play all, the queue must hold the three URLs in listing order
            // and play from index 0.
            assertEquals(urls, queue);
            assertEquals(urls.get(0), app.getCurrentMedia().getPlayableUrl());
        }
    }

    @Test
    public void aTrashedFileIsGoneFromTheListing() throws Exception {
        for (String service : SERVICES) {
            CloudFragment top = open(addAccount(service));
            CloudFragment movies = open((Library.Media) top.getData(0));
            movies.onMenuClick(null, movies.getData(0), 0);
            pick(R.id.action_delete);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            until(() -> movies.getDataCount() == 2);
            assertEquals(List.of("b.mp4", "c.mp3"), titles(movies));
            // listed anew from the drive
            assertEquals(service, List.of("b.mp4", "c.mp3"), titles(open((Library.Media) top.getData(0))));
        }
    }

    @Test
    public void aSearchIgnoresCaseAndAFailedReloadKeepsTheListingAndShowsTheError() throws Exception {
        CloudFragment top = open(addAccount("Google Drive"));
        // "MOV" matches only "Movies", so matching ignores case; the empty search below restores
        // the full listing.
        top.onSearchChange("MOV");
        assertEquals(List.of("Movies"), titles(top));
        top.onSearchChange("");

        // Once every token is refused, the reload fails and its error shows in a dialog, while the
        // listing from before stays unchanged.
        for (Cloud.Account account : Cloud.getAccounts(app)) account.accessToken = "expired";
        top.reload();
        until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "Invalid or expired access token".contentEquals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()));
        assertEquals(List.of("Movies", "cover.png", "song.mp3"), titles(top));
    }

    @Test
    public void sharingFollowsTheAccountMenuAndARemovedAccountIsGone() throws Exception {
        Cloud.Account account = addAccount("Dropbox");
        addAccount("OneDrive");
        // Index 0 is the Dropbox account; its sharing-off setting must survive a restart, leaving
        // only OneDrive shared.
        current().onMenuClick(null, account, 0);
        pick(R.id.action_sharing_off);
        restart();
        assertEquals(List.of("OneDrive"), sharedServices());

        CloudFragment accounts = (CloudFragment) activity.open("data://cloud");
        until(() -> accounts.getDataCount() == 2);
        accounts.onMenuClick(null, accounts.getData(0), 0);
        pick(R.id.action_sharing_on);
        assertEquals(List.of("Dropbox", "OneDrive"), sharedServices());

        // Index 1 is OneDrive; after deletion only the Dropbox account is listed, and after a
        // restart it is the only one shared.
        accounts.onMenuClick(null, accounts.getData(1), 1);
        pick(R.id.action_delete);
        assertEquals(List.of("ann"), titles(accounts));
        restart();
        assertEquals(List.of("Dropbox"), sharedServices());
    }

    @Test
    public void anAccountAddedBeforeTheListIsReadJoinsTheSavedOnes() throws Exception {
        Cloud.Account first = addAccount("Dropbox");
        // Clearing the list before Cloud.add means add must load the saved accounts first rather
        // than overwrite them; clearing again and reading the settings must give both accounts.
        forgetAccounts();
        // The second account is the first one's serialized form with a different account id.
        Cloud.add(app, new Cloud.Account(first.serialize().replace("dbid:ann", "dbid:bob")));
        forgetAccounts();
        assertEquals(2, Cloud.getAccounts(app).size());
    }

    private List<String> sharedServices() {
        List<String> services = new ArrayList<>();
        // The list is returned right after browse, so it holds only what the callback added before
        // browse returned.
        Cloud.browse(app, "cloud://shared", (e, items) -> {
            for (Library.Media item : items) services.add(item.subtitle);
        });
        return services;
    }

    @Test
    public void theHomeCloudStripListsTheAccountsAndOpensOne() throws Exception {
        addAccount("Google Drive");
        restart();
        CloudWidget strip = find(activity.getWindow().getDecorView(), CloudWidget.class);
        // The home screen's cloud strip must show the one saved account, and tapping its card
        // opens that account's root listing.
        until(() -> strip.getCount() == 1 && strip.getVisibility() == View.VISIBLE);
        RecyclerView cards = find(strip, RecyclerView.class);
        idle(100);
        cards.getChildAt(0).performClick();
        idle(100);
        until(() -> current().getDataCount() == 3);
        assertEquals(List.of("Movies", "cover.png", "song.mp3"), titles(current()));
    }

    @Test
    public void aRefusedTokenFailsTheListingAndNoAccountRootIsTrashed() throws Exception {
        for (String service : SERVICES) addAccount(service);
        List<String> errors = new ArrayList<>();
        for (Cloud.Account account : Cloud.getAccounts(app)) {
            account.accessToken = "expired";
            Cloud.browse(app, account.location, (e, items) -> errors.add(e.getMessage()));
        }
        until(() -> errors.size() == 3);
        // Callbacks arrive in any order, so messages are sorted before comparing; Google Drive and
        // OneDrive report the same text.
        errors.sort(null);
        assertEquals(List.of("Invalid or expired access token", "Invalid or expired access token", "invalid_access_token/"), errors);

        errors.clear();
        // Trash must refuse the root, the shared list and account roots with "Error path", and
        // report "Account not found" for a path under an account that is not saved.
        for (String path : new String[]{"cloud://", "cloud://shared", "cloud://gdrive/ann@example.com", "cloud://onedrive/YW5u", "cloud://gdrive/bob/x"}) {
            try {
                Cloud.trash(app, path);
            } catch (Exception e) {
                errors.add(e.getMessage());
            }
        }
        assertEquals(List.of("Error path", "Error path", "Error path", "Error path", "Account not found"), errors);
    }
}
