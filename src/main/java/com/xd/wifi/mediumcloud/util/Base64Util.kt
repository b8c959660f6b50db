package com.xd.wifi.mediumcloud.util

import android.util.Base64
import java.io.File

object Base64Util {

    /** The file's bytes as one line of Base64 (no line breaks); "" for no file. */
    fun encode(file: File?): String =
        if (file == null) "" else Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)

    /**
     * DEFAULT accepts input with or without line breaks, so encode's NO_WRAP output decodes too.
     */
    fun decode(s: String): ByteArray = Base64.decode(s, Base64.DEFAULT)
}
