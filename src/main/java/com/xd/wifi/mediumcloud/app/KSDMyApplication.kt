/*
 * Sets up the app process. Every process gets the static context accessors and MMKV storage, and
 * on Android P and later each non-default process gets its own WebView data directory. Only the
 * process named after the package goes on to start Koin, set the default load-more view, record
 * the channel and show the front notification. Umeng starts at launch only if the agreement is
 * already accepted. initUmeng also registers this class for activity callbacks, so
 * current-activity tracking runs only after Umeng has been initialized.
 */
package com.xd.wifi.mediumcloud.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.webkit.WebView
import androidx.multidex.MultiDex
import com.chad.library.adapter.base.module.LoadMoreModuleConfig
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.xd.wifi.mediumcloud.agreement.AgreementStatus
import com.xd.wifi.mediumcloud.service.KSDFrontNotify
import com.xd.wifi.mediumcloud.util.ActivityRecorder
import com.xd.wifi.mediumcloud.util.AgreementPrefs
import com.xd.wifi.mediumcloud.util.ChannelUtil
import com.xd.wifi.mediumcloud.view.roundview.LoadMoreView
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class KSDMyApplication : Application(), Application.ActivityLifecycleCallbacks {

	companion object {
		/**
		 * Delegates.notNull throws IllegalStateException if getContext is called before onCreate
		 * assigns this.
		 */
		private var CONTEXT: Context by Delegates.notNull()
		lateinit var instance: KSDMyApplication
		fun getContext(): Context = CONTEXT
	}

	private var handler = Handler()
	private val packageName = "com.xd.wifi.mediumcloud"

	override fun onCreate() {
		super.onCreate()
		instance = this

		// instance and CONTEXT are set before the process check, so they are available in every
		// process, including ones that return early below.
		CONTEXT = applicationContext
		MMKV.initialize(this)

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Android P 开始，禁止多进程使用同一个webview目录，/data/data/包名/app_webview
			val processName: String? = getProcessName(this)
			if (getPackageName() != processName) {
				// The process name becomes the suffix, so each process has its own WebView
				// directory. This must happen before any WebView is created in that process.
				WebView.setDataDirectorySuffix(processName!!)
			}
		}

		// A null process name also fails this check, so the process returns before Koin starts.
		if (!TextUtils.equals(packageName, getProcessName(this))) //判断不等于默认进程名称
		{
			return
		}

		startKoin {
			androidLogger(Level.INFO)
			androidContext(this@KSDMyApplication)
			modules(com.xd.wifi.mediumcloud.app.modules)
		}

		LoadMoreModuleConfig.defLoadMoreView = LoadMoreView()
		recordChannel()
		if (AgreementStatus.getInstance().isAgreed) {
			initUmeng()
		}
		KSDFrontNotify.showNotification(this)
	}

	fun initUmeng() {
		UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannel(this))
		UMConfigure.init(
			this, "YOUR_UMENG_APP_KEY",
			ChannelUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, ""
		)
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
		UMConfigure.setProcessEvent(true) // 打开子进程事件统计

		registerActivityLifecycleCallbacks(this)
	}

	private fun recordChannel() {
		// Stores the channel under "dst_chl" on every start of the main process.
		AgreementPrefs.put("dst_chl", ChannelUtil.getChannel(this))
	}

	private fun getProcessName(context: Context): String? {
		try {
			BufferedReader(FileReader(File("/proc/self/cmdline"))).use {
				var processName = it.readLine()
				processName = processName.trim { it <= ' ' }
				return processName
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return null
	}

	override fun attachBaseContext(base: Context) {
		super.attachBaseContext(base)
		// This runs before onCreate, so classes in secondary dex files can be loaded during setup.
		MultiDex.install(base)
	}

	override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

	}

	override fun onActivityResumed(activity: Activity) {
		// This is called only after initUmeng has registered this class.
		ActivityRecorder.getInstance().setCurrentActivity(activity)
	}

	override fun onActivityStarted(activity: Activity) {

	}

	override fun onActivityStopped(activity: Activity) {

	}

	override fun onActivityPaused(activity: Activity) {

	}

	override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
	}

	override fun onActivityDestroyed(activity: Activity) {
	}
}
