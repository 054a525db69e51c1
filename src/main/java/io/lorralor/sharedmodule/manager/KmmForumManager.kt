/*
 * Keeps an in-memory cache of forum sections, each holding its posts and each post's comments,
 * plus the user's post read history, and sends forum requests to a backend. Each remote operation
 * builds a parameter map and picks a transport. The APP system type calls a cloud function; any
 * other system type goes through the remote app test route, whose JSON text is unwrapped from a
 * result envelope. The reply is then decoded and written into the matching entry of
 * sectionsAndPosts, and the set…FromJsonString methods apply the same cache updates to JSON text
 * received elsewhere. Most cache writes go through setSections, which swaps the list and invokes
 * the listener registered with setData. Read helpers such as getNewPostsCount and isNewPost
 * compare cached posts with the interactions list.
 */
package io.lorralor.sharedmodule.manager

import io.ktor.client.plugins.ClientRequestException
import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestNetwork.AppTestResultJsonArrayResponse
import io.lorralor.sharedmodule.model.ForumAttachedFile
import io.lorralor.sharedmodule.model.ForumPostAndComments
import io.lorralor.sharedmodule.model.ForumSectionAndPosts
import io.lorralor.sharedmodule.model.KmmCampaign
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmForumComment
import io.lorralor.sharedmodule.model.KmmForumInteraction
import io.lorralor.sharedmodule.model.KmmForumPost
import io.lorralor.sharedmodule.model.KmmForumSection
import io.lorralor.sharedmodule.model.KmmParseObject
import io.lorralor.sharedmodule.utils.KmmUploader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * A single shared instance, so its cached sections, posts and interactions are seen by every
 * caller. The cached sections, posts and interactions here are kept in line with each server
 * response.
 */
