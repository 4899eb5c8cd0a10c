/*
 * Tests how Playlist reads and writes M3U text, covering each entry's #EXTINF duration and title,
 * #OPTART art and #EXTVLCOPT options, and how Datasource builds the same lines from typed options,
 * a title and an artist. assertEntries holds the checks shared by the file read, the rewritten
 * file and the parsed string, so writing the entries and reading them back must give the same
 * three entries.
 */
package me.lanvania.total.data.source;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import me.lanvania.total.helper.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistM3uTest {

    /**
     * Three entries: a song with duration 215 and art, a live stream whose two options sit on
     * extra lines, and a local clip with duration 60 and no options.
     */
    static final String M3U = "#EXTM3U\n"
            + "#EXTINF:215,Band - Song\n#OPTART:file:///art/song.png\nhttp://127.0.0.1/song.mp3\n"
            + "#EXTINF:-1,Live\n#EXTVLCOPT:http-user-agent=Box/1.0\n#EXTVLCOPT:http-referrer=http://127.0.0.1/page\n"
            + "http://127.0.0.1/live.m3u8\n"
            + "#EXTINF:60,Clip\nfile:///sdcard/clip.mp4\n";

    static void assertEntries(Playlist playlist) {
        ArrayList<Datasource> sources = playlist.getSources();
        assertEquals(3, sources.size());
        assertEquals("Band - Song", sources.get(0).getTitle());
        assertEquals(215, sources.get(0).getDuration());
        assertEquals("file:///art/song.png", sources.get(0).getMediaArt());
        assertEquals("Live", sources.get(1).getTitle());
        assertEquals("http://127.0.0.1/live.m3u8", sources.get(1).getUrl());
        // http-user-agent is read back under user-agent, while http-referrer keeps its full name.
        assertEquals("Box/1.0", sources.get(1).getOptions().get("user-agent"));
        assertEquals("http://127.0.0.1/page", sources.get(1).getOptions().get("http-referrer"));
        assertEquals("application/x-mpegurl", sources.get(1).getMimetype());
        assertEquals("file:///sdcard/clip.mp4", sources.get(2).getUrl());
        assertEquals(0, sources.get(2).getOptions().size());
    }

    @Test
    public void m3uFileIsReadAndWrittenBackWhole() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "three.m3u");
        Util.write(file, M3U);

        Playlist playlist = Playlist.fromFile(context, file.getAbsolutePath());
        assertEntries(playlist);

        File saved = new File(context.getFilesDir(), "saved.m3u");
        // buildPlaylist turns the sources back into M3U text, and reading that text must give the
        // same entries, so nothing is lost when saving.
        Util.write(saved, Playlist.buildPlaylist(playlist.getSources()));
        assertEntries(Playlist.fromFile(context, "file://" + saved.getAbsolutePath()));
    }

    @Test
    public void textRulesOfTheM3uLines() {
        // Text before #EXTM3U is dropped; an entry split over several lines keeps them all.
        Playlist playlist = new Playlist("garbage\n" + M3U);
        // getTextSource starts at #EXTM3U, so the leading line and its newline are dropped and the
        // rest equals M3U exactly.
        assertEquals(M3U, playlist.getTextSource());
        assertEntries(playlist);

        // Options typed one a line become #EXTVLCOPT lines; the artist goes before the title
        // unless it is unknown.
        Datasource typed = Datasource.build("acestream://abc", "http-user-agent=UA\nnetwork-caching=300");
        assertEquals("UA", typed.getOptions().get("user-agent"));
        assertEquals("300", typed.getOptions().get("network-caching"));
        assertEquals("application/x-bittorrent", typed.getMimetype());
        typed.setTitle("T");
        typed.setArtist("<unknown>");
        // With the artist set to <unknown>, the #EXTINF line carries only the title. Its first 13
        // characters are #EXTINF:-1,T plus the newline, and -1 stands where no duration was set.
        assertEquals("#EXTINF:-1,T\n", typed.getSource().substring(0, 13));
        typed.setArtist("A");
        // Once artist A is set, it is written before the title, so parsing the source gives the
        // title "A - T". The options survive the same round trip.
        assertEquals("A - T", new Datasource(typed.getSource()).getTitle());
        assertEquals(typed.getOptions(), new Datasource(typed.getSource()).getOptions());
    }
}
