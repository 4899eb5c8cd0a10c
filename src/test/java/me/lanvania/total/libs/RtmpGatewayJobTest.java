/*
 * Needs ffmpeg and ffprobe on the path. ffmpeg serves a generated file as an RTMP stream on a free
 * port, and Rtmp.getUrl turns an rtmpdump-style address into a local HTTP gateway URL. ffprobe
 * then reads that URL until it finds H.264 video. The test swaps the static Rtmp.PORT and the
 * private static instance and restores both in finally, so other tests see them as before.
 */
package me.lanvania.total.libs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.lanvania.total.service.StreamTestKit;

/**
 * An RTMP stream with rtmpdump options plays through the local rtmpgw gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class RtmpGatewayJobTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void playsAnRtmpStreamThroughTheGateway() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StreamTestKit kit = new StreamTestKit(temp.getRoot());
        kit.media("live.ts", 20);
        kit.close();
        int port;
        String fixedPort = Rtmp.PORT;
        // Both sockets close when the try ends, freeing the two ports the OS chose for ffmpeg and
        // the gateway.
        try (ServerSocket free = new ServerSocket(0); ServerSocket gateway = new ServerSocket(0)) {
            port = free.getLocalPort();
            // The gateway's port, free on this machine; no gateway yet, as at the app's start.
            Rtmp.PORT = "" + gateway.getLocalPort();
        }
        Field instance = Rtmp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the cached instance makes getUrl start a gateway on the new port rather than
        // reuse one.
        instance.set(null, null);
        // The RTMP source: ffmpeg serves the file live to one player.
        Process source = new ProcessBuilder("ffmpeg", "-v", "error", "-re", "-i", new File(temp.getRoot(), "live.ts").getPath(),
                "-c", "copy", "-f", "flv", "-listen", "1", "rtmp://127.0.0.1:" + port + "/live/test").start();
        try {
            String url = Rtmp.getUrl(context, "rtmp://127.0.0.1:" + port + "/live playpath=test live=1 timeout=10");
            // The options map to query keys: playpath to y, live=1 to v=1 and timeout to m. The
            // RTMP address goes percent-encoded in r.
            assertEquals("http://localhost:" + Rtmp.PORT + "/?r=rtmp%3A%2F%2F127.0.0.1%3A" + port + "%2Flive&y=test&v=1&m=10", url);
            String codec = null;
            // Up to ten probes 500 ms apart, about five seconds in all, for the gateway and stream
            // to come up.
            for (int tries = 0; tries < 10 && !"h264".equals(codec); tries++) {
                Thread.sleep(500);
                codec = StreamTestKit.run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=codec_name", "-of", "csv=p=0", "-seekable", "0", url);
            }
            assertEquals("h264", codec);
        } finally {
            Rtmp.getInstance(context).stop();
            instance.set(null, null);
            Rtmp.PORT = fixedPort;
            source.destroy();
        }
    }
}
