/*
 * Shows a splash screen that, once the user has accepted the agreement (now or earlier), waits
 * five seconds and then opens MainActivity with the "index" extra it was launched with. Meanwhile
 * it stores the agreement page URLs in AgreementPrefs. Channels matching one substring get fixed
 * URLs; all others get URLs fetched from the server on a background coroutine. The delayed jump
 * lives on mHandler, which onDestroy clears so a closed splash never starts the home screen.
 */
package com.xd.wifi.mediumcloud.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.agreement.AgreementStatus
import com.xd.wifi.mediumcloud.app.KSDMyApplication
import com.xd.wifi.mediumcloud.apix.KSDApiResult
import com.xd.wifi.mediumcloud.apix.KSDApiService
import com.xd.wifi.mediumcloud.apix.KSDRetrofitClient
import com.xd.wifi.mediumcloud.apix.NEW_URL
import com.xd.wifi.mediumcloud.model.KSDAgreementConfig
import com.xd.wifi.mediumcloud.ui.MainActivity
import com.xd.wifi.mediumcloud.ui.base.BaseKSDActivity
import com.xd.wifi.mediumcloud.util.AgreementPrefs
import com.xd.wifi.mediumcloud.util.ChannelUtil
import com.xd.wifi.mediumcloud.util.EventLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * @Description:splash的开始页
 */
class SplashActivityZs : BaseKSDActivity() {


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * posted jump runs on that thread.
     */
    private val mHandler = Handler()
    /**
     * Tab index read from the launch intent in next() and forwarded by mGoMainTask; it is 0 when
     * the extra is absent.
     */
    private var index: Int = 0

    override fun setLayoutId(): Int {
        return R.layout.sj_activity_splash
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The URL lookup starts before the agreement check, whatever the user then chooses, and
        // never delays the splash.
        getAgreementList()
        // When the user agreed earlier, initUM is not called here; it runs only from onAgree.
        if (AgreementStatus.getInstance().isAgreed()) {
            next()
        } else {
            KSDAgreementDialog.showAgreementDialog(this, object : KSDAgreementDialog.AgreementCallBack {
                override fun onAgree() {
                    AgreementStatus.getInstance().setAgreed(true)
                    initUM()
                    next()
                }

                override fun onDisagree() {
                    // Declining closes the splash without scheduling the home screen.
                    finish()
                }
            })
        }
    }

    private fun getAgreementList() {
        val channel: String = ChannelUtil.getChannel(this)
        // contains with ignoreCase false is case-sensitive; matching channels never touch the
        // network.
        if (channel.contains("baidu", false)) {
            AgreementPrefs.put("privacy_agreement", "https://h5.protocol-host-a.example/protocol-config/zywfws/ab14614b7dab4871957f17faed131e77.html")
            AgreementPrefs.put("user_agreement", "https://h5.protocol-host-a.example/protocol-config/zywfws/4984f4907c554fd0aab2b974b3855900.html")
            AgreementPrefs.put("sdk_list_agreement", "https://h5.protocol-host-b.example/protocol-config/comm/422d7ea39afe448898c771c2d5652ef5.html")
            AgreementPrefs.put("detailed_list_agreement", "https://h5.protocol-host-b.example/protocol-config/comm/30e43258fc7541edb9b37721a28d9364.html")
        } else {
            // This scope is not tied to the activity, so the fetch can finish after the splash is
            // gone; it only writes prefs.
            CoroutineScope(Dispatchers.IO).launch {
                val response: KSDApiResult<List<KSDAgreementConfig>>
                try {
                    val configService: KSDApiService = KSDRetrofitClient(NEW_URL).service
                    response = configService.getAgreementConfig()
                } catch (e: Exception) {
                    return@launch
                }

                try {
                    if (response.code == 200 && response.data != null) {
                        val list: List<KSDAgreementConfig> = response.data
                        // Type 1 maps to privacy, 2 to user, 7 to SDK list and 8 to detailed list;
                        // other types are ignored, and when a type repeats, the last entry wins.
                        for (config in list) {
                            if (config != null && config.protocolType == 1) {
                                AgreementPrefs.put("privacy_agreement", config.protocolUrl)
                            }
                            if (config != null && config.protocolType == 2) {
                                AgreementPrefs.put("user_agreement", config.protocolUrl)
                            }
                            if (config != null && config.protocolType == 7) {
                                AgreementPrefs.put("sdk_list_agreement", config.protocolUrl)
                            }
                            if (config != null && config.protocolType == 8) {
                                AgreementPrefs.put("detailed_list_agreement", config.protocolUrl)
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun initData() {}

    /*UM统计初始化*/
    private fun initUM() {
        KSDMyApplication.instance.initUmeng()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing every callback cancels a pending mGoMainTask.
        mHandler.removeCallbacksAndMessages(null)
    }

    fun next() {
        index = intent.getIntExtra("index", 0)
        // Each call posts one more delayed jump.
        mHandler.postDelayed(mGoMainTask, 5000)
    }

    private fun openHome(index: Int) {
        val intent: Intent = Intent(this, MainActivity::class.java)
        intent.putExtra("tag", "splash")
        intent.putExtra("index", index)
        intent.putExtra("fromTag", 1)
        // If MainActivity is already in the task, the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        // Finishing the splash keeps Back from returning to it.
        finish()
    }

    private val mGoMainTask = Runnable {
        //进入首页
        EventLogger.log("splash", "goMain")
        openHome(index)
    }
}
