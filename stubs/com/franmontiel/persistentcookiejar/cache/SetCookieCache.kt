// Replacement for library PersistentCookieJar (com.franmontiel.persistentcookiejar.cache), written from this
// app's calls: SetCookieCache(), the in-memory cookie set of the app's PersistentCookieJar.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache : CookieCache {

    /** What tells two cookies apart: a newer cookie with the same identity replaces the older one. */
    private data class Identity(val name: String, val domain: String, val path: String, val secure: Boolean, val hostOnly: Boolean)

    private val cookies = LinkedHashMap<Identity, Cookie>()

    override fun addAll(cookies: Collection<Cookie>) {
        for (cookie in cookies) {
            val key = Identity(cookie.name, cookie.domain, cookie.path, cookie.secure, cookie.hostOnly)
            this.cookies.remove(key)
            this.cookies[key] = cookie
        }
    }

    override fun iterator(): MutableIterator<Cookie> = cookies.values.iterator()
}
