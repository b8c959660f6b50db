// Replacement for library SoulPermission (com.qw.soul.permission.callbcak, the library's own spelling), written
// from this app's calls: the answer of checkAndRequestPermissions.
package com.qw.soul.permission.callbcak

import com.qw.soul.permission.bean.Permission

interface CheckRequestPermissionsListener {
    /** Every asked permission is granted. */
    fun onAllPermissionOk(allPermissions: Array<Permission>)

    /** Some were refused: refusedPermissions are those. */
    fun onPermissionDenied(refusedPermissions: Array<Permission>)
}
