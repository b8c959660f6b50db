/*
 * runSuspend catches what the block throws and returns it as KSDResultData.Error, keeping the
 * exception and its message, instead of rethrowing; runBlocking runs it on the test thread.
 */
package com.xd.wifi.mediumcloud.util

import com.xd.wifi.mediumcloud.model.KSDResultData
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CoroutineUtilsTest {

    @Test
    fun runSuspendTurnsThrowIntoError() {
        val result = runBlocking {
            CoroutineUtils.runSuspend<String> { throw IOException("no network") }
        }
        assertTrue(result is KSDResultData.Error)
        assertEquals("no network", (result as KSDResultData.Error).exception.message)
    }
}
