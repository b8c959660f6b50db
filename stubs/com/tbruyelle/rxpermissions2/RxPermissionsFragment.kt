// Replacement for library RxPermissions 2 (com.tbruyelle.rxpermissions2), written from this app's calls: the
// headless fragment through which requestEach (and the SoulPermission replacement) ask the system for
// runtime permissions and read the answers.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class RxPermissionsFragment : Fragment() {

    /** Callbacks of the requests in flight, answered in the order they were launched. */
    private val pending = ArrayDeque<Pair<Array<String>, (List<Permission>) -> Unit>>()

    private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val (permissions, callback) = pending.removeFirst()
        // An interrupted request comes back empty: every permission counts as denied.
        callback(permissions.map { name ->
            val granted = result[name] == true
            Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name))
        })
    }

    internal fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    /** Shows the system prompt for permissions; callback gets one Permission per name, in the same order. */
    internal fun request(permissions: Array<String>, callback: (List<Permission>) -> Unit) {
        pending.addLast(permissions to callback)
        launcher.launch(permissions)
    }

    internal companion object {
        private const val TAG = "com.tbruyelle.rxpermissions2.RxPermissionsFragment"

        /** The fragment of this FragmentManager, added (synchronously) on first use. */
        fun attachTo(fragmentManager: FragmentManager): RxPermissionsFragment =
            fragmentManager.findFragmentByTag(TAG) as RxPermissionsFragment?
                ?: RxPermissionsFragment().also { fragmentManager.beginTransaction().add(it, TAG).commitNow() }
    }
}
