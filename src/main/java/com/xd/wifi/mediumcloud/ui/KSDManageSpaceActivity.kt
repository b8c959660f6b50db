/*
 * A screen that only supplies its layout, sj_activity_manage_space, to the base activity; its view
 * and data setup hooks do nothing.
 */
package com.xd.wifi.mediumcloud.ui

import android.os.Bundle

import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ui.base.BaseKSDActivity

/**
 * @Package: com.xd.wifi.mediumcloud.ui
 * @Description: 管理空间
 */
class KSDManageSpaceActivity : BaseKSDActivity(){
    override fun setLayoutId(): Int {
        return R.layout.sj_activity_manage_space
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }
}
