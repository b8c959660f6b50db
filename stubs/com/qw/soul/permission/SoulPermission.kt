// Replacement for library SoulPermission (com.qw.soul.permission), written from this app's calls:
// SoulPermission.getInstance().checkAndRequestPermissions(permissions, listener). Permissions already held
// answer at once; the others are asked for through the app's current activity (ActivityRecorder), with the
// headless fragment RxPermissions uses.
package com.qw.soul.permission

import androidx.fragment.app.FragmentActivity
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.tbruyelle.rxpermissions2.RxPermissionsFragment
import com.xd.wifi.mediumcloud.util.ActivityRecorder

class SoulPermission private constructor() {

    fun checkAndRequestPermissions(permissions: Permissions, listener: CheckRequestPermissionsListener) {
        val all = permissions.names.map { Permission(it) }.toTypedArray()
        val activity = ActivityRecorder.getInstance().getCurrentActivity() as FragmentActivity
        val fragment = RxPermissionsFragment.attachTo(activity.supportFragmentManager)
        val missing = permissions.names.filterNot { fragment.isGranted(it) }
        if (missing.isEmpty()) {
            listener.onAllPermissionOk(all)
            return
        }
        fragment.request(missing.toTypedArray()) { results ->
            val refused = results.filterNot { it.granted }
            if (refused.isEmpty()) listener.onAllPermissionOk(all)
            else listener.onPermissionDenied(refused.map { Permission(it.name) }.toTypedArray())
        }
    }

    companion object {
        private val instance = SoulPermission()

        @JvmStatic
        fun getInstance(): SoulPermission = instance
    }
}
