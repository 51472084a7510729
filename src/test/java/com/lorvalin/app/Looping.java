package com.lorvalin.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper while the answers of the backend replacement arrive from the network threads. */
public final class Looping {

	private Looping() {
	}

	/** Until condition holds, running only what is due now. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		await(condition, Duration.ZERO);
	}

	/** Until condition holds, the clock moving 20 ms a round so delayed steps run too. */
	public static void awaitTicking(BooleanSupplier condition) throws InterruptedException {
		await(condition, Duration.ofMillis(20));
	}

	private static void await(BooleanSupplier condition, Duration step) throws InterruptedException {
		// At most 250 rounds of 20 ms sleep, about 5 s. With awaitTicking, the looper clock also
		// moves 5 s in total.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			// With Duration.ZERO, only tasks already due run.
			shadowOf(Looper.getMainLooper()).idleFor(step);
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Lets answers that change nothing arrive. */
	public static void settle() throws InterruptedException {
		// About 0.5 s with no condition and no assertion.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
