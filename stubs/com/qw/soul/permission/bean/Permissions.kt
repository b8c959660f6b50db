// Replacement for library SoulPermission (com.qw.soul.permission.bean), written from this app's calls:
// Permissions.build(names), the permissions checkAndRequestPermissions is asked for.
package com.qw.soul.permission.bean

class Permissions private constructor(internal val names: Array<out String>) {
    companion object {
        @JvmStatic
        fun build(vararg permissions: String): Permissions = Permissions(permissions)
    }
}
