/*
 * Shows twelve weather choices in a four-column grid and hands the tapped one back to the caller.
 * The caller sets an OnSelectClickListener, and init titles the header and wires the close icon,
 * the grid and the adapter. A tap looks up the bean at that position in weatherList, passes it to
 * the listener and dismisses the dialog. The feel dialog uses the same layout and the same flow.
 */
package com.xd.wifi.mediumcloud.ui.diary

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.dialog.KSDBaseDialog

class QstqAddWeatherDialog(private val activity: Activity) : KSDBaseDialog(activity) {
    /**
     * Stays null until set; a tap then still dismisses the dialog but reports nothing.
     */
    var listener: OnSelectClickListener? = null
    fun setOnSelectClickListener(listener: OnSelectClickListener) {
        this.listener = listener
    }
    override fun init() {
        findViewById<TextView>(R.id.tv_weather).text = "添加天气"
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // Twelve entries over four columns lay out as three rows.
        findViewById<RecyclerView>(R.id.rcv_weather).layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        adapter = QstqDiaryWeatherAdapter()
        findViewById<RecyclerView>(R.id.rcv_weather).adapter = adapter
        adapter?.setNewInstance(weatherList)
        adapter?.setOnItemClickListener { adapter, view, position ->
            listener?.select(weatherList[position])
            dismiss()
        }
    }

    private var adapter: QstqDiaryWeatherAdapter? = null

    private val weatherList = arrayListOf(
        QstqWeatherBean(R.mipmap.icon_weather_1, "晴天"),
        QstqWeatherBean(R.mipmap.icon_weather_2, "多云"),
        QstqWeatherBean(R.mipmap.icon_weather_3, "阴天"),
        QstqWeatherBean(R.mipmap.icon_weather_4, "小雨"),
        QstqWeatherBean(R.mipmap.icon_weather_5, "中雨"),
        QstqWeatherBean(R.mipmap.icon_weather_6, "大雨"),
        QstqWeatherBean(R.mipmap.icon_weather_7, "闪电"),
        QstqWeatherBean(R.mipmap.icon_weather_8, "大风"),
        QstqWeatherBean(R.mipmap.icon_weather_9, "雪"),
        QstqWeatherBean(R.mipmap.icon_weather_10, "雾"),
        QstqWeatherBean(R.mipmap.icon_weather_11, "沙尘暴"),
        QstqWeatherBean(R.mipmap.icon_weather_12, "未知")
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
        fun select(bean: QstqWeatherBean)
    }
}
