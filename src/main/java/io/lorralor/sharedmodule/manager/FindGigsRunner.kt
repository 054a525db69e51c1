/*
 * Invoking this runner passes a FindGigsResult, built from the callback and the String-keyed gigs
 * map, to Platform().runOnUiThread.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.model.KmmCampaignGig

class FindGigsRunner(val callback: (gigs: Map<String, List<KmmCampaignGig>>?, error: Throwable?) -> Unit, val gigs: Map<String, List<KmmCampaignGig>>): () -> Unit {

    override fun invoke() {
        Platform().runOnUiThread(FindGigsResult(callback, gigs))
    }
}
