/*
 * Keeps one shared cookie jar that caches cookies in memory and persists them to shared
 * preferences so they outlive the process.
 */
package com.xd.wifi.mediumcloud.ext

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.xd.wifi.mediumcloud.app.KSDMyApplication

object CookieJarHolder {
    /**
     * The persistor is given the application context.
     */
    private val persistor = SharedPrefsCookiePersistor(KSDMyApplication.getContext())
    private val cookieJar = PersistentCookieJar(SetCookieCache(), persistor)

    /**
     * Every call returns the same jar, created on first access to the object.
     */
    fun getCookieJar(): PersistentCookieJar {
        return cookieJar
    }
}
