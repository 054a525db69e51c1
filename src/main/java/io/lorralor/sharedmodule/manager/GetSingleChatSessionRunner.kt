/*
 * Invoking this runner passes a GetSingleChatSessionResult, built from the callback and the
 * non-null session, to Platform().runOnUiThread.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.model.KmmChatSession

class GetSingleChatSessionRunner(val callback: (session: KmmChatSession?, error: Throwable?) -> Unit, val session: KmmChatSession): () -> Unit {

    override fun invoke() {
        Platform().runOnUiThread(GetSingleChatSessionResult(callback, session))
    }
}
