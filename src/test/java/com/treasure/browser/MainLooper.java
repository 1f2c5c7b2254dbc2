/*
 * Polls a condition while repeatedly draining the Robolectric main looper, so results that
 * background threads post there get applied between checks. It sleeps 20 ms between rounds and
 * fails the calling test with a timed out assertion once 10 seconds have passed.
 */
package com.treasure.browser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds (background tasks post their results to it). */
final class MainLooper {
    private MainLooper() {
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20L);
            } catch (InterruptedException exception) {
                // An interrupt ends the wait as a test failure rather than as a silent return.
                throw new AssertionError(exception);
            }
        }
    }
}
