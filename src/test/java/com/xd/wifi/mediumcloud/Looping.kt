package com.xd.wifi.mediumcloud

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, its clock moving by [ms]. */
fun idle(ms: Long) {
	shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

/** Lets the main looper run (its clock moves [stepMs] per round) while worker threads work, until [condition] holds. */
fun waitUntil(timeoutMs: Long = 20_000, stepMs: Long = 100, condition: () -> Boolean) {
	val end = System.currentTimeMillis() + timeoutMs
	while (!condition()) {
		// Checks wall time, not the looper's clock, which moves only as far as idle is told.
		assertTrue("timed out", System.currentTimeMillis() < end)
		idle(stepMs)
		// The real sleep gives worker threads time to post their results.
		Thread.sleep(20)
	}
}
