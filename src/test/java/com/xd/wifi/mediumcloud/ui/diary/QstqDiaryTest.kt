/*
 * Drives the diary the way a user does under Robolectric: each test builds MainActivity, taps tab
 * 日记, follows taps through the activities and dialogs the app starts, then checks both the screen
 * and what QstqDiaryUtils.getDiaryList returns. The helpers at the bottom carry the sequence. tap
 * moves the main looper on a second before clicking. started takes the intent the last tap
 * produced and builds that activity. fill, writeIn and writeFrom chain into a whole
 * write-and-save. Koin is stopped after each test, and in the restart test also before a new
 * application is created.
 */
package com.xd.wifi.mediumcloud.ui.diary

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.app.KSDMyApplication
import com.xd.wifi.mediumcloud.ui.MainActivity
import com.xd.wifi.mediumcloud.ui.diary.calcore.utils.CalendarUtil
import com.xd.wifi.mediumcloud.ui.diary.calcore.view.CalendarView
import java.time.Duration
import java.time.YearMonth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The diary as a user drives it from tab 日记: write, calendar, read, edit and delete.
 */
@RunWith(RobolectricTestRunner::class)
class QstqDiaryTest {

    /**
     * Today as year, month and day; month is 1-based, since YearMonth.of accepts it and the
     * screens print it as is (for example 2024, 3, 7 shows 2024年3月7日).
     */
    private val today = CalendarUtil.getCurrentDate()

    @After
    fun tearDown() {
        // Koin keeps one global context in the JVM; stopping it here clears it before the next
        // test's application is created.
        stopKoin()
    }

    @Test
    fun writeFromTabSavesTitleTextAndPicks() {
        val tab = openDiaryTab().requireView()
        // The tab header shows today's date with no zero padding on the month or day.
        assertEquals("${today[0]}年${today[1]}月${today[2]}日", tab.findViewById<TextView>(R.id.tv_nyr).text.toString())
        tap(tab.findViewById(R.id.tv_write_rj))
        val write = started<QstqWriteDiaryActivity>()
        fill(write, "春游", "去公园看花")
        tap(write.findViewById(R.id.ll_select_weather))
        // Position 1 of the weather picker must set 多云 on the write screen.
        pick(R.id.rcv_weather, 1)
        assertEquals("多云", write.findViewById<TextView>(R.id.tv_add_weather).text.toString())
        tap(write.findViewById(R.id.ll_select_feel))
        // The feel picker reuses the list id rcv_weather; its position 0 is 开心.
        pick(R.id.rcv_weather, 0)
        assertEquals("开心", write.findViewById<TextView>(R.id.tv_add_feel).text.toString())
        tap(write.findViewById(R.id.ll_img))
        // Position 2 of the image picker is icon_bg_3, as the saved entry's iconId checks below.
        pick(R.id.rcv_image, 2)
        assertEquals(View.VISIBLE, write.findViewById<View>(R.id.iv_select).visibility)
        tap(write.findViewById(R.id.iv_save))

        // Saving finishes the write screen and stores exactly one entry; its time is an IntArray,
        // so it is compared by content.
        assertTrue(write.isFinishing)
        val saved = QstqDiaryUtils.getDiaryList().single()
        assertEquals("春游", saved.title)
        assertEquals("去公园看花", saved.content)
        assertEquals("多云", saved.qstqWeatherBean!!.name)
        assertEquals("开心", saved.qstqFeelBean!!.name)
        assertEquals(R.mipmap.icon_bg_3, saved.qstqImageBean!!.iconId)
        assertTrue(saved.time!!.contentEquals(today))
    }

    @Test
    fun emptyTitleShowsToastAndSavesNothing() {
        tap(openDiaryTab().requireView().findViewById(R.id.tv_write_rj))
        val write = started<QstqWriteDiaryActivity>()
        fill(write, "", "只有内容")
        tap(write.findViewById(R.id.iv_save))

        // An empty title stops the save: a toast shows, the screen stays open and nothing is
        // stored.
        assertEquals("请编辑日记标题", ShadowToast.getTextOfLatestToast())
        assertFalse(write.isFinishing)
        assertTrue(QstqDiaryUtils.getDiaryList().isEmpty())
    }

