/*
 * Shows an account-cancellation warning whose text depends on step: step 1 gets its own title,
 * button label and final warning, and any other step keeps the layout's title and button and shows
 * the earlier warning.
 */
package com.xd.wifi.mediumcloud.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.text.Html
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ext.click
import kotlinx.android.synthetic.main.sj_dialog_unregist_account.*

/**
 *注销账号弹窗
 */
class KSDUnRegistAccountDialog(context: Context,private var step: Int):KSDBaseDialog(context){
    var onClickListen: OnClickListen? = null

    override fun init() {
        if (step==1){
            tv_title.text="确认注销"
            tv_sure.text="确认"
            // Html.fromHtml renders the font tag, so the middle phrase appears in red.
            tv_content.text = Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息，</font>一旦删除将不可恢复，请确认是否注销")
        }else {
            tv_content.text = Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }

        tv_sure.click {
            onClickListen?.onClickAgree()
            dismiss()
        }

        // Cancel only dismisses; the listener has no refuse callback.
        tv_cancel.click {
            dismiss()
        }
    }

    // Same effect as assigning onClickListen directly; it must be set before the user taps
    // confirm.
    fun setSureListen(onClickListen: OnClickListen){
        this.onClickListen=onClickListen
    }

    override fun getContentViewId(): Int {
        return R.layout.sj_dialog_unregist_account
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    interface OnClickListen{
        fun onClickAgree()
    }


}
