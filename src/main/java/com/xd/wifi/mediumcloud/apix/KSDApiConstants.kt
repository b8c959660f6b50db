package com.xd.wifi.mediumcloud.apix

const val IS_DEBUG = false

const val debugUrl = "https://t-app-api.examplecorp.example/"
const val newUrl = "https://app-api.examplecorp.example/"
const val THEME = "examplecorp"

const val NEW_URL = 2
/**
 * With IS_DEBUG true, the debug host is returned whatever newOrOld is. The NEW_URL host is the
 * system property ksd.api.host, newUrl when it is unset.
 */
fun getHost(newOrOld: Int): String {
    // Left uninitialized for any value other than NEW_URL, so reading it throws
    lateinit var host: String
    if (IS_DEBUG) return debugUrl
    if (newOrOld == NEW_URL) host = System.getProperty("ksd.api.host", newUrl)
    return host
}
