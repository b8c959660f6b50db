package com.xd.wifi.mediumcloud.ui.huoshan.page

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/**
 * Takes one photo with the system camera into a JPEG file in the app's external Pictures
 * directory. Returns RESULT_OK with the file's absolute path as extra "imageUri", or
 * RESULT_CANCELED when the camera was left without a photo. The camera app gets the file through
 * the FileProvider "<package>.fileprovider" (res/xml/qstq_file_paths.xml), since a file:// Uri
 * may not leave the app from API 24 on.
 */
class QstqTakeCamBaseActivity : Activity() {

    private var photoFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The timestamp gives each shot its own file. This directory needs no storage permission.
        photoFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CAM_${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", photoFile!!)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, TAKE_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // The path comes from photoFile, not from data, which camera apps may leave null when
            // EXTRA_OUTPUT is given.
            setResult(RESULT_OK, Intent().putExtra("imageUri", photoFile!!.absolutePath))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        private const val TAKE_PHOTO = 1
    }
}
