/*
 * Shows the current date on the diary home screen and sends taps either to the calendar screen or
 * to the write-diary screen. The date array is read once, when the fragment is constructed, so
 * initView and initData work with the same year, month and day values. Before writing starts, the
 * stored diary list is checked for how many entries already exist for that date.
 */
package com.xd.wifi.mediumcloud.ui.diary

import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ui.base.BaseKSDFragment
import com.xd.wifi.mediumcloud.ui.diary.calcore.utils.CalendarUtil
import com.xd.wifi.mediumcloud.util.ClickBinder
import com.xd.wifi.mediumcloud.util.DateUtils

import org.jetbrains.anko.support.v4.startActivity

class QstqDiaryFragment : BaseKSDFragment() {

    override fun setLayoutResId(): Int {
        return R.layout.fragment_diary
    }

    override fun initView() {
        ClickBinder.bind(requireView().findViewById<ImageView>(R.id.iv_cal),
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    startActivity<QstqDiaryCalendarActivityQstq>()
                }
            })
        ClickBinder.bind(requireView().findViewById<TextView>(R.id.tv_write_rj),
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    // contentEquals compares the arrays element by element, so every stored entry
                    // whose year, month and day match cDate is counted, whatever array instance it
                    // holds.
                    val todayDiaries = QstqDiaryUtils.getDiaryList().filter {it.time.contentEquals(cDate)  }
                    // With four entries for today the check passes and the new one becomes the
                    // fifth; with five, the toast is shown and the write screen is not opened.
                    if (todayDiaries.size >= 5){
                        Toast.makeText(requireContext(), "同一天内，最多可写5篇日记", Toast.LENGTH_SHORT).show()
                        return
                    }
                    QstqWriteDiaryActivity.actionStart(requireActivity(), QstqWriteRecordBean(time = cDate))
                }
            })

    }

    /**
     * Index 0 is rendered before 年, index 1 before 月 and index 2 before 日 in initData; the value
     * is set at construction, before initView reads it.
     */
    private var cDate: IntArray? = CalendarUtil.getCurrentDate()

    override fun initData() {
        requireView().findViewById<TextView>(R.id.tv_date).text = cDate!![1].toString()+"."+cDate!![2].toString()+"/"
        requireView().findViewById<TextView>(R.id.tv_week).text = DateUtils.getWeek(cDate!![0],cDate!![1],cDate!![2])
        requireView().findViewById<TextView>(R.id.tv_nyr).text = cDate!![0].toString()+"年"+cDate!![1].toString()+"月"+cDate!![2].toString()+"日"
    }
}
