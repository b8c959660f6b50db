/*
 * Shows the About page: writes two flags to AgreementPrefs, wires the back arrow to finish, pads
 * the top bar under the status bar and fills the title and version text.
 */
package com.xd.wifi.mediumcloud.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ui.base.BaseKSDActivity
import com.xd.wifi.mediumcloud.util.AgreementPrefs
import com.xd.wifi.mediumcloud.util.AppInfoUtils
import com.xd.wifi.mediumcloud.util.StatusBarHelper

/**
 * 类名：AboutUsActivity
 * 描述：关于我们
 */
class AboutUsActivity : BaseKSDActivity() {
    override fun initView(bundle: Bundle?) {
        // Both flags are set to true on every visit, and nothing here sets them back.
        AgreementPrefs.put("isFirst", true)
        AgreementPrefs.put("isFirst2",true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun setLayoutId(): Int = R.layout.sj_activity_about_us

    override fun initData() {
        StatusBarHelper.fitToStatusBar(this, findViewById<RelativeLayout>(
            R.id.rl_top
        ))
        StatusBarHelper.setTransparentStatusBar(this)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // Prefixed with V, so a version name of 1.2.0 reads V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V${AppInfoUtils.getVersionName()}"
    }
}
