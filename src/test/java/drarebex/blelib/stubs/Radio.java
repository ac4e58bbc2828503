/*
 * awaitUntil and settle alternate real sleeps with running the main looper. Work posted from
 * background threads therefore gets both time to happen and a chance to be delivered.
 */
package drarebex.blelib.stubs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Lets the main looper run what the devices and the library's threads post, until a condition holds.
 */
public class Radio {
    public static void awaitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idling before the check lets callbacks that were just posted count, and the timeout
            // is checked only after one more try, failing the test if the condition still does not
            // hold.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("condition not met within " + timeoutMs + " ms");
            try {
                // Sleeping 10 ms gives other threads time to run between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void awaitUntil(BooleanSupplier condition) {
        awaitUntil(condition, 5000);
    }

    public static void settle() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
