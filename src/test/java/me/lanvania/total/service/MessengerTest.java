/*
 * Checks that a Messenger delivers only broadcasts on its gate action whose id matches its target,
 * and only between start and stop. An anonymous subclass records each call as "action:message". A
 * message with no data goes to the Bundle overload. The static helpers isInfo and getData are also
 * checked on a plain intent.
 */
package me.lanvania.total.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessengerTest {

    @Test
    public void deliversOnlyTheTargetsMessagesUntilStopped() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> got = new ArrayList<>();
        Messenger messenger = new Messenger() {
            @Override
            public void onMessage(int action, String message) {
                got.add(action + ":" + message);
            }

            @Override
            public void onMessage(int action, Bundle message) {
                got.add(action + ":bundle");
            }
        };
        // context, gate and target are set before start, since start uses them to listen.
        messenger.context = context;
        messenger.gate = "test.gate";
        messenger.target = "x1";
        messenger.start();

        context.sendBroadcast(new Intent("test.gate").putExtra(Messenger.KEY_ID, "x1").putExtra(Messenger.KEY_WHAT, 3).putExtra(Messenger.KEY_DATA, "50"));
        // Its id is x2, not the target x1, so it must not be delivered.
        context.sendBroadcast(new Intent("test.gate").putExtra(Messenger.KEY_ID, "x2").putExtra(Messenger.KEY_WHAT, 3).putExtra(Messenger.KEY_DATA, "99"));
        // No KEY_DATA extra, so this arrives through the Bundle overload and is recorded as
        // "2:bundle".
        context.sendBroadcast(new Intent("test.gate").putExtra(Messenger.KEY_ID, "x1").putExtra(Messenger.KEY_WHAT, 2));
        // Idling the main looper delivers the queued broadcasts before stop runs.
        shadowOf(Looper.getMainLooper()).idle();
        messenger.stop();
        // Sent after stop, so it must not reach the messenger.
        context.sendBroadcast(new Intent("test.gate").putExtra(Messenger.KEY_ID, "x1").putExtra(Messenger.KEY_WHAT, 5));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("3:50", "2:bundle"), got);
        Intent info = new Intent().putExtra(Messenger.KEY_ID, "x1").putExtra(Messenger.KEY_WHAT, Messenger.VALUE_INFO);
        assertEquals(true, Messenger.isInfo("x1", info));
        assertEquals(false, Messenger.isInfo("x2", info));
        // With no data extra, getData gives an empty string rather than null.
        assertEquals("", Messenger.getData(info));
    }
}
