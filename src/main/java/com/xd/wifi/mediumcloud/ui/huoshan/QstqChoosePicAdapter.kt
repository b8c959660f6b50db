/*
 * Binds a BaseMultiItemQuickAdapter list of QstqChoosePicBean items with layouts registered for
 * types 1, 2 and 4. convert fills only types 1 and 2. Type 1 loads the item's url and shows a
 * check box chosen from chooseOnePicture by adapter position, while type 2 collapses its ad
 * container. Both selection maps are keyed by position and changed only through the setter and
 * delete methods, none of which rebinds rows. A row's check box therefore changes only after the
 * caller triggers a new bind.
 */
package com.xd.wifi.mediumcloud.ui.huoshan

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.wifi.mediumcloud.R

class QstqChoosePicAdapter(context: Context, list: MutableList<QstqChoosePicBean>, intentType: Int) :
    BaseMultiItemQuickAdapter<QstqChoosePicBean, BaseViewHolder>(list) {

    val chooseTwoPicture = mutableMapOf<Int, Boolean>()
    /**
     * A position missing from this map is drawn exactly like one mapped to false, that is,
     * unchecked.
     */
    val chooseOnePicture = mutableMapOf<Int, Boolean>()
    private var intentType = 3

    init {
        addItemType(1, R.layout.qt_choose_pic_iv_wm)
        addItemType(2, R.layout.qt_choose_pic_a_wm)
        addItemType(4, R.layout.qt_choose_pic_photograph)
        // Taps on these two child views go to the base adapter's child-click listener, not to code
        // in this class.
        addChildClickViewIds(R.id.iv_choose_pic)
        addChildClickViewIds(R.id.iv_choose_camera)
        this.intentType = intentType
    }

    override fun convert(helper: BaseViewHolder, item: QstqChoosePicBean) {

        when (helper.itemViewType) {
            1 -> {
                // The placeholder and the error case use the same image, so a failed load looks
                // the same as one still in progress.
                val options =
                    RequestOptions().centerCrop().placeholder(R.mipmap.glide_error_img)
                        .error(R.mipmap.glide_error_img)
                Glide.with(context).load(item.url).apply(options).into(
                    helper.getView<ImageView>(
                        R.id.iv_choose_pic
                    )
                )

                val choose =
                    helper.getView<ImageView>(R.id.iv_choose_state)
                // An empty map means no row is selected, so every row gets the unchecked box.
                if (chooseOnePicture.size == 0) {
                    Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_box_no))
                        .into(
                            choose
                        )
                } else {
                    // The body tests only this row's position, not the entry, so the row ends
                    // checked only when its own position maps to true. For example, a map of {0:
                    // true, 3: false} checks row 0 and leaves rows 3 and 5 unchecked.
                    for (entry in chooseOnePicture) {
                        if (chooseOnePicture.containsKey(helper.adapterPosition)) {
                            if (chooseOnePicture[helper.adapterPosition]!!) {
                                Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_box))
                                    .into(
                                        choose
                                    )
                            } else {
                                Glide.with(context)
                                    .load(context.resources.getDrawable(R.mipmap.check_box_no)).into(
                                        choose
                                    )
                            }
                        } else {
                            Glide.with(context)
                                .load(context.resources.getDrawable(R.mipmap.check_box_no)).into(
                                    choose
                                )
                        }

                    }
                }

            }
            2 -> {
                val adLayout = helper.getView<FrameLayout>(R.id.ad_layout)
                val params = adLayout.layoutParams
                // Setting the height to 0 keeps the row in the list but makes its ad area take no
                // space.
                params.height = 0
                adLayout.layoutParams = params
            }
        }


    }


    /**
     * Multiplies by screen density and adds 0.5, which rounds once the caller truncates to Int;
     * the returned Float keeps the half, so 10 dp at density 3.0 gives 30.5.
     */
    fun dip2px(context: Context, dpValue: Int): Float {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f)
    }

    fun setChooseTwoPicture(index: Int, isChoose: Boolean) {
        chooseTwoPicture[index] = isChoose
    }


    fun setChooseOnePicture(index: Int, isChoose: Boolean) {
        chooseOnePicture[index] = isChoose
    }

    /**
     * Removes the position only from chooseTwoPicture; any entry for it in chooseOnePicture stays.
     */
    fun deleteChooseTwoPicture(index: Int) {
        chooseTwoPicture.remove(index)
    }

    /**
     * Empties both maps, after which every type-1 row draws unchecked on its next bind.
     */
    fun deleteAllChoosePicture() {
        chooseOnePicture.clear()
        chooseTwoPicture.clear()
    }


}
