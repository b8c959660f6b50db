/*
 * Robolectric tests that drive the fourth tab of MainActivity against ApiServer: its protocol
 * page, about page, feedback form, customer-service dialog and update check. Before each test,
 * setUp starts ApiServer and publishes its host, marks the agreement accepted, builds MainActivity
 * and selects tab index 3, in that order, so the activity is built with both already in place.
 * Each row on the tab starts its screen by intent, and open() catches that intent and builds the
 * target activity from it. tearDown stops the server and Koin, so no test inherits the previous
 * one's server or Koin context.
 */
package com.xd.wifi.mediumcloud.ui.mine

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.agreement.AgreementStatus
import com.xd.wifi.mediumcloud.agreement.RecordingSettings
import com.xd.wifi.mediumcloud.dialog.KSDNewVersionDialog
import com.xd.wifi.mediumcloud.model.KSDUpdateInfoBean
import com.xd.wifi.mediumcloud.standin.ApiServer
import com.xd.wifi.mediumcloud.ui.MainActivity
import com.xd.wifi.mediumcloud.ui.splash.SplashActivityZs
import com.xd.wifi.mediumcloud.ui.web.KSDH5Activity
import com.xd.wifi.mediumcloud.util.AppInfoUtils
import com.xd.wifi.mediumcloud.util.DeviceUtils
import com.xd.wifi.mediumcloud.idle
import com.xd.wifi.mediumcloud.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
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
import org.robolectric.shadows.ShadowToast

