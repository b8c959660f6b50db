package com.xd.wifi.mediumcloud.ui

import android.os.Bundle
import android.os.Handler
import android.widget.Toast

import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ui.base.BaseKSDActivity
import com.xd.wifi.mediumcloud.ui.home.BatteryHomeFragment

class MainActivity : BaseKSDActivity() {
    private var batteryHomeFragment: BatteryHomeFragment?=null
    var loadTime: Long = 0

    override fun setLayoutId(): Int {
        return R.layout.sj_activity_main
    }
    private var firstTime: Long = 0 // 记录第一次按下返回键的时间
    override fun initView(savedInstanceState: Bundle?) {
        loadTime = System.currentTimeMillis()
        if (batteryHomeFragment == null) {
            batteryHomeFragment = BatteryHomeFragment()
        }
        // A recreated activity already holds its restored home fragment.
        if (savedInstanceState == null) setDefaultFragment()
    }
    // 设置默认的Fragment，也就是“首页”
    private fun setDefaultFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Adds rather than replaces; initView calls this only on a first creation, so the
        // container holds the home fragment once.
        fragmentTransaction.add(R.id.fl_container,batteryHomeFragment!!).commit()
    }

    /**
     * A second back press within 2000 ms finishes the activity; otherwise a toast asks for another
     * press and the time is recorded. Example: presses at 0 and 1500 ms exit, at 0 and 2500 ms do
     * not.
     */
    override fun onBackPressed() {
        val secondTime: Long = System.currentTimeMillis()
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT)
                .show() // 提示用户再按一次退出程序
            firstTime = secondTime // 更新第一次按下返回键的时间
        } else {
            finish() // 退出程序
        }
    }
    val handler = Handler()

    override fun initData() {

    }
}
