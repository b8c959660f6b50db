/*
 * Drives a three-row check screen whose start button's own text is its state. A tap while the
 * button shows either of the two idle labels runs startTest. startTest resets every row to pending
 * and starts a one-second RxJava ticker that finishes row 1 at tick 2, row 2 at tick 4 and row 3
 * on completion. During a run the button reads the in-progress label, so further taps only show a
 * toast. The single Disposable is kept so that back-press and destruction can stop the ticker.
 */
package com.xd.wifi.mediumcloud.ui.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.umeng.analytics.MobclickAgent
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ext.runWithActivity
import com.xd.wifi.mediumcloud.ui.base.BaseKSDActivity
import com.xd.wifi.mediumcloud.util.AgreementPrefs
import com.xd.wifi.mediumcloud.util.ClickBinder
import com.xd.wifi.mediumcloud.util.StatusBarHelper
import com.xd.wifi.mediumcloud.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class SafeSpeedJDYActivity : BaseKSDActivity() {

    /**
     * Holds the ticker from the latest startTest call; it is null until the first start and is
     * replaced on each new run.
     */
    private var checkDisposable : Disposable? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Writes the "isFirstWifi" flag as true every time this screen's views are set up.
        AgreementPrefs.put("isFirstWifi",true)
        MobclickAgent.onEvent(this, "aqtest")
        StatusBarHelper.fitToStatusBar(this, findViewById<RelativeLayout>(R.id.rl_main_top))
        ClickBinder.bind(findViewById<ImageView>(R.id.iv_back), object : ClickBinder.ClickListener {
            override fun onEventClick() {
                onBackPressed()
            }
        })

        ClickBinder.bind(findViewById<TextView>(R.id.tv_start), object : ClickBinder.ClickListener {
            override fun onEventClick() {
                val buttonText = findViewById<TextView>(R.id.tv_start).text.toString()
                // The match is on exact label strings, so the texts set in startTest and
                // doOnComplete must stay in step with these two literals.
                if (buttonText == "开始检测" || buttonText == "再次检测") {
                    runWithActivity(this@SafeSpeedJDYActivity) {
                        startTest()
                    }
                }else {
                    ToastUtils.show("正在检测中...")
                }
            }
        })
    }


    fun startTest() {
        // Setting this label first means any tap during the run falls into the toast branch.
        findViewById<TextView>(R.id.tv_start).text = "检测中"
        findViewById<TextView>(R.id.tv_progress_name_1).text = "待检查"
        findViewById<TextView>(R.id.tv_progress_name_2).text = "待检查"
        findViewById<TextView>(R.id.tv_progress_name_3).text = "待检查"

        findViewById<ImageView>(R.id.iv_progress_complate_1).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_progress_complate_2).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_progress_complate_3).visibility = View.GONE

        findViewById<ProgressBar>(R.id.progressbar_1).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressbar_2).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressbar_3).visibility = View.VISIBLE

        // intervalRange(0, 7, 0, 1, SECONDS) emits 0 through 6, the first at once and then one per
        // second, and completes right after 6, about 6 s in. observeOn moves each tick onto the
        // main thread, which the view updates below require.
        checkDisposable = Observable.intervalRange(0, 7, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Ticks 0, 1, 3, 5 and 6 change nothing; the rows finish at ticks 2 and 4.
                when(it){
                    2L->{
                        findViewById<TextView>(R.id.tv_progress_name_1).text = "安全"
                        findViewById<ImageView>(R.id.iv_progress_complate_1).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.progressbar_1).visibility = View.GONE
                    }
                    4L->{
                        findViewById<TextView>(R.id.tv_progress_name_2).text = "安全"
                        findViewById<ImageView>(R.id.iv_progress_complate_2).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.progressbar_2).visibility = View.GONE
                    }
                }
            }
            .doOnComplete {
                // Restoring an idle label here is what lets the button start a new run.
                findViewById<TextView>(R.id.tv_start).text = "再次检测"
                findViewById<TextView>(R.id.tv_progress_name_3).text = "安全"
                findViewById<ImageView>(R.id.iv_progress_complate_3).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.progressbar_3).visibility = View.GONE
            }
            .subscribe()
    }

    override fun onBackPressed() {
        // Disposing stops pending ticks, so doOnComplete does not run for a screen that is being
        // left.
        checkDisposable?.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also covers exits that skip onBackPressed; disposing an already disposed Disposable has
        // no effect.
        checkDisposable?.dispose()
    }

    override fun initData() {

    }

    override fun setLayoutId(): Int {
        return R.layout.jdy_activity_safe_speed
    }
}
