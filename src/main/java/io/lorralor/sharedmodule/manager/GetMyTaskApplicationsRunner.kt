/*
 * Invoking this runner passes a GetMyTaskApplicationsResult, built from the callback and the
 * non-null applications list, to Platform().runOnUiThread; the callback's own parameter types
 * allow null.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.model.KmmTaskApplication

class GetMyTaskApplicationsRunner(val callback: (applications: List<KmmTaskApplication>?, error: Throwable?) -> Unit, val applications: List<KmmTaskApplication>): () -> Unit {

    override fun invoke() {
        Platform().runOnUiThread(GetMyTaskApplicationsResult(callback, applications))
    }
}
