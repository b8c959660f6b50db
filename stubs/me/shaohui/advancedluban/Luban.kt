// Replacement for library AdvancedLuban (me.shaohui.advancedluban), written from this app's calls:
// Luban.compress(context, file).putGear(4).launch(listener). Only the custom gear (4) is written: the image
// is scaled so its longer side is at most 1280 px and saved as a JPEG in the app's cache dir, off the main
// thread; the listener is called on the main thread.
package me.shaohui.advancedluban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.max
import kotlin.math.roundToInt

class Luban private constructor(private val cacheDir: File, private val file: File?) {

    private var gear = CUSTOM_GEAR

    fun putGear(gear: Int): Luban {
        this.gear = gear
        return this
    }

    fun launch(listener: OnCompressListener) {
        val main = Handler(Looper.getMainLooper())
        listener.onStart()
        Thread {
            try {
                val out = compress()
                main.post { listener.onSuccess(out) }
            } catch (e: Throwable) {
                main.post { listener.onError(e) }
            }
        }.start()
    }

    private fun compress(): File {
        // Gears other than 4 end in onError here, while the library also compresses with its first
        // and third gears.
        if (gear != CUSTOM_GEAR) throw IllegalArgumentException("gear $gear is not supported")
        if (file == null) throw IOException("no image file")
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        val longer = max(bounds.outWidth, bounds.outHeight)
        if (longer <= 0) throw IOException("cannot decode ${file.absolutePath}")
        // Decode at the largest power-of-two reduction that keeps the longer side >= MAX_SIDE, then scale exactly.
        var sample = 1
        while (longer / (sample * 2) >= MAX_SIDE) sample *= 2
        val decoded = BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IOException("cannot decode ${file.absolutePath}")
        val scale = MAX_SIDE.toFloat() / max(decoded.width, decoded.height)
        val bitmap = if (scale < 1f) {
            Bitmap.createScaledBitmap(decoded, (decoded.width * scale).roundToInt(), (decoded.height * scale).roundToInt(), true)
        } else decoded
        val dir = File(cacheDir, "luban_disk_cache").apply { mkdirs() }
        val out = File(dir, "${System.currentTimeMillis()}_${file.nameWithoutExtension}.jpg")
        FileOutputStream(out).use {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it)) throw IOException("cannot write $out")
        }
        if (bitmap !== decoded) bitmap.recycle()
        decoded.recycle()
        return out
    }

    companion object {
        private const val CUSTOM_GEAR = 4
        private const val MAX_SIDE = 1280
        private const val QUALITY = 60

        @JvmStatic
        fun compress(context: Context, file: File?): Luban = Luban(context.cacheDir, file)
    }
}
