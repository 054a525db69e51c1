package io.lorralor.sharedmodule.manager

import io.ktor.client.plugins.ClientRequestException
import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.ForumAttachedFile
import io.lorralor.sharedmodule.model.ForumPostAndComments
import io.lorralor.sharedmodule.model.ForumSectionAndPosts
import io.lorralor.sharedmodule.model.KmmForumComment
import io.lorralor.sharedmodule.model.KmmForumInteraction
import io.lorralor.sharedmodule.model.KmmForumPost
import io.lorralor.sharedmodule.model.KmmForumSection
import io.lorralor.sharedmodule.utils.KmmUploader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

object KmmForumManager {
    private var cleanupCallback: (() -> Unit)? = null

    private var sectionsAndPosts: List<ForumSectionAndPosts> = emptyList()

    private var interactions: List<KmmForumInteraction> = emptyList()
    private val scope = CoroutineScope(Job() + Dispatchers.Default)

    // Replies are grouped under their root comment and inserted directly after it.
    fun sortedCommentInOrders(section: KmmForumSection?, post: KmmForumPost?): List<KmmForumComment>? {
        if(section == null || post == null) return null
        // Sorting by createdAt first keeps both the top-level comments and each reply group in
        // chronological order.
        val comments = getCommentsForPost(section, post).sortedBy { it.createdAt }
        val commentRoots: MutableMap<String, List<KmmForumComment>> = mutableMapOf<String, List<KmmForumComment>>()
        val result = comments.mapNotNull { comment ->
            val rootComment = findRootComment(comment, comments)
            // A comment whose root is itself, or whose root cannot be found, stays top-level.
            if (rootComment?.objectId == comment.objectId || rootComment == null) {
                comment
            } else {
                val commentList = commentRoots[rootComment.objectId]
                if(commentList != null) {
                    commentRoots.put(rootComment.objectId!!, commentList + comment)
                } else if (comment.toComment != null) {
                    commentRoots.put(rootComment.objectId!!, listOf(comment))
                }
                // Replies are removed here and added back after their root below.
                null
            }
        }.toMutableList()
        // Each reply group is inserted directly after its root; the groups are already in
        // createdAt order because the input was sorted.
        commentRoots.forEach { (key, value) ->
            val index = result.indexOfFirst { it.objectId == key }
            result.addAll(index + 1, value)
        }
        return result.toList()
    }

    fun sortedForumPosts(section: KmmForumSection?): List<KmmForumPost>? {
        if(section == null) return null
        val posts = getPostsBySectionId(section.objectId) ?: return null
        // sortedByDescending is stable, so this second sort puts pinned posts first while keeping
        // newest-first order within the pinned and unpinned groups.
        return posts.mapNotNull { it.post }
            .sortedByDescending { it.createdAt }
            .sortedByDescending { it.isPinned }
    }

    /**
     * Any null argument makes this a no-op.
     */
    fun updateForumComment(sectionId: String?, postId: String?, comment: KmmForumComment?) {
        if(postId == null || sectionId == null || comment == null) return
        val newSectionsAndPosts = sectionsAndPosts.map { sectionAndPosts ->
            if (sectionAndPosts.section?.objectId == sectionId) {
                val posts = sectionAndPosts.posts?.map { post ->
                    if(post.post?.objectId == postId) {
                        // The matching post object is changed in place, and its comment is
                        // replaced by objectId; if no id matches, the list stays the same.
                        post.comments = post.comments.map { if(comment.objectId == it.objectId) comment else it }
                    }
                    post
                }
                sectionAndPosts.posts = posts
            }
            sectionAndPosts
        }
        setSections(newSectionsAndPosts)
    }

    suspend fun updateForumCommentWithImages(
        commentId: String?,
        commentText: String?,
        participantId: String?,
        postId: String?,
        sectionId: String?,
        assets: List<ForumAttachedFile>,
        userCode: String?,
        progress: (bytesUploaded: Long, totalBytes: Long) -> Unit
    ): KmmForumComment {
        // Only non-null arguments are added, so missing values are left out as keys rather than
        // sent as nulls.
        val params: MutableMap<String, Any?> = mutableMapOf()
        if(commentText != null) params["commentText"] = commentText
        if(postId != null) params["postId"] = postId
        if(commentId != null) params["commentId"] = commentId
        if(participantId != null) params["participantId"] = participantId
        if(sectionId != null) params["sectionId"] = sectionId
        if(userCode != null) params["userCode"] = userCode
        val images = KmmUploader.uploadFilesToS3(assets.map { it.path }, "forumComment", progress = progress)
        // Uploaded images are paired with assets by position, adding each asset's size; zip drops
        // any extra elements on the longer side.
        params["s3Images"] = images.zip(assets) { image, asset -> image + mapOf("size" to asset.size) }
        // APP systems call the cloud function directly; every other system type routes the call
        // and unwraps the result field from the JSON string.
        val jsonObj = when(KmmIdentityManager.systemType) {
            KmmSystemType.APP -> KmmNetworkManager.parseCloudKMM("updateForumCommentWithS3Images", params, KmmParseResponseType.JSON_OBJECT) as? JsonObject
            else -> {
                val jsonString = KmmRemoteAppTestNetwork.routeCall("updateForumCommentWithS3Images", params, userCode) as String
                KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(jsonString).result
            }
        } ?: throw Throwable("updateForumCommentWithImages - no result")
        val comment = KmmNetworkManager.json.decodeFromJsonElement<KmmForumComment>(jsonObj)
        // The cache is refreshed only with the decoded server copy, never with the input fields.
        updateForumComment(sectionId, postId, comment)
        return comment
    }

    @Throws(ClientRequestException::class)
    suspend fun updateForumPostWithImages(
        assets: List<ForumAttachedFile>,
        campaignId: String?,
        participantId: String?,
        postId: String?,
        postTitle: String?,
        postText: String?,
        sectionId: String?,
        userCode: String?,
        progress: (bytesUploaded: Long, totalBytes: Long) -> Unit
    ): KmmForumPost {
        val params: MutableMap<String, Any?> = mutableMapOf()
        if(campaignId != null) params["campaignId"] = campaignId
        if(participantId != null) params["participantId"] = participantId
        if(postId != null) params["postId"] = postId
        if(postText != null) params["postText"] = postText
        if(postTitle != null) params["postTitle"] = postTitle
        if(sectionId != null) params["sectionId"] = sectionId
        if(userCode != null) params["userCode"] = userCode
        val images = KmmUploader.uploadFilesToS3(assets.map { it.path }, "forumPost", progress = progress)
        params["s3Images"] = images.zip(assets) { image, asset -> image + mapOf("size" to asset.size) }
        val jsonObj = when(KmmIdentityManager.systemType) {
            KmmSystemType.APP -> KmmNetworkManager.parseCloudKMM("updateForumPostWithS3Images", params, KmmParseResponseType.JSON_OBJECT) as? JsonObject
            else -> {
                val jsonString = KmmRemoteAppTestNetwork.routeCall("updateForumPostWithS3Images", params, userCode) as String
                KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(jsonString).result
            }
        } ?: throw Throwable("updateForumPostWithImages - no result")
        val post = KmmNetworkManager.json.decodeFromJsonElement<KmmForumPost>(jsonObj)
        updatePostAndComments(null, post, null)
        return post
    }
}
