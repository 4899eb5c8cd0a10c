package me.lanvania.total;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import com.sabres.GetCallback;
import com.sabres.SabresException;
import me.lanvania.total.data.Playback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TotalAppStartTest {

    /**
     * Waits, idling the main looper (the queue restore reads through Ion, which answers there), until the start
     * has restored the queue and registered its state receiver (its thread then sleeps), as a user waits for the
     * app to come up.
     */
    public static TotalApp awaitStart() throws InterruptedException {
        TotalApp app = (TotalApp) RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 10000;
        while ((app.queueLoader.isAlive() || !EnumSet.of(Thread.State.TIMED_WAITING, Thread.State.TERMINATED).contains(app.starter.getState()))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return app;
    }

    /** Idles the main looper until the latch opens (answers of the object store come there from its worker). */
    public static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!latch.await(5, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, latch.getCount());
    }

    /** Asks the object store for the url's position until it holds the expected one (saves come from its worker). */
    public static void assertSavedPosition(String url, long expected) throws InterruptedException {
        final long[] saved = {-1};
        long end = System.currentTimeMillis() + 10000;
        while (saved[0] != expected && System.currentTimeMillis() < end) {
            final CountDownLatch answered = new CountDownLatch(1);
            Playback.findOne(url, new GetCallback<Playback>() {
                @Override
                public void done(Playback result, SabresException e) {
                    saved[0] = result == null ? -1 : result.getPosition();
                    answered.countDown();
                }
            });
            await(answered);
        }
        assertEquals(expected, saved[0]);
    }

    @Test
    public void startSetsUpTheEventBusTheObjectStoreAndTheServerOnLoopback() throws Exception {
        TotalApp app = awaitStart();
        final List<String> events = new ArrayList<>();
        TotalApp.receiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getAction());
            }
        }, new IntentFilter("upnp_devices_changed"));
        TotalApp.broadcastEvent("upnp_devices_changed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("upnp_devices_changed"), events);

        Playback.createOrUpdate("http://127.0.0.1/a.mp4", 42000, "");
        assertSavedPosition("http://127.0.0.1/a.mp4", 42000);

        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089/file/none").openConnection();
        assertEquals(404, connection.getResponseCode());
    }
}
