package com.xd.wifi.mediumcloud.ui.netspeed

import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.speed.SpeedConfig
import com.xd.wifi.mediumcloud.speed.SpeedFormatter
import com.xd.wifi.mediumcloud.speed.viewmodel.SpeedViewModel
import com.xd.wifi.mediumcloud.standin.DownloadServer
import com.xd.wifi.mediumcloud.ui.MainActivity
import com.xd.wifi.mediumcloud.idle
import com.xd.wifi.mediumcloud.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo

/** Tab 网络: speed test against the download stand-in, result page, home card, history. */
@RunWith(RobolectricTestRunner::class)
class NetSpeedTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The ping host is set as a property, so the latency step pings the local machine.
        System.setProperty("ksd.ping.host", "127.0.0.1")
        startDownload(RATE)
        // The Wi-Fi info is installed on the shadow WifiManager before any activity is built, so
        // tv_wifi_name and each saved bean carry "StandInWifi".
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setSSID("StandInWifi")
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifi)
    }

    @After
    fun tearDown() {
        DownloadServer.stop()
        stopKoin()
    }

    @Test
    fun speedTestShowsLatencyAndDownloadSavesAndOpensResult() {
        val activity = Robolectric.buildActivity(NetSpeedActivity::class.java).setup().get()
        assertEquals("StandInWifi", activity.findViewById<TextView>(R.id.tv_wifi_name).text.toString())

        val (steps, result) = runSpeedTest(activity)

        // The first step at index 3 carries the latency in its sampleCount, and the last step at
        // index 5 carries the final download sample in bytes per second.
        val latency = steps.first { it.currentIndex == 3 }.sampleCount
        val lastSample = steps.last { it.currentIndex == 5 }.sampleCount
        assertEquals(6, steps.last().currentIndex)
        assertTrue("ping of 127.0.0.1 answered", latency >= 0)
        assertTrue(DownloadServer.getRequestCount() >= 1)
        // The sample is what the task measured on the stand-in's paced bytes.
        val kbPerSecond = lastSample / 1024.0
        // RATE is 4 MiB/s, i.e. 4096 KB/s, so the sample passes only if it lies strictly between
        // 2048 and 8192 KB/s.
        assertTrue("$kbPerSecond KB/s for ${RATE / 1024} KB/s sent", kbPerSecond > RATE / 1024 / 2 && kbPerSecond < RATE / 1024 * 2)

        assertEquals(NetSpeedFinishActivity::class.java.name, result.component!!.className)
        val bean = result.getSerializableExtra("netspeetbean") as NetSpeedBean
        // A positive latency is saved as its plain number, e.g. "3", and a latency of 0 as "0.00".
        assertEquals(if (latency > 0) "$latency" else "0.00", bean.nds)
        assertEquals(SpeedFormatter.formatSpeed(kbPerSecond), bean.downSpeed)
        assertEquals("StandInWifi", bean.wifiName)
        assertEquals("测速完成", ShadowToast.getTextOfLatestToast())
        // Saved, and the page is back to idle.
        val saved = NetSpeedHistoryUtils.getHistoryList()
        assertEquals(1, saved.size)
        assertEquals(bean.downSpeed, saved[0].downSpeed)
        // The saved entry matches the bean sent to the result page, so one run produces exactly
        // one history entry.
        assertEquals(bean.createTime, saved[0].createTime)
        assertEquals("开始测速", activity.findViewById<TextView>(R.id.tv_start).text.toString())

        val finish = Robolectric.buildActivity(NetSpeedFinishActivity::class.java, result).setup().get()
        assertEquals("StandInWifi", finish.findViewById<TextView>(R.id.tv_wifi_name).text.toString())
        assertEquals(bean.downSpeed, finish.findViewById<TextView>(R.id.tv_up_speed).text.toString())
        assertEquals(bean.upSpeed, finish.findViewById<TextView>(R.id.tv_down_speed).text.toString())
        assertEquals(bean.nds, finish.findViewById<TextView>(R.id.tv_nds).text.toString())
        assertEquals(bean.createTime, finish.findViewById<TextView>(R.id.tv_create_time).text.toString())
    }

    @Test
    fun closedPortRecordsZeroDownload() {
        // Frames come only as the looper clock moves, as on a device, so the count-up is still
        // running when this run ends.
        ShadowChoreographer.setPaused(true)
        // ServerSocket(0) gets a free port and use closes it again, so nothing listens on it and
        // the download cannot connect.
        val port = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty("ksd.speed.url", "http://127.0.0.1:$port/speed.bin")
        val activity = Robolectric.buildActivity(NetSpeedActivity::class.java).setup().get()

        val (steps, result) = runSpeedTest(activity)

        // Every step from index 5 on reports 0, and the bean and the history both record "0".
        assertTrue(steps.filter { it.currentIndex >= 5 }.all { it.sampleCount == 0 })
        val bean = result.getSerializableExtra("netspeetbean") as NetSpeedBean
        assertEquals("0", bean.downSpeed)
        assertEquals("0", NetSpeedHistoryUtils.getHistoryList()[0].downSpeed)
    }

    @Test
    fun noNetworkShowsToastAndDoesNotTest() {
        // With no active network the start tap only shows a toast, so the button stays "开始测速" and
        // DownloadServer gets no request.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(NetSpeedActivity::class.java).setup().get()

        activity.findViewById<TextView>(R.id.tv_start).performClick()
        idle(1000)

        assertEquals("当前无网络，请连接网络", ShadowToast.getTextOfLatestToast())
        assertEquals("开始测速", activity.findViewById<TextView>(R.id.tv_start).text.toString())
        assertEquals(0, DownloadServer.getRequestCount())
    }

    @Test
    fun networkTabCardShowsNewestResult() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        idle(500)
        for (id in CARD) {
            // With empty history, all three card fields show "0.00".
            assertEquals("0.00", main.findViewById<TextView>(id).text.toString())
        }

        NetSpeedHistoryUtils.addNetSpeed(bean("older", "1.5", "3", "12"))
        NetSpeedHistoryUtils.addNetSpeed(bean("newer", "2048", "7", "25"))
        // Cycling the lifecycle makes MainActivity reload the card, which then shows the bean
        // added last, not the first one.
        controller.pause().stop().restart().start().resume()
        idle(500)

        assertEquals("2048", main.findViewById<TextView>(R.id.tv_network_speed_one).text.toString())
        assertEquals("7", main.findViewById<TextView>(R.id.tv_network_speed_two).text.toString())
        assertEquals("25", main.findViewById<TextView>(R.id.tv_network_speed_three).text.toString())
    }

    @Test
    fun historyListsRunsNewestFirstAndDeleteClearsIt() {
        val activity = Robolectric.buildActivity(NetSpeedActivity::class.java).setup().get()
        val first = runSpeedTest(activity).second.getSerializableExtra("netspeetbean") as NetSpeedBean
        // The second run points the speed URL at a new DownloadServer sending half as fast, and
        // idle(600) separates the two runs.
        startDownload(RATE / 2)
        idle(600)
        val second = runSpeedTest(activity).second.getSerializableExtra("netspeetbean") as NetSpeedBean

        activity.findViewById<ImageView>(R.id.iv_history).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(NetSpeedHistoryActivity::class.java.name, opened.component!!.className)
        val history = Robolectric.buildActivity(NetSpeedHistoryActivity::class.java, opened).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.recycler_view)
        // The RecyclerView creates row views only after measure and layout, so getChildAt(0)
        // depends on this call.
        layout(list)
        val rows = (list.adapter as NetSpeedHistoryAdapter).data
        // The history lists the newest run first, for both speed and latency.
        assertEquals(listOf(second.downSpeed, first.downSpeed), rows.map { it.downSpeed })
        assertEquals(listOf(second.nds, first.nds), rows.map { it.nds })
        assertEquals(second.downSpeed, list.getChildAt(0).findViewById<TextView>(R.id.tv_downSpeed).text.toString())
        assertEquals(View.VISIBLE, history.findViewById<ImageView>(R.id.iv_delete).visibility)

        history.findViewById<ImageView>(R.id.iv_delete).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        layout(list)

        assertTrue(NetSpeedHistoryUtils.getHistoryList().isEmpty())
        assertTrue((list.adapter as NetSpeedHistoryAdapter).data.isEmpty())
        assertEquals(View.GONE, history.findViewById<ImageView>(R.id.iv_delete).visibility)
        // After deleting, the list shows a single empty-state row with "暂无测速记录", and the delete
        // icon is hidden.
        assertEquals(1, list.childCount)
        assertTrue(hasText(list.getChildAt(0), "暂无测速记录"))
    }

    @Test
    fun historyKeepsTheTwentyNewest() {
        // Adding 21 entries drops the oldest, "run 1", so "run 21" through "run 2" remain.
        for (i in 1..21) {
            NetSpeedHistoryUtils.addNetSpeed(bean("run $i", "$i", "1", "10"))
        }
        val history = Robolectric.buildActivity(NetSpeedHistoryActivity::class.java).setup().get()
        val rows = (history.findViewById<RecyclerView>(R.id.recycler_view).adapter as NetSpeedHistoryAdapter).data

        assertEquals(20, rows.size)
        assertEquals("run 21", rows.first().createTime)
        assertEquals("run 2", rows.last().createTime)
    }

    /** Taps 开始测速 and waits for the result page; returns the view model's steps and that intent. */
    private fun runSpeedTest(activity: NetSpeedActivity): Pair<List<SpeedConfig>, Intent> {
        activity.findViewById<TextView>(R.id.tv_start).performClick()
        // The button text changes as soon as it is clicked, before any step has been posted.
        assertEquals("测速中...", activity.findViewById<TextView>(R.id.tv_start).text.toString())
        val steps = mutableListOf<SpeedConfig>()
        val liveData = ViewModelProviders.of(activity).get(SpeedViewModel::class.java).getSpeedConfig()
        // observeForever receives values without a lifecycle owner, and null values are skipped.
        val observer = Observer<SpeedConfig> { if (it != null) steps.add(it) }
        liveData.observeForever(observer)
        // The main looper's clock moves 1 ms per round, so the run ends on it well before the 2 s
        // count-up does; the finish step then runs 500 ms later.
        waitUntil(60_000, 1) { steps.any { it.currentIndex == 6 } }
        // Covers the finish step that runs 500 ms after step 6, so the result page has been
        // started before the intent is read.
        idle(600)
        // The observer is removed so a later run on the same activity collects its steps into a
        // new list.
        liveData.removeObserver(observer)
        return steps to shadowOf(activity).nextStartedActivity
    }

    private fun startDownload(rate: Long) {
        // DownloadServer.start returns the download URL, which becomes the ksd.speed.url property
        // read by the next speed test.
        System.setProperty("ksd.speed.url", DownloadServer.start(0, 2_000_000L, rate))
    }

    private fun bean(createTime: String, down: String, up: String, nds: String) = NetSpeedBean().apply {
        this.createTime = createTime
        downSpeed = down
        upSpeed = up
        this.nds = nds
    }

    private fun layout(view: View) {
        idle(100)
        // Lays the view out on a fixed 1080×1920 area so the RecyclerView has a size and creates
        // its rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given string.
     */
    private fun hasText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is android.view.ViewGroup -> (0 until view.childCount).any { hasText(view.getChildAt(it), text) }
        else -> false
    }

    companion object {
        /** Pace of the download stand-in, bytes per second. */
        private const val RATE = 4L * 1024 * 1024
        /**
         * The three speed-card fields on MainActivity, which show download speed, upload speed and
         * latency, in that order.
         */
        private val CARD = listOf(R.id.tv_network_speed_one, R.id.tv_network_speed_two, R.id.tv_network_speed_three)
    }
}
