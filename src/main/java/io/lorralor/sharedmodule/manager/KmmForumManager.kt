package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.ForumPostAndComments
import io.lorralor.sharedmodule.model.ForumSectionAndPosts
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmForumComment
import io.lorralor.sharedmodule.model.KmmForumInteraction
import io.lorralor.sharedmodule.model.KmmForumPost
import io.lorralor.sharedmodule.model.KmmForumSection
import io.lorralor.sharedmodule.model.KmmParseObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.serialization.decodeFromString

object KmmForumManager {
    @Suppress("ObjectPropertyName")
    private val _scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Default)
    internal var sectionsAndPosts: List<ForumSectionAndPosts> = listOf()
    internal var cleanupCallback: (() -> Unit)? = null
    private var interactions: List<KmmForumInteraction> = listOf()

    private fun findPostAndComments(sectionId: String?, postId: String?): ForumPostAndComments? {
        return posts(sectionId)?.firstOrNull { it.post?.objectId == postId }
    }

    /**
     * Walks the toComment chain up to the top-level comment. It returns null when a parent in the
     * chain is not in the given list.
     */
    private fun findRootComment(comment: KmmForumComment, comments: List<KmmForumComment>): KmmForumComment? {
        return if (comment.toComment != null) {
            comments.find { it.objectId == comment.toComment?.objectId }?.let { findRootComment(it, comments) }
        } else {
            comment
        }
    }

    private fun sections(): List<ForumSectionAndPosts> {
        return sectionsAndPosts
    }

    private fun posts(sectionId: String?): List<ForumPostAndComments>? {
        return section(sectionId)?.posts
    }

    private fun addPostToSection(section: KmmForumSection?, post: KmmForumPost?) {
        if (post == null) return
        (section ?: post.section)?.let {
            // Only a section that is already stored gets the post. If no entry matches, the post
            // is dropped and the list is still re-set.
            val updated = sectionsAndPosts.map { current ->
                if (current.section?.objectId == it.objectId) {
                    val posts = current.posts.orEmpty().plus(ForumPostAndComments(post, listOf()))
                    // The stored section model is replaced only by an explicitly passed section,
                    // not by the post's own section.
                    if (section != null) {
                        current.section = section
                    }
                    current.posts = posts
                }
                current
            }
            setSections(updated)
        }
    }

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
                // Comments are replaced as a whole, even by null. A missing section or post entry
                // is created here rather than skipped.
                postToUpdate.comments = comments
                posts[postIndex] = postToUpdate
            } else {
                posts.add(ForumPostAndComments(post, comments))
            }
            section.posts = posts.toList()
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


    private fun replacePostsInSection(section: KmmForumSection?, posts: List<KmmForumPost>) {
        section ?: return
        val updated = sectionsAndPosts.toMutableList()
        val sectionIndex = updated.indexOfFirst { it.section?.objectId == section.objectId }
        val updatedSection = if (sectionIndex > -1) {
            val sectionToUpdate = updated[sectionIndex]
            val sectionPosts = posts.mapNotNull { post ->
                if (section.isPostVisible(post)) {
                    ForumPostAndComments(post = post, comments = listOf())
                } else {
                    null
                }
            }
            sectionToUpdate.posts = sectionPosts
            sectionToUpdate
        } else {
            val sectionPosts = posts.map { ForumPostAndComments(post = it, comments = listOf()) }
            ForumSectionAndPosts(section, sectionPosts)
        }
        if (sectionIndex > -1) {
            updated[sectionIndex] = updatedSection
        } else {
            updated.add(updatedSection)
        }
        setSections(updated.toList())
    }

    private fun setSections(posts: List<ForumSectionAndPosts>?) {
        // Every change goes through here, so the cleanup callback runs after each mutation. Null
        // is stored as an empty list.
        sectionsAndPosts = posts ?: emptyList()
        cleanupCallback?.invoke()
    }

    private fun isCommentVisible(
        currentParticipantId: String?,
        section: KmmForumSection?,
        comment: KmmForumComment?
    ): Boolean {
        comment ?: return false

        return if (section?.isPrivate == true) {
            // In a private section, a reply without its own participant is judged by the
            // participant of the comment it answers. It stays visible when neither has one.
            val commentParticipant = comment.participant ?: comment.toComment?.participant ?: return true
            commentParticipant.objectId == currentParticipantId
        } else {
            true
        }
    }

    private fun section(sectionId: String?): ForumSectionAndPosts? {
        // A null id matches nothing, even a section whose objectId is null.
        sectionId ?: return null
        return sections().firstOrNull { it.section?.objectId == sectionId }
    }

    private fun KmmForumSection?.getCommentsForPost(post: KmmForumPost?): List<KmmForumComment> {
        val postAndComments = findPostAndComments(sectionId = this?.objectId, postId = post?.objectId)
        // Returns an empty list when the section or post has not been loaded.
        return postAndComments?.comments.orEmpty()
    }

    private fun updatePostAndComments(
        section: KmmForumSection?,
        post: KmmForumPost?,
        comments: List<KmmForumComment>?
    ) {
        post ?: return
        (section ?: post.section)?.let {
            val updated = sectionsAndPosts.map { current ->
                if (current.section?.objectId == it.objectId) {
                    // Entries are changed in place, so anyone holding a ForumSectionAndPosts from
                    // the old list sees the update too.
                    current.posts = current.posts?.map { postAndComments ->
                        if (postAndComments.post?.objectId == post.objectId) {
                            // A null or empty comment list keeps the comments already stored,
                            // while the post object itself is always replaced.
                            comments?.takeIf { it.isNotEmpty() }?.let { postAndComments.comments = it }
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

    private fun resetSections(sections: List<KmmForumSection>?) {
        val newSectionValues = sections?.map {
            // Rebuilding from section models alone drops every loaded post and comment.
            ForumSectionAndPosts(section = it)
        }
        setSections(newSectionValues)
    }

    private fun parseCampaignParticipant(data: String?): KmmCampaignParticipant? {
        data ?: return null
        // Decoding throws if the JSON does not match KmmCampaignParticipant. Only null input
        // yields null.
        return KmmNetworkManager.json.decodeFromString<KmmCampaignParticipant>(data)
    }

    private fun removePostFromSection(section: KmmForumSection?, post: KmmForumPost?) {
        post ?: return
        (section ?: post.section)?.let {
            val updated = sections().map { current ->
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

    private fun KmmForumSection?.isPostVisible(post: KmmForumPost?): Boolean {
        post ?: return false

        // A post with no participant stays visible even in a private section. When there is no
        // current identity, posts that do have a participant are hidden.
        if (this?.isPrivate == true) {
            val postParticipant = post.participant
            if (postParticipant != null) {
                val participant = KmmIdentityManager.participant
                return participant?.objectId == postParticipant.objectId
            }
        }
        return true
    }
}
