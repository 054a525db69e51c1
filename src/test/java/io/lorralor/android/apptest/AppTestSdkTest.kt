/*
 * Exercises the app-test SDK facade as a game would call it, against a LoopbackServer on port
 * 18080. It covers login, the session log sent on going to the background, continuous screen
 * capture, an NX log event that opens an in-app survey, and server-assigned jobs. @Before clears
 * the tracker's static application, activity stack and background flag, so each test starts as a
 * fresh process. @After resets the facade, cancels its job and restores the identity manager's
 * server URL, system type and platform. Asynchronous results are awaited with until(n) { condition
 * }, and the main looper is advanced with idle or idleFor.
 */
package io.lorralor.android.apptest

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import io.lorralor.android.apptest.utility.SharedPreferenceManager
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sharedmodule.enum_.KmmPlatformType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestDataManager
import io.lorralor.sharedmodule.screenShotStore.ScreenShotStore
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.HostProcess.until
import standin.LoopbackServer

/** The SDK facade as a game's engine scripts call it, against the SDK server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppTestSdkTest {
    /**
     * Null means no login answer has arrived yet; logIn waits until the callback sets it, and
     * tests set it back to null before logging in again.
     */
    private var loggedIn: Boolean? = null

    @Before
    fun freshProcess() {
        MTKApplicationTracker.app = null
        MTKApplicationTracker.activityStack.clear()
        // The flag starts true, so a test's first resumed activity is seen as coming from the
        // background.
        MTKApplicationTracker.AppLifeCycleListener.isBackground = true
    }

    @After
    fun logOut() {
        NexonGSMTKManager.reset()
        NexonGSMTKManager.cancelJob()
        KmmRemoteAppTestDataManager.currentEventBasedPack = null
        KmmIdentityManager.setServerUrlStr(null)
        KmmIdentityManager.setSystemType(KmmSystemType.APP)
        KmmIdentityManager.setPlatform(KmmPlatformType.MTK)
    }

    private fun logIn(inAppSurvey: Boolean = false, continuousCapture: Boolean = false, guid: String = "guid-1") {
        // initContext runs only when the tracker holds no application, so a test that already
        // called it is not initialised twice.
        if (MTKApplicationTracker.app == null) NexonGSMTKManager.initContext(RuntimeEnvironment.getApplication())
        NexonGSMTKManager.toyInitialize("wepop", guid, "np-token-1", "http://localhost:18080", enableStreaming = false,
            enableInAppSurvey = inAppSurvey, enableContinuousScreenCapture = continuousCapture,
            onCompleteLogin = { ok, _ -> loggedIn = ok }, serverEnvironment = "release")
        // Waits until onCompleteLogin has set loggedIn, whether the login succeeded or failed.
        until(100) { loggedIn != null }
    }

    /**
     * Reads a named member of the server's appTest data, such as received, jobs or jobStatus.
     */
    private fun LoopbackServer.appTest(name: String) = data.getAsJsonObject("appTest").get(name)

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The system's consent screen granting the capture: a projection token as the device's projection service gives it. */
    private fun grantedScreenCapture(): Intent {
        val token = Binder()
        // The proxy answers by return type alone: IBinder methods give the token, boolean methods
        // true, int methods 0, and every other method null.
        val projection = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, method, _ ->
            when (method.returnType) {
                IBinder::class.java -> token
                Boolean::class.javaPrimitiveType -> true
                Int::class.javaPrimitiveType -> 0
                else -> null
            }
        } as IMediaProjection
        // Attaching the proxy under the interface descriptor lets the token's local-interface
        // lookup return the proxy itself, so the projection read back from the intent needs no
        // IPC.
        token.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR)
        return Intent().putExtras(Bundle().apply { putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token) })
    }

    @Test
    fun loginAndTheSessionLogSentOnBackgroundAndForeground() {
        LoopbackServer().use { server ->
            NexonGSMTKManager.toyInitialize("wepop", "guid-1", "np-token-1", "http://localhost:18080", false, false, false, { ok, _ -> loggedIn = ok }, "release")
            // The toyInitialize above ran before initContext, so it must leave the guid empty and
            // report failure.
            assertEquals("", KmmIdentityManager.getNexon_guid())
            assertEquals(false, loggedIn)
            loggedIn = null

            logIn()
            assertTrue(loggedIn!!)
            assertEquals("guid-1", server.appTest("received").asJsonObject.getAsJsonArray("toyLogin")[0].asJsonObject["guid"].asString)
            assertEquals("u-player", KmmIdentityManager.getMyUserId())

            val game = Robolectric.buildActivity(Activity::class.java).setup()
            idleFor(1)
            // After a second in the foreground a session log is stored; once the activity stops,
            // the wait ends only when exactly one log has arrived and the stored copy is gone.
            assertNotNull(SharedPreferenceManager.getSessionLog())
            game.pause().stop()
            val sent = { server.appTest("received").asJsonObject.getAsJsonArray("log") ?: JsonArray() }
            until(100) { sent().size() == 1 && SharedPreferenceManager.getSessionLog() == null }
            val log = sent()[0].asJsonObject
            assertEquals(2, log.getAsJsonArray("log").size())
            // The sent entry holds two log records and a 12-character session id.
            assertEquals(12, log["sid"].asString.length)

            val refused = AtomicInteger()
            // A second server bound to port 0 takes a free port, answers /log with 503 and counts
            // each refusal.
            val down = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            down.createContext("/log") { it.sendResponseHeaders(503, -1); it.close(); refused.incrementAndGet() }
            down.start()
            KmmIdentityManager.setServerUrlStr("http://127.0.0.1:${down.address.port}")
            game.restart()
            shadowOf(Looper.getMainLooper()).idle()
            game.stop()
            until(100) { refused.get() == 1 }
            // After the refused send, about half a second of idling (10 × 50 ms) lets follow-up
            // work run; the session log must still be stored afterwards.
            repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
            down.stop(0)
            assertNotNull(SharedPreferenceManager.getSessionLog())
        }
    }

    @Test
    fun continuousCaptureInTheForegroundAndResetLogsOut() {
        LoopbackServer().use {
            logIn(continuousCapture = true)
            val game = Robolectric.buildActivity(Activity::class.java).setup()
            ScreenShotStore.clear()
            // Three seconds in the foreground must yield three screenshots, and three more seconds
            // in the background must add none.
            idleFor(3)
            assertEquals(3, ScreenShotStore.screenShots.size)
            game.pause().stop()
            idleFor(3)
            assertEquals(3, ScreenShotStore.screenShots.size)

            // reset must empty the stored screenshots, blank the guid and drop the login data.
            NexonGSMTKManager.reset()
            assertTrue(ScreenShotStore.screenShots.isEmpty())
            assertEquals("", KmmIdentityManager.getNexon_guid())
            assertNull(KmmRemoteAppTestDataManager.loginData)
        }
    }

    @Test
    fun nxLogOfAnAppTestEventShowsItsInAppSurvey() {
        LoopbackServer().use { server ->
            logIn(inAppSurvey = true)
            val game = Robolectric.buildActivity(Activity::class.java).setup()
            // A mode of "time" must not match the app-test event, so no pack is set; mode "speed"
            // matches and selects pack-inapp.
            NexonGSMTKManager.handleNXLog("StageClear", """{"mode":"time"}""")
            assertNull(KmmRemoteAppTestDataManager.currentEventBasedPack)
            NexonGSMTKManager.handleNXLog("StageClear", """{"mode":"speed"}""")
            assertEquals("pack-inapp", KmmRemoteAppTestDataManager.currentEventBasedPack?.objectId)

            // Five seconds of idling let the survey launch, which must clear
            // currentEventBasedPack. Setting up the survey activity from that intent must make it
            // request its section from the server.
            idleFor(5)
            val survey = shadowOf(game.get()).nextStartedActivity
            assertEquals(MTKSectionSurveyActivity::class.java.name, survey.component?.className)
            assertEquals("inapp", survey.getStringExtra("packType"))
            assertEquals("pack-inapp", survey.getStringExtra("EXTRA_SURVEYPACK_ID"))
            assertNull(KmmRemoteAppTestDataManager.currentEventBasedPack)
            Robolectric.buildActivity(MTKSectionSurveyActivity::class.java, survey).setup()
            until(100) { server.data.getAsJsonObject("sectionSurveys").getAsJsonObject("received")?.has("getSurveySection") == true }
        }
    }

    @Test
    fun serverJobsRejectCaptureStampAndRecordTheScreen() {
        LoopbackServer().use { server ->
            val jobs = server.appTest("jobs").asJsonObject
            // Two jobs are queued for guid-1 before login. The survey job must end REJECTED, and
            // the capture job completes only after the dialog's positive button is clicked.
            jobs.add("guid-1", JsonParser.parseString("""[{"objectId":"survey-1","type":"survey"},{"objectId":"capture-1","type":"screenCapture"}]"""))
            NexonGSMTKManager.initContext(RuntimeEnvironment.getApplication())
            val game = Robolectric.buildActivity(Activity::class.java).setup().get()
            logIn()
            val status = { id: String -> server.appTest("jobStatus")?.asJsonObject?.get(id)?.asString }
            until(100) { status("survey-1") != null && ShadowAlertDialog.getLatestAlertDialog() != null }
            assertEquals("REJECTED", status("survey-1"))
            // The count is set to 5 so that the wait below can require it to reach 0 together with
            // the capture job's status.
            MTKApplicationTracker.screenCaptureCount = 5
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            until(100) { status("capture-1") != null && MTKApplicationTracker.screenCaptureCount == 0 }
            assertEquals("COMPLETED", status("capture-1"))
            assertTrue(server.media.keys.any { it.startsWith("jobs/capture-1/image-") })

            // An 8×8 PNG is served at stamps/award.png so the stamp job's bg_img_url points at a
            // real image.
            val stamp = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }
            server.media["stamps/award.png"] = stamp.toByteArray()
            jobs.add("guid-1", JsonParser.parseString("""[{"objectId":"stamp-1","type":"survey","callback":{"models":{"honorableMention":
                {"options":{"bg_img_url":"http://localhost:18080/s3/stamps/award.png"}}}}},{"objectId":"recording-1","type":"recording"}]"""))
            // The dialog record and loggedIn are cleared so the second login, with the in-app
            // survey enabled, is awaited afresh and its dialog becomes the latest.
            ShadowAlertDialog.reset()
            loggedIn = null
            logIn(inAppSurvey = true)
            until(200) { status("stamp-1") != null && ShadowAlertDialog.getLatestAlertDialog() != null }
            assertEquals("COMPLETED", status("stamp-1"))
            assertTrue(server.media.keys.any { it.startsWith("jobs/stamp-1/image-") })
            val recordScreen = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
            assertEquals(RuntimeEnvironment.getApplication().getString(io.lorralor.sdk.common.R.string.mtk_record_screen_message), recordScreen.message)
            val recordButton = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
            recordButton.performClick()
            // The record button starts the consent screen for a result. Returning RESULT_OK with
            // the proxy projection must start recording and switch the button's text to stop.
            val consent = shadowOf(game).nextStartedActivityForResult
            NexonGSMTKManager.onActivityResult(game, consent.requestCode, Activity.RESULT_OK, grantedScreenCapture())
            assertEquals(game.getString(io.lorralor.sdk.common.R.string.mtk_record_screen_stop), recordButton.text)
            // This 4-byte file is the recording the second click uploads; the server must then
            // hold exactly those 4 bytes under the job's path.
            File(game.cacheDir, "recording-recording-1.mp4").writeBytes(byteArrayOf(0, 0, 0, 24))
            recordButton.performClick()
            until(100) { status("recording-1") != null }
            assertEquals("COMPLETED", status("recording-1"))
            assertEquals(4, server.media["jobs/recording-1/recording-recording-1.mp4"]?.size)
        }
    }
}
