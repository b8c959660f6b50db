// Replacement for library PersistentCookieJar (com.franmontiel.persistentcookiejar.persistence), written from
// this app's calls: SharedPrefsCookiePersistor(context) keeps each cookie in the SharedPreferences file
// "CookiePersistence" as its Set-Cookie text (Cookie.toString()), parsed back with Cookie.parse.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.HttpUrl

class SharedPrefsCookiePersistor(context: Context) : CookiePersistor {

    private val prefs: SharedPreferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    override fun loadAll(): List<Cookie> = prefs.all.mapNotNull { (key, value) ->
        // The key starts with the URL the cookie belongs to: it is the url Cookie.parse checks the domain against.
        Cookie.parse(HttpUrl.Builder().scheme(key.substringBefore("://"))
            .host(key.substringAfter("://").substringBefore('/')).build(), value as String)
    }

    override fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.putString(key(cookie), cookie.toString())
        editor.apply()
    }

    override fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.remove(key(cookie))
        editor.apply()
    }

    private fun key(cookie: Cookie): String =
        (if (cookie.secure) "https" else "http") + "://" + cookie.domain + cookie.path + "|" + cookie.name
}
