package com.xd.wifi.mediumcloud.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ext.click

/**
 * Announces a newer version with its notes; the update button hands downloadUrl to the system
 * (ACTION_VIEW). mustUpdate "1" means the update is required: then the dialog has no close button,
 * ignores back and stays up.
 */
class KSDNewVersionDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: String
) : KSDBaseDialog(activity) {

    override fun getContentViewId(): Int = R.layout.dialog_new_version

    /**
     * No animations, so dismiss() closes the dialog at once.
     */
    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null

    override fun setWidthScale(): Float = 0.8f

    override fun init() {
        val required = mustUpdate == "1"
        // When required, back and taps outside do nothing.
        setCancelable(!required)
        findViewById<TextView>(R.id.tv_version).text = "V$versionId"
        findViewById<TextView>(R.id.tv_body).text = versionBody
        val closeIv = findViewById<ImageView>(R.id.iv_close)
        // Without the close button, a required update leaves no way to close from the dialog
        // itself.
        closeIv.visibility = if (required) View.GONE else View.VISIBLE
        closeIv.click {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_update).click {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            // A required update keeps the dialog up after opening the link, so it is still shown
            // on return.
            if (!required) dismiss()
        }
    }
}
