/*
 * Shows a dialog 80% of the screen wide that displays the given Wi-Fi name and a password field
 * whose masking can be toggled. onCreate must run before any click, because it fills the lateinit
 * view fields through initViews. One click-listener class sends each tap to its action by view id.
 * Confirm hides the keyboard and rejects input shorter than 8 characters with a toast, leaving the
 * dialog open; otherwise it passes the text to the listener and dismisses.
 */
package com.xd.wifi.mediumcloud.wificore

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.util.ToastUtils
import com.xd.wifi.mediumcloud.view.LastInputEditText

/**
 * WiFi密码输入对话框。
 *
 * 仅负责密码输入 UI 与回调：用户点击确认后通过 [PasswordConfirmListener.sure] 回传密码。
 */
class WifiPasswordDialog(private val activity: Activity, private val wifiName: String) :
    Dialog(activity, R.style.UpdateDialog) {

    private lateinit var passwordInput: LastInputEditText
    private lateinit var wifiNameView: TextView
    private lateinit var eyeView: ImageView

    /**
     * Toggled by the ll_eye tap; false means the next tap switches to plain text.
     */
    private var passwordVisible = false

    /**
     * May stay null; confirm then still dismisses, but the password goes nowhere.
     */
    var listener: PasswordConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.js_dialog_wifi_connect)
        setCanceledOnTouchOutside(false)
        // With both flags off, only the cancel and confirm buttons close the dialog.
        setCancelable(false)

        // Example: a 1080 px wide screen gives 864.0, which toInt makes 864 px.
        val width = activity.resources.displayMetrics.widthPixels * 0.8
        val lp = window!!.attributes
        lp.width = width.toInt()
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        initViews()
    }

    private fun initViews() {
        wifiNameView = findViewById(R.id.tv_wifi_name)
        passwordInput = findViewById(R.id.et_pwd)
        eyeView = findViewById(R.id.iv_eye)

        // Each view gets its own listener instance, but they behave the same because onClick
        // switches on v.id.
        findViewById<View>(R.id.ll_eye).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.tv_cancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.tv_sure).setOnClickListener(ButtonClickListener())

        wifiNameView.text = wifiName
    }

    private inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_sure -> {
                    hideKeyboard(activity)
                    val pwd = passwordInput.text
                    // The length counts every character, spaces included, so "1234567" (7) shows
                    // the toast and returns early, keeping the dialog open for a retry.
                    if (pwd.length < 8) {
                        ToastUtils.show("请至少输入8位有效密码")
                        return
                    }
                    if (listener != null) {
                        listener!!.sure(passwordInput.text.toString())
                    }
                    dismiss()
                }
                R.id.tv_cancel -> dismiss()
                R.id.ll_eye -> {
                    // The transformation method and the icon change together, so the icon always
                    // matches the current masking.
                    if (passwordVisible) {
                        passwordVisible = false
                        passwordInput.transformationMethod = PasswordTransformationMethod.getInstance()
                        eyeView.setImageResource(R.mipmap.close_eye)
                    } else {
                        passwordVisible = true
                        passwordInput.transformationMethod = HideReturnsTransformationMethod.getInstance()
                        eyeView.setImageResource(R.mipmap.open_eye)
                    }
                }
            }
        }
    }

    interface PasswordConfirmListener {
        fun sure(password: String)
    }

    private fun hideKeyboard(activity: Activity) {
        // Any exception is swallowed so a keyboard failure can't stop the confirm step.
        try {
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(window!!.decorView.windowToken, 0)
        } catch (_: Exception) {
        }
    }
}
