// Replacement for library AdvancedLuban (me.shaohui.advancedluban), written from this app's calls: the
// listener of Luban.launch.
package me.shaohui.advancedluban

import java.io.File

interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File?)
    fun onError(e: Throwable)
}
