/*
 * Shows the agreements and policies screen, with links to the privacy policy and user agreement, a
 * recording toggle, and two exit flows. Account deregistration passes through two confirmation
 * dialogs (mode 0, then mode 1), while revoking the agreement passes through one dialog. Both
 * flows show a toast and post mGoUnlockTask on mHandler with a 3000 ms delay. That task resets
 * stored state and finishes every recorded activity. Each dialog is created on first use and then
 * reused for the life of the activity.
 */
package com.xd.wifi.mediumcloud.ui.mine

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.umeng.analytics.MobclickAgent
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.agreement.AgreementStatus
import com.xd.wifi.mediumcloud.agreement.RecordingSettings
import com.xd.wifi.mediumcloud.dialog.KSDDeleteUserDialog
import com.xd.wifi.mediumcloud.dialog.KSDUnRegistAccountDialog
import com.xd.wifi.mediumcloud.ui.base.BaseKSDActivity
import com.xd.wifi.mediumcloud.ui.web.WebHelper
import com.xd.wifi.mediumcloud.util.ActivityRecorder
import com.xd.wifi.mediumcloud.util.ClickBinder
import com.xd.wifi.mediumcloud.util.AgreementPrefs
import com.xd.wifi.mediumcloud.util.StatusBarHelper

class MineActivity : BaseKSDActivity() {
    private var unRegistAccountDialogTwo: KSDUnRegistAccountDialog? = null
    private var deleteUserDialog: KSDDeleteUserDialog? = null
    /**
     * Each dialog is built on first click and kept afterwards, so its listener is set again on
     * every click and replaces the previous one.
     */
    private var unRegistAccountDialog: KSDUnRegistAccountDialog? = null

    override fun setLayoutId(): Int {
        return R.layout.tt_activity_mine
    }

    override fun initView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this, "setting")
        // Both flags are written as true every time this screen opens, whatever their earlier
        // value.
        AgreementPrefs.put("isFirst", true)
        AgreementPrefs.put("isFirst2", true)

        StatusBarHelper.fitToStatusBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarHelper.setTransparentStatusBar(this)

        findViewById<TextView>(R.id.tv_title).text = "协议政策"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        ClickBinder.bind(
            findViewById<RelativeLayout>(R.id.rl_ys),
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    WebHelper.showWeb1(
                        this@MineActivity,
                        "privacy_agreement",
                        "隐私政策"
                    )
                }
            })
        ClickBinder.bind(
            findViewById<RelativeLayout>(R.id.rl_user),
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    WebHelper.showWeb1(
                        this@MineActivity,
                        "user_agreement",
                        "用户协议"
                    )
                }
            })
        ClickBinder.bind(
            findViewById<RelativeLayout>(R.id.rl_delete),
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    if (unRegistAccountDialog == null) {
                        unRegistAccountDialog = KSDUnRegistAccountDialog(this@MineActivity, 0)
                    }
                    // Agreeing in this first dialog does not exit; it opens the second
                    // confirmation through showUnRegistAccountTwo.
                    unRegistAccountDialog!!.setSureListen(object : KSDUnRegistAccountDialog.OnClickListen {
                        override fun onClickAgree() {
                            showUnRegistAccountTwo()
                        }
                    })
                    unRegistAccountDialog!!.show()
                }
            })
        ClickBinder.bind(
            findViewById<RelativeLayout>(R.id.rl_delete_user),
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    if (deleteUserDialog == null) {
                        deleteUserDialog = KSDDeleteUserDialog(this@MineActivity)
                    }
                    deleteUserDialog!!.setSureListen(object : KSDDeleteUserDialog.OnClickListen {
                        override fun onClickSure() {
                            Toast.makeText(
                                this@MineActivity,
                                "已撤销协议，3s后将自动退出应用",
                                Toast.LENGTH_SHORT
                            ).show()
                            // The 3000 ms delay matches the three seconds promised in the toast
                            // text.
                            mHandler.postDelayed(mGoUnlockTask, 3000)
                        }
                    })
                    deleteUserDialog!!.show()
                }
            })
        // The checkbox is set from RecordingSettings before its listener is attached, so this
        // initial assignment does not call setRecording.
        findViewById<CheckBox>(R.id.cb_switch).isChecked =
            RecordingSettings.instance.isRecording()
        findViewById<CheckBox>(R.id.cb_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            RecordingSettings.instance.setRecording(isChecked)
        }
    }

    /**
     * The second deregistration step uses the same dialog class created with mode 1, and only its
     * agreement triggers the delayed exit.
     */
    fun showUnRegistAccountTwo() {
        if (unRegistAccountDialogTwo == null) {
            unRegistAccountDialogTwo = KSDUnRegistAccountDialog(this, 1)
        }
        unRegistAccountDialogTwo!!.setSureListen(object : KSDUnRegistAccountDialog.OnClickListen {
            override fun onClickAgree() {
                Toast.makeText(this@MineActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT)
                    .show()
                mHandler.postDelayed(mGoUnlockTask, 3000)
            }
        })
        unRegistAccountDialogTwo!!.show()
    }

    /**
     * The handler is bound to the main looper, so mGoUnlockTask runs on the UI thread. It is
     * shared by both exit flows.
     */
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * Resets the stored permission and agreement state, then closes all activities.
     */
    val mGoUnlockTask = Runnable {
        // Clearing every pending callback drops a second queued copy of this task. For example, if
        // both flows were confirmed within three seconds, the reset runs once.
        mHandler.removeCallbacksAndMessages(null)
        // The stored permission value goes back to 0 together with the agreement flag below.
        AgreementPrefs.put("permission", 0);
        AgreementStatus.getInstance().setAgreed(false)
        ActivityRecorder.getInstance().finishAll()
    }

    /**
     * Left empty because all setup happens in initView.
     */
    override fun initData() {
    }
}
