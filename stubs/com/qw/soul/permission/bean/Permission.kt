// Replacement for library SoulPermission (com.qw.soul.permission.bean), written from this app's calls: one
// permission in the arrays CheckRequestPermissionsListener receives (the app reads none of its members).
package com.qw.soul.permission.bean

class Permission(val permissionName: String)
