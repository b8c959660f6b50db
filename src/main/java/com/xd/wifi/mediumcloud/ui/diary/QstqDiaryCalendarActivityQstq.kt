/*
 * Shows a month calendar with the selected day's diaries listed below it, and lets the user open
 * those diaries or start a new one for that day. initData builds the calendar from selectedDate,
 * and choosing a day replaces selectedDate and calls showAdapter to filter the list again.
 * dayDiaries is shared by showAdapter, the five-diary limit on the add button and the row click
 * handler. The write screen gets this activity as its QstqEditDiaryInterface, and edit() reloads
 * the list and the calendar days.
 */
package com.xd.wifi.mediumcloud.ui.diary

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ext.runWithActivity
import com.xd.wifi.mediumcloud.ui.base.BaseKSDActivity
import com.xd.wifi.mediumcloud.ui.diary.calcore.utils.CalendarUtil
import com.xd.wifi.mediumcloud.ui.diary.calcore.view.CalendarView
import com.xd.wifi.mediumcloud.util.AgreementPrefs
import com.xd.wifi.mediumcloud.util.ClickBinder
import com.xd.wifi.mediumcloud.util.ClickBinder.ClickListener
import com.xd.wifi.mediumcloud.util.StatusBarHelper

class QstqDiaryCalendarActivityQstq : BaseKSDActivity(), QstqEditDiaryInterface {
    private var qstqDiaryListAdapter: QstqDiaryListAdapter? = null
    private var dayDiaries: List<QstqWriteRecordBean>? = null
    /**
     * Starts at today's date, is replaced by the chosen day's solar array, and is compared with
     * contentEquals, so its element order must match the diaries' time arrays.
     */
    private var selectedDate: IntArray? = CalendarUtil.getCurrentDate()

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.fitToStatusBar(this, findViewById<RelativeLayout>(R.id.rl_calendar_top))
        StatusBarHelper.setLightStatusBar(this, true)
        AgreementPrefs.put("isFirst", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        ClickBinder.bind(findViewById<ImageView>(R.id.iv_left), object : ClickListener {
            override fun onEventClick() {
                runWithActivity(this@QstqDiaryCalendarActivityQstq) {
                    findViewById<CalendarView>(R.id.calendarView).lastMonth()
                }
            }
        })
        ClickBinder.bind(findViewById<ImageView>(R.id.iv_right), object : ClickListener {
            override fun onEventClick() {
                runWithActivity(this@QstqDiaryCalendarActivityQstq) {
                    findViewById<CalendarView>(R.id.calendarView).nextMonth()
                }
            }
        })
        ClickBinder.bind(findViewById<ImageView>(R.id.iv_add), object : ClickListener {
            override fun onEventClick() {
                // The limit applies to the selected day only, because dayDiaries holds just that
                // day's diaries; a null list counts as zero, so adding stays allowed.
                if (dayDiaries?.size ?: 0 >= 5) {
                    Toast.makeText(
                        this@QstqDiaryCalendarActivityQstq,
                        "同一天内，最多可写5篇日记",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // Creates a new record stamped with the selected day and passes this activity
                    // as the edit callback.
                    QstqWriteDiaryActivity.actionStart(
                        this@QstqDiaryCalendarActivityQstq,
                        QstqWriteRecordBean(time = selectedDate), this@QstqDiaryCalendarActivityQstq
                    )
                }
            }
        })
        // The list cannot scroll by itself.
        findViewById<RecyclerView>(R.id.rcv_diary).layoutManager =
            object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        qstqDiaryListAdapter = QstqDiaryListAdapter()
        findViewById<RecyclerView>(R.id.rcv_diary).adapter = qstqDiaryListAdapter
        // The position indexes dayDiaries, the same list given to the adapter, so rows and entries
        // line up.
        qstqDiaryListAdapter?.setOnItemClickListener { _, _, position ->
            QstqWriteDiaryActivity.actionStart(this, dayDiaries!![position], this)
        }
    }

    override fun initData() {
        // selectedDate holds year, month and day at indices 0, 1 and 2.
        findViewById<TextView>(R.id.tv_solar).text = "${selectedDate!![0]}年${selectedDate!![1]}月"
        // The calendar takes dot-separated strings: year.month for the month shown first and
        // year.month.day for the chosen day.
        findViewById<CalendarView>(R.id.calendarView).setInitDate("${selectedDate!![0]}.${selectedDate!![1]}")
            .setSingleDate("${selectedDate!![0]}.${selectedDate!![1]}.${selectedDate!![2]}").init()
        showAdapter()
        findViewById<CalendarView>(R.id.calendarView).setOnSingleChooseListener { _, bean ->
            selectedDate = bean.solar
            showAdapter()
        }
        // Changing the page only updates the header text, so the list keeps showing the previously
        // selected day.
        findViewById<CalendarView>(R.id.calendarView).setOnPagerChangeListener { position, date ->
            Log.e("position", position.toString());
            findViewById<TextView>(R.id.tv_solar).text =
                "${date!![0]}年${date[1]}月"
        }
    }

    private fun showAdapter() {
        // Keeps only the diaries whose time array equals selectedDate element by element.
        dayDiaries = QstqDiaryUtils.getDiaryList().filter { it.time.contentEquals(selectedDate!!) }
        if ((dayDiaries?.size ?: 0) > 0) {
            findViewById<RecyclerView>(R.id.rcv_diary).visibility = View.VISIBLE
            qstqDiaryListAdapter?.setNewInstance(dayDiaries as MutableList<QstqWriteRecordBean>)
        } else {
            // In the empty case the list is only hidden, and the adapter keeps its old rows.
            findViewById<RecyclerView>(R.id.rcv_diary).visibility = View.GONE
        }
    }

    /**
     * The type argument is ignored. Every edit reloads the selected day's list and redraws the
     * calendar days.
     */
    override fun edit(type: String) {
        showAdapter()
        findViewById<CalendarView>(R.id.calendarView).refreshDay()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_diary_calendar;
    }

}
