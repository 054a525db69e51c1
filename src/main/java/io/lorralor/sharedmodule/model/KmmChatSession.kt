/*
 * Holds one serializable chat session: its participants, campaign, interview request and
 * last-message bookkeeping. getCampaignName resolves a display name, consulting
 * KmmThinkerDataManager when a campaign has no localized name. Each update method copies selected
 * fields from another session into this one, hands this instance to KmmThinkerDataManager, and
 * returns it for chaining.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.manager.KmmThinkerDataManager
import kotlinx.serialization.Serializable

@Serializable
data class KmmChatSession(
    val business: KmmUser? = null,
    val customer: KmmUser? = null,
    val campaign: KmmCampaign? = null,
    val businessLastCheck: KmmParseDate? = null,
    val customerLastCheck: KmmParseDate? = null,
    var lastChatDate: KmmParseDate? = null,
    var lastChatObject: KmmChatObject? = null,
    val focusGroup: KmmInterviewRequest? = null,
    var lastChatCheck: Map<String, Long>? = null,
    val customers: List<String>? = null,
    val businesses: List<String>? = null,
    val type: String? = null,
    val interviewRequest: KmmInterviewRequest? = null
): KmmParseObject() {
    // Falls back to the interview request's campaign when the session's own campaign yields no name
    fun getCampaignName(): String? {
        var name: String? = null
        if(this.campaign!=null) {
            if(this.campaign.localizedName!=null)
                name = this.campaign.localizedName
            else {
                // Looks the campaign up by objectId to get a copy that has a localized name; if
                // none is found, name stays null and the interview request is tried next.
                val campaignWithLocalizedName = KmmThinkerDataManager.getCampaign(this.campaign.objectId)
                if(campaignWithLocalizedName!=null)
                    name = campaignWithLocalizedName.localizedName
            }
        }
        if(name == null && interviewRequest != null) {
            if(interviewRequest.campaign!=null) {
                if(interviewRequest.campaign.localizedName !=null)
                    name = interviewRequest.campaign.localizedName
                else {
                    val campaignWithLocalizedName = KmmThinkerDataManager.getCampaign(interviewRequest.campaign.objectId)
                    if(campaignWithLocalizedName!=null)
                        name = campaignWithLocalizedName.localizedName
                }
            }
        }
        // Null when neither campaign yields a name.
        return name
    }

    /**
     * Copies lastChatCheck only when the incoming value is non-null, so a null never erases the
     * stored map. A null newObject still pushes this session to the manager.
     */
    fun updateLastChatCheckOnly(newObject: KmmChatSession?): KmmChatSession {
        newObject?.let {
            if(newObject.lastChatCheck!=null)
                lastChatCheck = newObject.lastChatCheck
        }
        KmmThinkerDataManager.updateChatSessionsWithNewObject(this)
        return this
    }

    fun updateLastChatObject(newObject: KmmChatSession?): KmmChatSession {
        newObject?.let {
            // Copied unconditionally, so null fields in newObject clear the matching fields here.
            lastChatObject = newObject.lastChatObject
            lastChatDate = newObject.lastChatDate
            lastChatCheck = newObject.lastChatCheck
        }
        KmmThinkerDataManager.updateChatSessionsWithNewObject(this)
        return this
    }
}
