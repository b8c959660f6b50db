// Stand-in for MMKV (com.tencent.mmkv): its native library cannot load on the JVM. Only initialize(context),
// which the app calls at start; like the real one it makes and returns the root dir files/mmkv.
package com.tencent.mmkv

import android.content.Context
import java.io.File

object MMKV {
    @JvmStatic
    fun initialize(context: Context): String {
        val root = File(context.filesDir, "mmkv")
        root.mkdirs()
        return root.absolutePath
    }
}
