/*
 * A base activity that fixes the creation order for subclasses and owns one reusable progress
 * dialog. onCreate sets the layout from setLayoutId, locks the screen to portrait and registers
 * the activity with ActivityRecorder; onDestroy unregisters it again. It then styles the status
 * bar, calls the setSmartSnackBar hook, and runs initView followed by initData through
 * initActivity. Subclasses may override initActivity, initImmersionBar or setSmartSnackBar to
 * change those steps.
 */
package com.xd.wifi.mediumcloud.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ui.KSDProgressDialogFragment
import com.xd.wifi.mediumcloud.util.ActivityRecorder

abstract class BaseKSDActivity :AppCompatActivity() {


    /**
     * 弹窗管理器
     */
    private var wsProgressDialogFragment: KSDProgressDialogFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置布局文件
        setContentView(setLayoutId())
        // A failed orientation request is ignored, so creation continues.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        ActivityRecorder.getInstance().register(this)
        initImmersionBar()
        setSmartSnackBar()
        // Runs last, so initView can already find views in the content set above.
        initActivity(savedInstanceState)
    }

    protected open fun initActivity(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initData()
    }

    open fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.color000000)
            .init()
    }

    open fun setSmartSnackBar() {}

    /**
     * 设置ContentView的layoutId
     *
     * @return layoutId
     */
    abstract fun setLayoutId(): Int

    /**
     * 获取View配置
     *
     * @param savedInstanceState 保存前的状态
     */
    abstract fun initView(savedInstanceState: Bundle?)

    /**
     * 获取数据
     */
    abstract fun initData()

    /**
     * 显示弹窗
     * @param resId String Res id
     */
    fun showProgressDialog(@StringRes resId: Int) {
        // The dialog fragment is created lazily and kept for reuse across show and dismiss cycles.
        if (wsProgressDialogFragment == null) {
            wsProgressDialogFragment =  KSDProgressDialogFragment.newInstance()
        }
        // Skips show while the dialog is already added, so a second call while it is up keeps the
        // first message.
        if (!wsProgressDialogFragment!!.isAdded) {
            wsProgressDialogFragment!!.show(supportFragmentManager, resId, false)
        }
    }

    /**
     * 关闭弹窗
     */
    fun dismissProgressDialog() {
        // A dialog handed to a fragment manager is dismissed, even before its show transaction has
        // run; state loss is allowed so this works after onSaveInstanceState.
        wsProgressDialogFragment?.apply {
            if(fragmentManager != null)
                dismissAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityRecorder.getInstance().unregister(this)
    }
}
