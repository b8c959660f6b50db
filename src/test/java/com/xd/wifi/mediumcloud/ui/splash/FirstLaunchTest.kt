/*
 * Drives the app's first and later launches under Robolectric against ApiServer, whose base URL
 * goes into the system property ksd.api.host before each test. The helpers work together: launch
 * builds whatever activity an intent names, and launchFirst waits until AgreementPrefs holds the
 * four agreement URLs the server serves. tapLink clicks a link span in the consent dialog and
 * returns the started intent, and loadedUrl and webUrl open that page and read the URL its WebView
 * loaded. tearDown stops the server and Koin after every test, so each test starts the app from
 * scratch.
 */
package com.xd.wifi.mediumcloud.ui.splash

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.agreement.AgreementStatus
import com.xd.wifi.mediumcloud.standin.ApiServer
import com.xd.wifi.mediumcloud.ui.MainActivity
import com.xd.wifi.mediumcloud.ui.web.KSDH5Activity
import com.xd.wifi.mediumcloud.util.ActivityRecorder
import com.xd.wifi.mediumcloud.util.AgreementPrefs
import com.xd.wifi.mediumcloud.idle
import com.xd.wifi.mediumcloud.waitUntil
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** First launch: consent dialog, agreement pages and their URLs from the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class FirstLaunchTest {

    /**
     * The Robolectric application; its shadow queues the intents of started activities, which
     * nextStartedActivity pops one at a time.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The value ApiServer.start returns becomes the API host the app reads, so every request
        // of the launch goes to this server.
        System.setProperty("ksd.api.host", ApiServer.start(0))
    }

    @After
    fun tearDown() {
        ApiServer.stop()
        // Koin is stopped so that the next test's new application can start it again.
        stopKoin()
    }

    @Test
    fun dialogLinksOpenPagesFromServer() {
        launchFirst()
        assertTrue(ShadowDialog.getLatestDialog() is KSDAgreementDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // The privacy link must open the page URL the server gives for type 1 and report the event
        // "ysxy"; the user-agreement link gives type 2 and "xhys".
        assertEquals(ApiServer.getProtocolUrl("zywfws", 1), loadedUrl(tapLink("《隐私政策》")))
        assertEquals("ysxy", MobclickAgent.events.last())
        assertEquals(ApiServer.getProtocolUrl("zywfws", 2), loadedUrl(tapLink("《用户服务协议》")))
        assertEquals("xhys", MobclickAgent.events.last())
    }

    @Test
    fun agreeStartsAnalyticsAndMainThenNextLaunchSkipsDialog() {
        val splash = launchFirst()
        // Agreeing must store the consent and initialise analytics with channel "official" at
        // once, before the splash delay ends.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(AgreementStatus.getInstance().isAgreed())
        assertTrue(UMConfigure.initDone)
        assertEquals("official", UMConfigure.channel)
        // At 4900 ms nothing has started; after another 200 ms the splash has finished and started
        // the main screen.
        idle(4900)
        assertNull(shadowOf(app).nextStartedActivity)
        idle(200)
        assertTrue(splash.isFinishing)
        val main = launch(shadowOf(app).nextStartedActivity)
        assertTrue(main is MainActivity)
        // Analytics records the resumed activity once it has started.
        assertSame(main, ActivityRecorder.getInstance().getCurrentActivity())

        // The consent is now stored, so a second launch must show no new dialog and still reach
        // MainActivity after 5100 ms.
        val dialogs = ShadowDialog.getShownDialogs().size
        launch()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        idle(5100)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun declineOrBackClosesSplashWithoutMain() {
        val splash = launchFirst()
        // Declining finishes the splash at once.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)

        val again = launch()
        // On the next launch the dialog shows again, and the back key also finishes the splash.
        // Even after 6000 ms no activity has started and consent is still unset.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(again.isFinishing)
        idle(6000)
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(AgreementStatus.getInstance().isAgreed())
    }

    @Test
    fun serverDownKeepsStoredUrls() {
        // Earlier URLs are stored under all four keys before the server is stopped, so the
        // launch's request fails.
        val stored = KEYS.associateWith { "https://h5.example/earlier/$it.html" }
        stored.forEach { (key, url) -> AgreementPrefs.put(key, url) }
        ApiServer.stop()
        launch()
        // The looper runs and real time passes together, giving the failed request about 1.5 s to
        // post back. The stored URLs must still be unchanged afterwards.
        repeat(15) {
            idle(100)
            Thread.sleep(100)
        }
        assertEquals(stored, KEYS.associateWith { AgreementPrefs.get(it) })
        assertEquals(stored["privacy_agreement"], loadedUrl(tapLink("《隐私政策》")))
    }

    @Test
    fun baiduChannelStoresFixedUrlsWithoutRequest() {
        // The channel meta-data must be set before launch so that the app reads it at start.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("UMENG_CHANNEL", "baidu")
        // This socket listens but never accepts, and the API host points at it. Any request the
        // app makes would queue a connection here.
        ServerSocket(0, 5, InetAddress.getLoopbackAddress()).use { host ->
            System.setProperty("ksd.api.host", "http://127.0.0.1:${host.localPort}/")
            launch()
            // The four keys hold fixed URLs, in KEYS order, without any request.
            assertEquals(listOf(
                "https://h5.protocol-host-a.example/protocol-config/zywfws/ab14614b7dab4871957f17faed131e77.html",
                "https://h5.protocol-host-a.example/protocol-config/zywfws/4984f4907c554fd0aab2b974b3855900.html",
                "https://h5.protocol-host-b.example/protocol-config/comm/422d7ea39afe448898c771c2d5652ef5.html",
                "https://h5.protocol-host-b.example/protocol-config/comm/30e43258fc7541edb9b37721a28d9364.html"
            ), KEYS.map { AgreementPrefs.get(it) })
            // accept times out after 1.5 s only if no connection was ever queued, which proves the
            // app sent no request.
            host.soTimeout = 1500
            assertThrows(SocketTimeoutException::class.java) { host.accept() }
        }
    }

    @Test
    fun mineTabListsFetchAndLoadTheirPages() {
        // Consent is stored beforehand, so MainActivity starts without the splash flow.
        AgreementStatus.getInstance().setAgreed(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab index 3 holds the rows rl_sdk and rl_detailed.
        main.findViewById<TabLayout>(R.id.tab_mode).getTabAt(3)!!.select()
        idle(500)
        // Each row opens KSDH5Activity, which loads the server URL for type 7 or 8. These are the
        // same types that launchFirst stores under the sdk and detailed list keys.
        for ((row, type) in listOf(R.id.rl_sdk to 7, R.id.rl_detailed to 8)) {
            main.findViewById<View>(row).performClick()
            val page = launch(shadowOf(app).nextStartedActivity)
            assertTrue(page is KSDH5Activity)
            waitUntil { webUrl(page) == ApiServer.getProtocolUrl("zywfws", type) }
            idle(1000)
        }
    }

    /** Launches the MAIN/LAUNCHER activity (or the given intent's) the way a launcher does. */
    private fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): Activity {
        // The intent's component class name decides which activity is built, so the app's launcher
        // entry and any started intent go through the same path.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume, as a real launch does.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** A first launch, waiting until the agreement URLs from the stand-in are stored. */
    private fun launchFirst(): Activity {
        val splash = launch()
        // Types 1, 2, 7 and 8 match the KEYS entries by position.
        val urls = listOf(1, 2, 7, 8).map { ApiServer.getProtocolUrl("zywfws", it) }
        waitUntil { KEYS.map { AgreementPrefs.get(it) } == urls }
        return splash
    }

    /** Taps the link span of the consent dialog and returns the intent it started. */
    private fun tapLink(link: String): Intent {
        val view = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_agreement)
        val text = view.text as Spanned
        // The +1 skips the opening bracket, so the range [at, at+1) lies inside the link's span.
        // For a link at index 10, the lookup covers 11 to 12. single() fails unless exactly one
        // span covers that range.
        val at = text.indexOf(link) + 1
        text.getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(view)
        return shadowOf(app).nextStartedActivity
    }

    private fun loadedUrl(intent: Intent): String? {
        // Every link must open KSDH5Activity before its WebView is read.
        assertEquals(KSDH5Activity::class.java.name, intent.component!!.className)
        return webUrl(launch(intent))
    }

    /**
     * This is null while the page's WebView has loaded nothing.
     */
    private fun webUrl(page: Activity): String? = shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl

    companion object {
        /**
         * The order matches protocol types 1, 2, 7 and 8 in launchFirst.
         */
        private val KEYS = listOf("privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement")
    }
}
