/*
 * A base fragment that inflates the layout from setLayoutResId and delays initView and initData
 * until the fragment first resumes while not hidden. isLoaded records that this setup has run for
 * the current view. onDestroyView clears it, so the setup runs again for a rebuilt view. The
 * fragment also keeps one lazily created progress dialog, which it shows through the hosting
 * activity's fragment manager.
 */
package com.xd.wifi.mediumcloud.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.xd.wifi.mediumcloud.ui.KSDProgressDialogFragment

abstract class BaseKSDFragment : Fragment() {
    private var isLoaded: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(setLayoutResId(), container, false)
    }



    override fun onResume() {
        super.onResume()
        // A fragment added while hidden skips setup on this resume; setup runs on the first later
        // resume in which it is visible.
        if (!isLoaded && !isHidden) {
            onFragmentFirstVisible()
            isLoaded = true
        }
    }

    /**
     * 当fragment第一次加载
     */
    protected open fun onFragmentFirstVisible() {
        initView()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
    }

    /**
     * 设置Fragment要显示的布局
     *
     * @return 布局的layoutId
     */
    abstract fun setLayoutResId(): Int

    /**
     * 初始化View控件
     */
    abstract fun initView()

    /**
     * 获取数据
     */
    abstract fun initData()
    /**
     * 弹窗管理器
     */
    private var wsProgressDialogFragment: KSDProgressDialogFragment? = null

    /**
     * 显示弹窗
     * @param resId String Res id
     */
    fun showProgressDialog(@StringRes resId: Int) {
        if (wsProgressDialogFragment == null) {
            wsProgressDialogFragment =  KSDProgressDialogFragment.newInstance()
        }
        if (!wsProgressDialogFragment!!.isAdded) {
            // With no hosting activity, for example after detach, nothing is shown.
            activity?.apply {
                wsProgressDialogFragment!!.show(supportFragmentManager, resId, false)
            }
        }
    }

    /**
     * 关闭弹窗
     */
    fun dismissProgressDialog() {
        // Also dismisses a dialog whose show transaction has not run yet.
        wsProgressDialogFragment?.apply {
            if(fragmentManager != null)
                dismissAllowingStateLoss()
        }
    }
}
