package io.lorralor.sharedmodule.manager

import io.ktor.client.plugins.ClientRequestException
import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.ForumAttachedFile
import io.lorralor.sharedmodule.model.ForumSectionAndPosts
import io.lorralor.sharedmodule.model.KmmForumComment
import io.lorralor.sharedmodule.model.KmmForumInteraction
import io.lorralor.sharedmodule.model.KmmForumPost
import io.lorralor.sharedmodule.utils.KmmUploader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * A single shared instance, so its cached sections, posts and interactions are seen by every
 * caller.
 */
public object KmmForumManager {
    private var cleanupCallback: (() -> Unit)? = null
    private var sectionsAndPosts: List<ForumSectionAndPosts> = emptyList()
    private var interactions: List<KmmForumInteraction> = emptyList()

    private val scope = CoroutineScope(Job() + Dispatchers.Default)

    // ──────────────────────────────────────────────────────────────
    // FORUM COMMENT WITH IMAGES
    // ──────────────────────────────────────────────────────────────

    @Throws(ClientRequestException::class, Throwable::class)
    public suspend fun createForumCommentWithImages(
        commentText: String?,
        participantId: String?,
        postId: String?,
        toCommentId: String?,
        sectionId: String?,
        assets: List<ForumAttachedFile>,
        userCode: String?,
        progress: (Long, Long) -> Unit
    ): KmmForumComment {

        val params = mutableMapOf<String, Any?>()

        // Null arguments are left out of the map, so the call never sends those keys.
        commentText?.let { params["commentText"] = it }
        postId?.let { params["postId"] = it }
        toCommentId?.let { params["toCommentId"] = it }
        participantId?.let { params["participantId"] = it }
        sectionId?.let { params["sectionId"] = it }
        userCode?.let { params["userCode"] = it }

        // ---- S3 upload ----
        // each uploaded entry is extended with the size of its source file
        val s3Img = KmmUploader.uploadFilesToS3(
            assets.map { it.path },
            "forumComment",
            progress = progress
        ).zip(assets).map { (img, asset) ->
            img + mapOf("size" to asset.size)
        }

        // Uploaded entries are paired with assets by position, so the upload must return them in
        // asset order; zip stops at the shorter list and drops any unmatched asset.
        params["s3Images"] = s3Img

        // ---- call function ----
        val result =
            when (KmmIdentityManager.systemType) {
                // A reply that is not a JsonObject becomes null here and ends in the "no result"
                // Throwable.
                KmmSystemType.APP ->
                    KmmNetworkManager.parseCloudKMM(
                        "createForumCommentWithS3Images",
                        params,
                        KmmParseResponseType.JSON_OBJECT
                    ) as? JsonObject

                else -> {
                    // A non-String reply fails this cast with ClassCastException, not the "no
                    // result" Throwable.
                    val text = KmmRemoteAppTestNetwork.routeCall(
                        "createForumCommentWithS3Images",
                        params,
                        userCode
                    ) as String

                    // A null result in the wrapper also ends in the "no result" Throwable.
                    KmmNetworkManager.json
                        .decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(text)
                        .result
                }
            } ?: throw Throwable("createForumCommentWithImages - no result")

        val comment: KmmForumComment = KmmNetworkManager.json.decodeFromJsonElement<KmmForumComment>(result)

        val postUpdate = comment.post?.commentCount
        // The section comes from the caller's sectionId, but the post comes from the server reply;
        // either lookup may give null.
        val section = getForumSection(sectionId)
        val post = getForumPost(section?.objectId, comment.post?.objectId)

        // Copies the server's count onto the cached post; a reply without a count resets it to 0.
        post?.commentCount = postUpdate ?: 0
        val postComments = getCommentsForPost(section, post)
        // The new comment goes after the cached comments, with no check for duplicates.
        updatePostAndComments(section, post, postComments + comment)

        return comment
    }

    // ──────────────────────────────────────────────────────────────
    // FORUM POST WITH IMAGES
    // ──────────────────────────────────────────────────────────────

    @Throws(ClientRequestException::class, Throwable::class)
    public suspend fun createForumPostWithImages(
        assets: List<ForumAttachedFile>,
        campaignId: String?,
        participantId: String?,
        postId: String?,
        postTitle: String?,
        postText: String?,
        sectionId: String?,
        userCode: String?,
        progress: (Long, Long) -> Unit
    ): KmmForumPost {

        val params = mutableMapOf<String, Any?>()

        campaignId?.let { params["campaignId"] = it }
        participantId?.let { params["participantId"] = it }
        postId?.let { params["postId"] = it }
        postText?.let { params["postText"] = it }
        postTitle?.let { params["postTitle"] = it }
        sectionId?.let { params["sectionId"] = it }
        userCode?.let { params["userCode"] = it }

        // ---- S3 upload ----
        // each uploaded entry is extended with the size of its source file
        val s3Img = KmmUploader.uploadFilesToS3(
            assets.map { it.path },
            "forumPost",
            progress = progress
        ).zip(assets).map { (img, asset) ->
            img + mapOf("size" to asset.size)
        }

        params["s3Images"] = s3Img

        // ---- call function ----
        val result =
            when (KmmIdentityManager.systemType) {
                KmmSystemType.APP ->
                    KmmNetworkManager.parseCloudKMM(
                        "createForumPostWithS3Images",
                        params,
                        KmmParseResponseType.JSON_OBJECT
                    ) as? JsonObject

                else -> {
                    val text = KmmRemoteAppTestNetwork.routeCall(
                        "createForumPostWithS3Images",
                        params,
                        userCode
                    ) as String

                    KmmNetworkManager.json
                        .decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(text)
                        .result
                }
            } ?: throw Throwable("createForumPostWithImages - no result")

        val post: KmmForumPost = KmmNetworkManager.json.decodeFromJsonElement<KmmForumPost>(result)

        // The section is taken from the returned post, not from the sectionId argument.
        addPostToSection(post.section, post)
        return post
    }
}
