/*
 * Shows one speed-test result that arrives as the intent extra "netspeetbean". initView fits the
 * top bar under the status bar, passes the extra to showResult and makes the back button finish
 * the screen. showResult copies the bean's fields into the layout's text views.
 */
package com.xd.wifi.mediumcloud.ui.netspeed

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ui.base.BaseKSDActivity
import com.xd.wifi.mediumcloud.util.StatusBarHelper
import com.xd.wifi.mediumcloud.view.NumberAnimTextView
import java.io.Serializable

class NetSpeedFinishActivity : BaseKSDActivity() {

    override fun initView(bundle: Bundle?) {
        StatusBarHelper.fitToStatusBar(this, findViewById(R.id.rl_main_top))
        // A missing extra yields null here, which showResult accepts.
        val bean = intent.getSerializableExtra("netspeetbean")
        showResult(bean)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    private fun showResult(bean: Serializable?) {
        // With no bean the views keep their layout defaults instead of showing an error.
        bean ?: return
        // Throws ClassCastException for any other Serializable; after this line, bean is smart-cast
        // to NetSpeedBean.
        bean as NetSpeedBean
        findViewById<TextView>(R.id.tv_wifi_name).text = bean.wifiName
        findViewById<NumberAnimTextView>(R.id.tv_down_speed).text = bean.upSpeed
        findViewById<NumberAnimTextView>(R.id.tv_up_speed).text = bean.downSpeed
        findViewById<NumberAnimTextView>(R.id.tv_nds).text = bean.nds
        findViewById<TextView>(R.id.tv_create_time).text = bean.createTime
        findViewById<TextView>(R.id.tv_device_model).text = bean.deviceName

    }

    override fun initData() {
    }

    override fun setLayoutId(): Int {
        return R.layout.cs_activity_net_speed_finish
    }
}
