package io.lorralor.sharedmodule.manager

import io.ktor.client.plugins.ClientRequestException
import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.ForumPostAndComments
import io.lorralor.sharedmodule.model.ForumSectionAndPosts
import io.lorralor.sharedmodule.model.KmmForumComment
import io.lorralor.sharedmodule.model.KmmForumInteraction
import io.lorralor.sharedmodule.model.KmmForumPost
import io.lorralor.sharedmodule.model.KmmForumSection
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

object KmmForumManager {

  /**
   * Only one listener is held, so setData replaces any earlier one.
   */
  private var cleanupCallback: (() -> Unit)? = null
  private var sectionsAndPosts: List<ForumSectionAndPosts> = emptyList()
  private var interactions: List<KmmForumInteraction> = emptyList()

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
    // Null ids are left out of the request entirely, but isLike is always sent.
    val params = mutableMapOf<String, Any>()
    postId?.let { params["postId"] = it }
    campaignId?.let { params["campaignId"] = it }
    participantId?.let { params["participantId"] = it }
    params["isLike"] = liked
    userCode?.let { params["userCode"] = it }
    // APP calls the cloud function directly. Every other system type goes through routeCall, whose
    // String reply is decoded as a wrapper and its result is used. A null result on either path
    // throws.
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
          ) as String
        ).result
      }
    } ?: throw Throwable("deleteForumPost - no result")
    val deletedForumPost = KmmNetworkManager.json.decodeFromJsonElement<KmmForumPost>(responseJson)
    updatePostAndComments(null, deletedForumPost, null)
    return deletedForumPost
  }

  fun paramsWithUserCode(userCode: String?, params: Map<String, Any>?): Map<String, Any> {
    val jsonMap = mutableMapOf<String, Any>()
    // The entries are copied into a new map, and userCode is added afterwards, so it overrides any
    // "userCode" key already in params. A read-only copy is returned.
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
          ) as String
        ).result
      }
    } ?: throw Throwable("likePostComment - no result")
    val updatedComment = KmmNetworkManager.json.decodeFromJsonElement<KmmForumComment>(responseJson)
    updateForumComment(sectionId, postId, updatedComment)
    return updatedComment
  }

  fun setCreateForumCommentWithImagesFromJsonString(jsonString: String?, sectionId: String?): KmmForumComment? {
    // With either argument null, nothing is parsed or cached and null is returned.
    return if (jsonString != null && sectionId != null) {
      val parsedComment = KmmNetworkManager.json.decodeFromString<KmmForumComment>(jsonString)
      val commentForumPostCommentCount = parsedComment.post?.commentCount
      val updatedForumSection = getForumSection(sectionId)
      val updatedForumPost = getForumPost(
        updatedForumSection?.objectId,
        parsedComment.post?.objectId)
      // The post's count is taken from the server's copy in the parsed comment. A missing count
      // becomes 0.
      updatedForumPost?.commentCount = commentForumPostCommentCount ?: 0
      val updatedForumComments = getCommentsForPost(
        updatedForumSection,
        updatedForumPost
      ).toMutableList()
      updatedForumComments.add(parsedComment)
      updatePostAndComments(updatedForumSection, updatedForumPost, updatedForumComments)
      parsedComment
    } else {
      null
    }
  }

  fun setCreateForumPostWithImagesFromJsonString(jsonString: String?): KmmForumPost? {
    return if (jsonString != null) {
      val parsedForumPost = KmmNetworkManager.json.decodeFromString<KmmForumPost>(jsonString)
      addPostToSection(parsedForumPost.section, parsedForumPost)
      parsedForumPost
    } else {
      null
    }
  }

  fun setDataFromPushNotification(forumSection: KmmForumSection?, forumPost: KmmForumPost?) {
    if (forumSection != null && forumPost != null) {
      // A push notification replaces the whole cache with this one section holding this one post
      // and an empty comment list, so every section cached before is dropped. If either argument
      // is null, the cache is left as it is.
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

  fun setDeleteForumPostAttachmentFromJsonString(jsonString: String?): KmmForumPost? {
    return if (jsonString != null) {
      val parsedForumPost = KmmNetworkManager.json.decodeFromString<KmmForumPost>(jsonString)
      updatePostAndComments(null, parsedForumPost, null)
      parsedForumPost
    } else {
      null
    }
  }

  fun setDeleteForumPostFromJsonString(jsonString: String?): KmmForumPost? {
    return if (jsonString != null) {
      val parsedDeleteForumPost = KmmNetworkManager.json.decodeFromString<KmmForumPost>(jsonString)
      removePostFromSection(null, parsedDeleteForumPost)
      parsedDeleteForumPost
    } else {
      null
    }
  }

  fun setDeletePostCommentFromJsonString(jsonString: String?, sectionId: String?, postId: String?): KmmForumComment? {
    return if (jsonString != null && sectionId != null && postId != null) {
      val parsedPostComment = KmmNetworkManager.json.decodeFromString<KmmForumComment>(jsonString)
      val commentForumPostCommentCount = parsedPostComment.post?.commentCount
      updateForumComment(sectionId, postId, parsedPostComment)
      val updatedForumSection = getForumSection(sectionId)
      val updatedForumPost = getForumPost(updatedForumSection?.objectId, parsedPostComment.post?.objectId)
      updatedForumPost?.commentCount = commentForumPostCommentCount ?: 0
      updatePostAndComments(updatedForumSection, updatedForumPost, getCommentsForPost(updatedForumSection, parsedPostComment.post))
      parsedPostComment
    } else {
      null
    }
  }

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
        // Visibility is judged against the current participant, whose id may be null.
        val participantId = KmmIdentityManager.participant?.objectId
        val postComments = parsedForumComments.filter { forumComment ->
          isCommentVisible(participantId, forumSection, forumComment)
        }
        setPostComments(forumSection, forumPost, postComments)
        // True once a result array is present, even when it holds no visible comments. A null
        // result gives false.
        true
      } ?: false
    } else {
      false
    }
  }
}