/** Tab 我的: 协议政策, 关于我们, 意见反馈, 检查更新, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class MineTabTest {

    /**
     * The Robolectric application, read for package info and the system clipboard.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // The value ApiServer.start returns becomes the ksd.api.host property before any activity
        // exists, so every screen built afterwards is created with it already set.
        System.setProperty("ksd.api.host", ApiServer.start(0))
        // Consent starts as true so expectWithdrawnAfter3s can prove that 注销账号 and 撤销协议 turn it
        // back to false.
        AgreementStatus.getInstance().setAgreed(true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Index 3 is the tab whose rows (rl_xyzc, rl_gywm, rl_yjfk_mine, rl_update) the tests
        // click, and idle(500) lets the switch take effect before any click.
        main.findViewById<TabLayout>(R.id.tab_mode).getTabAt(3)!!.select()
        idle(500)
    }

    @After
    fun tearDown() {
        ApiServer.stop()
        stopKoin()
    }

    @Test
    fun settingsPageLinksSwitchAndUnregister() {
        val mine = open(R.id.rl_xyzc, MineActivity::class.java)
        assertEquals("协议政策", mine.findViewById<TextView>(R.id.tv_title).text.toString())

        mine.findViewById<View>(R.id.rl_ys).performClick()
        // nextStartedActivity hands out started intents one at a time in order, so each click is
        // matched against the intent it produced.
        val privacy = shadowOf(mine).nextStartedActivity
        assertEquals(KSDH5Activity::class.java.name, privacy.component!!.className)
        assertEquals("privacy_agreement", privacy.getStringExtra("url"))
        assertEquals("隐私政策", privacy.getStringExtra("title"))
        mine.findViewById<View>(R.id.rl_user).performClick()
        assertEquals("user_agreement", shadowOf(mine).nextStartedActivity.getStringExtra("url"))

        // The switch is stored and shown again on the next visit.
        val switch = mine.findViewById<CheckBox>(R.id.cb_switch)
        // The switch starts unchecked, and a click stores true in RecordingSettings, which a
        // freshly built MineActivity reads back as checked.
        assertFalse(switch.isChecked)
        switch.performClick()
        assertTrue(RecordingSettings.instance.isRecording())
        val again = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        assertTrue(again.findViewById<CheckBox>(R.id.cb_switch).isChecked)

        // 注销账号 asks twice, then resets consent and closes every screen after 3 s.
        mine.findViewById<View>(R.id.rl_delete).performClick()
        // getLatestDialog returns the most recently created dialog, so assertNotSame shows that
        // confirming the first dialog opened a second one rather than reusing it.
        val first = ShadowDialog.getLatestDialog()
        first.findViewById<View>(R.id.tv_sure).performClick()
        val second = ShadowDialog.getLatestDialog()
        assertNotSame(first, second)
        assertEquals("确认注销", second.findViewById<TextView>(R.id.tv_title).text.toString())
        second.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        expectWithdrawnAfter3s(mine)
    }

    @Test
    fun withdrawConsentClosesAllAndNextLaunchAsksAgain() {
        val mine = open(R.id.rl_xyzc, MineActivity::class.java)
        // rl_delete_user is the withdraw-consent row and needs only one confirmation, unlike
        // rl_delete.
        mine.findViewById<View>(R.id.rl_delete_user).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        expectWithdrawnAfter3s(mine)

        // With consent now false, a new splash screen must show its consent dialog again.
        Robolectric.buildActivity(SplashActivityZs::class.java).setup()
        idle(100)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aboutUsShowsVersion() {
        val about = open(R.id.rl_gywm, AboutUsActivity::class.java)
        // The version shown is the package's versionName with a V prefix, e.g. "1.2.0" becomes
        // "V1.2.0".
        val versionName = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertEquals("V$versionName", about.findViewById<TextView>(R.id.tv_version).text.toString())
    }

    @Test
    fun feedbackIsStoredByServerAndScreenCloses() {
        val feedback = open(R.id.rl_yjfk_mine, FeedbackActivity::class.java)
        val idea = feedback.findViewById<EditText>(R.id.et_idea)
        // A 200-character entry reaches the input limit, and the form reports this with a toast.
        idea.setText("x".repeat(200))
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())

        // rb_gz is the feedback kind that the server stores as feedbackType 3.
        feedback.findViewById<RadioButton>(R.id.rb_gz).performClick()
        // The padded text checks that the content is trimmed before sending, since the stored
        // content has no spaces.
        idea.setText("  测速页面偶尔卡住  ")
        feedback.findViewById<EditText>(R.id.et_phone).setText("13800138000")
        feedback.findViewById<View>(R.id.tv_commit).performClick()
        // Submitting is asynchronous, so the test polls until the screen finishes instead of
        // idling for a fixed time.
        waitUntil { feedback.isFinishing }

        // single() fails if the server stored none or more than one feedback, so exactly one
        // request was accepted.
        val stored = ApiServer.getFeedbacks().single()
        assertEquals("测速页面偶尔卡住", stored.content)
        assertEquals("13800138000", stored.contactInformation)
        assertEquals(3, stored.feedbackType)
        assertEquals("zywfws", stored.appSource)
        assertEquals(AppInfoUtils.getAppVersion(), stored.appVersion)
        assertEquals(DeviceUtils.getDeviceId(), stored.deviceId)
        // The count in the toast is 1 because this is the first feedback stored by the server
        // started in setUp.
        assertEquals("反馈已提交（第1条），感谢您的意见", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun feedbackWithWrongPhoneIsNotSent() {
        val feedback = open(R.id.rl_yjfk_mine, FeedbackActivity::class.java)
        feedback.findViewById<EditText>(R.id.et_idea).setText("内容")
        // Ten digits is rejected before sending, and idle(1000) gives any request time to appear,
        // so a count of 0 shows none was made.
        feedback.findViewById<EditText>(R.id.et_phone).setText("1380013800")
        feedback.findViewById<View>(R.id.tv_commit).performClick()
        idle(1000)

        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        assertFalse(feedback.isFinishing)
        assertEquals(0, ApiServer.getFeedbackRequestCount())
    }

    @Test
    fun feedbackWithEmptyContentIsNotSent() {
        val feedback = open(R.id.rl_yjfk_mine, FeedbackActivity::class.java)
        // Content made only of spaces counts as empty, which fits trimming before the emptiness
        // check.
        feedback.findViewById<EditText>(R.id.et_idea).setText("   ")
        feedback.findViewById<EditText>(R.id.et_phone).setText("13800138000")
        feedback.findViewById<View>(R.id.tv_commit).performClick()
        idle(1000)

        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(feedback.isFinishing)
        assertEquals(0, ApiServer.getFeedbackRequestCount())
    }

    @Test
    fun feedbackRefusedByServerKeepsScreenOpen() {
        // The refusal is set before the screen opens, so the only feedback request made gets it.
        ApiServer.setFeedbackRefusal("服务繁忙")
        val feedback = open(R.id.rl_yjfk_mine, FeedbackActivity::class.java)
        feedback.findViewById<EditText>(R.id.et_idea).setText("内容")
        feedback.findViewById<EditText>(R.id.et_phone).setText("13800138000")
        feedback.findViewById<View>(R.id.tv_commit).performClick()
        waitUntil { ApiServer.getFeedbackRequestCount() == 1 }
        // Twenty rounds of idle(100) plus a 20 ms sleep give about 2 s of looper time and 400 ms
        // of real time for the refused response to reach the main thread before the checks.
        repeat(20) {
            idle(100)
            Thread.sleep(20)
        }

        assertTrue(ApiServer.getFeedbacks().isEmpty())
        assertFalse(feedback.isFinishing)
        // A null toast means the refusal produced no toast at all during the test.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun contactServiceCopiesNumber() {
        val feedback = open(R.id.rl_yjfk_mine, FeedbackActivity::class.java)
        feedback.findViewById<View>(R.id.tv_lxkf).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_copy).performClick()

        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        // The copy button puts the service number on the system clipboard as the first clip item.
        assertEquals("100200300", clip.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun updateCheckShowsDialogForNewerAndToastForSame() {
        // The current version name must exist and end in a numeric part, or toInt throws.
        val current = AppInfoUtils.getVersionName()!!
        val parts = current.split(".")
        // Only the last part is raised by one, e.g. "1.0.3" becomes "1.0.4", giving a version one
        // step newer than the app.
        val newer = (parts.dropLast(1) + (parts.last().toInt() + 1).toString()).joinToString(".")
        // mustUpdate "0" marks the update optional, so the close icon is expected visible.
        ApiServer.setUpdateInfo("version_message_info", info(newer, "0"))

        main.findViewById<View>(R.id.rl_update).performClick()
        // The check is asynchronous, so the test polls until the newest dialog is a
        // KSDNewVersionDialog.
        waitUntil { ShadowDialog.getLatestDialog() is KSDNewVersionDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("V$newer", dialog.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals("1. 测速更准确", dialog.findViewById<TextView>(R.id.tv_body).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.iv_close).visibility)
        dialog.findViewById<View>(R.id.tv_update).performClick()
        val download = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals(DOWNLOAD_URL, download.dataString)
        // For an optional update, tapping update both starts the ACTION_VIEW download and
        // dismisses the dialog.
        assertFalse(dialog.isShowing)

        ApiServer.setUpdateInfo("version_message_info", info(current, "0"))
        idle(600)
        main.findViewById<View>(R.id.rl_update).performClick()
        // When the server reports the app's own version, the same row gives a toast instead of a
        // dialog.
        waitUntil { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }
    }

    @Test
    fun requiredUpdateCannotBeClosed() {
        // "999.0.0" is newer than the app's version, and mustUpdate "1" makes the update required.
        ApiServer.setUpdateInfo("version_message_info", info("999.0.0", "1"))
        main.findViewById<View>(R.id.rl_update).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is KSDNewVersionDialog }
        val dialog = ShadowDialog.getLatestDialog()

        assertEquals(View.GONE, dialog.findViewById<View>(R.id.iv_close).visibility)
        // Neither the back press nor the update tap closes a required dialog, yet the tap still
        // starts the download.
        dialog.onBackPressed()
        dialog.findViewById<View>(R.id.tv_update).performClick()
        assertEquals(DOWNLOAD_URL, shadowOf(main).nextStartedActivity.dataString)
        assertTrue(dialog.isShowing)
    }

    /**
     * versionId is what the app compares with its own version name, and mustUpdate is "1" for
     * required and "0" for optional.
     */
    private fun info(versionId: String, mustUpdate: String) = KSDUpdateInfoBean().apply {
        this.versionId = versionId
        versionBody = "1. 测速更准确"
        downloadUrl = DOWNLOAD_URL
        this.mustUpdate = mustUpdate
    }

    /** Taps a row of the tab and starts the screen it asked for. */
    private fun <T : Activity> open(rowId: Int, type: Class<T>): T {
        // Clicks the row, checks the started intent names the expected class, then builds that
        // activity with the same intent so its extras arrive.
        main.findViewById<View>(rowId).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * The delay is checked on both sides of 3 s: at 2900 ms nothing has closed, and by 3100 ms
     * consent is false and both MineActivity and MainActivity are finishing.
     */
    private fun expectWithdrawnAfter3s(mine: MineActivity) {
        idle(2900)
        assertFalse(mine.isFinishing)
        idle(200)
        assertFalse(AgreementStatus.getInstance().isAgreed())
        assertTrue(mine.isFinishing)
        assertTrue(main.isFinishing)
    }

    companion object {
        /**
         * Shared by info() and by the checks on the download intent's data.
         */
        private const val DOWNLOAD_URL = "http://127.0.0.1/apk/mediumcloud.apk"
    }
}
