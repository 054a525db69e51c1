/*
 * Invoking this runner passes a GetCampaignGigObjectResult, built from the callback and gig, to
 * Platform().runOnUiThread; the callback's gig parameter is non-nullable.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.model.KmmCampaignGig

class GetCampaignGigObjectRunner(val callback: (gig: KmmCampaignGig, error: Throwable?) -> Unit, val gig: KmmCampaignGig): () -> Unit {

    override fun invoke() {
        Platform().runOnUiThread(GetCampaignGigObjectResult(callback, gig))
    }
}
