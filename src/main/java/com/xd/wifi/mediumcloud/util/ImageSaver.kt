package com.xd.wifi.mediumcloud.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageSaver {

    /** Longest side, in pixels, that compressImage decodes to. */
    private const val MAX_SIDE = 1920

    /**
     * Writes [bitmap] as a JPEG into the shared Pictures directory (the album) and returns the
     * file's path; null when there is no bitmap or the file cannot be written.
     */
    fun saveToAlbum(bitmap: Bitmap?, @Suppress("UNUSED_PARAMETER") activity: Activity): String? {
        if (bitmap == null) return null
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // The result of mkdirs is ignored. A missing directory surfaces as the IOException below.
        dir.mkdirs()
        // The name is a millisecond timestamp, so two saves in the same millisecond write to the
        // same file.
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        return try {
            // use closes the stream even when compress throws. Quality 100 is the JPEG maximum.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            file.absolutePath
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Decodes the image file, halving its size until the longest side is at most MAX_SIDE;
     * null when there is no file or it is not an image.
     */
    fun compressImage(file: File?): Bitmap? {
        if (file == null) return null
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        var sample = 1
        // For example, a 4000x3000 image: 4000/2 = 2000 > 1920, then 4000/4 = 1000, so sample = 4.
        // When the file isn't an image, outWidth stays -1, sample stays 1, and the decode below
        // returns null.
        while (maxOf(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2
        options.inJustDecodeBounds = false
        // BitmapFactory uses powers of 2 for inSampleSize, which the doubling already gives.
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(file.absolutePath, options)
    }

    fun fileFromPath(path: String?): File? = path?.let { File(it) }

    fun toBitmap(bytes: ByteArray?): Bitmap? = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
}
