/*
 * Asks the user to confirm withdrawing consent to the privacy policy and user agreement. In init,
 * confirm calls onClickSure and then dismisses, while cancel only dismisses. init also builds the
 * warning text through SpanUtils, putting the app name from resources into it at three points. The
 * listener can be assigned directly or through setSureListen, and both write the same field.
 */
package com.xd.wifi.mediumcloud.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ext.click
import com.xd.wifi.mediumcloud.util.SpanUtils

class KSDDeleteUserDialog(context: Context) : KSDBaseDialog(context) {

    var onClickListen: OnClickListen? = null

    override fun getContentViewId(): Int = R.layout.sj_dialog_delete_user

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null

    override fun init() {
        val sureTv = findViewById<TextView>(R.id.tv_sure)
        sureTv.click {
            onClickListen?.onClickSure()
            dismiss()
        }
        val cancelTv = findViewById<TextView>(R.id.tv_cancel)
        cancelTv.click {
            dismiss()
        }
        // The pieces are appended in order, so the three app-name inserts must stay between the
        // matching text fragments for the sentences to read correctly.
        SpanUtils.with(findViewById<TextView>(R.id.tv_content))  //这里传进来的是 TextView 对象
            .append("撤销同意隐私政策及用户协议后，" +
                "将清空当前所有信息并退出应用。如果您撤回对")
            .append(context.getString(R.string.app_name))
            .append("隐私政策的同意，我们将会停止收集您的个人信息，" +
                "并按照法律规定删除应用所收集的个人信息，但其他法律法规对于" +
                "个人信息保存期限有明确规定的除外。因为")
            .append(context.getString(R.string.app_name))
            .append("服务的提供依赖于必要的个人信息收集，" +
                "如您撤销同意，则视为您不同意我们继续向您提供")
            .append(context.getString(R.string.app_name))
            .append("的服务。确定撤销?")
            .create()
    }

    override fun setWidthScale(): Float = 0.8f

    /**
     * Has the same effect as assigning onClickListen directly, and a later call replaces the
     * earlier listener.
     */
    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    interface OnClickListen {
        fun onClickSure()
    }
}
