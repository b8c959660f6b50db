/*
 * Shows twelve mood choices in a four-column grid and hands the tapped one back to the caller. The
 * caller sets an OnSelectClickListener, and init wires the close icon, the grid layout and the
 * adapter. A tap looks up the bean at that position in feelList, passes it to the listener and
 * dismisses the dialog. It uses the weather dialog's layout and only swaps the header text.
 */
package com.xd.wifi.mediumcloud.ui.diary

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.dialog.KSDBaseDialog

class QstqAddFeelDialog(private val activity: Activity) : KSDBaseDialog(activity) {
    /**
     * Stays null until set; a tap then still dismisses the dialog but reports nothing.
     */
    var listener: OnSelectClickListener? = null
    fun setOnSelectClickListener(listener: OnSelectClickListener) {
        this.listener = listener
    }
    override fun init() {
        findViewById<TextView>(R.id.tv_weather).text = "添加心情"
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // Twelve entries over four columns lay out as three rows.
        findViewById<RecyclerView>(R.id.rcv_weather).layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        adapter = QstqDiaryFeelAdapter()
        findViewById<RecyclerView>(R.id.rcv_weather).adapter = adapter
        adapter?.setNewInstance(feelList)
        adapter?.setOnItemClickListener { adapter, view, position ->
            listener?.select(feelList[position])
            dismiss()
        }
    }

    private var adapter: QstqDiaryFeelAdapter? = null

    private val feelList = arrayListOf(
        QstqFeelBean(R.mipmap.icon_feel_1, "开心"),
        QstqFeelBean(R.mipmap.icon_feel_2, "调皮"),
        QstqFeelBean(R.mipmap.icon_feel_3, "得意"),
        QstqFeelBean(R.mipmap.icon_feel_4, "幸福"),
        QstqFeelBean(R.mipmap.icon_feel_5, "恐惧"),
        QstqFeelBean(R.mipmap.icon_feel_6, "伤心"),
        QstqFeelBean(R.mipmap.icon_feel_7, "焦虑"),
        QstqFeelBean(R.mipmap.icon_feel_8, "生气"),
        QstqFeelBean(R.mipmap.icon_feel_9, "思考"),
        QstqFeelBean(R.mipmap.icon_feel_10, "失望"),
        QstqFeelBean(R.mipmap.icon_feel_11, "恶心"),
        QstqFeelBean(R.mipmap.icon_feel_12, "平静")
    )

    override fun getContentViewId(): Int {
        return R.layout.dialog_add_weather
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    interface OnSelectClickListener {
        fun select(bean: QstqFeelBean)
    }
}
