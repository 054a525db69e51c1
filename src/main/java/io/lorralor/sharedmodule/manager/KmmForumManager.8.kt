package io.lorralor.sharedmodule.manager

import io.ktor.client.plugins.ClientRequestException
import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.ForumSectionAndPosts
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmForumComment
import io.lorralor.sharedmodule.model.KmmForumInteraction
import io.lorralor.sharedmodule.model.KmmForumPost
import io.lorralor.sharedmodule.model.KmmForumSection
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

object KmmForumManager {

    private var sectionsAndPosts: List<ForumSectionAndPosts> = listOf()

    private var interactions: List<KmmForumInteraction> = listOf()
    private var cleanupCallback: (() -> Unit)? = null

    @Throws(Throwable::class)
    suspend fun setForumPostRead(
        participantId: String?,
        campaignId: String?,
        sectionId: String?,
        postId: String?,
        userCode: String?
    ) {
        // Returns without a call or an error when any id is missing; only userCode may be null.
        if (participantId == null || campaignId == null || sectionId == null || postId == null) return

        val p = mapOf(
            "participantId" to participantId,
            "campaignId" to campaignId,
            "sectionId" to sectionId,
            "postId" to postId
        )

        try {
            // The app call answers with a JSON object, the remote test call with JSON text.
            val forumInteractionJsonObject = when(KmmIdentityManager.systemType) {
                // The app path sends the user code inside the parameters; the remote test path
                // passes it separately and decodes the returned text. Either path throws when the
                // result is missing or is not an object.
                KmmSystemType.APP ->  KmmNetworkManager.parseCloudKMM("setForumPostRead", paramsWithUserCode(userCode, p), KmmParseResponseType.JSON_OBJECT) as? JsonObject
                else ->  KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(KmmRemoteAppTestNetwork.routeCall("setForumPostRead", p, userCode) as String).result
            } ?: throw Throwable("forumInteraction parsing error")
            val interaction = KmmNetworkManager.json.decodeFromJsonElement<KmmForumInteraction>(forumInteractionJsonObject)
            // Keep only the newest interaction per post.
            interactions = interactions.plus(interaction).reversed().distinctBy { it.postId }
        } catch (e: Throwable) {
            e.printStackTrace()
            // Rethrown after logging so the caller sees the failure; the interaction cache is left
            // unchanged.
            throw e
        }
    }

    fun setForumPostsFromJsonString(jsonString: String?, section: KmmForumSection?): Boolean {
        // Returns false for null input or a missing result. A malformed string throws instead.
        if (jsonString == null || section == null) return false

        val arrayList: List<JsonElement> = KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonArrayResponse>(jsonString).result
            ?: return false

        val posts = arrayList.mapNotNull {
            // Elements without a "post" key are skipped. An element that is not a JSON object
            // fails the cast and throws.
            val postJson = (it as JsonObject)["post"] ?: return@mapNotNull null
            return@mapNotNull KmmNetworkManager.json.decodeFromJsonElement<KmmForumPost>(postJson)
        }
        // The section's posts are replaced even when the list is empty.
        replacePostsInSection(section, posts)

        return true
    }

    @Throws(ClientRequestException::class, Throwable::class)
    suspend fun setForumProfile(nickName: String?, emoji: String?, participantId: String?, userCode: String?): KmmCampaignParticipant {
        // Null arguments are left out of the request rather than sent as null.
        val p = mutableMapOf<String, Any>().also { iMap ->
            nickName?.also { iMap["forumNickName"] = it }
            emoji?.also { iMap["forumEmoji"] = it }
            participantId?.also { iMap["participantId"] = it }
            userCode?.also { iMap["userCode"] = it }
        }
        val participantJsonObject = when(KmmIdentityManager.systemType) {
            KmmSystemType.APP ->  KmmNetworkManager.parseCloudKMM("setForumProfile", p, KmmParseResponseType.JSON_OBJECT) as? JsonObject
            else -> KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(KmmRemoteAppTestNetwork.routeCall("setForumProfile", p, userCode) as String).result
        } ?: throw Throwable("setForumProfile - no result")

        val participant = KmmNetworkManager.json.decodeFromJsonElement<KmmCampaignParticipant>(participantJsonObject)
        // Both managers get the participant before the cache is patched.
        KmmThinkerDataManager.updateParticipant(participant)
        KmmIdentityManager.updateParticipant(participant)

        // Put the updated participant on every cached post and comment written by it.
        sectionsAndPosts.forEach {
            it.posts?.forEach { sectionAndPost ->
                if (sectionAndPost.post?.participant?.objectId == participant.objectId) {
                    // Cached posts and comments are changed in place, so anyone holding them sees
                    // the new participant.
                    sectionAndPost.post?.participant = participant
                }
                sectionAndPost.comments = sectionAndPost.comments.map { comment ->
                    if (comment.participant?.objectId == participant.objectId) {
                        comment.participant = participant
                    }
                    comment
                }
            }
        }

        return participant
    }

    fun setForumSectionsFromJsonString(jsonString: String?): Boolean {
        if (jsonString == null) return false

        val arrayList = KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonArrayResponse>(jsonString).result
            ?: return false

        // With no current participant, the participant counts as not suspended.
        val isParticipantSuspended = KmmIdentityManager.participant?.isSuspended ?: false
        // A suspended participant sees only suspended sections. Anyone else sees unsuspended
        // sections whose toParticipants list contains their id, or that have no such list.
        arrayList.map { KmmNetworkManager.json.decodeFromJsonElement<KmmForumSection>(it) }.filter { section ->
            if (isParticipantSuspended) {
                return@filter section.isSuspended
            } else {
                return@filter if (section.isSuspended) false
                else {
                    section.toParticipants?.let {
                        KmmIdentityManager.participant?.objectId in it
                    } ?: true
                }
            }
        }.also {
            // Sections are reset even when the filter leaves none.
            resetSections(it)
        }

        return true

    }

    fun setLikeForumPostFromJsonString(jsonString: String?): KmmForumPost? {
        if (jsonString == null) return null
        val post = KmmNetworkManager.json.decodeFromString<KmmForumPost>(jsonString)
        removePostFromSection(null, post)
        return post
    }

    fun setLikePostCommentFromJsonString(jsonString: String?, sectionId: String?, postId: String?): KmmForumComment? {
        if (jsonString == null || sectionId == null || postId == null) return null
        val comment = KmmNetworkManager.json.decodeFromString<KmmForumComment>(jsonString)
        updateForumComment(sectionId, postId, comment)
        return comment

    }

    fun setSetForumProfileFromJsonString(jsonString: String?): KmmCampaignParticipant? {
        if (jsonString == null) return null
        val p = KmmNetworkManager.json.decodeFromString<KmmCampaignParticipant>(jsonString)
        // Only the identity manager is updated here; cached posts and comments keep their old
        // participant.
        KmmIdentityManager.updateParticipant(p)
        return p
    }

    fun setUpdateForumPostWithImagesFromJsonString(jsonString: String?): KmmForumPost? {
        if (jsonString == null) return null
        val p = KmmNetworkManager.json.decodeFromString<KmmForumPost>(jsonString)
        updatePostAndComments(null, p, null)
        return p
    }
}
