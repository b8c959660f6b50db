/*
 * Shows a feature introduction page whose Lottie animation plays while the fragment is resumed,
 * and whose use button leads to the picture selection screen once storage access is held. A tap
 * runs checkAndRequestPermission, which reads a stored flag. The first tap asks the system for
 * both storage permissions, and later taps only check the current grant state. Granted access
 * starts QstqSelectPictureBaseVMActivity; otherwise a tip dialog offers a jump to the system
 * settings.
 */
package com.xd.wifi.mediumcloud.ui.huoshan.page

import android.Manifest
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ui.base.BaseKSDFragment
import com.xd.wifi.mediumcloud.ui.huoshan.PermissionsTipDialogQstqMXBJ
import com.xd.wifi.mediumcloud.ui.huoshan.QstqPermissionUtil
import com.xd.wifi.mediumcloud.util.AgreementPrefs
import com.xd.wifi.mediumcloud.util.ClickBinder
import com.xd.wifi.mediumcloud.util.StatusBarHelper

/**
 * 类名：QstqFunctionalDisplayFragment
 * 描述：功能介绍展示页
 */
class QstqFunctionalDisplayFragment : BaseKSDFragment() {

    private var wmPermissionsDialog: PermissionsTipDialogQstqMXBJ? = null
    /**
     * Sent as the display_type extra to the picture selection screen; nothing here changes it from
     * 8.
     */
    private var intentType: Int = 8
    /**
     * Used both for the one-time system request and for the later grant check, so both paths test
     * the same pair.
     */
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    )
    override fun setLayoutResId(): Int {
        return R.layout.activity_functional_display
    }

    override fun initData() {
    }

    override fun initView() {
        StatusBarHelper.fitToStatusBar(requireActivity(), requireView().findViewById<LinearLayout>(
            R.id.ll_functional_display_all
        ))
        // The image folder is set before the JSON is loaded so the animation's images are looked
        // up under display_bbfx/images in the assets.
        requireView().findViewById<LottieAnimationView>(
            R.id.lottie_functional_display
        ).imageAssetsFolder = "display_bbfx/images"
        requireView().findViewById<LottieAnimationView>(
            R.id.lottie_functional_display
        ).setAnimation("display_bbfx/data.json")
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display)
            .playAnimation()

        ClickBinder.bind(requireView().findViewById<TextView>(
            R.id.tv_functional_display_immediate_use
        ), object : ClickBinder.ClickListener {
            override fun onEventClick() {
                checkAndRequestPermission()
            }
        })
    }

    /**
     * Playback restarts on each resume because onPause pauses it.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display).pauseAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view may already be gone once onDestroyView has run
        view?.findViewById<LottieAnimationView>(R.id.lottie_functional_display)?.cancelAnimation()
    }
    private fun checkAndRequestPermission() {
        // Stays false until the first tap stores true, so through this page the system prompt is
        // shown at most once.
        val isHomeFragmentReqPer = AgreementPrefs.getBoolean("isHomeFragmentReqPer")

        if (!isHomeFragmentReqPer) {
            //第一次请求权限
            AgreementPrefs.put("isHomeFragmentReqPer", true)

            // requestEachCombined emits a single Permission for both entries, which counts as
            // granted only when every one of them is granted.
            RxPermissions(this).requestEachCombined(*storagePermissions)
                .subscribe { permission: Permission ->
                    if (permission.granted) {
                        //用户已授予访问权限。
                        openPicturePicker()
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        //用户拒绝访问权限并选择不再询问；
                        //提示用户必须在“权限”设置页面上授予权限。
                        showPermissionDialog()
                    } else {
                        //用户拒绝访问权限。
                        showPermissionDialog()
                    }
                }
        } else {
            // After the first request the system is not asked again, and a denied state goes
            // straight to the tip dialog.
            val granted = QstqPermissionUtil.isGranted(storagePermissions, requireActivity())

            if (granted) {
                openPicturePicker()
            } else {
                showPermissionDialog()
            }
        }
    }

    private fun openPicturePicker() {
        var intent = Intent(requireActivity(), QstqSelectPictureBaseVMActivity::class.java)
        intent.putExtra("display_type", intentType)
        intent.putExtra("isCameraToGallery", false)
        startActivity(intent)
    }
    private fun showPermissionDialog() {
        // A new dialog is built on each call and replaces the stored reference; confirming it
        // opens the app's settings page.
        wmPermissionsDialog = PermissionsTipDialogQstqMXBJ(requireActivity(), 2)
        wmPermissionsDialog!!.setOnSelectButtonListener(object : PermissionsTipDialogQstqMXBJ.OnSelectQuitListener {
            override fun sure() {
                QstqPermissionUtil.goToSetting(requireActivity())
            }
        })
        wmPermissionsDialog!!.show()
    }
}
