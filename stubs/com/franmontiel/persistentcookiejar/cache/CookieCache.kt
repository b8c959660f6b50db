// Replacement for library PersistentCookieJar (com.franmontiel.persistentcookiejar.cache), written from this
// app's calls: the in-memory cookie store PersistentCookieJar reads and writes.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

interface CookieCache : MutableIterable<Cookie> {
    /** Adds the cookies, each replacing a cached one with the same name, domain, path, secure and host-only flag. */
    fun addAll(cookies: Collection<Cookie>)
}
