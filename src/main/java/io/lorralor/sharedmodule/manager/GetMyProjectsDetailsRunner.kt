/*
 * Invoking this runner carries no data: it passes a GetMyProjectsDetailsResult holding only the
 * callback to Platform().runOnUiThread.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.Platform

class GetMyProjectsDetailsRunner(val callback: (success: Boolean?, error: Throwable?) -> Unit): () -> Unit {

    override fun invoke() {
        Platform().runOnUiThread(GetMyProjectsDetailsResult(callback))
    }
}
