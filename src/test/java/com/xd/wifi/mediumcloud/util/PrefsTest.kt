/*
 * Checks that the preference helpers keep value types. AgreementPrefs.get without a default
 * returns text, and with a default it returns that default's type. UserPrefs.getInstance(name)
 * gives a separate store for each name. The diary id starts at 0 and reads back what setDiaryId
 * wrote.
 */
package com.xd.wifi.mediumcloud.util

import com.xd.wifi.mediumcloud.ext.getDiaryId
import com.xd.wifi.mediumcloud.ext.setDiaryId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun agreementPrefsKeepsTypes() {
        AgreementPrefs.put("int", 7)
        AgreementPrefs.put("bool", true)
        AgreementPrefs.put("text", "abc")

        assertEquals(7, AgreementPrefs.get("int", 0))
        // The int 7 stored earlier reads back as the string "7" when no default is given.
        assertEquals("7", AgreementPrefs.get("int"))
        assertTrue(AgreementPrefs.getBoolean("bool"))
        assertEquals("abc", AgreementPrefs.get("text"))
        assertEquals("abc", AgreementPrefs.get("text", ""))

        // Putting null removes the value, so get returns null.
        AgreementPrefs.put("text", null)
        assertNull(AgreementPrefs.get("text"))
    }

    @Test
    fun userPrefsKeepsTypes() {
        UserPrefs.getInstance("app_config").put("int", 3)
        UserPrefs.getInstance("app_config").put("bool", true)
        UserPrefs.getInstance("app_config").put("text", "x")

        val prefs = UserPrefs.getInstance("app_config")
        assertEquals(3, prefs["int"])
        assertEquals(true, prefs["bool"])
        assertEquals("x", prefs["text"])
        assertTrue(prefs.getBoolean("bool", false))
        // The default instance is a different store from "app_config", so "int" is absent there.
        assertNull(UserPrefs.getInstance()["int"])
    }

    @Test
    fun diaryIdReadsBackWhatWasSet() {
        // Before anything is set, the diary id is 0.
        assertEquals(0, getDiaryId())
        setDiaryId(8)
        assertEquals(8, getDiaryId())
    }
}
