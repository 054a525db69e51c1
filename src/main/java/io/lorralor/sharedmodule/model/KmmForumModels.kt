package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.datetime.Clock
import kotlinx.serialization.Serializable

/** A forum section of a project: who may see it and when. */
@Serializable
class KmmForumSection(
    val title: String? = null,
    val isPrivate: Boolean = false,
    val isSuspended: Boolean = false,
    val startAvailable: KmmParseDate? = null,
    val endAvailable: KmmParseDate? = null,
    val toParticipants: List<String>? = null,
) : KmmParseObject() {
    /** Now lies within the section's window; both ends are inclusive, and a missing end leaves that side open. */
    val isAvailableNow: Boolean
        get() {
            val now = Clock.System.now().epochSeconds
            return (startAvailable?.epoch?.let { now >= it } ?: true) && (endAvailable?.epoch?.let { now <= it } ?: true)
        }
}

@Serializable
class KmmForumPost(
    val title: String? = null,
    val text: String? = null,
    val section: KmmForumSection? = null,
    var participant: KmmCampaignParticipant? = null,
    var commentCount: Int = 0,
    val likedUsers: List<String>? = null,
    val epochUpdated: Long = 0,
    val isPinned: Boolean = false,
    val attachedFiles: List<KmmForumAttachment>? = null,
) : KmmParseObject()

@Serializable
class KmmForumComment(
    val text: String? = null,
    val toComment: KmmForumComment? = null,
    var participant: KmmCampaignParticipant? = null,
    val post: KmmForumPost? = null,
    val likedUsers: List<String>? = null,
    val attachedFiles: List<KmmForumAttachment>? = null,
) : KmmParseObject()

/** An image attached to a post or comment, stored in the media storage. */
@Serializable
class KmmForumAttachment(val url: String? = null, val key: String? = null, val name: String? = null, val size: Long = 0) : KmmParseObject()

/** When the participant last read a post. */
@Serializable
class KmmForumInteraction(val postId: String? = null, val epochUpdated: Long = 0) : KmmParseObject()

class ForumSectionAndPosts(var section: KmmForumSection?, var posts: List<ForumPostAndComments>? = null)

class ForumPostAndComments(var post: KmmForumPost?, var comments: List<KmmForumComment>?)

/** A file the participant attaches to a post or comment: its path on the device and its size. */
class ForumAttachedFile(val path: String, val size: Long)
