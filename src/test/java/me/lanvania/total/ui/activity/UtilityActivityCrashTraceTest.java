/*
 * Checks the crash handler that the home screen sets up. An uncaught exception on any thread
 * writes its trace to totalplayer.log in the app's external files folder, replacing any earlier
 * trace. The exception is still passed on to the default handler that was in place before.
 */
package me.lanvania.total.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.lanvania.total.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UtilityActivityCrashTraceTest {

    @Test
    public void anUncaughtExceptionLeavesOnlyTheLatestTraceInTheLog() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File log = new File(activity.getExternalFilesDir(null), "totalplayer.log");

        // Two threads fail in turn; afterwards only the second message may be in the log.
        for (String message : new String[]{"first failure", "worker failed"}) {
            Thread worker = new Thread(() -> {
                throw new IllegalStateException(message);
            });
            worker.start();
            // The uncaught handler runs on the failing thread before it terminates, so once join
            // returns, the log has been written and can be read.
            worker.join(10000);
        }

        String trace = new String(Files.readAllBytes(log.toPath()));
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: worker failed"));
        // The trace includes this class's name, from the lambda's stack frame.
        assertTrue(trace.contains("UtilityActivityCrashTraceTest"));
        assertFalse(trace.contains("first failure"));
    }

    @Test
    public void anUncaughtExceptionStillEndsTheAppThroughTheSystemHandler() throws Exception {
        List<Throwable> ended = new CopyOnWriteArrayList<>();
        // Saved so the finally block restores the previous handler for later tests.
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        // counts the worker's ends alone: a timer that an earlier test left may end its own thread meanwhile
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (thread.getName().equals("worker")) ended.add(e);
        });
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("worker failed");
            }, "worker");
            worker.start();
            worker.join(10000);
            assertEquals(1, ended.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
    }
}
