/*
 * isOlderVersion is true only when the second version is higher at the first dot segment that
 * differs. A missing segment counts as lower ("1.0" before "1.0.1"). A null on either side gives
 * false. Text after "-" does not make the second version newer ("1.2" against "1.2-rc1" is false).
 */
package com.xd.wifi.mediumcloud.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionUtilsTest {

    @Test
    fun remoteNewerOnlyWhenASegmentIsHigher() {
        assertTrue(VersionUtils.isOlderVersion("1.0.0", "1.1.0"))
        assertTrue(VersionUtils.isOlderVersion("1.9.9", "2.0.0"))
        assertTrue(VersionUtils.isOlderVersion("1.0", "1.0.1"))
        assertFalse(VersionUtils.isOlderVersion("1.0.0", "1.0.0"))
        assertFalse(VersionUtils.isOlderVersion("1.2.0", "1.1.9"))
        assertFalse(VersionUtils.isOlderVersion("1.0.1", "1.0"))
        assertFalse(VersionUtils.isOlderVersion(null, "1.0.0"))
        assertFalse(VersionUtils.isOlderVersion("1.0.0", null))
        assertTrue(VersionUtils.isOlderVersion("1.0-beta", "1.1"))
        assertFalse(VersionUtils.isOlderVersion("1.2", "1.2-rc1"))
    }
}
