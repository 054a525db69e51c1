package io.lorralor.sharedmodule.manager

import io.lorralor.sdk.common.util.Util
import io.lorralor.sharedmodule.model.KmmConstants

/** The user code as the app-test server takes it: encrypted with the SDK's key, with the time. */
object KmmUserCodeManager {
    fun getEncryptedUserCode(code: String?): String? = Util.encryptedUserCode(code, KmmConstants.getKey(), KmmConstants.getIv())
}
