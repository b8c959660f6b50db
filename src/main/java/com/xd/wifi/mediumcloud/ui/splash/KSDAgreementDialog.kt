/*
 * Shows a consent dialog whose text carries two tappable titles. Tapping a title logs an analytics
 * event through MobclickAgent and opens a web page through Helper. The Agree and Cancel buttons
 * report to the AgreementCallBack, then dismiss the dialog. showAgreementDialog builds the dialog,
 * attaches the callback and owner activity, and shows it. Both the callback and the owner must be
 * set before the user can interact with it.
 */
package com.xd.wifi.mediumcloud.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.umeng.analytics.MobclickAgent
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ui.web.WebHelper
import com.xd.wifi.mediumcloud.util.SpanUtils

/**
 * Modal consent dialog for the privacy policy and user agreement; touches outside never close it,
 * and agreeing or declining dismisses it from inside.
 */
class KSDAgreementDialog : Dialog {
    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * Set through setCallBack and read only by the two button listeners.
     */
    private var mCallBack: AgreementCallBack? = null
    fun setCallBack(callBack: AgreementCallBack?) {
        mCallBack = callBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.sj_app_splash_dialog_agreement)
        setCanceledOnTouchOutside(false)
        // A transparent window background lets the layout's own background show; the dialog then
        // spans the full width and wraps its height.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        initView()
    }

    private fun initView() {
        // A transparent highlight stops the TextView from tinting a link while it is being
        // pressed.
        findViewById<TextView>(R.id.tv_agreement)!!.highlightColor = Color.TRANSPARENT
        // The color and click span follow each bracketed title, so only those two segments act as
        // links; create() writes the assembled text into the view.
        SpanUtils.with(findViewById<TextView>(R.id.tv_agreement))
            .append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
            .append("《隐私政策》")
            .setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    MobclickAgent.onEvent(context, "ysxy")
                    Helper.showPrivacy(context)
                }

                // Each time the span is drawn, it repaints the link color and forces an underline
                // over the default link styling.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            .append("和")
            .append("《用户服务协议》")
            .setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    MobclickAgent.onEvent(context, "xhys")
                    Helper.showAgreement(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            .append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。").create()
        // Cancel notifies the callback, which may finish the activity, then dismisses the dialog;
        // a callback must be set first or the !! throws.
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener {
            mCallBack!!.onDisagree()
            dismiss()
        }
        // Agree mirrors Cancel: the callback runs first, then the dialog closes.
        findViewById<TextView>(R.id.tv_agree)!!.setOnClickListener {
            mCallBack!!.onAgree()
            dismiss()
        }
    }

    interface AgreementCallBack {
        fun onAgree()
        fun onDisagree()
    }

    /**
     * Both helpers pass a page key, a display title and the constant 1 to WebHelper.showWeb1.
     */
    object Helper {
        fun showAgreement(context: Context) {
            WebHelper.showWeb1(context, "user_agreement", "用户协议", 1)
        }

        fun showPrivacy(context: Context) {
            WebHelper.showWeb1(context, "privacy_agreement", "隐私协议", 1)
        }
    }

    companion object {
        /**
         * The owner activity is what onKeyDown finishes when Back is pressed.
         */
        fun showAgreementDialog(activity: Activity?, callBack: AgreementCallBack?) {

            val dialog = if (activity == null) {
                null
            } else {
                KSDAgreementDialog(activity)
            }
            dialog?.setCallBack(callBack)
            dialog?.ownerActivity = activity!!
            dialog?.show()
        }
    }



    // Back closes the owner activity; every key event is consumed.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }
}
