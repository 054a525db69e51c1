/*
 * Holds a serializable test event record that can be linked to a campaign.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when fields are absent.
 */
@Serializable
data class KmmAppTestEvent(
    val eventType: String? = null,
    val eventName: String? = null,
    val campaign: KmmCampaign? = null,
    val isDeleted: Boolean = false,
) : KmmParseObject()
