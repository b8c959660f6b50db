/*
 * Builds the "mine" screen, whose rows open other activities, show web pages chosen by key, or run
 * an update check. initView looks up each row in the inflated layout and attaches a ClickBinder
 * listener. checkUpdate sends a request from a coroutine on the main dispatcher, parses the
 * returned config JSON, and either shows a new-version dialog or a toast. The coroutine's Job is
 * kept in updateJob so that onDestroyView can cancel it.
 */
package com.xd.wifi.mediumcloud.ui.mine

import com.google.gson.Gson
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.apix.KSDRetrofitClient
import com.xd.wifi.mediumcloud.apix.NEW_URL
import com.xd.wifi.mediumcloud.dialog.KSDNewVersionDialog
import com.xd.wifi.mediumcloud.ext.callIfNotNull
import com.xd.wifi.mediumcloud.model.KSDUpdateInfoBean
import com.xd.wifi.mediumcloud.model.KSDUpdateRequest
import com.xd.wifi.mediumcloud.ui.base.BaseKSDFragment
import com.xd.wifi.mediumcloud.ui.web.WebHelper
import com.xd.wifi.mediumcloud.util.AgreementPrefs
import com.xd.wifi.mediumcloud.util.AppInfoUtils
import com.xd.wifi.mediumcloud.util.ChannelUtil
import com.xd.wifi.mediumcloud.util.ClickBinder
import com.xd.wifi.mediumcloud.util.ToastUtils
import com.xd.wifi.mediumcloud.util.VersionUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import android.widget.LinearLayout

class MineFragment : BaseKSDFragment() {

    override fun setLayoutResId(): Int {
        return R.layout.fragment_mine
    }
    override fun initView() {
        // This runs on every initView call, so the flag is written as true each time the view is
        // built, not only once.
        AgreementPrefs.put("isFirst2", true)
        // requireView throws if the fragment has no view yet, so initView must only run after the
        // layout has been inflated.
        ClickBinder.bind(requireView().findViewById<LinearLayout>(R.id.rl_xyzc),
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    requireActivity()?.callIfNotNull {
                        requireActivity().startActivity<MineActivity>()
                    }
                }
            })

        //sdk列表
        ClickBinder.bind(requireView().findViewById<LinearLayout>(R.id.rl_sdk),
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    requireActivity()?.callIfNotNull {

                        // The key string and the title are passed to WebHelper.showWeb1 unchanged;
                        // the same helper serves the detailed-list row below with a different key.
                        WebHelper.showWeb1(
                            requireActivity(),
                            "sdk_list_agreement",
                            "第三方SDK列表"
                        )
                    }
                }
            })

    //关于我们
    ClickBinder.bind(requireView().findViewById<LinearLayout>(R.id.rl_gywm),
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    requireActivity()?.callIfNotNull {

                        requireActivity().startActivity<AboutUsActivity>()
                    }
                }
            })

        //意见反馈
        ClickBinder.bind(requireView().findViewById<LinearLayout>(R.id.rl_yjfk_mine),
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    requireActivity()?.callIfNotNull {

                        requireActivity().startActivity<FeedbackActivity>()
                    }
                }
            })

        //检查更新
        ClickBinder.bind(requireView().findViewById<LinearLayout>(R.id.rl_update),
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    requireActivity()?.callIfNotNull {
                        // The check is started from the click; any result arrives later, from the
                        // coroutine in checkUpdate.
                        checkUpdate()
                    }
                }
            })

        //收集个人信息明示清单
        ClickBinder.bind(requireView().findViewById<LinearLayout>(R.id.rl_detailed),
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    requireActivity()?.callIfNotNull {
                        WebHelper.showWeb1(
                            requireActivity(),
                            "detailed_list_agreement",
                            "收集个人信息明示清单"
                        )
                    }
                }
            })

    }
    fun checkUpdate(){
        // Every request carries the fixed appSource and configKey plus the channel that
        // ChannelUtil reads from the context, so the server's answer can differ per channel.
        var bean = KSDUpdateRequest().apply {
            appSource = "zywfws"
            channelName = ChannelUtil.getChannel(requireContext())
            configKey = "version_message_info"
        }
        // The job is cancelled in onDestroyView, so the request does not outlive the view.
        updateJob = CoroutineScope(Dispatchers.Main).launch {
           try {
            // A new client is built on each check against NEW_URL; no client is shared between
            // calls.
            var service = KSDRetrofitClient(
                NEW_URL
            ).service

            // Called inside the coroutine; the branch taken depends on result.code, then data,
            // data.configValue and data.status, in that order.
            var result = service.getUpdate(bean)
            // Only code 200, non-null data, non-empty configValue and status 1 lead to the version
            // comparison. For example, code 200 with status 0 shows the up-to-date toast, as does
            // any non-200 code.
            if(result.code==200){
                val data = result.data
                if (data != null) {
                    if(!data.configValue.isNullOrEmpty()){
                        // configValue has already been checked as non-empty here. Malformed JSON
                        // makes Gson throw, and the catch below reports that as a failed check.
                        var updateInfoBean = Gson().fromJson(data.configValue, KSDUpdateInfoBean::class.java)
                        if(data.status==1){
                            // When status is 1 but the parsed JSON has no versionId, nothing is
                            // shown at all, unlike every other branch, which shows a toast.
                            if (updateInfoBean != null && updateInfoBean.versionId != null) {
                                // The installed version name comes first and the server's
                                // versionId second. When this returns true the dialog shows the
                                // server's version; otherwise the up-to-date toast is shown.
                                if (VersionUtils.isOlderVersion(
                                        AppInfoUtils.getVersionName(),
                                        updateInfoBean.versionId!!
                                    )
                                ) {
                                    // versionBody, downloadUrl and mustUpdate are asserted
                                    // non-null; if the server omits one, the throw is caught below
                                    // and reported as a failed check.
                                    KSDNewVersionDialog(
                                        requireActivity(),
                                        updateInfoBean.versionId!!,
                                        updateInfoBean.versionBody!!,
                                        updateInfoBean.downloadUrl!!,
                                        updateInfoBean.mustUpdate!!
                                    ).show()
                                }
                                else{
                                    ToastUtils.show("您已是最新版本")
                                }
                            }
                        }
                        else{
                            ToastUtils.show("您已是最新版本")
                        }
                    }
                    else{
                        ToastUtils.show("您已是最新版本")
                    }
                }
                else{
                    ToastUtils.show("您已是最新版本")
                }
            }
            else{
                ToastUtils.show("您已是最新版本")
            }
           } catch (e: Exception) {
               // A network or parse failure is reported as such; a cancelled check says nothing.
               if (isActive) ToastUtils.show("检查更新失败")
           }

        }



    }

    /**
     * Nothing is loaded here; all setup happens in initView, and the update check only runs on
     * click.
     */
    override fun initData() {
    }

    /**
     * Each call to checkUpdate replaces this reference with its own job. It stays null until the
     * first check is started.
     */
    private var updateJob: Job? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // The call does nothing when no check was ever started or the last one has already
        // finished. A running request is cancelled after the base class has handled view teardown.
        updateJob?.cancel()
    }

}
