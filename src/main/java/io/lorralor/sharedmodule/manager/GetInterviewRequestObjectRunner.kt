/*
 * Invoking this runner passes a GetInterviewRequestObjectResult, built from the callback and the
 * non-null interview request, to Platform().runOnUiThread.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.model.KmmInterviewRequest

class GetInterviewRequestObjectRunner(val callback: (request: KmmInterviewRequest?, error: Throwable?) -> Unit, val request: KmmInterviewRequest): () -> Unit {

    override fun invoke() {
        Platform().runOnUiThread(GetInterviewRequestObjectResult(callback, request))
    }
}
