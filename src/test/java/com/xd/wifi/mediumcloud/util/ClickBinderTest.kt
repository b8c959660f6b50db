/*
 * Checks ClickBinder.bind's repeat-click filter. Robolectric's system clock is moved by hand, so
 * the listener counts a first click, drops one 300 ms later and accepts one 500 ms after the
 * first.
 */
package com.xd.wifi.mediumcloud.util

import android.view.View
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class ClickBinderTest {

    @After
    fun tearDown() {
        // Koin is stopped so that the next test's application can start it again.
        stopKoin()
    }

    @Test
    fun ignoresRepeatWithinIntervalAndAcceptsAfterIt() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        ClickBinder.bind(view, object : ClickBinder.ClickListener {
            override fun onEventClick() {
                clicks++
            }
        })

        view.performClick()
        // 300 ms is still within the interval, so this second click is dropped.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300))
        view.performClick()
        assertEquals(1, clicks)

        // 500 ms after the accepted click, the next one counts.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200))
        view.performClick()
        assertEquals(2, clicks)
    }
}