object KmmForumManager {
    @Suppress("ObjectPropertyName")
    private val _scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Default)
    /**
     * Cached sections, each with its posts and their comments. Updates build a new list, but the
     * map lambdas below mutate the existing ForumSectionAndPosts and ForumPostAndComments objects
     * in place. Old and new lists therefore share the same element objects. Internal, so other
     * code in the module can read or assign it directly.
     */
    internal var sectionsAndPosts: List<ForumSectionAndPosts> = listOf()
    /**
     * Listener invoked by setSections after every cache replacement. It is set by setData and
     * cleared by removeDataListener. Only one listener is held at a time.
     */
    internal var cleanupCallback: (() -> Unit)? = null
    /**
     * Read history records, one per post once merged by setForumPostRead. getForumInteractions
     * replaces the list wholesale. A cached post with no record here counts as new in
     * getNewPostsCount and getAllNewPostCount.
     */
    private var interactions: List<KmmForumInteraction> = listOf()

    /**
     * Resolves through the cached section, so the result is null when sectionId is null, the
     * section isn't cached, or no post matches. A null postId matches a post whose objectId is
     * also null.
     */
    private fun findPostAndComments(sectionId: String?, postId: String?): ForumPostAndComments? {
        return getPostsBySectionId(sectionId)?.firstOrNull { it.post?.objectId == postId }
    }

    /**
     * Walks the toComment chain upward until it reaches a comment with no toComment, and returns
     * that comment. Example: C replies to B, which replies to A; findRootComment(C) checks B, then
     * A, and returns A. If any parent in the chain is missing from comments, the result is null.
     */
    private fun findRootComment(comment: KmmForumComment, comments: List<KmmForumComment>): KmmForumComment? {
        return if (comment.toComment != null) {
            comments.find { it.objectId == comment.toComment?.objectId }?.let { findRootComment(it, comments) }
        } else {
            comment
        }
    }

    private fun getSections(): List<ForumSectionAndPosts> {
        return sectionsAndPosts
    }

    /**
     * Returns null, not an empty list, when the section isn't cached. Callers such as
     * sortedForumPosts rely on this to tell "unknown section" apart from "no posts".
     */
    private fun getPostsBySectionId(sectionId: String?): List<ForumPostAndComments>? {
        return findSectionById(sectionId)?.posts
    }

    /**
     * Appends the post with an empty comment list to the cached section whose id matches the
     * section argument, or the post's own section when the argument is null. Nothing is added when
     * no cached section matches. No duplicate check is made, so adding the same post twice yields
     * two entries.
     */
    private fun addPostToSection(section: KmmForumSection?, post: KmmForumPost?) {
        if (post == null) return
        (section ?: post.section)?.let {
            val updated = sectionsAndPosts.map { current ->
                if (current.section?.objectId == it.objectId) {
                    val posts = current.posts.orEmpty().plus(ForumPostAndComments(post, listOf()))
                    // The stored section model is replaced only when the caller passed one
                    // explicitly. When the id came from post.section, the cached model stays as it
                    // was.
                    if (section != null) {
                        current.section = section
                    }
                    current.posts = posts
                }
                current
            }
            // Called even when no section matched, so the listener fires on every call that gets
            // past the null checks.
            setSections(updated)
        }
    }

    /**
     * Stores the given comments on a post, creating entries as needed. A missing post is appended
     * to its section, and a missing section is appended to the cache with just this post. A null
     * comments value is stored as null.
     */
    private fun setPostComments(
        sectionModel: KmmForumSection?,
        post: KmmForumPost?,
        comments: List<KmmForumComment>?
    )  {
        sectionModel ?: return
        post ?: return

        val sectionsUpdate = sectionsAndPosts.toMutableList()
        val sectionIndex = sectionsUpdate.indexOfFirst { it.section?.objectId == sectionModel.objectId }

        if (sectionIndex > -1) {
            val section = sectionsUpdate[sectionIndex]
            val posts = section.posts?.toMutableList() ?: mutableListOf()
            val postIndex = posts.indexOfFirst { it.post?.objectId == post.objectId }
            if (postIndex > -1) {
                val postToUpdate = posts[postIndex]
                // The existing ForumPostAndComments is mutated, so the cached post model is kept
                // rather than replaced by the post argument.
                postToUpdate.comments = comments
                posts[postIndex] = postToUpdate
            } else {
                posts.add(ForumPostAndComments(post, comments))
            }
            section.posts = posts.toList()
            // Writing the same object back is only bookkeeping; section.posts was already
            // reassigned on the shared object above.
            sectionsUpdate[sectionIndex] = section
        } else {
            val section = ForumSectionAndPosts(
                section = sectionModel,
                posts = listOf(ForumPostAndComments(post = post, comments = comments))
            )
            sectionsUpdate.add(section)
        }

        setSections(sectionsUpdate.toList())
    }

    /**
     * Replaces every cached post of the section with the given posts, each with an empty comment
     * list. Comments loaded earlier for those posts are discarded. A section not yet cached is
     * appended.
     */
    private fun replacePostsInSection(section: KmmForumSection?, posts: List<KmmForumPost>) {
        section ?: return
        val updated = sectionsAndPosts.toMutableList()
        val sectionIndex = updated.indexOfFirst { it.section?.objectId == section.objectId }
        // A stored section and a new one both keep only the posts visible in it.
        val sectionPosts = posts.mapNotNull { post ->
            if (section.isPostVisible(post)) {
                ForumPostAndComments(post = post, comments = listOf())
            } else {
                null
            }
        }
        // Reuses the cached ForumSectionAndPosts object when present, so its stored section model
        // is kept and only its posts change.
        val updatedSection = if (sectionIndex > -1) {
            val sectionToUpdate = updated[sectionIndex]
            sectionToUpdate.posts = sectionPosts
            sectionToUpdate
        } else {
            ForumSectionAndPosts(section, sectionPosts)
        }
        if (sectionIndex > -1) {
            updated[sectionIndex] = updatedSection
        } else {
            updated.add(updatedSection)
        }
        setSections(updated.toList())
    }

    /**
     * A null argument empties the cache. The listener runs synchronously on the caller's coroutine
     * or thread, right after the assignment.
     */
    private fun setSections(sections: List<ForumSectionAndPosts>?) {
        sectionsAndPosts = sections ?: emptyList()
        cleanupCallback?.invoke()
    }

    /**
     * Decides whether a comment is shown. A null comment is hidden. Every comment in a non-private
     * or null section is shown. In a private section, a comment is shown only when its author
     * matches currentParticipantId.
     */
    private fun isCommentVisible(
        currentParticipantId: String?,
        section: KmmForumSection?,
        comment: KmmForumComment?
    ): Boolean {
        comment ?: return false

        return if (section?.isPrivate == true) {
            // The author is the comment's own participant, falling back to the participant of the
            // comment it replies to. Example: a reply with no participant to a comment by "p1" is
            // shown only to "p1". A comment with neither participant is shown to everyone.
            val commentParticipant = comment.participant ?: comment.toComment?.participant ?: return true
            commentParticipant.objectId == currentParticipantId
        } else {
            true
        }
    }

    /**
     * Returns the first cached entry with a matching id. A null id short-circuits to null rather
     * than matching a section whose objectId is null.
     */
    private fun findSectionById(sectionId: String?): ForumSectionAndPosts? {
        sectionId ?: return null
        return getSections().firstOrNull { it.section?.objectId == sectionId }
    }

    /**
     * Returns an empty list when the section, the post or its comments aren't cached, so callers
     * can append to the result without null checks.
     */
    private fun getCommentsForPost(section: KmmForumSection?, post: KmmForumPost?): List<KmmForumComment> {
        val postAndComments = findPostAndComments(sectionId = section?.objectId, postId = post?.objectId)
        return postAndComments?.comments.orEmpty()
    }

    /**
     * Replaces the model of a post that is already cached and, optionally, its comments. The
     * section is taken from the argument, or from post.section when null. The post is never added
     * when absent, so an unknown section or post leaves the cache unchanged, though the listener
     * still fires.
     */
    private fun updatePostAndComments(
        section: KmmForumSection?,
        post: KmmForumPost?,
        comments: List<KmmForumComment>?
    ) {
        post ?: return
        (section ?: post.section)?.let {
            val updated = sectionsAndPosts.map { current ->
                if (current.section?.objectId == it.objectId) {
                    current.posts = current.posts?.map { postAndComments ->
                        if (postAndComments.post?.objectId == post.objectId) {
                            // A null or empty list leaves the stored comments untouched, so this
                            // call cannot clear a post's comments. The like and attachment
                            // handlers pass null to keep them.
                            comments?.takeIf { it.isNotEmpty() }?.let { postAndComments.comments = it }
                            // Assigned after the comment check, so the post model is refreshed
                            // even when the comments are kept.
                            postAndComments.post = post
                        }
                        postAndComments
                    }
                }
                current
            }
            setSections(updated)
        }
    }

    /**
     * Rebuilds the cache from section models alone; no posts are passed to ForumSectionAndPosts.
     * Every previously cached post and comment is dropped. A null list empties the cache.
     */
    private fun resetSections(sections: List<KmmForumSection>?) {
        val newSectionValues = sections?.map {
            ForumSectionAndPosts(section = it)
        }
        setSections(newSectionValues)
    }

    private fun parseCampaignParticipant(data: String?): KmmCampaignParticipant? {
        data ?: return null
        return KmmNetworkManager.json.decodeFromString<KmmCampaignParticipant>(data)
    }

    /**
     * Filters out every cached post whose id matches, in the section from the argument or from
     * post.section. deleteForumPost passes null, so the section stored on the server's reply
     * decides where the removal happens.
     */
    private fun removePostFromSection(section: KmmForumSection?, post: KmmForumPost?) {
        post ?: return
        (section ?: post.section)?.let {
            val updated = getSections().map { current ->
                if (current.section?.objectId == it.objectId) {
                    current.posts = current.posts?.filterNot { postAndComments ->
                        postAndComments.post?.objectId == post.objectId
                    }
                }
                current
            }
            setSections(updated)
        }
    }

    private fun parseForumPost(data: String?): KmmForumPost? {
        data ?: return null
        return KmmNetworkManager.json.decodeFromString<KmmForumPost>(data)
    }

    /**
     * Extension on a nullable section; a null receiver is treated as not private. A null post is
     * hidden. A private section shows a post only to its author, compared with
     * KmmIdentityManager.participant. A post with no participant is always shown.
     */
    private fun KmmForumSection?.isPostVisible(post: KmmForumPost?): Boolean {
        post ?: return false

        if (this?.isPrivate == true) {
            val postParticipant = post.participant
            if (postParticipant != null) {
                val participant = KmmIdentityManager.participant
                return participant?.objectId == postParticipant.objectId
            }
        }
        return true
    }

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

        // Only non-null arguments become keys, so the server sees an absent key rather than a null
        // value.
        val params = mutableMapOf<String, Any?>()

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

        // One map per uploaded file, each with its "size" key added. zip pairs uploads and assets
        // by position, so extra entries on either side are dropped.
        params["s3Images"] = s3Img

        // ---- call function ----
        val result =
            when (KmmIdentityManager.systemType) {
                // The safe cast yields null for any other response shape, which falls through to
                // the throw below.
                KmmSystemType.APP ->
                    KmmNetworkManager.parseCloudKMM(
                        "createForumCommentWithS3Images",
                        params,
                        KmmParseResponseType.JSON_OBJECT
                    ) as? JsonObject

                else -> {
                    // The remote route returns JSON text wrapped in an envelope; its result may be
                    // null, which also reaches the throw.
                    val text = KmmRemoteAppTestNetwork.routeCall(
                        "createForumCommentWithS3Images",
                        params,
                        userCode
                    )

                    KmmNetworkManager.json
                        .decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(text)
                        .result
                }
            } ?: throw Throwable("createForumCommentWithImages - no result")

        val comment: KmmForumComment = KmmNetworkManager.json.decodeFromJsonElement<KmmForumComment>(result)

        // The server's reply embeds the post with its new comment count. That count is copied onto
        // the cached post below.
        val postUpdate = comment.post?.commentCount
        // Both lookups use the cache. If the section or the post isn't cached, post is null and
        // updatePostAndComments returns early, leaving the cache untouched.
        val section = getForumSection(sectionId)
        val post = getForumPost(section?.objectId, comment.post?.objectId)

        // Mutates the cached post object directly. A missing count in the reply becomes 0.
        post?.commentCount = postUpdate ?: 0
        val postComments = getCommentsForPost(section, post)
        // Appends the new comment after the cached ones. Example: three cached comments become a
        // list of four, which updatePostAndComments stores because it is non-empty.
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

        // Same parameter pattern as for comments: null arguments are left out of the map entirely.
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

        // Same upload-and-zip step as for comments, with the "forumPost" folder argument.
        params["s3Images"] = s3Img

        // ---- call function ----
        val result =
            when (KmmIdentityManager.systemType) {
                // APP system type goes through the cloud function; a non-object reply becomes null
                // and leads to the throw.
                KmmSystemType.APP ->
                    KmmNetworkManager.parseCloudKMM(
                        "createForumPostWithS3Images",
                        params,
                        KmmParseResponseType.JSON_OBJECT
                    ) as? JsonObject

                else -> {
                    // Other system types send the same function name and params through the remote
                    // route, passing userCode separately.
                    val text = KmmRemoteAppTestNetwork.routeCall(
                        "createForumPostWithS3Images",
                        params,
                        userCode
                    )

                    KmmNetworkManager.json
                        .decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(text)
                        .result
                }
            } ?: throw Throwable("createForumPostWithImages - no result")

        val post: KmmForumPost = KmmNetworkManager.json.decodeFromJsonElement<KmmForumPost>(result)

        // The post is placed in the section named by the reply itself, so the sectionId argument
        // has no effect on the cache. A reply without a section adds nothing.
        addPostToSection(post.section, post)
        return post
    }

    // =========================================================================
    // REMOVE operations
    // =========================================================================

    suspend fun deleteForumCommentAttachment(attachmentId: String?, sectionId: String, postId: String, commentId: String?, participantId: String?, userCode: String?): KmmForumComment? {
        // sectionId and postId are not sent to the server. They only locate the comment in the
        // cache afterwards.
        val params: MutableMap<String, String> = mutableMapOf()
        attachmentId?.let { params["attachmentId"] = it }
        commentId?.let { params["commentId"] = it }
        participantId?.let { params["participantId"] = it }
        userCode?.let { params["userCode"] = it }

        val result: JsonObject? = when(KmmIdentityManager.systemType) {
            KmmSystemType.APP -> {
                KmmNetworkManager.parseCloudKMM("deleteForumCommentAttachment", params, KmmParseResponseType.JSON_OBJECT) as? JsonObject
            }
            else -> {
                val response: KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse = KmmNetworkManager.json.decodeFromString(KmmRemoteAppTestNetwork.routeCall("deleteForumCommentAttachment", params, userCode))
                response.result
            }
        }

        // A null result, from a non-object reply or an empty envelope, becomes a thrown Throwable
        // rather than a null return.
        val comment: KmmForumComment = KmmNetworkManager.json.decodeFromJsonElement(result ?: throw Throwable("deleteForumCommentAttachment - no result"))
        // Swaps in the returned comment, which carries the remaining attachments, in place of the
        // cached one with the same id.
        updateForumComment(sectionId, postId, comment)
        return comment
    }

    /**
     * Sends only postId, campaignId and userCode, with null arguments omitted.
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
        // With no section argument, the post is removed from the section recorded on the server's
        // reply.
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
        // Refreshes the cached post model with the server's copy and keeps its comments, since
        // null comments are ignored.
        updatePostAndComments(null, post, null)
        return post
    }

    /**
     * sectionId and postId only locate the comment in the cache; the server receives commentId,
     * participantId and userCode.
     */
    suspend fun deletePostComment(sectionId: String, postId: String, commentId: String?, participantId: String?, userCode: String?): KmmForumComment {
        val json = KmmNetworkManager.json
        var deletedComment: KmmForumComment

        val params = mutableMapOf<String, Any?>()

        commentId?.let { params["commentId"] = it }
        participantId?.let { params["participantId"] = it }
        userCode?.let { params["userCode"] = it }

        // Both branches throw when the server returns no object. The cache is therefore only
        // touched after a successful decode.
        when (KmmIdentityManager.systemType) {
            KmmSystemType.APP -> {
                val result = KmmNetworkManager.parseCloudKMM(
                    functionName = "deletePostComment",
                    params = params,
                    type = KmmParseResponseType.JSON_OBJECT
                ) as? JsonObject ?: throw Throwable("deletePostComment - no result")
                deletedComment = json.decodeFromJsonElement<KmmForumComment>(result)
            }
            else -> {
                val jsonString = KmmRemoteAppTestNetwork.routeCall("deletePostComment", params, userCode)
                val result = json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(jsonString).result
                    ?: throw Throwable("deletePostComment - no result")
                deletedComment = json.decodeFromJsonElement<KmmForumComment>(result)
            }
        }
        
        // The returned comment replaces the cached one with the same id. Nothing is removed from
        // the list here; a comment id not in the cache changes nothing.
        updateForumComment(sectionId, postId, deletedComment)

        return deletedComment
    }

    /**
     * False when the post or its likedUsers is null. Membership is checked against
     * KmmIdentityManager.userId.
     */
    fun didILike(post: KmmForumPost?): Boolean {
        return post?.likedUsers?.contains(KmmIdentityManager.userId) ?: false
    }

    /**
     * Null participant means not excluded. The campaign comes from the argument, else from the
     * participant, and its absence also means not excluded. With "DiscussionBoard" in the
     * campaign's additionalFeature, the participant is excluded unless its features contain
     * "forum". Without it, every participant is excluded.
     */
    fun excludedFromForum(campaign: KmmCampaign?, participant: KmmCampaignParticipant?): Boolean {
        if (participant == null) return false
        val targetCampaign: KmmCampaign = campaign ?: participant.campaign ?: return false

        return if (targetCampaign.additionalFeature?.contains("DiscussionBoard") == true) {
            participant.features?.contains("forum") != true
        } else true
    }

    /**
     * Unlike the two-argument form, a null participant or null features counts as excluded. Only a
     * features list containing "forum" returns false.
     */
    fun excludedFromForum(participant: KmmCampaignParticipant?): Boolean {
        val features = participant?.features

        return features?.contains("forum") != true
    }

    // Counts the posts of all sections that have no matching interaction record.
    fun getAllNewPostCount(): Int {
        // Any interaction record marks a post as seen here, regardless of epochUpdated, unlike
        // isNewPost. Example: sections with 3 and 2 cached posts and records for one of them give
        // 4.
        return getForumSections().sumOf { section ->
            getForumPosts(section.objectId)?.count { post ->
                interactions.firstOrNull { it.postId == post.objectId } == null
            } ?: 0
        }
    }

    /**
     * Failures are reported through the callback, with a null participant, rather than thrown.
     * Every path through the try calls result exactly once.
     */
    suspend fun getCampaignParticipationOfUser(params: Map<String, Any?>, userCode: String?, result: (KmmCampaignParticipant?, Throwable?) -> Unit) {
        try {
            var data: Any? = null
            when (KmmIdentityManager.systemType) {
                KmmSystemType.APP -> {
                    // Passes the params map through KmmParseCloud.notNullParams before the cloud
                    // call; the remote branch ignores params entirely.
                    val notNullParams = KmmParseCloud.notNullParams(params)
                    data = KmmNetworkManager.parseCloudKMM(
                        functionName = "getCampaignParticipationOfUser",
                        params = notNullParams,
                        type = KmmParseResponseType.JSON_OBJECT
                    )
                }
                else -> {
                    // The remote route gets no parameters and returns raw JSON text, decoded
                    // directly as a participant below rather than through a result envelope.
                    data = KmmRemoteAppTestNetwork.routeCall("getMyParticipant", null, userCode)
                }

            }
            if (data != null) {
                // A JsonObject comes from the cloud call. Anything else is cast to String, which
                // matches the remote route's text; another type would throw and reach the catch.
                val participant = if (data is JsonObject)
                    KmmNetworkManager.json.decodeFromJsonElement<KmmCampaignParticipant>(data)
                    else KmmNetworkManager.json.decodeFromString<KmmCampaignParticipant>(data as String)

                // Stored as the current identity participant before the callback runs, so the
                // callback can already read it there.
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

    /**
     * Reads only the cache; returns null when the section, post or comment isn't cached.
     */
    fun getForumComment(sectionId: String, postId: String, commentId: String?): KmmForumComment? {
        return findPostAndComments(sectionId, postId)?.comments?.firstOrNull { it?.objectId == commentId }
    }

    /**
     * Loads a post's comments, filters them by visibility and stores them on the cached post.
     */
    suspend fun getForumComments(
        participantId: String?,
        section: KmmForumSection?,
        post: KmmForumPost?,
        campaignId: String?,
        userCode: String?,
        result: (error: Throwable?) -> Unit
    ) {
        // These early returns skip the callback entirely, so a caller waiting on result is never
        // notified.
        section ?: return
        post ?: return
        campaignId ?: return
        try {
            // A null objectId throws here, inside the try, and is delivered to result.
            val postId = post.objectId!!

            val params: Map<String, Any> = mapOf(
                "campaignId" to campaignId,
                "postId" to postId
            )

            // Outside the app, the call goes through the remote app test network
            val commentArray = if (KmmIdentityManager.getSystemType() == KmmSystemType.APP) {
                // Only the cloud call carries userCode inside params; the remote route receives it
                // as a separate argument and uses the name "getPostComments".
                val paramsWithAuth = paramsWithUserCode(userCode, params)
                KmmNetworkManager.parseCloudKMM(
                    "getForumComments",
                    paramsWithAuth,
                    KmmParseResponseType.JSON_ARRAY
                ) as? JsonArray
            } else {
                KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonArrayResponse>(
                    KmmRemoteAppTestNetwork.routeCall("getPostComments", params, userCode)
                ).result
            }
            // A null array ends the call without invoking result.
            if (commentArray != null) {
                val comments = commentArray.mapNotNull { commentJson ->
                    val commentObject = commentJson as JsonObject
                    commentObject["comment"]?.let {
                        KmmNetworkManager.json.decodeFromJsonElement<KmmForumComment>(it)
                    }
                }
                val filteredComment = comments.filter {
                    isCommentVisible(participantId, section, it)
                }
                // Replaces the post's cached comments with the visible ones, creating the section
                // or post entry if it isn't cached yet.
                setPostComments(section, post, filteredComment)
                result(null)
            }
        } catch (exception: Throwable) {
            exception.printStackTrace()
            result(exception)
        }
    }

    /**
     * Replaces the read history with the server's list. Errors are printed and rethrown to the
     * caller.
     */
    @Throws(Exception::class)
    suspend fun getForumInteractions(participantId: String?, userCode: String?) {
        if (participantId == null) return
        try {
            val interactionsArray: JsonArray?
            if (KmmIdentityManager.getSystemType() == KmmSystemType.APP) {
                val params: Map<String, Any> = mapOf(
                    "participantId" to participantId
                )
                val paramsWithAuth = paramsWithUserCode(userCode, params)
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
                    KmmRemoteAppTestNetwork.routeCall("getForumPostReadHistory", params, userCode)
                ).result
            }
            // A null array keeps the previous interactions instead of clearing them.
            if (interactionsArray != null) {
                interactions = KmmNetworkManager.json.decodeFromJsonElement(interactionsArray)
            }
        } catch (exception: Throwable) {
            exception.printStackTrace()
            throw exception
        }
    }

    fun getForumPost(
        sectionId: String?,
        postId: String?
    ): KmmForumPost? {
        return findPostAndComments(sectionId, postId)?.post
    }

    /**
     * Always uses the cloud function, whatever the system type, and doesn't update the cache. The
     * unsafe cast throws ClassCastException when the reply isn't a JsonObject.
     */
    suspend fun getForumPostWithObjectId(
        postId: String?,
        commentId: String?
    ): KmmForumPost {
        val params = mapOf(
            "postId" to postId,
            "commentId" to commentId
        )

        // Params go through KmmParseCloud.notNullParams before the call, since either id may be
        // null here.
        val finalParams = KmmParseCloud.notNullParams(params)

        val postObject = KmmNetworkManager.parseCloudKMM(
            "getForumPostWithObjectId",
            finalParams,
            KmmParseResponseType.JSON_OBJECT
        ) as JsonObject
        return KmmNetworkManager.json.decodeFromJsonElement(postObject)
    }

    // Caches the forum sections, their posts and the user's post interactions,
    // and loads sections and posts from the backend.

    // ========== Core Function

    fun getForumSections(): List<KmmForumSection> = getSections().mapNotNull { it.section }

    /**
     * Counts cached posts in one section that have no interaction record. Example: 5 posts with
     * records for 2 gives 3. Returns 0 when the section or its posts aren't cached.
     */
    fun getNewPostsCount(sectionId: String): Int {
        val section = getForumSection(sectionId) ?: return 0
        val posts = getForumPosts(section.objectId) ?: return 0
        return posts.count { post -> interactions.none { it.postId == post.objectId } }
    }

    /**
     * Looks the post up in the cache, so epochUpdated comes from the cached copy. A post not
     * cached isn't new. A post without a record is new. Otherwise it is new when the record is
     * older, e.g. 100 < 150 is true.
     */
    fun isNewPost(section: KmmForumSection?, post: KmmForumPost?): Boolean {
        val post = getForumPost(section?.objectId, post?.objectId)
        if (post != null) {
            val interaction = interactions.find { it.postId == post.objectId }
            return if (interaction != null) {
                interaction.epochUpdated < post.epochUpdated
            } else true
        } else return false
    }

    /**
     * Compares participant ids with ==, so a post without a participant counts as mine when the
     * identity has no participant either.
     */
    fun isMy(post: KmmForumPost?): Boolean = post?.participant?.objectId == KmmIdentityManager.getParticipant()?.objectId
    /**
     * Same id comparison for comments, with the same result when both ids are null.
     */
    fun isMy(comment: KmmForumComment?): Boolean = comment?.participant?.objectId == KmmIdentityManager.getParticipant()?.objectId

    // ========== Real APIs ========== //
    suspend fun getForumSections(campaignId: String?, participantId: String?, userCode: String?, result: ((Throwable?) -> Unit)) {
        // A null campaignId returns from inside the try without calling result.
        try {
            if (campaignId == null) return
            val systemType = KmmIdentityManager.getSystemType()
            // Typed Any? because the cloud call yields parsed JSON while the remote route yields
            // text. The second when below turns either into a JsonArray.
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
                KmmSystemType.APP -> response as? JsonArray
                else -> KmmNetworkManager.json.decodeFromString<AppTestResultJsonArrayResponse>(response as String).result
            }
            jsonArray?.let {
                // Looked up so the filter below can check whether this participant is suspended.
                // Without an id there is no participant, and the participant is treated as not
                // suspended.
                val participant = getKmmParticipant(participantId)
                val isSuspended = participant?.isSuspended ?: false
                // A suspended participant only sees suspended sections; others see available,
                // non-suspended sections addressed to them (or to everyone).
                val forumSections = jsonArray.map { KmmNetworkManager.json.decodeFromJsonElement<KmmForumSection>(it) }.filter {
                    // Example for a non-suspended participant "p2": an available, non-suspended
                    // section with toParticipants ["p1"] is dropped, while the same section with
                    // toParticipants null is kept. With a null participantId, the toParticipants
                    // list isn't checked.
                    if (isSuspended) { it.isSuspended }
                    else if (it.isSuspended) { false }
                    else if (!it.isAvailableNow) { false }
                    else if (participantId != null) { it.toParticipants?.contains(participantId) ?: true }
                    else true
                }
                // Replaces the whole cache with these sections, so posts and comments loaded
                // earlier are dropped and must be fetched again.
                resetSections(forumSections)
                result(null)
            } ?: result(Throwable("getForumSections - no forum section"))
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            result(throwable)
        }
    }

    fun getForumSection(sectionId: String?): KmmForumSection? = findSectionById(sectionId)?.section

    /**
     * Tries KmmThinkerDataManager first. If it has no participant for the id, the current identity
     * participant is returned even though its id may differ. A null id returns null.
     */
    fun getKmmParticipant(participantId: String?): KmmCampaignParticipant? {
        return if (participantId != null) {
            KmmThinkerDataManager.getParticipant(participantId) ?: KmmIdentityManager.getParticipant()
        } else null
    }

    /**
     * Null section or campaignId returns without calling result. Other failures go to result.
     */
    suspend fun getForumPosts(section: KmmForumSection?, campaignId: String?, userCode: String?, result: ((Throwable?) -> Unit)) {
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
            // A null array reports an error through result; otherwise every element must be a
            // JsonObject, and those without a "post" key are skipped.
            jsonArray?.let {
                val posts = mutableListOf<KmmForumPost>()
                jsonArray.forEach {
                    val post = (it as JsonObject)["post"]?.let { KmmNetworkManager.json.decodeFromJsonElement<KmmForumPost>(it) }
                    if (post != null) posts.add(post)
                }
                // Replaces the section's posts, keeping only those visible to the current
                // participant, and drops their cached comments.
                replacePostsInSection(section, posts)
                result(null)
            } ?: result(Throwable("getForumPosts - no result"))
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            result(throwable)
        }
    }

    fun getForumPosts(section: KmmForumSection?): List<KmmForumPost>? = getForumPosts(section?.objectId)
    /**
     * Null when the section isn't cached, and an empty list when it is cached without posts.
     */
    fun getForumPosts(sectionId: String?): List<KmmForumPost>? = getPostsBySectionId(sectionId)?.mapNotNull { it.post }

  /**
   * Holds a single listener; a later call replaces the earlier one.
   */
  fun setData(listener: () -> Unit) {
    cleanupCallback = listener
  }

  fun removeDataListener() {
    cleanupCallback = null
  }

  @Throws(ClientRequestException::class, Throwable::class)
  suspend fun likeForumPost(
    participantId: String?,
    postId: String?,
    campaignId: String?,
    liked: Boolean,
    userCode: String?
  ): KmmForumPost {
    val params = mutableMapOf<String, Any>()
    postId?.let { params["postId"] = it }
    campaignId?.let { params["campaignId"] = it }
    participantId?.let { params["participantId"] = it }
    // isLike is always sent, while null ids are left out of the map.
    params["isLike"] = liked
    userCode?.let { params["userCode"] = it }
    val responseJson = when(KmmIdentityManager.systemType) {
      KmmSystemType.APP -> {
        KmmNetworkManager.parseCloudKMM(
          "likeForumPost", params, KmmParseResponseType.JSON_OBJECT
        ) as? JsonObject
      }
      else -> {
        KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(
          KmmRemoteAppTestNetwork.routeCall(
            "likeForumPost", params, userCode = userCode
          )
        ).result
      }
    } ?: throw Throwable("deleteForumPost - no result")
    val likedForumPost = KmmNetworkManager.json.decodeFromJsonElement<KmmForumPost>(responseJson)
    // Without a section argument, the update lands in the section recorded on the returned post.
    // Cached comments are kept.
    updatePostAndComments(null, likedForumPost, null)
    return likedForumPost
  }

  /**
   * Copies params, then adds userCode, which overwrites any "userCode" key already there. Example:
   * {"campaignId":"c"} with "u" gives {"campaignId":"c","userCode":"u"}. Null params with null
   * userCode give an empty map.
   */
  fun paramsWithUserCode(userCode: String?, params: Map<String, Any>?): Map<String, Any> {
    val jsonMap = mutableMapOf<String, Any>()
    // map is used only for its side effect of filling jsonMap.
    params?.map { jsonMap[it.key] = it.value }
    userCode?.let { jsonMap["userCode"] = it }
    return jsonMap.toMap()
  }

  @Throws(ClientRequestException::class, Throwable::class)
  suspend fun likePostComment(
    sectionId: String?,
    postId: String?,
    commentId: String?,
    like: Boolean,
    userCode: String?
  ): KmmForumComment {
    val params = mutableMapOf<String, Any>()
    commentId?.let { params["commentId"] = it }
    // isLike is always sent; sectionId and postId are used only for the cache update below.
    params["isLike"] = like
    userCode?.let { params["userCode"] = it }
    val responseJson = when(KmmIdentityManager.systemType) {
      KmmSystemType.APP -> {
        KmmNetworkManager.parseCloudKMM(
          "likePostComment", params, KmmParseResponseType.JSON_OBJECT
        ) as? JsonObject
      }
      else -> {
        KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(
          KmmRemoteAppTestNetwork.routeCall(
            "likePostComment", params, userCode = userCode
          )
        ).result
      }
    } ?: throw Throwable("likePostComment - no result")
    val updatedComment = KmmNetworkManager.json.decodeFromJsonElement<KmmForumComment>(responseJson)
    // No cache change when sectionId or postId is null, or when the comment isn't cached.
    updateForumComment(sectionId, postId, updatedComment)
    return updatedComment
  }

  /**
   * Applies a created comment given as JSON text, with the same cache steps as
   * createForumCommentWithImages. Returns null without parsing when jsonString or sectionId is
   * null.
   */
  fun setCreateForumCommentWithImagesFromJsonString(jsonString: String?, sectionId: String?): KmmForumComment? {
    return if (jsonString != null && sectionId != null) {
      val parsedComment = KmmNetworkManager.json.decodeFromString<KmmForumComment>(jsonString)
      val commentForumPostCommentCount = parsedComment.post?.commentCount
      val updatedForumSection = getForumSection(sectionId)
      val updatedForumPost = getForumPost(
        updatedForumSection?.objectId,
        parsedComment.post?.objectId)
      // The cached post object is mutated directly; a missing count becomes 0.
      updatedForumPost?.commentCount = commentForumPostCommentCount ?: 0
      val updatedForumComments = getCommentsForPost(
        updatedForumSection,
        updatedForumPost
      ).toMutableList()
      updatedForumComments.add(parsedComment)
      // Stores the cached comments plus the new one. Nothing changes when the section or post
      // isn't cached, because updatePostAndComments returns on a null post.
      updatePostAndComments(updatedForumSection, updatedForumPost, updatedForumComments)
      parsedComment
    } else {
      null
    }
  }

  /**
   * Adds the parsed post to the section recorded on the post itself. Returns null only for null
   * input; malformed JSON throws.
   */
  fun setCreateForumPostWithImagesFromJsonString(jsonString: String?): KmmForumPost? {
    return if (jsonString != null) {
      val parsedForumPost = KmmNetworkManager.json.decodeFromString<KmmForumPost>(jsonString)
      addPostToSection(parsedForumPost.section, parsedForumPost)
      parsedForumPost
    } else {
      null
    }
  }

  /**
   * Replaces the entire cache with one section holding one post with no comments. Because the
   * field is assigned directly, the listener isn't invoked. Nothing happens when either argument
   * is null.
   */
  fun setDataFromPushNotification(forumSection: KmmForumSection?, forumPost: KmmForumPost?) {
    if (forumSection != null && forumPost != null) {
      sectionsAndPosts = listOf(
        ForumSectionAndPosts(
          forumSection,
          listOf(
            ForumPostAndComments(
              forumPost,
              listOf()
            )
          )
        )
      )
    }
  }

  /**
   * Refreshes the cached post from JSON text and keeps its comments.
   */
  fun setDeleteForumPostAttachmentFromJsonString(jsonString: String?): KmmForumPost? {
    return if (jsonString != null) {
      val parsedForumPost = KmmNetworkManager.json.decodeFromString<KmmForumPost>(jsonString)
      updatePostAndComments(null, parsedForumPost, null)
      parsedForumPost
    } else {
      null
    }
  }

  /**
   * Removes the post from the section recorded on the parsed post.
   */
  fun setDeleteForumPostFromJsonString(jsonString: String?): KmmForumPost? {
    return if (jsonString != null) {
      val parsedDeleteForumPost = KmmNetworkManager.json.decodeFromString<KmmForumPost>(jsonString)
      removePostFromSection(null, parsedDeleteForumPost)
      parsedDeleteForumPost
    } else {
      null
    }
  }

  /**
   * Applies a deleted comment given as JSON text. Returns null when any argument is null.
   */
  fun setDeletePostCommentFromJsonString(jsonString: String?, sectionId: String?, postId: String?): KmmForumComment? {
    return if (jsonString != null && sectionId != null && postId != null) {
      val parsedPostComment = KmmNetworkManager.json.decodeFromString<KmmForumComment>(jsonString)
      val commentForumPostCommentCount = parsedPostComment.post?.commentCount
      // First the parsed comment replaces the cached one with the same id.
      updateForumComment(sectionId, postId, parsedPostComment)
      val updatedForumSection = getForumSection(sectionId)
      val updatedForumPost = getForumPost(updatedForumSection?.objectId, parsedPostComment.post?.objectId)
      updatedForumPost?.commentCount = commentForumPostCommentCount ?: 0
      // Passes the post's current cached comments back in, so this second update mainly re-stores
      // the post with its new count. The listener fires once per update call.
      updatePostAndComments(updatedForumSection, updatedForumPost, getCommentsForPost(updatedForumSection, parsedPostComment.post))
      parsedPostComment
    } else {
      null
    }
  }

  /**
   * Expects the remote envelope format. Returns false when an argument is null or the envelope has
   * no result, and true once the comments are stored.
   */
  fun setForumCommentsFromJsonString(
    jsonString: String?,
    forumSection: KmmForumSection?,
    forumPost: KmmForumPost?
  ): Boolean {
    return if (jsonString != null && forumSection != null && forumPost != null) {
      KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonArrayResponse>(
        jsonString
      ).result?.let {
        val parsedForumComments = it.mapNotNull { element ->
          val commentJson = (element as JsonObject).get("comment")
          commentJson?.let { commentElement ->
            KmmNetworkManager.json.decodeFromJsonElement<KmmForumComment>(commentElement)
          }
        }
        // Visibility is judged for the current identity participant, not a caller-supplied id as
        // in getForumComments.
        val participantId = KmmIdentityManager.participant?.objectId
        val postComments = parsedForumComments.filter { forumComment ->
          isCommentVisible(participantId, forumSection, forumComment)
        }
        setPostComments(forumSection, forumPost, postComments)
        true
      } ?: false
    } else {
      false
    }
  }

    @Throws(Throwable::class)
    suspend fun setForumPostRead(
        participantId: String?,
        campaignId: String?,
        sectionId: String?,
        postId: String?,
        userCode: String?
    ) {
        // Any missing id returns silently with no request and no error.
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
                KmmSystemType.APP ->  KmmNetworkManager.parseCloudKMM("setForumPostRead", paramsWithUserCode(userCode, p), KmmParseResponseType.JSON_OBJECT) as? JsonObject
                else ->  KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(KmmRemoteAppTestNetwork.routeCall("setForumPostRead", p, userCode)).result
            } ?: throw Throwable("forumInteraction parsing error")
            // The record is merged below: plus appends it, reversed puts it first, and distinctBy
            // keeps the first record per postId. Example: [A(p1), B(p2)] plus C(p1) gives [C, B].
            // List order flips on each call.
            val interaction = KmmNetworkManager.json.decodeFromJsonElement<KmmForumInteraction>(forumInteractionJsonObject)
            // Keep only the newest interaction per post.
            interactions = interactions.plus(interaction).reversed().distinctBy { it.postId }
        } catch (e: Throwable) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Returns false for null input or a missing envelope result, and true after replacing the
     * section's posts.
     */
    fun setForumPostsFromJsonString(jsonString: String?, section: KmmForumSection?): Boolean {
        if (jsonString == null || section == null) return false

        val arrayList: List<JsonElement> = KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonArrayResponse>(jsonString).result
            ?: return false

        val posts = arrayList.mapNotNull {
            // Elements lacking a "post" key are skipped; a non-object element throws
            // ClassCastException.
            val postJson = (it as JsonObject)["post"] ?: return@mapNotNull null
            return@mapNotNull KmmNetworkManager.json.decodeFromJsonElement<KmmForumPost>(postJson)
        }
        // Same replacement as getForumPosts: only posts visible to the current participant are
        // kept, and their cached comments are dropped.
        replacePostsInSection(section, posts)

        return true
    }

    @Throws(ClientRequestException::class, Throwable::class)
    suspend fun setForumProfile(nickName: String?, emoji: String?, participantId: String?, userCode: String?): KmmCampaignParticipant {
        // The server keys are forumNickName and forumEmoji; null arguments are left out of the
        // map.
        val p = mutableMapOf<String, Any>().also { iMap ->
            nickName?.also { iMap["forumNickName"] = it }
            emoji?.also { iMap["forumEmoji"] = it }
            participantId?.also { iMap["participantId"] = it }
            userCode?.also { iMap["userCode"] = it }
        }
        val participantJsonObject = when(KmmIdentityManager.systemType) {
            KmmSystemType.APP ->  KmmNetworkManager.parseCloudKMM("setForumProfile", p, KmmParseResponseType.JSON_OBJECT) as? JsonObject
            else -> KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(KmmRemoteAppTestNetwork.routeCall("setForumProfile", p, userCode)).result
        } ?: throw Throwable("setForumProfile - no result")

        val participant = KmmNetworkManager.json.decodeFromJsonElement<KmmCampaignParticipant>(participantJsonObject)
        // The participant is pushed to both KmmThinkerDataManager and KmmIdentityManager before
        // the cache is patched.
        KmmThinkerDataManager.updateParticipant(participant)
        KmmIdentityManager.updateParticipant(participant)

        // Put the updated participant on every cached post and comment written by it.
        sectionsAndPosts.forEach {
            // Mutates the cached objects in place without calling setSections, so the listener
            // isn't notified. Each comments list is rebuilt by map, with matching authors swapped
            // to the new participant.
            it.posts?.forEach { sectionAndPost ->
                if (sectionAndPost.post?.participant?.objectId == participant.objectId) {
                    sectionAndPost.post?.participant = participant
                }
                sectionAndPost.comments = sectionAndPost.comments?.map { comment ->
                    if (comment.participant?.objectId == participant.objectId) {
                        comment.participant = participant
                    }
                    comment
                }
            }
        }

        return participant
    }

    /**
     * Filters sections for the current identity participant and resets the cache with them. Unlike
     * getForumSections, isAvailableNow isn't checked. Returns true whenever the envelope had a
     * result, even if every section is filtered out.
     */
    fun setForumSectionsFromJsonString(jsonString: String?): Boolean {
        if (jsonString == null) return false

        val arrayList = KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonArrayResponse>(jsonString).result
            ?: return false

        val isParticipantSuspended = KmmIdentityManager.participant?.isSuspended ?: false
        arrayList.map { KmmNetworkManager.json.decodeFromJsonElement<KmmForumSection>(it) }.filter { section ->
            if (isParticipantSuspended) {
                return@filter section.isSuspended
            } else {
                return@filter if (section.isSuspended) false
                else {
                    // When toParticipants is set, the section is kept only if it contains the
                    // identity participant's id. A null identity participant is kept only if the
                    // list contains null.
                    section.toParticipants?.let {
                        KmmIdentityManager.participant?.objectId in it
                    } ?: true
                }
            }
        }.also {
            // Resets the cache, dropping every cached post and comment.
            resetSections(it)
        }

        return true

    }

    fun setLikeForumPostFromJsonString(jsonString: String?): KmmForumPost? {
        if (jsonString == null) return null
        val post = KmmNetworkManager.json.decodeFromString<KmmForumPost>(jsonString)
        // Refreshes the cached post with the liked copy, keeping its comments.
        updatePostAndComments(null, post, null)
        return post
    }

    fun setLikePostCommentFromJsonString(jsonString: String?, sectionId: String?, postId: String?): KmmForumComment? {
        if (jsonString == null || sectionId == null || postId == null) return null
        val comment = KmmNetworkManager.json.decodeFromString<KmmForumComment>(jsonString)
        // Replaces the cached comment with the same id; there is no change if it isn't cached.
        updateForumComment(sectionId, postId, comment)
        return comment

    }

    fun setSetForumProfileFromJsonString(jsonString: String?): KmmCampaignParticipant? {
        if (jsonString == null) return null
        val p = KmmNetworkManager.json.decodeFromString<KmmCampaignParticipant>(jsonString)
        // Only KmmIdentityManager is updated here; cached posts and KmmThinkerDataManager keep the
        // old participant, unlike setForumProfile.
        KmmIdentityManager.updateParticipant(p)
        return p
    }

    fun setUpdateForumPostWithImagesFromJsonString(jsonString: String?): KmmForumPost? {
        if (jsonString == null) return null
        val p = KmmNetworkManager.json.decodeFromString<KmmForumPost>(jsonString)
        // Refreshes the cached post and keeps its comments.
        updatePostAndComments(null, p, null)
        return p
    }

    // Replies are grouped under their root comment and inserted directly after it.
    fun sortedCommentInOrders(section: KmmForumSection?, post: KmmForumPost?): List<KmmForumComment>? {
        if(section == null || post == null) return null
        // Sorted by createdAt, oldest first, before grouping, so each reply group keeps
        // chronological order.
        val comments = getCommentsForPost(section, post).sortedBy { it.createdAt }
        val commentRoots: MutableMap<String, List<KmmForumComment>> = mutableMapOf<String, List<KmmForumComment>>()
        // Roots stay in place. Each reply is removed (mapped to null) and collected under its
        // root's id. Comments whose chain is broken, giving a null root, stay in place too.
        val result = comments.mapNotNull { comment ->
            val rootComment = findRootComment(comment, comments)
            if (rootComment?.objectId == comment.objectId || rootComment == null) {
                comment
            } else {
                val commentList = commentRoots[rootComment.objectId]
                if(commentList != null) {
                    commentRoots.put(rootComment.objectId!!, commentList + comment)
                } else if (comment.toComment != null) {
                    commentRoots.put(rootComment.objectId!!, listOf(comment))
                }
                null
            }
        }.toMutableList()
        // Example: A root, B replying to A, C root, D replying to B gives [A, C] with {A: [B, D]},
        // which becomes [A, B, D, C].
        commentRoots.forEach { (key, value) ->
            val index = result.indexOfFirst { it.objectId == key }
            // Each group is inserted right after its root comment.
            result.addAll(index + 1, value)
        }
        return result.toList()
    }

    /**
     * Returns null when the section is null or isn't cached.
     */
    fun sortedForumPosts(section: KmmForumSection?): List<KmmForumPost>? {
        if(section == null) return null
        // The second sort is stable, so pinned posts come first and each group keeps the
        // newest-first order. Example: pinned P1 (old) and unpinned U1 (new), U2 (older) give [P1,
        // U1, U2].
        val posts = getPostsBySectionId(section.objectId) ?: return null
        return posts.mapNotNull { it.post }
            .sortedByDescending { it.createdAt }
            .sortedByDescending { it.isPinned }
    }

    /**
     * Replaces a cached comment with the same id and never adds one. Any null argument returns
     * early. The listener fires even when nothing matched.
     */
    fun updateForumComment(sectionId: String?, postId: String?, comment: KmmForumComment?) {
        if(postId == null || sectionId == null || comment == null) return
        val newSectionsAndPosts = sectionsAndPosts.map { sectionAndPosts ->
            if (sectionAndPosts.section?.objectId == sectionId) {
                val posts = sectionAndPosts.posts?.map { post ->
                    if(post.post?.objectId == postId) {
                        // A null comments list stays null, so the comment isn't inserted.
                        post.comments = post.comments?.map { if(comment.objectId == it.objectId) comment else it }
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
        // Null arguments are left out of the params map, as in the create methods.
        val params: MutableMap<String, Any?> = mutableMapOf()
        if(commentText != null) params["commentText"] = commentText
        if(postId != null) params["postId"] = postId
        if(commentId != null) params["commentId"] = commentId
        if(participantId != null) params["participantId"] = participantId
        if(sectionId != null) params["sectionId"] = sectionId
        if(userCode != null) params["userCode"] = userCode
        val images = KmmUploader.uploadFilesToS3(assets.map { it.path }, "forumComment", progress = progress)
        // zip with a transform pairs each upload with its asset by position and adds "size".
        params["s3Images"] = images.zip(assets) { image, asset -> image + mapOf("size" to asset.size) }
        // A non-object cloud reply or an empty remote envelope becomes null and leads to the
        // throw.
        val jsonObj = when(KmmIdentityManager.systemType) {
            KmmSystemType.APP -> KmmNetworkManager.parseCloudKMM("updateForumCommentWithS3Images", params, KmmParseResponseType.JSON_OBJECT) as? JsonObject
            else -> {
                val jsonString = KmmRemoteAppTestNetwork.routeCall("updateForumCommentWithS3Images", params, userCode)
                KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(jsonString).result
            }
        } ?: throw Throwable("updateForumCommentWithImages - no result")
        val comment = KmmNetworkManager.json.decodeFromJsonElement<KmmForumComment>(jsonObj)
        // The cache is only updated when the comment is already cached under sectionId and postId.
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
        // Null arguments are left out; campaignId and sectionId are sent to the server.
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
                val jsonString = KmmRemoteAppTestNetwork.routeCall("updateForumPostWithS3Images", params, userCode)
                KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(jsonString).result
            }
        } ?: throw Throwable("updateForumPostWithImages - no result")
        val post = KmmNetworkManager.json.decodeFromJsonElement<KmmForumPost>(jsonObj)
        // Refreshes the cached post in the section recorded on the returned post, keeping its
        // comments.
        updatePostAndComments(null, post, null)
        return post
    }
}
