package com.callalin.platform.ui.policy.permission

/** The runtime permissions that one request asks for. */
class NUIRequestPermissionInfo {
    val permissions = mutableListOf<String>()

    fun addPermission(permission: String) {
        permissions.add(permission)
    }
}
