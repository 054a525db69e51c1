/*
 * Checks MTKApplicationTracker's lifecycle tracking on Robolectric activities: the foreground and
 * background callbacks, the top activity, whether an in-app survey may show, and the session log
 * kept in SharedPreferenceManager. Session continuity is tested by rewinding goingBackgroundTime,
 * in seconds since the epoch, to either side of ten minutes.
 */
package io.lorralor.android.apptest

import android.app.Activity
import io.lorralor.android.apptest.utility.SharedPreferenceManager
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

/** The tracker follows the app's activities, its foreground and background, and the session log. */
@RunWith(RobolectricTestRunner::class)
class ApplicationTrackerTest {
    @Test
    fun activitiesAreTrackedAndTheSessionLogIsKeptUntilRemoved() {
        val seen = mutableListOf<String>()
        MTKApplicationTracker.init(RuntimeEnvironment.getApplication(), object : MTKApplicationTracker.ActivityReadyCallback {
            override fun onAppBackground() { seen.add("background") }
            override fun onAppForeground() { seen.add("foreground") }
        }, false)
        val game = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(game.get(), MTKApplicationTracker.getTopActivity())
        // A survey may show over a plain activity but not while an MTKSectionSurveyActivity is on
        // top.
        assertTrue(MTKApplicationTracker.canShowInAppSurvey())
        val survey = Robolectric.buildActivity(MTKSectionSurveyActivity::class.java).setup()
        assertFalse(MTKApplicationTracker.canShowInAppSurvey())
        survey.pause().stop().destroy()
        game.pause().stop()
        // Exactly one foreground and one background event must be seen, even though the survey
        // activity opened and closed in between.
        assertEquals(listOf("foreground", "background"), seen)
        assertSame(game.get(), MTKApplicationTracker.getTopActivity())

        MTKApplicationTracker.updateSessionLog()
        val log = SharedPreferenceManager.getSessionLog()!!
        assertEquals(2, (log["log"] as List<*>).size)
        assertEquals(12, (log["sid"] as String).length)
        assertEquals(MTKApplicationTracker.isNewSession.toString(), log["isNew"])
        MTKApplicationTracker.removeSessionLog()
        assertNull(SharedPreferenceManager.getSessionLog())
    }

    @Test
    fun aReturnWithinTenMinutesContinuesTheSessionAndTheTopActivityIsTheLastResumed() {
        MTKApplicationTracker.activityStack.clear()
        MTKApplicationTracker.init(RuntimeEnvironment.getApplication(), object : MTKApplicationTracker.ActivityReadyCallback {
            override fun onAppBackground() {}
            override fun onAppForeground() {}
        }, false)
        val game = Robolectric.buildActivity(Activity::class.java).setup()
        MTKApplicationTracker.updateSessionLog()
        val sid = MTKApplicationTracker.sessionId
        // 590 s is under ten minutes (600 s), so resuming keeps the session id. At 610 s, resuming
        // must start a new session with a new id.
        MTKApplicationTracker.goingBackgroundTime = Date().time / 1000 - 590
        game.pause().resume()
        assertFalse(MTKApplicationTracker.isNewSession)
        assertEquals(sid, MTKApplicationTracker.sessionId)
        MTKApplicationTracker.goingBackgroundTime = Date().time / 1000 - 610
        game.pause().resume()
        assertTrue(MTKApplicationTracker.isNewSession)
        assertNotEquals(sid, MTKApplicationTracker.sessionId)
        // After recreate, the controller's new instance must be the top activity.
        game.recreate()
        assertSame(game.get(), MTKApplicationTracker.getTopActivity())

        val other = Robolectric.buildActivity(Activity::class.java).setup()
        // Pausing other and then resuming game makes game the last resumed, and so the top. Once
        // every activity is destroyed, there must be no top activity.
        other.pause()
        game.pause().resume()
        assertSame(game.get(), MTKApplicationTracker.getTopActivity())
        other.stop().destroy()
        game.pause().stop().destroy()
        assertNull(MTKApplicationTracker.getTopActivity())
    }
}
