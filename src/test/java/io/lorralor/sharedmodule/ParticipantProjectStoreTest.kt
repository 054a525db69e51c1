/*
 * Exercises KmmThinkerDataManager after a run of ParticipantWithProjectDetailsLoader. The load
 * helper bridges the loader's continuation into a CompletableFuture and pumps the Robolectric main
 * looper until the future completes. The first test reads the loaded project back by participant
 * id, then changes chat, gig and profile state and checks that resetData clears it. The After hook
 * calls resetData again. The other tests cover a load that fails and how LogInData fills in
 * default values.
 */
package io.lorralor.sharedmodule

import android.os.Looper
import io.lorralor.sharedmodule.enum_.KmmInterviewStatusType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import io.lorralor.sharedmodule.manager.KmmThinkerDataManager
import io.lorralor.sharedmodule.manager.ParticipantWithProjectDetailsLoader
import io.lorralor.sharedmodule.model.KmmAppTestBuildSetting
import io.lorralor.sharedmodule.model.KmmCampaignGig
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmChatSession
import io.lorralor.sharedmodule.model.KmmParseDate
import io.lorralor.sharedmodule.model.KmmParseObject
import io.lorralor.sharedmodule.model.LogInData
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.LoopbackServer

/** The participant's project store, loaded from the Parse cloud stand-in seeded with two campaigns. */
@RunWith(RobolectricTestRunner::class)
class ParticipantProjectStoreTest {
    @After
    fun signOut() {
        // The store is a shared object, so it is cleared between tests.
        KmmThinkerDataManager.resetData()
    }

    /** Runs the loader as the app does and waits, letting the main thread run, for the participant it resumes with. */
    private fun load(campaignId: String): Result<KmmCampaignParticipant> {
        // Completed either with the continuation's outcome or with an exception thrown by execute,
        // whichever comes first; any later complete call is ignored.
        val done = CompletableFuture<Result<KmmCampaignParticipant>>()
        KmmNetworkManager.scope.launch {
            done.complete(runCatching {
                // The loader resumes this continuation itself, and runCatching turns a resume with
                // an exception into a failure Result.
                suspendCoroutine { continuation ->
                    KmmNetworkManager.scope.launch {
                        try {
                            ParticipantWithProjectDetailsLoader(campaignId, continuation).execute()
                        } catch (failure: Throwable) {
                            done.complete(Result.failure(failure))
                        }
                    }
                }
            })
        }
        // Polls every 10 ms and idles the main looper each time, because under Robolectric work
        // posted to the main thread only runs when the looper is idled.
        while (!done.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return done.get()
    }

    @Test
    fun loadsTheParticipantsProjectAndAnswersFromIt() {
        // The user id is set before loading so the participation found for camp-1 belongs to u-me.
        KmmIdentityManager.setUserId("u-me")
        LoopbackServer().use {
            val participant = load("camp-1").getOrThrow()
            assertEquals("part-1", participant.objectId)
            assertEquals(listOf("ann-new", "ann-old"), KmmThinkerDataManager.getAvailableAnnouncements("part-1").map { it.objectId })
            // mapNotNull and sorted make the check independent of order. Completed surveys come
            // from the same call with true and form a separate list.
            assertEquals(listOf("survey-open", "survey-ux-pre"), KmmThinkerDataManager.getSurveyItems("part-1", false).mapNotNull { it.objectId }.sorted())
            assertEquals(listOf("survey-done"), KmmThinkerDataManager.getSurveyItems("part-1", true).map { it.objectId })
            assertEquals(listOf("iv-1"), KmmThinkerDataManager.getInterviews("part-1", KmmInterviewStatusType.INVITED).map { it.objectId })
            assertEquals(listOf("iv-2"), KmmThinkerDataManager.getInterviews("part-1", KmmInterviewStatusType.UPCOMING).map { it.objectId })
            assertEquals("Moderator Kim", KmmThinkerDataManager.getChatUser("u-moderator")?.screenName)
            assertEquals("Designer Lee", KmmThinkerDataManager.getChatUser("u-designer")?.screenName)
            assertEquals("Kart Season Test", KmmThinkerDataManager.getCampaignObject("part-1")?.name)
            // The build settings come back as a generic item list and are cast to their model
            // type.
            val build = KmmThinkerDataManager.getItems("part-1", "buildSetting")?.single() as KmmAppTestBuildSetting
            assertTrue(build.appDownloadable())

            val session = KmmChatSession(lastChatObject = io.lorralor.sharedmodule.model.KmmChatObject("hi"), lastChatDate = KmmParseDate.fromEpochSeconds(2000),
                lastChatCheck = mapOf("u-me" to 1000L)).apply { objectId = "chat-1" }
            KmmThinkerDataManager.addChatSession(session)
            // The last message at 2000 is later than the user's check at 1000, so the session
            // counts as unread.
            assertEquals(1, KmmThinkerDataManager.getUnreadChatSessionCount())
            // Replacing only the check with 3000 moves it past the last message at 2000, so the
            // unread count drops to 0.
            KmmThinkerDataManager.updateChatSessionsWithNewObject(session.updateLastChatCheckOnly(
                KmmChatSession(lastChatCheck = mapOf("u-me" to 3000L)).apply { objectId = "chat-1" }))
            assertEquals(0, KmmThinkerDataManager.getUnreadChatSessionCount())

            val gig = KmmCampaignGig(title = "Playtest").apply { objectId = "gig-1" }
            // Gigs are grouped by key. didIApplied is true for the gig under applied and false for
            // the one under recommended.
            KmmThinkerDataManager.updateAllGigs(mapOf("applied" to listOf(gig), "recommended" to listOf(KmmCampaignGig().apply { objectId = "gig-2" })))
            assertTrue(KmmThinkerDataManager.didIApplied("gig-1"))
            assertFalse(KmmThinkerDataManager.didIApplied("gig-2"))

            KmmThinkerDataManager.setProfileQuestionPacks(listOf(KmmParseObject().apply { objectId = "pack-core" }), listOf("pack-core"))
            // After a reset, both the projects and the per-participant announcements are gone.
            KmmThinkerDataManager.resetData()
            assertNull(KmmThinkerDataManager.getWholeProjects())
            assertTrue(KmmThinkerDataManager.getAvailableAnnouncements("part-1").isEmpty())
        }
    }

    @Test
    fun aCampaignWithoutTheParticipantFailsTheLoad() {
        LoopbackServer().use {
            val failure = load("camp-unknown").exceptionOrNull()
            // The failure message doubles as the assertion message, so a mismatch shows what the
            // loader actually reported.
            assertTrue(failure?.message.orEmpty(), failure?.message.orEmpty().contains("No participation in the campaign camp-unknown"))
        }
    }

    @Test
    fun loginDataReadsWhatItHasAndDefaultsTheRest() {
        val data = LogInData(Json.parseToJsonElement("""{"isScreenCaptureAllowed": true, "sessionCount": 3,
            "timeBasedSurveyPacks": [{"objectId": "tp", "triggerRule": {"type": "time", "activationTime": 5}}]}""").jsonObject)
        assertTrue(data.isScreenCaptureAllowed)
        assertFalse(data.isMicrophoneAllowed)
        assertEquals(1, data.getTimeBasedSurveyPacksCount())
        assertEquals(5, data.getTimeBasedSurveyPackAtIndex(0)?.triggerRule?.activationTime)
    }
}
