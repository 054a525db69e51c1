/*
 * Drives the app-test network calls against a LoopbackServer started inside each test, then checks
 * two things: the shared state left in KmmRemoteAppTestDataManager and KmmIdentityManager, and the
 * request bodies the server recorded, which are read back through the received helper. Most tests
 * log in first through logIn, because the survey queue reads the login data that logIn stores. The
 * After hook resets the data manager so that no login or queue state carries from one test into
 * the next. The last two tests check nx-log event matching and each filter operator of
 * KmmCommandFilterCondition against one-field JSON objects.
 */
package io.lorralor.sharedmodule

import io.lorralor.sharedmodule.enum_.KmmAppTestAuthMethod
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmInAppSurveyManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestDataManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestNetwork
import io.lorralor.sharedmodule.model.KmmCommandFilterCondition
import io.lorralor.sharedmodule.model.KmmCommandFilterOperator
import io.lorralor.sharedmodule.model.KmmCommandFilterValueType
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.LoopbackServer

/** The app-test network and state, against the app-test server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppTestNetworkTest {
    /**
     * The same user code goes into every user-code call, and the login test checks that the server
     * received exactly this value.
     */
    private val code = "user-code-1"

    @After
    fun logOut() {
        // KmmRemoteAppTestDataManager is a shared object, so its login data and survey queue would
        // otherwise survive into the next test.
        KmmRemoteAppTestDataManager.reset()
    }

    /**
     * Reads what the server stored under data.appTest.received for one route and turns each
     * element into a kotlinx JsonObject by reparsing its toString text. A missing received object
     * or a missing route gives an empty list, not null, but a missing appTest object is not
     * guarded.
     */
    private fun LoopbackServer.received(route: String): List<JsonObject> =
        data.getAsJsonObject("appTest").getAsJsonObject("received")?.getAsJsonArray(route)
            ?.map { Json.parseToJsonElement(it.toString()).jsonObject }.orEmpty()

    /**
     * Logs in with a fixed device map and the shared code, passes the response to setLogin and
     * returns whatever setLogin returns; the tests expect null when the login succeeds.
     */
    private fun logIn() = runBlocking {
        KmmRemoteAppTestNetwork.setLogin(KmmRemoteAppTestNetwork.callLogIn(mapOf("deviceId" to "d-1", "build" to 12, "emulator" to false), code))
    }

    @Test
    fun loginFillsTheStateAndTheServerHearsTheBodyAndTheUserCode() {
        LoopbackServer().use { server ->
            assertNull(logIn())
            val login = KmmRemoteAppTestDataManager.loginData!!
            assertTrue(login.isScreenCaptureAllowed)
            assertFalse(login.isMicrophoneAllowed)
            assertEquals(2L, login.sessionCount)
            assertEquals(12, login.androidMinimumTestBuildNumber)
            assertEquals("u-me", KmmIdentityManager.myUserId)
            // The userCode key is removed from the recorded body with Map minus, so the rest of
            // the body must match the map given to callLogIn exactly, including the number and
            // boolean types.
            assertEquals(Json.parseToJsonElement("""{"deviceId":"d-1","build":12,"emulator":false}"""), JsonObject(server.received("login")[0] - "userCode"))

            runBlocking { KmmRemoteAppTestNetwork.callGetInitialSettingInfo(mapOf("os" to "android"), code) }
            // Fetching the initial settings with a user code must leave the auth method at
            // USER_CODE.
            assertEquals(KmmAppTestAuthMethod.USER_CODE, KmmRemoteAppTestDataManager.authMethod)
            // toString on a string JsonPrimitive keeps the surrounding quotes, so they are trimmed
            // before comparing.
            assertEquals(code, server.received("getInitialSettingInfo")[0]["userCode"]?.toString()?.trim('"'))

            // A wrong code still returns a response, and setLogin turns it into an error message.
            val refused = runBlocking { KmmRemoteAppTestNetwork.callLogIn(mapOf(), "wrong-code") }
            assertEquals("Invalid login code", KmmRemoteAppTestNetwork.setLogin(refused))
        }
    }

    @Test
    fun surveyPacksQueueByTheirTriggersAndTheEventPackComesFirst() {
        LoopbackServer().use { server ->
            logIn()
            var events: List<String?>? = null
            // The callback's list is mapped to event names, and the expected order is the order in
            // which the server sent them.
            runBlocking { KmmRemoteAppTestNetwork.callGetEventTriggers(code) { list, _ -> events = list?.map { it.eventName } } }
            assertEquals(listOf("stage_clear", "shop_open"), events)

            runBlocking { KmmRemoteAppTestNetwork.callGetSurveyPack("cmd-1") { _, _ -> } }
            // Fetching a pack by command id must put it first in loginData's session-based pack
            // list.
            assertEquals("pack-command", KmmRemoteAppTestDataManager.loginData!!.sessionBasedSurveyPacks!![0].objectId)
            runBlocking { KmmRemoteAppTestNetwork.callEvent(code, mapOf("eventName" to "stage_clear")) { _, _, _ -> } }
            // An event the server matches queues its event pack, and the next
            // getCurrentSurveyPackToShow gives that pack before any session pack.
            assertEquals("pack-event", KmmRemoteAppTestDataManager.getCurrentSurveyPackToShow()?.objectId)
            // Drops the event pack so that the following calls reach the other queued packs.
            KmmRemoteAppTestDataManager.removeInAppSurveyPackFromQueue(KmmRemoteAppTestDataManager.currentEventBasedPack)
            // Session 2 of 30 minutes has reached the command pack's session 1, not session 5 nor 60 minutes.
            assertEquals("pack-command", KmmRemoteAppTestDataManager.getCurrentSurveyPackToShow()?.objectId)
            // Each pack is handed out once, so a second call with the counters unchanged gives
            // null.
            assertNull(KmmRemoteAppTestDataManager.getCurrentSurveyPackToShow())
            // Raising the counters to session 5 and 60 minutes makes the session-5 pack due and
            // then the time-60 pack, in that order, and after that nothing is left.
            KmmRemoteAppTestDataManager.loginData!!.sessionCount = 5
            KmmRemoteAppTestDataManager.loginData!!.totalSessionTime = 60
            assertEquals("pack-session-5", KmmRemoteAppTestDataManager.getCurrentSurveyPackToShow()?.objectId)
            assertEquals("pack-time-60", KmmRemoteAppTestDataManager.getCurrentSurveyPackToShow()?.objectId)
            assertNull(KmmRemoteAppTestDataManager.getCurrentSurveyPackToShow())

            runBlocking {
                KmmRemoteAppTestNetwork.callInAppSections(code, mapOf("surveyPackId" to "pack-event")) { source, _ ->
                    assertNull(KmmRemoteAppTestNetwork.setInAppSections(source))
                }
                // The answers mix a string and a number, and the server must record them unchanged
                // as the JSON array ["good",4].
                KmmRemoteAppTestNetwork.callInAppAnswer(code, mapOf("questionId" to "q-1", "answers" to listOf("good", 4))) { }
            }
            assertEquals("sec-1", KmmInAppSurveyManager.sections.single().objectId)
            assertEquals("""["good",4]""", server.received("inAppAnswer")[0]["answers"].toString())
            // The event is sent again so that something may be queued, and reset must then leave
            // nothing to show.
            runBlocking { KmmRemoteAppTestNetwork.callEvent(code, mapOf("eventName" to "stage_clear")) { _, _, _ -> } }
            KmmRemoteAppTestDataManager.reset()
            assertNull(KmmRemoteAppTestDataManager.getCurrentSurveyPackToShow())
        }
    }

    @Test
    fun reportsAndRoomsReachTheServer() {
        LoopbackServer().use { server ->
            logIn()
            var room: String? = null
            runBlocking {
                KmmRemoteAppTestNetwork.callCapture(code, mapOf("url" to "shot.png")) { }
                KmmRemoteAppTestNetwork.callCaptureDetail(code, mapOf("captureId" to "c-1")) { }
                KmmRemoteAppTestNetwork.callScreenShotDetail(code, mapOf("captureId" to "c-1")) { }
                KmmRemoteAppTestNetwork.callLog(code, mapOf("text" to "hello")) { }
                // This callLog overload takes no user code and no callback. It is the second log
                // request the server records, so index 1 holds its list.
                KmmRemoteAppTestNetwork.callLog(mapOf("log" to listOf("100", "160"), "isNew" to "true", "sid" to "abcdefabcdef"))
                KmmRemoteAppTestNetwork.callCustomLog(code, mapOf("key" to "k")) { }
                KmmRemoteAppTestNetwork.callDeviceToken(code, mapOf("token" to "fcm-1")) { }
                // This call is recorded under a route with a different name, which the loop below
                // checks.
                KmmRemoteAppTestNetwork.callAppTestUserAuthInfo(code, mapOf("type" to "nexon", "guid" to "g-1")) { }
                KmmRemoteAppTestNetwork.callMobileUxTaskCompletion(code, mapOf("mobileUxTaskId" to "task-1")) { }
                KmmRemoteAppTestNetwork.callMobileUxCompletion(code, mapOf("mobileUxId" to "ux-1")) { }
                // Fetching by command id alone stores the room info in the data manager; the
                // user-code overload instead hands its raw response to the callback, which keeps
                // it for setGetJanusRoomInfo.
                KmmRemoteAppTestNetwork.callGetJanusRoomInfo("cmd-room") { _, _ -> }
                KmmRemoteAppTestNetwork.callGetJanusRoomInfo(code, mapOf("commandID" to "cmd-room")) { source, _ -> room = source }
            }
            // Each route must be hit exactly once, and the route name is used as the assertion
            // message so a failure shows which route it was.
            for (route in listOf("capture", "captureDetail", "screenShotDetail", "customLog", "deviceToken", "setNexonUserInfo",
                    "mobileUxTaskCompletion", "mobileUxCompletion")) {
                assertEquals(route, 1, server.received(route).size)
            }
            assertEquals(2, server.received("log").size)
            assertEquals("""["100","160"]""", server.received("log")[1]["log"].toString())
            // roomId comes from the command-id fetch; the pin is checked only after the response
            // kept from the callback has been applied.
            assertEquals(1234L, KmmRemoteAppTestDataManager.janusRoomInfo?.roomId)
            assertNull(KmmRemoteAppTestNetwork.setGetJanusRoomInfo(room))
            assertEquals("5678", KmmRemoteAppTestDataManager.janusRoomInfo?.pin)
            var unknownRoom: Throwable? = null
            // An unknown command id reports its error through the callback.
            runBlocking { KmmRemoteAppTestNetwork.callGetJanusRoomInfo("cmd-none") { _, error -> unknownRoom = error } }
            assertEquals("No room for cmd-none", unknownRoom?.message)
            // The failed fetch must leave the stored room info as it was.
            assertEquals(1234L, KmmRemoteAppTestDataManager.janusRoomInfo?.roomId)
        }
    }

    @Test
    fun nxLogsMatchTheEventWhoseConditionsAllHold() {
        LoopbackServer().use {
            logIn()
            // An event matches only when both its name and all of its conditions hold on the JSON.
            // Rank 2 passes, rank 4 fails the rank condition, and the same fields under another
            // event name match nothing.
            assertEquals("nx-1", KmmRemoteAppTestDataManager.getValidNXLogEvent("StageClear", """{"mode":"speed","rank":2}""")?.objectId)
            assertNull(KmmRemoteAppTestDataManager.getValidNXLogEvent("StageClear", """{"mode":"speed","rank":4}""")?.objectId)
            assertNull(KmmRemoteAppTestDataManager.getValidNXLogEvent("ShopOpen", """{"mode":"speed","rank":2}""")?.objectId)
        }
    }

    /**
     * Builds a condition on field v and tests it against {"v": actual}. actual is raw JSON text,
     * so string values need their own quotes.
     */
    private fun holds(operator: KmmCommandFilterOperator, type: KmmCommandFilterValueType, value: String, actual: String) =
        KmmCommandFilterCondition(operator, type, "v", value).isSatisfied(Json.parseToJsonElement("""{"v":$actual}""").jsonObject)

    @Test
    fun filterOperatorsCompareTheLogsValueWithTheConditions() {
        // The boundaries checked below: GREATER is strict (5 against 5 fails), GREATER_EQUAL and
        // LESS_EQUAL include equality, an INT64 condition treats 5.0 as equal to 5, and a RANGE of
        // "1000,2000" includes its upper end 2000 but not 2001.
        val int = KmmCommandFilterValueType.INT64
        assertTrue(holds(KmmCommandFilterOperator.EQUAL, KmmCommandFilterValueType.STRING, "a", "\"a\""))
        assertTrue(holds(KmmCommandFilterOperator.NOT_EQUAL, KmmCommandFilterValueType.STRING, "a", "\"b\""))
        assertTrue(holds(KmmCommandFilterOperator.GREATER, int, "5", "6"))
        assertFalse(holds(KmmCommandFilterOperator.GREATER, int, "5", "5"))
        assertTrue(holds(KmmCommandFilterOperator.GREATER_EQUAL, int, "5", "5"))
        assertTrue(holds(KmmCommandFilterOperator.LESS, KmmCommandFilterValueType.DOUBLE, "1.5", "1.25"))
        assertTrue(holds(KmmCommandFilterOperator.LESS_EQUAL, int, "5", "5.0"))
        assertTrue(holds(KmmCommandFilterOperator.RANGE, KmmCommandFilterValueType.TIMESTAMP, "1000,2000", "2000"))
        assertFalse(holds(KmmCommandFilterOperator.RANGE, KmmCommandFilterValueType.TIMESTAMP, "1000,2000", "2001"))
    }
}
