package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.ForumPostAndComments
import io.lorralor.sharedmodule.model.ForumSectionAndPosts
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

object KmmForumManager {
    private var cleanupCallback: (() -> Unit)? = null
    private var sectionsAndPosts: List<ForumSectionAndPosts> = emptyList()
    private var interactions: List<KmmForumInteraction> = emptyList()
    private val scope = CoroutineScope(Job() + Dispatchers.Default)

    suspend fun getForumComments(
        participantId: String?,
        section: KmmForumSection?,
        post: KmmForumPost?,
        campaignId: String?,
        userCode: String?,
        result: (error: Throwable?) -> Unit
    ) {
        // A null section, post or campaignId returns without calling result, so callers get no
        // callback in that case.
        section ?: return
        post ?: return
        campaignId ?: return
        try {
            // A post with no objectId throws here, and the catch below passes that to result.
            val postId = post.objectId!!

            val params: Map<String, Any> = mapOf(
                "campaignId" to campaignId,
                "postId" to postId
            )

            // Outside the app, the call goes through the remote app test network
            val commentArray = if (KmmIdentityManager.getSystemType() == KmmSystemType.APP) {
                val paramsWithAuth = KmmForumManager.paramsWithUserCode(userCode, params)
                KmmNetworkManager.parseCloudKMM(
                    "getForumComments",
                    paramsWithAuth,
                    KmmParseResponseType.JSON_ARRAY
                ) as? JsonArray
            } else {
                KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonArrayResponse>(
                    KmmRemoteAppTestNetwork.routeCall("getPostComments", params, userCode) as String
                ).result
            }
            // A null array also skips result, and the cached comments stay as they were.
            if (commentArray != null) {
                val comments = commentArray.mapNotNull { commentJson ->
                    val commentObject = commentJson as JsonObject
                    // Entries without a "comment" key become null, and mapNotNull drops them.
                    val comment = commentObject["comment"]?.let {
                        KmmNetworkManager.json.decodeFromJsonElement<KmmForumComment>(it)
                    }
                    comment
                }
                val filteredComment = comments.filter {
                    isCommentVisible(participantId, section!!, it)
                }
                // Only comments that pass isCommentVisible are stored for this post.
                setPostComments(section, post, filteredComment)
                result(null)
            }
        } catch (exception: Throwable) {
            exception.printStackTrace()
            result(exception)
        }
    }

    @Throws(Exception::class)
    suspend fun getForumInteractions(participantId: String?, userCode: String?) {
        // A null participantId leaves the cached interactions as they are.
        if (participantId == null) return
        try {
            val interactionsArray: JsonArray?
            if (KmmIdentityManager.getSystemType() == KmmSystemType.APP) {
                val params: Map<String, Any> = mapOf(
                    "participantId" to participantId
                )
                val paramsWithAuth = KmmForumManager.paramsWithUserCode(userCode, params)
                interactionsArray = KmmNetworkManager.parseCloudKMM(
                    "getForumPostReadHistory",
                    paramsWithAuth,
                    KmmParseResponseType.JSON_ARRAY
                ) as? JsonArray
            } else {
                val params: Map<String, Any> = mapOf(
                    "participantId" to participantId
                )
                interactionsArray = KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonArrayResponse>(
                    KmmRemoteAppTestNetwork.routeCall("getForumPostReadHistory", params, userCode) as String
                ).result
            }
            // A null array keeps the previous interactions, while a non-null one replaces the
            // whole list.
            if (interactionsArray != null) {
                interactions = KmmNetworkManager.json.decodeFromJsonElement(interactionsArray)
            }
        } catch (exception: Throwable) {
            exception.printStackTrace()
            // Unlike getForumComments, failures are logged and then rethrown to the caller.
            throw exception
        }
    }

    fun getForumPost(
        sectionId: String?,
        postId: String?
    ): KmmForumPost? {
        return findPostAndComments(sectionId, postId)?.post
    }

    suspend fun getForumPostWithObjectId(
        postId: String?,
        commentId: String?
    ): KmmForumPost {
        val params = mapOf(
            "postId" to postId,
            "commentId" to commentId
        )

        val finalParams = KmmParseCloud.notNullParams(params)

        // This always goes through parseCloudKMM, whatever the system type, and a response that is
        // not a JsonObject throws to the caller.
        val postObject = KmmNetworkManager.parseCloudKMM(
            "getForumPostWithObjectId",
            finalParams,
            KmmParseResponseType.JSON_OBJECT
        ) as JsonObject
        return KmmNetworkManager.json.decodeFromJsonElement(postObject)
    }

}
