/*
 * Shows a confirmation dialog for one of three mode types, choosing its title and image states
 * from the type given at construction. Confirming reports that type to the optional listener and
 * then dismisses, while the close icon only dismisses.
 */
package com.xd.wifi.mediumcloud.dialog

import android.animation.AnimatorSet
import android.content.Context
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ext.click
import kotlinx.android.synthetic.main.sj_dialog_mode_switch.*

/**
 *模式开关
*/
class KSDModeSwitchDialog(private val mContext:Context,private val mType:Int):KSDBaseDialog(mContext){
    // Optional; when null, confirming still dismisses without reporting anything.
    var onClickListen:OnClickListen?=null

    override fun init() {
        iv_close.click {
            dismiss()
        }

        tv_sure.click {
            // Passes the constructor's type unchanged, so the caller learns which mode was
            // confirmed; the listener runs before dismiss.
            onClickListen?.onClickAgree(mType)
            dismiss()
        }

        // Only types 2, 3 and 4 are handled, and any other type keeps the layout's title and image
        // states. Only type 2 selects image_2, and type 4 sets image_1 to level 0 instead of 4.
        when(mType){
            2->{
                tv_title.text="智能省电模式"
                image_1.setImageLevel(4)
                image_2.isSelected=true
                image_3.isSelected=false
                image_4.isSelected=false
                image_5.isSelected=false
                image_6.isSelected=false
            }
            3->{
                tv_title.text="超长待机模式"
                image_1.setImageLevel(4)
                image_2.isSelected=false
                image_3.isSelected=false
                image_4.isSelected=false
                image_5.isSelected=false
                image_6.isSelected=false
            }
            4->{
                tv_title.text="睡眠模式"
                image_1.setImageLevel(0)
                image_2.isSelected=false
                image_3.isSelected=false
                image_4.isSelected=false
                image_5.isSelected=false
                image_6.isSelected=false
            }
        }


    }

    override fun getContentViewId(): Int {
        return R.layout.sj_dialog_mode_switch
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
        fun onClickAgree(type: Int)
    }
}
