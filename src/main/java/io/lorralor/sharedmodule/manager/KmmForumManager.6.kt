package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestNetwork.AppTestResultJsonArrayResponse
import io.lorralor.sharedmodule.model.ForumSectionAndPosts
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmForumComment
import io.lorralor.sharedmodule.model.KmmForumInteraction
import io.lorralor.sharedmodule.model.KmmForumPost
import io.lorralor.sharedmodule.model.KmmForumSection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

// Caches the forum sections, their posts and the user's post interactions,
// and loads sections and posts from the backend.
object KmmForumManager {
    private var sections: List<ForumSectionAndPosts> = emptyList()
    private var interactions: List<KmmForumInteraction> = emptyList()

    private var cleanupCallback: (() -> Unit)? = null

    // ========== Core Function
    val scope = CoroutineScope(Job() + Dispatchers.Default)

    fun getForumSections(): List<KmmForumSection> = getSections().mapNotNull { it.section }

    fun getNewPostsCount(sectionId: String): Int {
        val section = getForumSection(sectionId) ?: return 0
        val posts = getForumPosts(section.objectId) ?: return 0
        // Only posts with no interaction at all are counted here. Unlike isNewPost, a post updated
        // after its interaction is not counted.
        return posts.count { post -> interactions.none { it.postId == post.objectId } }
    }


    fun isNewPost(section: KmmForumSection?, post: KmmForumPost?): Boolean {
        // Looks up the cached copy, so a section or post that is not cached yields false.
        val post = getForumPost(section?.objectId, post?.objectId)
        if (post != null) {
            val interaction = interactions.find { it.postId == post.objectId }
            return if (interaction != null) {
                // A post counts as new again when it was updated after the user's last
                // interaction. For example, an interaction at 100 and a post at 150 gives true,
                // while equal epochs give false.
                interaction.epochUpdated < post.epochUpdated
            } else true
        } else return false
    }

    /**
     * When the post has no participant id and there is no current participant, both sides are null
     * and this returns true.
     */
    fun isMy(post: KmmForumPost?): Boolean = post?.participant?.objectId == KmmIdentityManager.getParticipant()?.objectId
    fun isMy(comment: KmmForumComment?): Boolean = comment?.participant?.objectId == KmmIdentityManager.getParticipant()?.objectId

    // ========== Real APIs ========== //
    suspend fun getForumSections(campaignId: String?, participantId: String?, userCode: String?, result: ((Throwable?) -> Unit)) {
        try {
            // A null campaignId returns without ever invoking result.
            if (campaignId == null) return
            val systemType = KmmIdentityManager.getSystemType()
            val response: Any? = when (systemType) {
                KmmSystemType.APP -> {
                    val params = paramsWithUserCode(userCode, mapOf(
                        "campaignId" to campaignId
                    ))
                    KmmNetworkManager.parseCloudKMM("getForumSections", params, KmmParseResponseType.JSON_ARRAY)
                }
                else -> {
                    val params = mapOf(
                        "campaignId" to campaignId
                    )
                    KmmRemoteAppTestNetwork.routeCall("getForumSections", params, userCode)
                }
            }
            val jsonArray = when (systemType) {
                // APP calls return the array directly. Other systems return a JSON string whose
                // result field holds it, and a null response makes the String cast throw.
                KmmSystemType.APP -> response as? JsonArray
                else -> KmmNetworkManager.json.decodeFromString<AppTestResultJsonArrayResponse>(response as String).result
            }
            jsonArray?.let {
                val participant = getKmmParticipant(participantId)
                val isSuspended = participant?.isSuspended ?: false
                // A suspended participant only sees suspended sections; others see available,
                // non-suspended sections addressed to them (or to everyone).
                val forumSections = jsonArray.map { KmmNetworkManager.json.decodeFromJsonElement<KmmForumSection>(it) }.filter {
                    // The suspended check comes first, so a suspended participant sees suspended
                    // sections even if they are unavailable or addressed to others. A null
                    // toParticipants means the section is addressed to everyone.
                    if (isSuspended) { it.isSuspended }
                    else if (it.isSuspended) { false }
                    else if (!it.isAvailableNow) { false }
                    else if (participantId != null) { it.toParticipants?.contains(participantId) ?: true }
                    else true
                }
                // The cache is replaced only after the whole array decodes and filters.
                resetSections(forumSections)
                result(null)
            } ?: result(Throwable("getForumSections - no forum section"))
        } catch (throwable: Throwable) {
            // Errors are not rethrown. They are printed and handed to result.
            throwable.printStackTrace()
            result(throwable)
        }
    }

    fun getForumSection(sectionId: String?): KmmForumSection? = findSectionById(sectionId)?.section

    fun getKmmParticipant(participantId: String?): KmmCampaignParticipant? {
        return if (participantId != null) {
            // Falls back to the identity participant when the id is not found. A null id gives
            // null, which the caller treats as not suspended.
            KmmThinkerDataManager.getParticipant(participantId) ?: KmmIdentityManager.getParticipant()
        } else null
    }


    suspend fun getForumPosts(section: KmmForumSection?, campaignId: String?, userCode: String?, result: ((Throwable?) -> Unit)) {
        // A null section or campaignId returns without ever invoking result.
        if (section == null) return
        if (campaignId == null) return
        try {
            val systemType = KmmIdentityManager.getSystemType()
            val response: Any? = when (systemType) {
                KmmSystemType.APP -> {
                    val params = paramsWithUserCode(userCode, mapOf(
                        "campaignId" to campaignId,
                        "sectionId" to section.objectId!!,
                    ))
                    KmmNetworkManager.parseCloudKMM("getForumPosts", params, KmmParseResponseType.JSON_ARRAY)
                }
                else -> {
                    val params = mapOf(
                        "campaignId" to campaignId,
                        "sectionId" to section.objectId!!,
                    )
                    KmmRemoteAppTestNetwork.routeCall("getForumPosts", params, userCode)
                }
            }

            val jsonArray = when (systemType) {
                KmmSystemType.APP -> response as? JsonArray
                else -> KmmNetworkManager.json.decodeFromString<AppTestResultJsonArrayResponse>(response as String).result
            }
            jsonArray?.let {
                val posts = mutableListOf<KmmForumPost>()
                jsonArray.forEach {
                    // Each element must be a JsonObject, or the cast throws and the failure
                    // reaches result. Elements without a "post" key are skipped.
                    val post = (it as JsonObject)["post"]?.let { KmmNetworkManager.json.decodeFromJsonElement<KmmForumPost>(it) }
                    if (post != null) posts.add(post)
                }
                // The section's cached posts are replaced only after every element decodes, so a
                // failure leaves the cache unchanged.
                replacePostsInSection(section, posts)
                result(null)
            } ?: result(Throwable("getForumPosts - no result"))
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            result(throwable)
        }
    }

    fun getForumPosts(section: KmmForumSection?): List<KmmForumPost>? = getForumPosts(section?.objectId)
    fun getForumPosts(sectionId: String?): List<KmmForumPost>? = getPostsBySectionId(sectionId)?.mapNotNull { it.post }

}
