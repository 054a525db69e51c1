package io.lorralor.sharedmodule.manager

import io.ktor.client.plugins.ClientRequestException
import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.ForumSectionAndPosts
import io.lorralor.sharedmodule.model.KmmForumComment
import io.lorralor.sharedmodule.model.KmmForumInteraction
import io.lorralor.sharedmodule.model.KmmForumPost
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * The cached sections, posts and interactions here are kept in line with each server response.
 */
object KmmForumManager {

    private var sectionsAndPosts: List<ForumSectionAndPosts> = listOf()
    private var interactions: List<KmmForumInteraction> = listOf()
    private var cleanupCallback: (() -> Unit)? = null

    // =========================================================================
    // REMOVE operations
    // =========================================================================

    suspend fun deleteForumCommentAttachment(attachmentId: String?, sectionId: String, postId: String, commentId: String?, participantId: String?, userCode: String?): KmmForumComment? {
        // Null arguments are left out of the request instead of being sent as empty values.
        val params: MutableMap<String, String> = mutableMapOf()
        attachmentId?.let { params["attachmentId"] = it }
        commentId?.let { params["commentId"] = it }
        participantId?.let { params["participantId"] = it }
        userCode?.let { params["userCode"] = it }

        // APP calls the cloud function directly; every other system type goes through the remote
        // app-test route, which also takes userCode and wraps the payload in result.
        val result: JsonObject? = when(KmmIdentityManager.systemType) {
            KmmSystemType.APP -> {
                // A result that is not a JSON object becomes null through the safe cast and ends
                // in the throw below.
                KmmNetworkManager.parseCloudKMM("deleteForumCommentAttachment", params, KmmParseResponseType.JSON_OBJECT) as? JsonObject
            }
            else -> {
                val response: KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse = KmmNetworkManager.json.decodeFromString(KmmRemoteAppTestNetwork.routeCall("deleteForumCommentAttachment", params, userCode))
                response.result
            }
        }

        // A missing or non-object result throws here, before the local cache is changed, so a
        // failed call leaves the cache untouched.
        val comment: KmmForumComment = KmmNetworkManager.json.decodeFromJsonElement(result ?: throw Throwable("deleteForumCommentAttachment - no result"))
        // The cache is updated from the comment the server returns, not from the request
        // arguments.
        updateForumComment(sectionId, postId, comment)
        return comment
    }

    /**
     * Listing Throwable lets Swift callers receive any failure from this suspend function as an
     * error.
     */
    @Throws(ClientRequestException::class, Throwable::class)
    suspend fun deleteForumPost(postId: String?, campaignId: String?, userCode: String?): KmmForumPost? {
        val params: MutableMap<String, String> = mutableMapOf()
        postId?.let { params["postId"] = it }
        campaignId?.let { params["campaignId"] = it }
        userCode?.let { params["userCode"] = it }

        val result: JsonObject? = when(KmmIdentityManager.systemType) {
            KmmSystemType.APP -> {
                KmmNetworkManager.parseCloudKMM("deleteForumPost", params, KmmParseResponseType.JSON_OBJECT) as? JsonObject
            }
            else -> {
                val response: KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse = KmmNetworkManager.json.decodeFromString(KmmRemoteAppTestNetwork.routeCall("deleteForumPost", params, userCode))
                response.result
            }
        }

        val post: KmmForumPost = KmmNetworkManager.json.decodeFromJsonElement(result ?: throw Throwable("deleteForumPost - no result"))
        removePostFromSection(null, post)
        return post
    }

    @Throws(ClientRequestException::class, Throwable::class)
    suspend fun deleteForumPostAttachment(attachmentId: String?, postId: String?, participantId: String?, userCode: String?): KmmForumPost {
        val params: MutableMap<String, String> = mutableMapOf()
        attachmentId?.let { params["attachmentId"] = it }
        postId?.let { params["postId"] = it }
        participantId?.let { params["participantId"] = it }
        userCode?.let { params["userCode"] = it }

        val result: JsonObject? = when(KmmIdentityManager.systemType) {
            KmmSystemType.APP -> {
                KmmNetworkManager.parseCloudKMM("deleteForumPostAttachment", params, KmmParseResponseType.JSON_OBJECT) as? JsonObject
            }
            else -> {
                val response: KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse = KmmNetworkManager.json.decodeFromString(KmmRemoteAppTestNetwork.routeCall("deleteForumPostAttachment", params, userCode))
                response.result
            }
        }

        val post: KmmForumPost = KmmNetworkManager.json.decodeFromJsonElement(result ?: throw Throwable("deleteForumPostAttachment - no result"))
        updatePostAndComments(null, post, null)
        return post
    }

}
