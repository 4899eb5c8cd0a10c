/*
 * Tests the UPnP content directory that the app publishes over a temporary folder. The folder
 * holds a Movies folder with two clips and one clip at its root. setUp writes those files, maps
 * the mp4 extension to video/mp4 in the shadowed MIME table, stores a free loopback port and the
 * folder as the server's local root in the default preferences, and starts a MediaServer. The
 * first test browses through a separate control point and downloads a file over HTTP. The second
 * calls the directory service directly to check paging and that paths outside the root list
 * nothing.
 */
package me.lanvania.total.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.item.Item;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dlna.DlnaHost;
import me.lanvania.total.TotalApp;

@RunWith(RobolectricTestRunner.class)
public class UpnpDirectoryServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TotalApp app;
    private DlnaHost controlPoint;

    @Before
    public void setUp() throws Exception {
        app = (TotalApp) RuntimeEnvironment.getApplication();
        // The Movies folder must exist before the two clips are written into it, because
        // Files.write does not create parent directories.
        new File(folder.getRoot(), "Movies").mkdir();
        Files.write(new File(folder.getRoot(), "Movies/a.mp4").toPath(), "video-a".getBytes());
        Files.write(new File(folder.getRoot(), "Movies/b.mp4").toPath(), "video-b".getBytes());
        Files.write(new File(folder.getRoot(), "c.mp4").toPath(), "video-c".getBytes());
        // The shadowed MimeTypeMap is told that mp4 means video/mp4, so the clips have a video
        // type when the server lists them.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        int port;
        // Binding port 0 lets the system choose a free port. The socket is closed at once so that
        // the server started below can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // commit writes synchronously, so the IP, port and root are stored before the server is
        // started on the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_ip", "127.0.0.1")
                .putString("server_port", "" + port).putString("server_local_root", folder.getRoot().getPath()).commit();
        new MediaServer(app).start();
    }

    @After
    public void tearDown() {
        // Only the first test sets controlPoint, so it is null after the second test and is shut
        // down only when present.
        app.destroyUpnp();
        if (controlPoint != null) controlPoint.shutdown();
    }

    /**
     * Runs a ContentDirectory Browse for the direct children of id and turns its callbacks into a
     * blocking result. received completes the future with the parsed DIDL content, and failure
     * completes it exceptionally with the response message. get waits at most 10 seconds and
     * throws TimeoutException if neither callback arrives.
     */
    private DIDLContent browse(Service directory, String id) throws Exception {
        final CompletableFuture<DIDLContent> result = new CompletableFuture<>();
        controlPoint.upnpService.getControlPoint().execute(new Browse(directory, id, BrowseFlag.DIRECT_CHILDREN, "*", 0, 0L) {
            @Override
            public void received(ActionInvocation<?> invocation, DIDLContent content) {
                result.complete(content);
            }

            @Override
            public void updateStatus(Status status) {
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String message) {
                result.completeExceptionally(new Exception(message));
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void controlPointBrowsesThePublishedLibraryAndFetchesItsFiles() throws Exception {
        app.initUpnp();
        Robolectric.buildService(MainService.class, new Intent().putExtra("action", 5)).create().startCommand(0, 1);
        controlPoint = new DlnaHost();
        // The app's service and the control point's service are passed to announce, so that the
        // control point's registry can return the device looked up by UDN below.
        DlnaHost.announce(app.getUpnpProvider().upnpService.get(), controlPoint.upnpService);
        // The UDN is read from upnp_id, where the app stored it. Passing true to getDevice limits
        // the search to root devices.
        String udn = PreferenceManager.getDefaultSharedPreferences(app).getString("upnp_id", "");
        Service directory = controlPoint.upnpService.getRegistry().getDevice(new UDN(udn), true)
                .findService(new UDAServiceType("ContentDirectory"));

        assertEquals(8, browse(directory, "0").getContainers().size());
        // RequestedCount 0 asks for every entry.
        DIDLContent storage = browse(directory, "file://");
        // The root holds one folder and one file, so Movies and c.mp4 are the only container and
        // the only item at index 0.
        assertEquals("Movies", storage.getContainers().get(0).getTitle());
        assertEquals("c.mp4", storage.getItems().get(0).getTitle());
        // The container id returned by the server is passed back unchanged to browse into that
        // folder.
        DIDLContent movies = browse(directory, storage.getContainers().get(0).getId());
        assertEquals(2, movies.getItems().size());
        Item movie = movies.getItems().get(0);
        // The item's first resource is an HTTP URL served by MediaServer. Whichever clip comes
        // first, its body must be video- plus the first letter of its title, so a.mp4 must read
        // video-a.
        try (InputStream in = new URL(movie.getFirstResource().getValue()).openStream()) {
            assertEquals("video-" + movie.getTitle().charAt(0), new String(in.readAllBytes()));
        }
    }

    @Test
    public void pagesByStartAndCountInsideTheStorageRootOnly() throws Exception {
        // The service is built with a no-argument constructor and used without the UPnP stack, so
        // the app context is supplied statically first.
        UpnpDirectoryService.setContext(app);
        UpnpDirectoryService directory = new UpnpDirectoryService();
        String movies = "file://" + folder.getRoot().getPath() + "/Movies";

        // Start 0 with count 0 reports a total of 2, the two clips in Movies.
        assertEquals(2, directory.browse(movies, BrowseFlag.DIRECT_CHILDREN, "*", 0, 0, null).getCountLong());
        // Start 0 with count 1 yields one item, and start 1 with count 0 yields the rest. With two
        // clips the rest must be exactly one item with a different title, so paging neither
        // repeats nor drops an entry.
        Item first = new DIDLParser().parse(
                directory.browse(movies, BrowseFlag.DIRECT_CHILDREN, "*", 0, 1, null).getResult()).getItems().get(0);
        DIDLContent rest = new DIDLParser().parse(
                directory.browse(movies, BrowseFlag.DIRECT_CHILDREN, "*", 1, 0, null).getResult());
        assertEquals(1, rest.getItems().size());
        assertNotEquals(first.getTitle(), rest.getItems().get(0).getTitle());
        // A path that climbs out through .. and an absolute path elsewhere both return a count of
        // 0 instead of throwing.
        assertEquals(0, directory.browse(movies + "/../..", BrowseFlag.DIRECT_CHILDREN, "*", 0, 0, null).getCountLong());
        assertEquals(0, directory.browse("file:///etc", BrowseFlag.DIRECT_CHILDREN, "*", 0, 0, null).getCountLong());
    }
}
