/*
 * Runs a network speed test screen. The start button is guarded by a connectivity check and by its
 * own label, and calls startSpeed. startSpeed primes the counter animations and subscribes to the
 * activity-scoped SpeedViewModel's SpeedConfig LiveData. Each emission is handled by its stage
 * index: stage 3 fills the ping field and stage 5 updates the live speed. Stage 6 schedules a step
 * half a second later that saves a NetSpeedBean to history, resets the view through reStart and
 * opens the result screen. The shared Handler carries that delayed step and is cleared on destroy.
 */
package com.xd.wifi.mediumcloud.ui.netspeed

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.agreement.NetInfo
import com.xd.wifi.mediumcloud.ext.callIfNotNull
import com.xd.wifi.mediumcloud.speed.SpeedConfig
import com.xd.wifi.mediumcloud.speed.SpeedFormatter
import com.xd.wifi.mediumcloud.speed.model.SpeedInfo
import com.xd.wifi.mediumcloud.speed.viewmodel.SpeedViewModel
import com.xd.wifi.mediumcloud.ui.base.BaseKSDActivity
import com.xd.wifi.mediumcloud.util.ClickBinder
import com.xd.wifi.mediumcloud.util.CoroutineUtils
import com.xd.wifi.mediumcloud.util.DateUtils
import com.xd.wifi.mediumcloud.util.DeviceUtils
import com.xd.wifi.mediumcloud.util.StatusBarHelper
import com.xd.wifi.mediumcloud.util.ToastUtils
import com.xd.wifi.mediumcloud.view.NumberAnimTextView
import java.util.Date

class NetSpeedActivity : BaseKSDActivity() {

    /**
     * Per-run record, replaced by a fresh SpeedInfo in each startSpeed; the observer dereferences
     * it with !!, so it has to be assigned before observe is called.
     */
    private var mSpeedInfo: SpeedInfo? = null
    private var mSpeedViewModel: SpeedViewModel? = null
    /**
     * Created with the activity on the main thread, so the delayed result step posted here runs on
     * the UI thread.
     */
    private val handler = Handler()


    override fun setLayoutId(): Int {
        return R.layout.cs_fragment_net_speed
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        StatusBarHelper.fitToStatusBar(
            this,
            findViewById<LinearLayout>(R.id.rl_main_top)
        )
        ClickBinder.bind(findViewById<TextView>(R.id.tv_start), object :
            ClickBinder.ClickListener {
            override fun onEventClick() {
                // No test starts while offline, and the button label stays as it is.
                if (!CoroutineUtils.isConnected()) {
                    ToastUtils.show("当前无网络，请连接网络")
                    return
                }
                // The button label doubles as the running flag: only the idle text "开始测速" starts a
                // run, so taps while it reads "测速中..." are ignored until reStart restores it.
                if (findViewById<TextView>(R.id.tv_start).text == "开始测速") {
                    callIfNotNull {
                        findViewById<TextView>(R.id.tv_start).text = "测速中..."
                        startSpeed()
                    }

                }
            }
        })
        ClickBinder.bind(findViewById<ImageView>(R.id.iv_history), object :
            ClickBinder.ClickListener {
            override fun onEventClick() {
                callIfNotNull {
                    startActivity(Intent(this@NetSpeedActivity, NetSpeedHistoryActivity::class.java))
                }

            }
        })
        reStart()
    }

    /**
     * Puts every display back to its idle state; called once at setup and again after each
     * finished run, which also re-arms the start button.
     */
    fun reStart() {
        findViewById<TextView>(R.id.tv_wifi_name).text =  NetInfo.getInstance().getWifiName()
        findViewById<TextView>(R.id.tv_speed).text = "0"
        findViewById<NumberAnimTextView>(R.id.tv_down_speed).setText("0")
        findViewById<NumberAnimTextView>(R.id.tv_up_speed).setText("0")
        findViewById<NumberAnimTextView>(R.id.tv_nds).setText("0")
        findViewById<TextView>(R.id.tv_start).text = "开始测速"
    }

