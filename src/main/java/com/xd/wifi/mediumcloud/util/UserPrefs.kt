package com.xd.wifi.mediumcloud.util

import android.content.Context
import android.content.SharedPreferences
import com.xd.wifi.mediumcloud.app.KSDMyApplication

/**
 * A named SharedPreferences store of the application; a value reads back with the type it was
 * written with (Int, Boolean or String), and writing null removes the key.
 */
class UserPrefs private constructor(name: String) {

    /**
     * MODE_PRIVATE: only this app's uid can read the file.
     */
    private val prefs: SharedPreferences =
        KSDMyApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk in the background. The new value is visible to readers at once.
        editor.apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    /** The stored value as written, or null when the key is absent. */
    operator fun get(key: String): Any? = prefs.all[key]

    companion object {
        fun getInstance(): UserPrefs = getInstance("user_prefs")

        /**
         * Each call makes a new wrapper. The platform caches SharedPreferences by name, so
         * wrappers with the same name share one store.
         */
        fun getInstance(name: String): UserPrefs = UserPrefs(name)
    }
}
