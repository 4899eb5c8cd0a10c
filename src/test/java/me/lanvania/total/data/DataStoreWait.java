package me.lanvania.total.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits up to 10 s for the stores' own threads, running what they post to the main looper. */
class DataStoreWait {
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        long end = java.lang.System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue(what, java.lang.System.nanoTime() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
