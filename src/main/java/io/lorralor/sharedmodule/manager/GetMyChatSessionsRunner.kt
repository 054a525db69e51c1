/*
 * Invoking this runner passes a GetMyChatSessionsResult, built from the callback and the non-null
 * session list, to Platform().runOnUiThread; the list is passed as given, even when empty.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.model.KmmChatSession

class GetMyChatSessionsRunner(val callback: (sessions: List<KmmChatSession>?, error: Throwable?) -> Unit, val chatSessions: List<KmmChatSession>): () -> Unit {

    override fun invoke() {
        Platform().runOnUiThread(GetMyChatSessionsResult(callback, chatSessions))
    }
}
