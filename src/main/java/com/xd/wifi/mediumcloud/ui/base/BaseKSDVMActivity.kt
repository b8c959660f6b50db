package com.xd.wifi.mediumcloud.ui.base

import android.os.Bundle

import androidx.lifecycle.ViewModel

/**
 * A BaseKSDActivity with a view model: mViewModel is set from initVM() and startObserve() runs
 * before initView and initData.
 */
abstract class BaseKSDVMActivity<VM : ViewModel> : BaseKSDActivity() {

    lateinit var mViewModel: VM

    override fun initActivity(savedInstanceState: Bundle?) {
        // mViewModel is set before startObserve uses it, and both run before initView and
        // initData.
        mViewModel = initVM()
        startObserve()
        super.initActivity(savedInstanceState)
    }

    abstract fun initVM(): VM

    abstract fun startObserve()
}
