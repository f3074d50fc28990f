package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work that crosses threads: runs the main looper until the condition holds (10 s at most). */
public final class Await {
    public static void until(BooleanSupplier condition) {
        // Deadline 10 s from now. Past it the wait fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs the main looper so callbacks posted there execute. The 20 ms sleep gives other
            // threads time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs whatever the final change posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
