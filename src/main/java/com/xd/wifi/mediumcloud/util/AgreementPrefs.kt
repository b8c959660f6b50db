package com.xd.wifi.mediumcloud.util

/**
 * The app-wide key/value store (one SharedPreferences file), static for the Java callers.
 * Values keep their type as in [UserPrefs]; get(key) reads any stored value as text.
 */
object AgreementPrefs {

    /**
     * Looked up on each access rather than cached.
     */
    private val store: UserPrefs
        get() = UserPrefs.getInstance("agreement_prefs")

    @JvmStatic
    fun put(key: String, value: Any?) = store.put(key, value)

    @JvmStatic
    fun get(key: String): String? = store[key]?.toString()

    /** The stored value, or [default] when the key is absent; the caller names the stored type. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T = (store[key] ?: default) as T

    /**
     * The cast is unchecked, so a non-Boolean value stored under key throws ClassCastException
     * here.
     */
    @JvmStatic
    fun getBoolean(key: String): Boolean = get(key, false)
}
