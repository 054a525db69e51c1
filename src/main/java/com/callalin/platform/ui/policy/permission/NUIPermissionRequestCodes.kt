package com.callalin.platform.ui.policy.permission

/** The request codes of the SDK's own permission requests. */
enum class NUIPermissionRequestCodes(val code: Int) {
    REQUEST_PUSH_NOTIFICATION(7101),
    REQUEST_USER_ACTIVITY_TRANSITION(7102)
}
