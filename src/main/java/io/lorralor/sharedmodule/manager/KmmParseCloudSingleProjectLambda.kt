/*
 * Wraps a campaign and its callback as a no-argument function that, when invoked, passes both to
 * KmmParseCloudSingleProjectRunnable on the UI thread.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.model.KmmCampaign

internal class KmmParseCloudSingleProjectLambda(
	private val callback: (KmmCampaign, Throwable?) -> Unit,
	private val campaign: KmmCampaign): () -> Unit
{
	override fun invoke() {
		Platform().runOnUiThread(KmmParseCloudSingleProjectRunnable(callback, campaign))
	}
}
