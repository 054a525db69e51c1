/*
 * Invoking this runner passes a GetInviteSettingObjectResult, built from the callback and the
 * stored non-null setting, to Platform().runOnUiThread.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.model.KmmInviteSetting

class GetInviteSettingObjectRunner(val callback: (invite: KmmInviteSetting?, error: Throwable?) -> Unit, val setting: KmmInviteSetting): () -> Unit {

    override fun invoke() {
        Platform().runOnUiThread(GetInviteSettingObjectResult(callback, setting))
    }
}