    fun startSpeed() {
        // 动画过渡：开始展示值、结尾展示值和时长（毫秒）
        findViewById<NumberAnimTextView>(R.id.tv_nds).setNumber("10", "20")
        findViewById<NumberAnimTextView>(R.id.tv_nds).duration =
            2000L
        findViewById<NumberAnimTextView>(R.id.tv_up_speed).setNumber("1.00", "20.00")
        findViewById<NumberAnimTextView>(R.id.tv_up_speed).duration =
            2000L
        findViewById<NumberAnimTextView>(R.id.tv_down_speed).setNumber("1", "20")
        findViewById<NumberAnimTextView>(R.id.tv_down_speed).duration =
            2000L
        // 设置provider策略，得到的是类似于activity的生命周期的管理
        mSpeedViewModel =
            ViewModelProviders.of(this).get(SpeedViewModel::class.java)
        // The previous run's observer is removed before start() hands out this run's LiveData.
        mSpeedViewModel!!.getSpeedConfig().removeObservers(this)

        mSpeedViewModel!!.start()   // 发现网速的开始方法直接运行即可。
        mSpeedInfo = SpeedInfo()   // 下面就是对于网速的变化状态的监听了

        // 这里是订阅viewmodel的livedata数据，这个数据的变化带来的就是整个网速的变化情况。
        mSpeedViewModel!!.getSpeedConfig().observe(
            this, Observer<SpeedConfig> { speedConfig ->
                if (speedConfig != null) {
                    findViewById<NumberAnimTextView>(R.id.tv_down_speed).setText(
                        "" + (1 + Math.random() * 20).toInt()
                    )
                    // 获取网速的状态。
                    val status = speedConfig.getCurrentIndex()

                    // 获取当前网速的数据
                    val data = speedConfig.getSampleCount()

                    // The stage index picks the branch; other stage indexes fall through with no
                    // branch taken.
                    when (status) {
                        3 ->

                            // ping数据的获取
                            if (data > 0) {
                                findViewById<NumberAnimTextView>(R.id.tv_nds).setText("" + data)
                                mSpeedInfo!!.nds = data
                            } else {
                                findViewById<NumberAnimTextView>(R.id.tv_nds).text = "0.00"
                                // With no positive ping sample the field shows "0.00" and -1 is
                                // stored as the no-value marker.
                                mSpeedInfo!!.nds = -1
                            }

                        5 -> {

                            // The raw sample value is converted to kilobytes, and the same
                            // formatted string feeds both text fields and the shared NetInfo
                            // speed.
                            val downloadSpeedData = SpeedFormatter.toKilobytes(data.toLong())

                            // 这里就可以进行下载速度的刷新
                            findViewById<TextView>(R.id.tv_speed).text =
                                SpeedFormatter.formatSpeed(downloadSpeedData.kilobytes)
                            findViewById<NumberAnimTextView>(R.id.tv_up_speed).setText(
                                SpeedFormatter.formatSpeed(
                                    downloadSpeedData.kilobytes
                                )
                            )
                            // The peak is kept in the raw units of data, before conversion; for
                            // example, samples 300, 800 and 500 leave maxSpeed at 800.
                            if (data > mSpeedInfo!!.maxSpeed) {
                                mSpeedInfo!!.maxSpeed = data
                            }
                            // The formatted speed is parsed back with toFloat, so formatSpeed has
                            // to yield a plain numeric string or this throws
                            // NumberFormatException.
                            NetInfo.getInstance()
                                .setSpeed(
                                    SpeedFormatter.formatSpeed(
                                        downloadSpeedData.kilobytes
                                    ).toFloat()
                                )
                        }
                        6 -> {

                            // 速度计算完成：保存到历史记录，恢复页面状态，进入结果页面
                            mSpeedInfo!!.tempSpeed = data

                            // 这里是进入到结果页面了。。
                            handler.postDelayed({
                                // Drops every other callback still queued on the handler, so if
                                // stage 6 is emitted several times within 500 ms, only the first
                                // runnable to fire saves a record and opens the result screen.
                                handler.removeCallbacksAndMessages(null)
                                callIfNotNull {
                                    ToastUtils.show("测速完成")
                                    val  netSpeedBean = NetSpeedBean();
                                    // Values are read back from the views, so the record holds
                                    // whatever text they show at this moment, 500 ms after
                                    // completion.
                                    netSpeedBean.wifiName = findViewById<TextView>(R.id.tv_wifi_name).text.toString()
                                    netSpeedBean.downSpeed = findViewById<NumberAnimTextView>(R.id.tv_up_speed).text.toString()
                                    netSpeedBean.upSpeed = findViewById<NumberAnimTextView>(R.id.tv_down_speed).text.toString()
                                    netSpeedBean.nds = findViewById<NumberAnimTextView>(R.id.tv_nds).text.toString()
                                    netSpeedBean.deviceName = DeviceUtils.getDeviceName()
                                    // Minute precision, so two runs finished in the same minute
                                    // get the same timestamp.
                                    netSpeedBean.createTime = DateUtils.format(Date(), "yyyy-MM-dd HH:mm")
                                    NetSpeedHistoryUtils.addNetSpeed(netSpeedBean)

                                    // 恢复页面
                                    reStart()
                                    // 显示结果
                                    startActivity(Intent(this@NetSpeedActivity, NetSpeedFinishActivity::class.java)
                                        .putExtra("netspeetbean",netSpeedBean))

                                }

                            }, 500)
                        }

                    }
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a still-pending result step so it cannot save history or start an activity after
        // this one is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun initData() {
    }
}
