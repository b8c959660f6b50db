// Replacement for library RxPermissions 2 (com.tbruyelle.rxpermissions2), written from this app's calls:
// the result of one permission request, as requestEach emits it.
package com.tbruyelle.rxpermissions2

class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    /** Denied, and the system would still show its prompt (the user did not tick "don't ask again"). */
    @JvmField val shouldShowRequestPermissionRationale: Boolean
)
