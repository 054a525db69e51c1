package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.ForumSectionAndPosts
import io.lorralor.sharedmodule.model.KmmCampaign
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmForumComment
import io.lorralor.sharedmodule.model.KmmForumInteraction
import io.lorralor.sharedmodule.model.KmmForumPost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

object KmmForumManager {

    private val scope = CoroutineScope(Job() + Dispatchers.Default)

    private var cleanupCallback: (() -> Unit)? = null

    private var sectionsAndPosts: List<ForumSectionAndPosts> = emptyList()

    private var interactions: List<KmmForumInteraction> = emptyList()

    suspend fun deletePostComment(sectionId: String, postId: String, commentId: String?, participantId: String?, userCode: String?): KmmForumComment {
        val json = KmmNetworkManager.json
        var deletedComment: KmmForumComment

        val params = mutableMapOf<String, Any?>()

        // Null arguments are left out of params rather than sent as null; sectionId and postId are
        // never sent and only locate the local copy.
        commentId?.let { params["commentId"] = it }
        participantId?.let { params["participantId"] = it }
        userCode?.let { params["userCode"] = it }

        when (KmmIdentityManager.systemType) {
            KmmSystemType.APP -> {
                val result = KmmNetworkManager.parseCloudKMM(
                    functionName = "deletePostComment",
                    parameters = params,
                    type = KmmParseResponseType.JSON_OBJECT
                ) as? JsonObject ?: throw Throwable("deletePostComment - no result")
                deletedComment = json.decodeFromJsonElement<KmmForumComment>(result)
            }
            else -> {
                val jsonString = KmmRemoteAppTestNetwork.routeCall("deletePostComment", params, userCode)
                val result = json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(jsonString as String).result
                    ?: throw Throwable("deletePostComment - no result")
                deletedComment = json.decodeFromJsonElement<KmmForumComment>(result)
            }
        }
        
        // Applies the server-returned comment to the local copy before returning, so later lookups
        // see the deleted state.
        updateForumComment(sectionId, postId, deletedComment)

        return deletedComment;
    }

    fun didILike(post: KmmForumPost?): Boolean {
        return post?.likedUsers?.contains(KmmIdentityManager.userId) ?: false
    }

    fun excludedFromForum(campaign: KmmCampaign?, participant: KmmCampaignParticipant?): Boolean {
        // A null participant counts as not excluded here, unlike the one-argument overload.
        if (participant == null) return false
        // An explicit campaign wins over the participant's own; with neither, the participant is
        // not excluded.
        val targetCampaign: KmmCampaign = campaign ?: participant.campaign ?: return false

        // A campaign without "DiscussionBoard" excludes everyone; with it, only participants
        // lacking the "forum" feature are excluded.
        return if (targetCampaign.additionalFeature?.contains("DiscussionBoard") == true) {
            participant.features?.contains("forum") != true
        } else true
    }

    fun excludedFromForum(participant: KmmCampaignParticipant?): Boolean {
        val features = participant?.features

        // A null participant or null feature list counts as excluded.
        return features?.contains("forum") != true
    }

    // Counts the posts of all sections that have no matching interaction record.
    fun getAllNewPostCount(): Int {
        // Example: sections with 3 and 2 posts and one matching interaction give 4; a section with
        // null posts adds 0.
        return getForumSections().sumOf { section ->
            getForumPosts(section.objectId)?.count { post ->
                interactions.firstOrNull { it.objectId == post.objectId } == null
            } ?: 0
        }
    }

    suspend fun getCampaignParticipationOfUser(params: Map<String, Any?>, userCode: String?, result: (KmmCampaignParticipant?, Throwable?) -> Unit) {
        try {
            var data: Any? = null
            when (KmmIdentityManager.systemType) {
                KmmSystemType.APP -> {
                    val notNullParams = KmmParseCloud.notNullParams(params)
                    data = KmmNetworkManager.parseCloudKMM(
                        functionName = "getCampaignParticipationOfUser",
                        parameters = notNullParams,
                        type = KmmParseResponseType.JSON_OBJECT
                    )
                }
                else -> {
                    // This path ignores params and asks for the caller's own participant.
                    data = KmmRemoteAppTestNetwork.routeCall("getMyParticipant", null, userCode)
                }

            }
            if (data != null) {
                // The APP path yields a JsonObject; the other path yields a raw JSON string.
                val participant = if (data is JsonObject)
                    KmmNetworkManager.json.decodeFromJsonElement<KmmCampaignParticipant>(data)
                    else KmmNetworkManager.json.decodeFromString<KmmCampaignParticipant>(data as String)

                // Stored before the callback runs, so the callback sees the new participant.
                KmmIdentityManager.participant = participant
                result(participant, null)
            }
            else {
                result(null, Throwable("getCampaignParticipationOfUser - no result"))
            }
        } catch (e: Throwable) {
            KmmParseCloud.printError(e)
            result(null, e)
        }
    }

    fun getForumComment(sectionId: String, postId: String, commentId: String?): KmmForumComment? {
        return findPostAndComments(sectionId, postId)?.comments?.firstOrNull { it?.objectId == commentId }
    }

}
