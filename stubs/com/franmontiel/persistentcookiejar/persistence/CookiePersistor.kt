// Replacement for library PersistentCookieJar (com.franmontiel.persistentcookiejar.persistence), written from
// this app's calls: the lasting cookie store PersistentCookieJar loads from and writes to.
package com.franmontiel.persistentcookiejar.persistence

import okhttp3.Cookie

interface CookiePersistor {
    fun loadAll(): List<Cookie>
    fun saveAll(cookies: Collection<Cookie>)
    fun removeAll(cookies: Collection<Cookie>)
}
