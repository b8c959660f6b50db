/*
 * Builds a month grid in code and colors its day cells from two sources: the chosen day and the
 * days holding diary entries. Configure it with setInitDate and setSingleDate, then call init();
 * nothing is drawn before that. lastMonth and nextMonth shift year and month and redraw. showMonth
 * discards every child view, rebuilds the header, rows and dayCells, then markDays colors the
 * cells. Tapping a day stores it as the chosen day, recolors all cells and then notifies the
 * single-choose listener.
 */
package com.xd.wifi.mediumcloud.ui.diary.calcore.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.wifi.mediumcloud.ui.diary.QstqDiaryUtils
import com.xd.wifi.mediumcloud.ui.diary.calcore.bean.DateBean
import com.xd.wifi.mediumcloud.ui.diary.calcore.listener.OnPagerChangeListener
import com.xd.wifi.mediumcloud.ui.diary.calcore.listener.OnSingleChooseListener
import com.xd.wifi.mediumcloud.ui.diary.calcore.utils.CalendarUtil
import java.util.Calendar

/**
 * Month calendar built in code: a weekday header row (Sunday first) and one row per week, each day
 * a clickable TextView showing its number. The chosen day is selected (filled background), days
 * holding diary entries are activated (light background).
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    // Month shown, month counted from 1.
    private var year = 0
    private var month = 0
    /**
     * copyOf(2) keeps only [year, month] of today, so the current month is shown unless
     * setInitDate replaces it.
     */
    private var initDate: IntArray = CalendarUtil.getCurrentDate().copyOf(2)
    /**
     * Null means no day is chosen; markDays also ignores an array shorter than three.
     */
    private var singleDate: IntArray? = null
    // Months moved away from the initial month.
    private var position = 0
    /**
     * Holds only real day cells in order, so index 0 is day 1; markDays relies on this to turn an
     * index into a day.
     */
    private val dayCells = ArrayList<TextView>()
    private var singleChooseListener: OnSingleChooseListener? = null
    private var pagerChangeListener: OnPagerChangeListener? = null

    init {
        orientation = VERTICAL
    }

    /**
     * Month shown by init(), as "yyyy.M".
     */
    fun setInitDate(date: String): CalendarView {
        // Parts are split on "." and parsed as ints, so a non-numeric part throws
        // NumberFormatException, and fewer than two parts make init() fail on initDate[1].
        initDate = parseDate(date)
        return this
    }

    /**
     * Day chosen at start, as "yyyy.M.d".
     */
    fun setSingleDate(date: String): CalendarView {
        singleDate = parseDate(date)
        return this
    }

    /**
     * The setters do not redraw; call this after them so the new dates take effect.
     */
    fun init() {
        year = initDate[0]
        month = initDate[1]
        position = 0
        showMonth()
    }

    fun lastMonth() {
        moveMonth(-1)
    }

    fun nextMonth() {
        moveMonth(1)
    }

    /**
     * Re-reads the stored diaries and marks the days of the shown month that hold one.
     */
    fun refreshDay() {
        markDays()
    }

    fun setOnSingleChooseListener(listener: OnSingleChooseListener) {
        singleChooseListener = listener
    }

    fun setOnPagerChangeListener(listener: OnPagerChangeListener) {
        pagerChangeListener = listener
    }

    private fun parseDate(date: String): IntArray {
        return date.split(".").map { it.trim().toInt() }.toIntArray()
    }

    private fun moveMonth(step: Int) {
        // Counts months from year 0 so the step can cross a year: January 2024 with step -1 gives
        // 24287, so year 2023 and month 11 + 1 = 12.
        val months = year * 12 + (month - 1) + step
        year = months / 12
        month = months % 12 + 1
        position += step
        showMonth()
        // Fires only on moves, after the redraw; init() does not notify the listener.
        pagerChangeListener?.onPagerChanged(position, intArrayOf(year, month))
    }

    private fun showMonth() {
        removeAllViews()
        dayCells.clear()
        val header = newRow()
        for (name in WEEK_NAMES) {
            header.addView(newCell(name).apply { setTextColor(Color.parseColor("#999999")) })
        }
        addView(header)

        val calendar = Calendar.getInstance()
        // clear() drops the current time fields so that only the set year, month and day 1 decide
        // the weekday.
        calendar.clear()
        calendar.set(year, month - 1, 1)
        // Sunday gives 0, matching the Sunday-first header; March 2024 starts on Friday (6 - 1 =
        // 5), so day starts at -4 and the first row has five blank cells.
        val offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        val days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        var day = 1 - offset
        // Each pass fills a full row of seven, so the last row is padded with blanks after the
        // month's last day.
        while (day <= days) {
            val row = newRow()
            for (column in 0 until 7) {
                if (day in 1..days) {
                    val cell = newCell(day.toString())
                    val solar = intArrayOf(year, month, day)
                    cell.isClickable = true
                    cell.setOnClickListener {
                        singleDate = solar
                        markDays()
                        // The listener gets a copy, so changing it cannot alter the stored
                        // singleDate.
                        singleChooseListener?.onSingleChoose(it, DateBean(solar.copyOf()))
                    }
                    dayCells.add(cell)
                    row.addView(cell)
                } else {
                    row.addView(newCell(""))
                }
                day++
            }
            addView(row)
        }
        markDays()
    }

    private fun markDays() {
        // Days of diary entries in the shown month; entries whose time is null or shorter than
        // three parts are skipped.
        val marked = QstqDiaryUtils.getDiaryList().mapNotNull { it.time }
            .filter { it.size >= 3 && it[0] == year && it[1] == month }
            .map { it[2] }
            .toSet()
        val chosen = singleDate
        dayCells.forEachIndexed { index, cell ->
            val day = index + 1
            cell.isSelected = chosen != null && chosen.size >= 3 &&
                    chosen[0] == year && chosen[1] == month && chosen[2] == day
            cell.isActivated = day in marked
            // A chosen day that also holds an entry shows only the chosen style.
            when {
                cell.isSelected -> {
                    cell.setBackgroundColor(COLOR_CHOSEN)
                    cell.setTextColor(Color.WHITE)
                }
                cell.isActivated -> {
                    cell.setBackgroundColor(COLOR_MARKED)
                    cell.setTextColor(COLOR_TEXT)
                }
                else -> {
                    cell.setBackgroundColor(Color.TRANSPARENT)
                    cell.setTextColor(COLOR_TEXT)
                }
            }
        }
    }

    private fun newRow(): LinearLayout {
        return LinearLayout(context).apply {
            orientation = HORIZONTAL
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
    }

    private fun newCell(text: String): TextView {
        return TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            // Width 0 with weight 1 splits each row evenly into seven cells; the height is 40dp
            // converted to pixels.
            layoutParams = LayoutParams(0, (40 * resources.displayMetrics.density).toInt(), 1f)
        }
    }

    companion object {
        private val WEEK_NAMES = arrayOf("日", "一", "二", "三", "四", "五", "六")
        private val COLOR_CHOSEN = Color.parseColor("#4D8BFF")
        private val COLOR_MARKED = Color.parseColor("#D9E6FF")
        private val COLOR_TEXT = Color.parseColor("#333333")
    }
}
