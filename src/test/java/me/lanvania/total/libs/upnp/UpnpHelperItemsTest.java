/*
 * Checks how UpnpHelper turns DIDL browse results into list rows. Browsing must give an empty row
 * list when UPnP is not started or the device is unknown. tearDown calls destroyUpnp after each
 * test, so the second test's first browse runs with no UPnP stack.
 */
package me.lanvania.total.libs.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.util.MimeType;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.lanvania.total.TotalApp;
import me.lanvania.total.pro.R;

@RunWith(RobolectricTestRunner.class)
public class UpnpHelperItemsTest {
    private final TotalApp app = (TotalApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        app.destroyUpnp();
    }

    @Test
    public void rowsPutFoldersFirstUnderTheParentAndTellMediaByIconAndSubtitle() {
        DIDLContent content = new DIDLContent();
        // Id "v" under parent "0", with one resource whose URL must become the row's location.
        VideoItem video = new VideoItem("v", "0", "Video", null, new Res(MimeType.valueOf("video/mp4"), 1L, "http://h/v.mp4"));
        video.addProperty(new DIDLObject.Property.UPNP.LONG_DESCRIPTION("About the video"));
        content.addItem(video);
        content.addItem(new MusicTrack("s", "0", "Song", null, "Album", new PersonWithRole("Artist"),
                new Res(MimeType.valueOf("audio/mpeg"), 1L, "http://h/s.mp3")));
        // Added last yet expected first, since containers precede items; its location is the
        // browsed location plus "/" and the container id.
        content.addContainer(new Container("f", "0", "Folder", null, new DIDLObject.Class("object.container"), 0));
        ArrayList<UpnpHelper.UpnpItem> rows = new ArrayList<>();

        // Items follow in insertion order, video then song; the video's subtitle comes from its
        // long description and the track's from its album.
        UpnpHelper.buildItems(new UpnpHelper.UpnpDeviceItem(), "device://u", content, rows);

        assertEquals("device://u/f", rows.get(0).location);
        assertTrue(rows.get(0).dir);
        assertEquals("http://h/v.mp4", rows.get(1).location);
        assertEquals(R.drawable.play, rows.get(1).icon);
        assertEquals("About the video", rows.get(1).subtitle);
        assertEquals(R.drawable.ic_audiotrack_white_24dp, rows.get(2).icon);
        assertEquals("Album", rows.get(2).subtitle);
    }

    @Test
    public void browsingWithoutTheStackOrForAServerGoneGivesNoRows() {
        final List<Object> results = new ArrayList<>();
        // Runs before initUpnp; each callback records only the row count.
        UpnpHelper.browse(app, "device://", (e, rows) -> results.add(rows.size()));
        // commit writes synchronously, so the address is stored before initUpnp runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_ip", "127.0.0.1").commit();
        app.initUpnp();
        UpnpHelper.browse(app, "device://gone/shows", (e, rows) -> results.add(rows.size()));
        // Both counts are there right after the calls, with no waiting, so each browse answered
        // before returning.
        assertEquals(List.of(0, 0), results);
    }
}
