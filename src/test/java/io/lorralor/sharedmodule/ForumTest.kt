/*
 * Checks the forum manager end to end. forBothSystems runs each test body twice, once with
 * systemType APP and once with APP_TEST_SDK. Each run uses a new LoopbackServer and first loads
 * the sections, the general section's posts and post-b's comments into KmmForumManager. The body
 * then reads and changes that cached forum state and compares it with what the server returns or
 * records. The After hook restores APP, clears the participant and removes the data listener,
 * because these shared objects outlive a test.
 */
package io.lorralor.sharedmodule

import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmForumManager
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.model.ForumAttachedFile
import io.lorralor.sharedmodule.model.KmmCampaign
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmUser
import java.io.File
import kotlinx.coroutines.runBlocking
import io.lorralor.sharedmodule.model.KmmForumSection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.LoopbackServer

/** The forum, through the Parse cloud functions (APP) and the app-test routes (SDK), against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ForumTest {
    private val code = "user-code-1"
    /**
     * The identity used in every run: participant part-1, whose user is u-me and whose features
     * list contains forum.
     */
    private val me = KmmCampaignParticipant(user = KmmUser().apply { objectId = "u-me" }, features = listOf("forum")).apply { objectId = "part-1" }

    @After
    fun appAgain() {
        KmmIdentityManager.systemType = KmmSystemType.APP
        KmmIdentityManager.participant = null
        KmmForumManager.removeDataListener()
    }

    /** Runs the scenario as the app and as the SDK, each against a freshly seeded server, with the forum loaded. */
    private fun forBothSystems(scenario: LoopbackServer.() -> Unit) {
        for (system in listOf(KmmSystemType.APP, KmmSystemType.APP_TEST_SDK)) {
            // The system type and identity are set before the server starts, so every load in this
            // run goes through the chosen system's path.
            KmmIdentityManager.systemType = system
            KmmIdentityManager.participant = me
            KmmIdentityManager.setUserId("u-me")
            LoopbackServer().use { server ->
                load { KmmForumManager.getForumSections("camp-1", "part-1", code, it) }
                val general = KmmForumManager.getForumSection("sec-general")
                load { KmmForumManager.getForumPosts(general, "camp-1", code, it) }
                load { KmmForumManager.getForumComments("part-1", general, KmmForumManager.getForumPost("sec-general", "post-b"), "camp-1", code, it) }
                server.scenario()
            }
        }
    }

    private fun load(call: suspend ((Throwable?) -> Unit) -> Unit) {
        // Runs a callback-style load to completion and rethrows any failure it reported, so that a
        // load error fails the test instead of being silently dropped.
        var failure: Throwable? = null
        runBlocking { call { failure = it } }
        failure?.let { throw it }
    }

    /**
     * Looked up in the manager on every access instead of being held, because each run of
     * forBothSystems loads its own sections.
     */
    private val general get() = KmmForumManager.getForumSection("sec-general")

    @Test
    fun sectionsPostsAndCommentsLoadInTheirOrder() = forBothSystems {
        assertEquals(listOf("sec-general", "sec-private"), KmmForumManager.getForumSections().map { it.objectId })
        // The expected order is the one sortedForumPosts produces.
        assertEquals(listOf("post-a", "post-c", "post-b"), KmmForumManager.sortedForumPosts(general)!!.map { it.objectId })
        val postB = KmmForumManager.getForumPost("sec-general", "post-b")
        assertEquals(listOf("c-1", "c-2", "c-3"), KmmForumManager.sortedCommentInOrders(general, postB)!!.map { it.objectId })
        // isMy is true for post-b and false for post-a with part-1 signed in.
        assertTrue(KmmForumManager.isMy(postB))
        assertFalse(KmmForumManager.isMy(KmmForumManager.getForumPost("sec-general", "post-a")))

        // A private section not yet stored keeps only the posts its participant may see.
        val private = KmmForumSection(isPrivate = true).apply { objectId = "sec-new" }
        assertTrue(KmmForumManager.setForumPostsFromJsonString("""{"result":[{"post":{"objectId":"p-other","participant":{"objectId":"part-9"}}},
            {"post":{"objectId":"p-mine","participant":{"objectId":"part-1"}}}]}""", private))
        assertEquals(listOf("p-mine"), KmmForumManager.getForumPosts("sec-new")!!.map { it.objectId })
    }

    @Test
    fun postsAndCommentsAreCreatedChangedAndDeletedWithTheirImages() = forBothSystems {
        var heard = 0
        // Counts calls to the data listener; the test only requires at least one call by the end.
        KmmForumManager.setData { heard++ }
        // The two temp images are 100 and 200 bytes, so the progress callback should report the
        // running total of bytes sent: 100, then 300.
        val images = (1..2).map { n -> File.createTempFile("shot$n", ".png").apply { writeBytes(ByteArray(100 * n)) } }
        val progress = mutableListOf<Long>()
        val post = runBlocking {
            KmmForumManager.createForumPostWithImages(images.map { ForumAttachedFile(it.path, it.length()) }, "camp-1", "part-1", null,
                "Lap times", "Share yours", "sec-general", code) { sent, _ -> progress.add(sent) }
        }
        assertEquals(listOf(100L, 300L), progress)
        // The server's s3 object holds one entry for each uploaded image.
        assertEquals(2, data.getAsJsonObject("s3").size())
        assertEquals(2, post.attachedFiles?.size)
        assertEquals("Lap times", KmmForumManager.getForumPost("sec-general", post.objectId)?.title)

        val comment = runBlocking {
            KmmForumManager.createForumCommentWithImages("1:02", "part-1", post.objectId, null, "sec-general",
                images.map { ForumAttachedFile(it.path, it.length()) }, code) { _, _ -> }
        }
        // The new post's only comment is the one just created.
        assertEquals(listOf(comment.objectId), KmmForumManager.sortedCommentInOrders(general, KmmForumManager.getForumPost("sec-general", post.objectId))!!.map { it.objectId })

        // Editing with an empty image list keeps both existing attachments, which is why deleting
        // one of them below leaves exactly one.
        val edited = runBlocking { KmmForumManager.updateForumPostWithImages(emptyList(), "camp-1", "part-1", post.objectId, "Lap records", null, "sec-general", code) { _, _ -> } }
        assertEquals("Lap records", KmmForumManager.getForumPost("sec-general", post.objectId)?.title)
        val withoutFile = runBlocking { KmmForumManager.deleteForumPostAttachment(edited.attachedFiles!![0].objectId, post.objectId, "part-1", code) }
        assertEquals(1, withoutFile.attachedFiles?.size)
        runBlocking { KmmForumManager.updateForumCommentWithImages(comment.objectId, "1:01", "part-1", post.objectId, "sec-general", emptyList(), code) { _, _ -> } }
        assertEquals("1:01", KmmForumManager.getForumComment("sec-general", post.objectId!!, comment.objectId)?.text)
        runBlocking { KmmForumManager.deleteForumCommentAttachment(comment.attachedFiles!![0].objectId, "sec-general", post.objectId!!, comment.objectId, "part-1", code) }
        assertEquals(1, KmmForumManager.getForumComment("sec-general", post.objectId!!, comment.objectId)?.attachedFiles?.size)
        runBlocking { KmmForumManager.deletePostComment("sec-general", post.objectId!!, comment.objectId, "part-1", code) }
        // After the comment is deleted, the lookup still finds it, and its post's commentCount has
        // dropped to 0.
        assertEquals(0, KmmForumManager.getForumComment("sec-general", post.objectId!!, comment.objectId)?.post?.commentCount)
        runBlocking { KmmForumManager.deleteForumPost(post.objectId, "camp-1", code) }
        // At least one of the changes above must have reached the listener set at the start.
        assertTrue(heard > 0)
    }

    @Test
    fun likesReadsProfileAndParticipationFollowTheServer() = forBothSystems {
        val postC = KmmForumManager.getForumPost("sec-general", "post-c")
        // post-c starts unliked. Liking it must update both the returned post and the copy cached
        // in its section.
        assertFalse(KmmForumManager.didILike(postC))
        val liked = runBlocking { KmmForumManager.likeForumPost("part-1", "post-c", "camp-1", true, code) }
        assertTrue(KmmForumManager.didILike(liked))
        assertTrue(KmmForumManager.didILike(KmmForumManager.getForumPost("sec-general", "post-c")))
        // Liking a comment returns the comment with u-me in likedUsers.
        assertEquals(listOf("u-me"), runBlocking { KmmForumManager.likePostComment("sec-general", "post-b", "c-1", true, code) }.likedUsers)

        runBlocking { KmmForumManager.getForumInteractions("part-1", code) }
        // Interactions mark two posts as new, both in sec-general. post-c is one of them and
        // post-b is not, so marking post-c read lowers the total from 2 to 1.
        assertEquals(2, KmmForumManager.getAllNewPostCount())
        assertEquals(2, KmmForumManager.getNewPostsCount("sec-general"))
        assertTrue(KmmForumManager.isNewPost(general, postC))
        assertFalse(KmmForumManager.isNewPost(general, KmmForumManager.getForumPost("sec-general", "post-b")))
        runBlocking { KmmForumManager.setForumPostRead("part-1", "camp-1", "sec-general", "post-c", code) }
        assertFalse(KmmForumManager.isNewPost(general, postC))
        assertEquals(1, KmmForumManager.getAllNewPostCount())

        val profile = runBlocking { KmmForumManager.setForumProfile("Racer", "🏎", "part-1", code) }
        // The returned profile carries the participant's id.
        assertEquals("part-1", profile.objectId)
        var participant: KmmCampaignParticipant? = null
        runBlocking { KmmForumManager.getCampaignParticipationOfUser(mapOf("campaignId" to "camp-1", "userId" to "u-me"), code) { p, _ -> participant = p } }
        assertEquals("part-1", participant?.objectId)
        assertEquals("post-b", runBlocking { KmmForumManager.getForumPostWithObjectId("post-b", null) }.objectId)
        // Forum access depends on the campaign's DiscussionBoard feature. With it the participant
        // stays in; a campaign without it excludes the participant, and so does the one-argument
        // check on a participant with no features.
        assertFalse(KmmForumManager.excludedFromForum(KmmCampaign(additionalFeature = listOf("DiscussionBoard")), me))
        assertTrue(KmmForumManager.excludedFromForum(KmmCampaign(), me))
        assertTrue(KmmForumManager.excludedFromForum(KmmCampaignParticipant()))
    }
}
