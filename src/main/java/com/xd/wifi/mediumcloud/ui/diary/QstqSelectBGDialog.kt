/*
 * Shows six bundled background images in a three-column grid, in a dialog at 80% of the width.
 * Tapping a cell passes that cell's QstqImageBean to the listener and closes the dialog. The
 * overrides give KSDBaseDialog the layout, the width ratio and no enter or exit animation. init
 * wires the close icon and the grid.
 */
package com.xd.wifi.mediumcloud.ui.diary

import android.app.Activity
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.dialog.KSDBaseDialog

class QstqSelectBGDialog(private val activity: Activity): KSDBaseDialog(activity) {
    /**
     * The list order is the grid order. Click positions index straight back into this list, so the
     * two must stay the same.
     */
    private val imageList = arrayListOf(
        QstqImageBean(R.mipmap.icon_bg_1),
        QstqImageBean(R.mipmap.icon_bg_2),
        QstqImageBean(R.mipmap.icon_bg_3),
        QstqImageBean(R.mipmap.icon_bg_4),
        QstqImageBean(R.mipmap.icon_bg_5),
        QstqImageBean(R.mipmap.icon_bg_6),
    )
    private var adapter: QstqDiaryBGAdapter? = null
    var listener:OnSelectClickListener?= null
    override fun init() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // With three columns, the six images fill two rows.
        findViewById<RecyclerView>(R.id.rcv_image).layoutManager = GridLayoutManager(context, 3,GridLayoutManager.VERTICAL,false)
        adapter = QstqDiaryBGAdapter()
        findViewById<RecyclerView>(R.id.rcv_image).adapter = adapter
        adapter?.setNewInstance(imageList)
        // The position given by the adapter reads imageList directly, which matches because the
        // adapter was handed this same list.
        adapter?.setOnItemClickListener { adapter, view, position ->
            listener?.select(imageList[position])
          dismiss()
        }


    }
    fun setOnSelectClickListener(listener:OnSelectClickListener ){
        this.listener =  listener
    }
    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_add_bg
    }

    /**
     * Returning null here and in setEnterAnim leaves the dialog with no enter or exit animation.
     */
    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }
    interface OnSelectClickListener{
        fun select( imageBean:QstqImageBean)
    }
}