    @Test
    fun leavingFilledEntryAsksFirst() {
        tap(openDiaryTab().requireView().findViewById(R.id.tv_write_rj))
        val write = started<QstqWriteDiaryActivity>()
        fill(write, "标题", "内容")
        tap(write.findViewById(R.id.iv_back))
        // Back on a filled entry shows QstqDiaryOutDialog: cancel closes only the dialog, and out
        // leaves without saving.
        val ask = ShadowDialog.getLatestDialog() as QstqDiaryOutDialog
        tap(ask.findViewById(R.id.tv_cancel))
        assertFalse(ask.isShowing)
        assertFalse(write.isFinishing)

        tap(write.findViewById(R.id.iv_back))
        val again = ShadowDialog.getLatestDialog() as QstqDiaryOutDialog
        tap(again.findViewById(R.id.tv_out))
        assertTrue(write.isFinishing)
        assertTrue(QstqDiaryUtils.getDiaryList().isEmpty())
    }

    @Test
    fun hardwareBackOnFilledEntryShowsOneDialog() {
        tap(openDiaryTab().requireView().findViewById(R.id.tv_write_rj))
        val write = started<QstqWriteDiaryActivity>()
        fill(write, "标题", "内容")
        // A full DOWN and UP pair of the back key; counting every QstqDiaryOutDialog still
        // showing, instead of only the latest, catches a second dialog stacked on the first.
        write.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        write.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is QstqDiaryOutDialog && it.isShowing })
        assertFalse(write.isFinishing)
    }

    @Test
    fun calendarMarksEntryDaysAndListsChosenDay() {
        val tab = openDiaryTab().requireView()
        writeFrom(tab.findViewById(R.id.tv_write_rj), "今天的")
        tap(tab.findViewById(R.id.iv_cal))
        val calendar = started<QstqDiaryCalendarActivityQstq>()
        val view = calendar.findViewById<CalendarView>(R.id.calendarView)
        // The calendar opens on the current month, with one clickable day cell for each day of it.
        assertEquals("${today[0]}年${today[1]}月", calendar.findViewById<TextView>(R.id.tv_solar).text.toString())
        assertEquals(YearMonth.of(today[0], today[1]).lengthOfMonth(), dayCells(view).size)
        // Today is both selected, as the chosen day, and activated, as a day with an entry.
        assertTrue(dayCell(view, today[2]).isSelected)
        assertTrue(dayCell(view, today[2]).isActivated)
        assertEquals(listOf("今天的"), listed(calendar))

        // Any other day of this month: day 2 when today is the 1st, otherwise day 1.
        val other = if (today[2] == 1) 2 else 1
        tap(dayCell(view, other))
        assertTrue(dayCell(view, other).isSelected)
        assertFalse(dayCell(view, other).isActivated)
        assertFalse(dayCell(view, today[2]).isSelected)
        assertEquals(emptyList<String>(), listed(calendar))

        tap(calendar.findViewById(R.id.iv_add))
        val write = started<QstqWriteDiaryActivity>()
        // 添加 writes for the chosen day, not for today; the write screen shows that day as 月日.
        assertEquals("${today[1]}月${other}日", write.findViewById<TextView>(R.id.tv_date).text.toString())
        fill(write, "另一天", "补写")
        tap(write.findViewById(R.id.iv_save))

        // The calendar built earlier is checked again, so its list and day mark must update in
        // place after the save.
        assertEquals(listOf("另一天"), listed(calendar))
        assertTrue(dayCell(view, other).isActivated)
        assertTrue(QstqDiaryUtils.getDiaryList().single { it.title == "另一天" }.time!!
            .contentEquals(intArrayOf(today[0], today[1], other)))
        tap(dayCell(view, today[2]))
        assertEquals(listOf("今天的"), listed(calendar))
    }

    @Test
    fun calendarMonthChange() {
        tap(openDiaryTab().requireView().findViewById(R.id.iv_cal))
        val calendar = started<QstqDiaryCalendarActivityQstq>()
        val view = calendar.findViewById<CalendarView>(R.id.calendarView)
        val solar = calendar.findViewById<TextView>(R.id.tv_solar)
        val thisMonth = YearMonth.of(today[0], today[1])

        // iv_left goes back one month; in that month no day starts out selected.
        tap(calendar.findViewById(R.id.iv_left))
        val last = thisMonth.minusMonths(1)
        assertEquals("${last.year}年${last.monthValue}月", solar.text.toString())
        assertEquals(last.lengthOfMonth(), dayCells(view).size)
        assertTrue(dayCells(view).none { it.isSelected })

        // 添加 for a day of the previous month marks that day there only.
        tap(dayCell(view, 1))
        tap(calendar.findViewById(R.id.iv_add))
        writeIn(started(), "上个月")
        // The entry saved there carries that month's year and month, not today's.
        assertTrue(dayCell(view, 1).isActivated)
        assertTrue(QstqDiaryUtils.getDiaryList().single().time!!.contentEquals(intArrayOf(last.year, last.monthValue, 1)))

        // Two taps right go from last month, through this month, to next month, where no entries
        // exist.
        tap(calendar.findViewById(R.id.iv_right))
        tap(calendar.findViewById(R.id.iv_right))
        val next = thisMonth.plusMonths(1)
        assertEquals("${next.year}年${next.monthValue}月", solar.text.toString())
        assertEquals(next.lengthOfMonth(), dayCells(view).size)
        assertTrue(dayCells(view).none { it.isActivated })
    }

    @Test
    fun atMostFiveEntriesADay() {
        val tab = openDiaryTab().requireView()
        // Five saves on one day reach the limit; after that, the write tap only shows a toast, and
        // the null nextStartedActivity proves nothing was started.
        for (i in 1..5) writeFrom(tab.findViewById(R.id.tv_write_rj), "第${i}篇")
        tap(tab.findViewById(R.id.tv_write_rj))
        assertEquals("同一天内，最多可写5篇日记", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        tap(tab.findViewById(R.id.iv_cal))
        val calendar = started<QstqDiaryCalendarActivityQstq>()
        assertEquals((1..5).map { "第${it}篇" }, listed(calendar))
        // Cleared so that the toast checked next must come from the calendar's 添加 and not from the
        // earlier tap on the tab.
        ShadowToast.reset()
        tap(calendar.findViewById(R.id.iv_add))
        assertEquals("同一天内，最多可写5篇日记", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals(5, QstqDiaryUtils.getDiaryList().size)

        // The list scrolls with the calendar, so the 5th entry is laid out and opens.
        tap(listItem(calendar, 4))
        // Opening an entry puts its title into et_title.
        assertEquals("第5篇", started<QstqWriteDiaryActivity>().findViewById<EditText>(R.id.et_title).text.toString())
    }

    @Test
    fun editingAnEntryThenWritingANewOneKeepsEveryEntry() {
        val tab = openDiaryTab().requireView()
        for (i in 1..3) writeFrom(tab.findViewById(R.id.tv_write_rj), "第${i}篇")
        tap(tab.findViewById(R.id.iv_cal))
        val calendar = started<QstqDiaryCalendarActivityQstq>()
        tap(listItem(calendar, 0))
        val read = started<QstqWriteDiaryActivity>()
        // On an opened entry, iv_save brings up QstqEditDiaryDialog instead of saving; its iv_edit
        // unlocks the fields.
        tap(read.findViewById(R.id.iv_save))
        tap((ShadowDialog.getLatestDialog() as QstqEditDiaryDialog).findViewById(R.id.iv_edit))
        read.findViewById<EditText>(R.id.et_title).setText("改过的")
        tap(read.findViewById(R.id.iv_save))

        // A new entry written after an edit must not overwrite another: there must be four
        // distinct titles and four distinct ids.
        writeFrom(tab.findViewById(R.id.tv_write_rj), "第4篇")
        val saved = QstqDiaryUtils.getDiaryList()
        assertEquals(setOf("改过的", "第2篇", "第3篇", "第4篇"), saved.map { it.title }.toSet())
        assertEquals(4, saved.map { it.id }.toSet().size)
    }

    @Test
    fun entryOpensReadOnlyThenEditReplacesAndDeleteRemoves() {
        val tab = openDiaryTab().requireView()
        writeFrom(tab.findViewById(R.id.tv_write_rj), "原标题")
        tap(tab.findViewById(R.id.iv_cal))
        val calendar = started<QstqDiaryCalendarActivityQstq>()
        val view = calendar.findViewById<CalendarView>(R.id.calendarView)
        // Kept to check that editing replaces this entry in place rather than adding a new one.
        val id = QstqDiaryUtils.getDiaryList().single().id

        tap(listItem(calendar, 0))
        val read = started<QstqWriteDiaryActivity>()
        assertEquals("原标题", read.findViewById<EditText>(R.id.et_title).text.toString())
        // An entry opened from the list is read-only until it is edited.
        assertFalse(read.findViewById<EditText>(R.id.et_title).isEnabled)
        assertFalse(read.findViewById<EditText>(R.id.et_content).isEnabled)
        tap(read.findViewById(R.id.iv_save))
        tap((ShadowDialog.getLatestDialog() as QstqEditDiaryDialog).findViewById(R.id.iv_edit))
        assertTrue(read.findViewById<EditText>(R.id.et_title).isEnabled)
        read.findViewById<EditText>(R.id.et_title).setText("新标题")
        tap(read.findViewById(R.id.iv_save))
        assertTrue(read.isFinishing)
        assertEquals(listOf("新标题"), listed(calendar))
        val edited = QstqDiaryUtils.getDiaryList().single()
        // Same id after the edit, so the entry was replaced rather than duplicated.
        assertEquals(id, edited.id)
        assertEquals("新标题", edited.title)

        tap(listItem(calendar, 0))
        val again = started<QstqWriteDiaryActivity>()
        tap(again.findViewById(R.id.iv_save))
        // iv_delete removes the entry, closes the screen, empties the day's list and clears
        // today's mark.
        tap((ShadowDialog.getLatestDialog() as QstqEditDiaryDialog).findViewById(R.id.iv_delete))
        assertTrue(again.isFinishing)
        assertTrue(QstqDiaryUtils.getDiaryList().isEmpty())
        assertEquals(emptyList<String>(), listed(calendar))
        assertFalse(dayCell(view, today[2]).isActivated)
    }

    @Test
    fun entriesSurviveAppRestart() {
        val first = openDiaryTab()
        writeFrom(first.requireView().findViewById(R.id.tv_write_rj), "留下来")
        // Finishing MainActivity and idling lets its stop and destroy steps run before the
        // simulated restart.
        first.requireActivity().finish()
        idle()

        // A new process: pending writes are flushed as Android does when an app stops, the
        // in-memory SharedPreferences are dropped, and a new Application and activities start.
        ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.app.QueuedWork"), "waitToFinish")
        // Dropping ContextImpl's static cache makes the next getSharedPreferences read the file
        // again, so only what QueuedWork flushed to disk survives.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null)
        stopKoin()
        // A fresh KSDMyApplication attached to the test application's base context and then
        // created, standing in for the Application of a new process.
        val app = KSDMyApplication()
        ReflectionHelpers.callInstanceMethod<Any>(app, "attach",
            ClassParameter.from(Context::class.java, RuntimeEnvironment.getApplication().baseContext))
        app.onCreate()

        tap(openDiaryTab().requireView().findViewById(R.id.iv_cal))
        val calendar = started<QstqDiaryCalendarActivityQstq>()
        // The entry written before the restart is listed again and still marks today.
        assertEquals(listOf("留下来"), listed(calendar))
        assertTrue(dayCell(calendar.findViewById(R.id.calendarView), today[2]).isActivated)
    }

    // --- driving the app ---

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps a view after a second has passed, so ClickBinder's repeat guard lets it through. */
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // performClick returns true only when a click listener is set, so tapping a view with no
        // listener fails the test.
        assertTrue(view.performClick())
        // Runs the work the click posted before the caller looks at the result.
        idle()
    }

    /** MainActivity with tab 日记 tapped; returns the diary page. */
    private fun openDiaryTab(): QstqDiaryFragment {
        // setup takes the activity through create, start, postCreate, resume and visible; idle
        // then runs posted work such as fragment transactions.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        tap(main.findViewById<TabLayout>(R.id.tab_mode).getTabAt(1)!!.view)
        // The diary page sits one level down, in the child fragment manager of one of
        // MainActivity's fragments; single fails when there are none or several.
        return main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<QstqDiaryFragment>().single()
    }

    /** The activity the last tap started, brought up as Android would. */
    private inline fun <reified T : Activity> started(): T {
        // nextStartedActivity takes the intent off the application's queue of started activities,
        // so each call consumes one; the class-name check fails early on the wrong screen.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        // Built from that intent, so its extras reach the activity as they would on a device.
        return Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Sets both fields directly with setText; no key events are sent.
     */
    private fun fill(write: QstqWriteDiaryActivity, title: String, content: String) {
        write.findViewById<EditText>(R.id.et_title).setText(title)
        write.findViewById<EditText>(R.id.et_content).setText(content)
    }

    /**
     * Saves with fixed content and requires the screen to finish, which is how the test knows the
     * save was accepted.
     */
    private fun writeIn(write: QstqWriteDiaryActivity, title: String) {
        fill(write, title, "内容")
        tap(write.findViewById(R.id.iv_save))
        assertTrue(write.isFinishing)
    }

    /**
     * The button must start QstqWriteDiaryActivity; the entry is then written there and saved.
     */
    private fun writeFrom(button: View, title: String) {
        tap(button)
        writeIn(started(), title)
    }

    /** Taps entry [position] of the picker dialog now showing. */
    private fun pick(listId: Int, position: Int) {
        // The picker is the latest dialog; the item's view holder must be laid out, or the !!
        // fails, and choosing an item must close the dialog.
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(listId)
        tap(list.findViewHolderForAdapterPosition(position)!!.itemView)
        assertFalse(dialog.isShowing)
    }

    /**
     * The entry must be laid out to be tapped; otherwise the view holder is null and the !! fails.
     */
    private fun listItem(calendar: Activity, position: Int): View =
        calendar.findViewById<RecyclerView>(R.id.rcv_diary).findViewHolderForAdapterPosition(position)!!.itemView

    /** Titles the calendar lists for the chosen day. */
    private fun listed(calendar: Activity): List<String> {
        val list = calendar.findViewById<RecyclerView>(R.id.rcv_diary)
        // A hidden list counts as empty, whatever its adapter still holds.
        if (list.visibility != View.VISIBLE) return emptyList()
        return (list.adapter as QstqDiaryListAdapter).data.map { it.title!! }
    }

    /**
     * Every TextView under the group, collected depth first in child order.
     */
    private fun textViews(group: ViewGroup): List<TextView> = (0 until group.childCount).map { group.getChildAt(it) }
        .flatMap { if (it is ViewGroup) textViews(it) else listOfNotNull(it as? TextView) }

    /**
     * Clickable TextViews count as day cells, so the checks against lengthOfMonth rely on no other
     * clickable text in the calendar.
     */
    private fun dayCells(view: CalendarView) = textViews(view).filter { it.isClickable }

    /**
     * Exactly one cell may show that day number, or single fails.
     */
    private fun dayCell(view: CalendarView, day: Int) = dayCells(view).single { it.text.toString() == day.toString() }
}
