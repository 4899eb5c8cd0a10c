/*
 * Exercises the device browser screen against a media server that runs on the loopback inside the
 * test. It checks that folders and items are listed, that tapping an item plays it within its
 * folder, that a folder's menu can play the whole folder, and that search ignores case. setUp
 * points "server_ip" at the loopback and starts the app's UPnP stack. It then builds a "NAS"
 * MediaServer whose content directory is ShowsDirectory and announces it to the app before
 * MainActivity is built; tearDown shuts down both stacks. The helpers until, tap, rowOf and
 * findList let each test wait for the asynchronous UPnP answers and reach rows and menu entries.
 */
package me.lanvania.total.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.util.MimeType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dlna.DlnaHost;
import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.libs.upnp.UpnpHelper.UpnpItem;
import me.lanvania.total.pro.R;

@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentServerBrowseTest {
    private TotalApp app;
    private MainActivity activity;
    /**
     * The announced server, kept so tearDown can shut it down.
     */
    private DlnaHost nas;

    /**
     * The other media server's directory: the root holds the folder "shows" with two videos.
     */
    public static class ShowsDirectory extends AbstractContentDirectoryService {
        /**
         * Object "0" (the root) gets one container, "shows", which declares two children. Every
         * other object ID gets the two video items ep1 and ep2, whatever the flag, paging or sort.
         * Each item is a 7-byte MP4 whose URL points at port 9 on the loopback.
         */
        @Override
        public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
                                   long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
            DIDLContent content = new DIDLContent();
            if (objectID.equals("0")) {
                content.addContainer(new Container("shows", "0", "Shows", null, new DIDLObject.Class("object.container"), 2));
            } else {
                for (int i = 1; i <= 2; i++) {
                    content.addItem(new VideoItem("ep" + i, "shows", "Episode " + i, null,
                            new Res(MimeType.valueOf("video/mp4"), 7L, "http://127.0.0.1:9/ep" + i + ".mp4")));
                }
            }
            try {
                // The returned and total counts are both the content's count, so one page always
                // holds everything; a failure to generate the DIDL XML reaches the caller as a
                // CANNOT_PROCESS error.
                return new BrowseResult(new DIDLParser().generate(content), content.getCount(), content.getCount());
            } catch (Exception e) {
                throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
            }
        }
    }

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        app = (TotalApp) RuntimeEnvironment.getApplication();
        // Committed before initUpnp and before the activity is built, so both start with the
        // loopback address already stored.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_ip", "127.0.0.1").commit();
        app.initUpnp();
        // Reads the service's UPnP actions from the class annotations, then gives the service a
        // manager that instantiates ShowsDirectory to answer calls.
        LocalService<ShowsDirectory> directory = new AnnotationLocalServiceBinder().read(ShowsDirectory.class);
        directory.setManager(new DefaultServiceManager<>(directory, ShowsDirectory.class));
        // A fresh random UDN in each test keeps the devices of different runs apart.
        nas = new DlnaHost(new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
                new UDADeviceType("MediaServer", 1), new DeviceDetails("NAS"), directory));
        // Announces the server to the app's own UPnP service, so the device list can find it.
        DlnaHost.announce(nas.upnpService, app.getUpnpProvider().upnpService.get());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The server stops first, then the app's stack.
        nas.shutdown();
        app.destroyUpnp();
    }

    /** Runs the main looper until the condition holds (at most 10 s), while the UPnP stacks answer on their threads. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round. A round advances the main looper by 100 ms
        // of fake time, then sleeps 20 ms of real time so the UPnP threads can answer; the 10 s
        // limit is wall-clock time.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Fails the test if the limit passed before the condition held.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Opens the row as a tap does and waits for the page it opens to list its rows.
     */
    private DeviceFragment tap(DeviceFragment page, int row) throws InterruptedException {
        // No view is passed; onItemClick gets only the row's data and its position.
        page.onItemClick(null, page.getData(row), row);
        // Runs the pending fragment transaction, so content_frame then holds the newly opened
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        DeviceFragment opened = (DeviceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The new page loads its rows asynchronously, so this waits for at least one.
        until(() -> opened.getDataCount() > 0);
        return opened;
    }

    /**
     * Other machines on the loopback may offer servers too, so the rows are looked up by title.
     */
    private static int rowOf(DeviceFragment page, String title) {
        for (int i = 0; i < page.getDataCount(); i++) {
            // Every row is cast to UpnpItem; -1 means no title matched.
            if (((UpnpItem) page.getData(i)).title.equals(title)) return i;
        }
        return -1;
    }

    private static AdapterView<?> findList(View view) {
        // Depth-first search that returns the first AdapterView it meets, or null if the tree has
        // none.
        if (view instanceof AdapterView) return (AdapterView<?>) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    @Test
    public void listsServerFoldersAndItemsThenPlaysAnItemAndAFolder() throws Exception {
        DeviceFragment devices = (DeviceFragment) activity.open("data://device");
        // Discovery is asynchronous, so this waits until the NAS row appears.
        until(() -> rowOf(devices, "NAS") >= 0);
        DeviceFragment root = tap(devices, rowOf(devices, "NAS"));
        // The root's first row is the container that ShowsDirectory returns for object "0".
        UpnpItem shows = (UpnpItem) root.getData(0);
        assertEquals("Shows", shows.title);
        DeviceFragment folder = tap(root, 0);
        assertEquals(2, folder.getDataCount());

        // Tapping the second episode makes the whole folder the play list: index 1 is ep2, and
        // index 0 holds Episode 1.
        folder.onItemClick(null, folder.getData(1), 1);
        assertEquals(1, app.getCurrentMediaIndex());
        assertEquals("http://127.0.0.1:9/ep2.mp4", app.getCurrentMedia().getUrl());
        assertEquals("Episode 1", app.getMediaList().get(0).getUpnpItem().getTitle());

        // Back to the root page, where the "Shows" row is still listed.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Opens the folder row's bottom-sheet menu; its first entry must be play all.
        root.onMenuClick(null, shows, 0);
        BottomSheet menu = (BottomSheet) ShadowDialog.getLatestDialog();
        assertEquals(R.id.action_play_all, menu.getMenu().getItem(0).getItemId());
        // Taps the sheet's first list row as a user would.
        findList(menu.getWindow().getDecorView()).performItemClick(null, 0, 0);
        // Play all loads the folder asynchronously, so the test waits for the index to move from 1
        // back to 0.
        until(() -> app.getCurrentMediaIndex() == 0);
        assertEquals(2, app.getMediaList().size());
        assertEquals("http://127.0.0.1:9/ep1.mp4", app.getCurrentMedia().getUrl());
    }

    @Test
    public void aSearchInAFolderIgnoresCase() throws Exception {
        DeviceFragment devices = (DeviceFragment) activity.open("data://device");
        until(() -> rowOf(devices, "NAS") >= 0);
        DeviceFragment root = tap(devices, rowOf(devices, "NAS"));
        DeviceFragment folder = tap(root, 0);
        // The upper-case query still matches "Episode 2", and only that item.
        folder.onSearchChange("EPISODE 2");
        assertEquals(1, folder.getDataCount());
        assertEquals("Episode 2", ((UpnpItem) folder.getData(0)).title);
    }
}
