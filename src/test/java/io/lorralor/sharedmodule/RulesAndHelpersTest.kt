/*
 * Checks rule and helper code that needs no login. It covers profile-completion rules in
 * KmmProfileSurveyManager, payouts and bank info in KmmPayoutManager, and mobile-UX task reporting
 * for both system types. It also covers the validation, error, text, date and dialog helpers in
 * KmmCommonUtil and KmmUtility. Some tests start a LoopbackServer for calls that reach the server;
 * toast and dialog tests run on a Robolectric activity and idle the main looper so posted UI work
 * happens before the assertions. The tests change the default Locale, the system type, the
 * signed-in user, the bank infos and the data manager, and the After hook restores or clears each
 * of these.
 */
package io.lorralor.sharedmodule

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmMobileUXManager
import io.lorralor.sharedmodule.manager.KmmPayoutManager
import io.lorralor.sharedmodule.manager.KmmProfileSurveyManager
import io.lorralor.sharedmodule.manager.KmmThinkerDataManager
import io.lorralor.sharedmodule.model.KmmBankInfo
import io.lorralor.sharedmodule.model.KmmCampaign
import io.lorralor.sharedmodule.model.KmmMobileUX
import io.lorralor.sharedmodule.model.KmmParseDate
import io.lorralor.sharedmodule.model.KmmSurveyPack
import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.model.KmmUser
import io.lorralor.sharedmodule.utils.KmmCommonUtil
import io.lorralor.sharedmodule.utils.KmmCommonUtil.getDisplayMessage
import io.lorralor.sharedmodule.utils.KmmCommonUtil.getErrorCode
import io.lorralor.sharedmodule.utils.KmmUtility
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.LoopbackServer

/** Profile, payout and mobile-UX rules, and the common helpers. */
@RunWith(RobolectricTestRunner::class)
class RulesAndHelpersTest {
    /**
     * Captured when the test instance is built, before any test changes the default, so reset can
     * put it back.
     */
    private val english = Locale.getDefault()

    @After
    fun reset() {
        Locale.setDefault(english)
        KmmIdentityManager.systemType = KmmSystemType.APP
        KmmIdentityManager.myKmmUser = null
        KmmPayoutManager.bankInfos = null
        KmmThinkerDataManager.resetData()
    }

    /**
     * Builds a bare survey pack with only an id and a profile pack type.
     */
    private fun pack(id: String, type: String) = KmmSurveyPack(profilePackType = type).apply { objectId = id }

    @Test
    fun profileRulesFollowTheCompletedPacks() {
        val core = pack("pack-core", "Core Profile")
        val game = pack("pack-game", "Game Preference")
        // One of three packs is done, which gives 33.
        assertEquals(33, KmmProfileSurveyManager.profileCompletionRateInt(listOf(core, game, pack("pack-hobby", "Hobby")), listOf("pack-core")))
        // Calling with null lists also gives one third here.
        assertEquals(1 / 3f, KmmProfileSurveyManager.profileCompletionRateFloat(null, null), 0.001f)
        // The second argument alone changes whether the same game pack counts as core.
        assertTrue(KmmProfileSurveyManager.isCoreProfile(game, true))
        assertFalse(KmmProfileSurveyManager.isCoreProfile(game, false))
        // isCoreProfileDone gives the opposite of the flag passed in for both values.
        assertTrue(KmmProfileSurveyManager.isCoreProfileDone(false))
        assertFalse(KmmProfileSurveyManager.isCoreProfileDone(true))
        assertTrue(KmmProfileSurveyManager.isRequiredProfileDone(KmmCampaign(applicationProfileCheck = false), true))
        assertFalse(KmmProfileSurveyManager.isRequiredProfileDone(KmmCampaign(), true))
        // Only the game pack is expected among the unfinished packs for the campaign's two
        // required types.
        assertEquals(listOf(game), KmmProfileSurveyManager.getUnfinishedRequiredProfilePacksFor(KmmCampaign(requiredProfilePackList = listOf("Game Preference", "Core Profile"))))
        assertTrue(KmmProfileSurveyManager.hasUnfinishedProfilePack())
        assertEquals(KmmSurveyScrollType.VERTICAL_SCROLL, KmmSurveyPack(platform = "nexon").scrollType)
        val phoneOnX = mapOf("device" to "Pixel", "carrier" to "X", "os" to "14")
        val phoneOnY = mapOf("device" to "Pixel", "carrier" to "Y", "os" to "14")
        // The entry equal to the current device moves to the front and is not added a second time.
        assertEquals(listOf(phoneOnY, phoneOnX), KmmThinkerDataManager.updatedDeviceInfo(listOf(phoneOnX, phoneOnY), phoneOnY))
        LoopbackServer().use {
            // The expected redo date is a base value in epoch seconds plus 29 days of 86400
            // seconds.
            assertEquals(1700000000L + 29 * 86400, runBlocking { KmmThinkerDataManager.nextProfileRedoDateInLong("pack-core", false) })
        }
    }

    @Test
    fun payoutsComeFromTheSignedInUserAndTheBanksFromTheServerOnce() {
        // With the KOREA locale a bank payout is listed; with the US locale at the end of this
        // test it is not.
        Locale.setDefault(Locale.KOREA)
        KmmIdentityManager.myKmmUser = KmmUser(paypalEmail = "mina@example.com", isPaypalEmailVerified = true, amazonEmail = "mina@example.com",
            bankInfo = mapOf("accNumber" to "123-45", "recName" to "Mina"), connectedBank = KmmBankInfo().apply { objectId = "bank-kb" })
        LoopbackServer().use { server ->
            val payouts = runBlocking { KmmPayoutManager.getMyPayouts() }!!
            assertEquals(listOf("paypal", "amazon", "bank"), payouts.map { it?.type })
            // The completed flags follow the user's data: paypal is verified, amazon is not, and
            // the bank entry counts as complete.
            assertEquals(listOf(true, false, true), payouts.map { it?.completed })
            assertEquals("KB Kookmin", payouts[2]?.bankInfo?.name)
            // Calling a second time must not ask the server for bank info again.
            runBlocking { KmmPayoutManager.getMyPayouts() }
            assertEquals(1, server.requests.count { it[0] == "/functions/getBankInfo" })

            // An update is needed only when the account number, the name or the bank id differs
            // from what is stored.
            assertFalse(KmmPayoutManager.bankDataShouldBeUpdated("123-45", "Mina", "bank-kb"))
            assertTrue(KmmPayoutManager.bankDataShouldBeUpdated("999-00", "Mina", "bank-kb"))
            runBlocking { KmmPayoutManager.updateMyBankInfo("999-00", "Mina", "bank-sh") }
            // Both sides are wrapped as JsonPrimitive so the server's stored bankInfoObjectId can
            // be compared with bank-sh.
            assertEquals(JsonPrimitive("bank-sh"), server.data.getAsJsonArray("bankAccounts")[0].asJsonObject["bankInfoObjectId"].let { JsonPrimitive(it.asString) })
        }
        Locale.setDefault(Locale.US)
        // This runs after the server is closed and needs no bank call, since only paypal and
        // amazon are listed under the US locale.
        assertEquals(listOf("paypal", "amazon"), runBlocking { KmmPayoutManager.getMyPayouts() }!!.map { it?.type })
    }

    @Test
    fun mobileUxCompletionsAreReportedByCloudFunctionForTheAppAndByRouteForTheSdk() {
        LoopbackServer().use {
            // This first call runs under the system type the After hook left, APP, with no user
            // code.
            val first = runBlocking { KmmMobileUXManager.mobileUXTaskCompletion("ux-1", "task-1", "part-1", "s1", 1, 2, true, null) }
            assertEquals(listOf("task-1"), first?.completedTaskIds)
            KmmIdentityManager.systemType = KmmSystemType.APP_TEST_SDK
            val second = runBlocking { KmmMobileUXManager.mobileUXTaskCompletion("ux-1", "task-2", "part-1", "s2", 3, 4, true, "user-code-1") }
            // The completed task ids from both calls accumulate, so the result lists task-1 and
            // task-2.
            assertEquals(listOf("task-1", "task-2"), second?.completedTaskIds)
            val all = runBlocking { KmmMobileUXManager.mobileUxCompletion("ux-1", "part-1", listOf("s1", "s2"), "user-code-1") }
            val ux = KmmMobileUX(tasks = listOf(JsonPrimitive("task-1"), JsonPrimitive("task-2")))
            // The UX counts as finished only against the result from the final completion call;
            // the first result, with only task-1, does not.
            assertTrue(KmmMobileUXManager.didCompletedAllMobileUXTasks(ux, all))
            assertFalse(KmmMobileUXManager.didCompletedAllMobileUXTasks(ux, first))
        }
    }

    @Test
    fun screenNamesErrorsAndTextsFollowTheirRules() {
        // The cases below reject a single character, a name made only of digits, and a special
        // character.
        assertTrue(KmmCommonUtil.isValidScreenName("Mina Kim"))
        assertFalse(KmmCommonUtil.isValidScreenName("M"))
        assertFalse(KmmCommonUtil.isValidScreenName("123456"))
        assertFalse(KmmCommonUtil.isValidScreenName("Mina!"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        runBlocking { KmmCommonUtil.showScreenNameValidationError(activity, "Mina!", null) }
        // The toast is posted to the main thread, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Special characters are not allowed.", ShadowToast.getTextOfLatestToast())
        runBlocking { KmmCommonUtil.showScreenNameValidationError(activity, "M", null) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Enter 2 to 30 characters.", ShadowToast.getTextOfLatestToast())
        // With the flag true, a business initialRole replaces the user's own screen name; a null
        // user gives Unknown.
        assertEquals("NEXON Manager", KmmCommonUtil.screenNameOf(activity, KmmUser(screenName = "x", initialRole = "business"), true))
        assertEquals("Unknown", KmmCommonUtil.screenNameOf(activity, null, false))

        // The throwable's message is JSON text. getDisplayMessage reads its error field and
        // getErrorCode reads its code field.
        val error = Throwable("""{"code":141,"error":"Campaign closed"}""")
        assertEquals("Campaign closed", error.getDisplayMessage())
        assertEquals(141, error.getErrorCode())
        assertEquals("Season", KmmCommonUtil.convertMapToPushObject(mapOf("title" to "Season", "body" to "starts"))?.title)
        assertEquals(12, KmmCommonUtil.generateRandomString(12).length)
        // The admin part of the host is dropped.
        assertEquals("https://first.example/a.png", KmmCommonUtil.safeURLForNEXONMedia("https://first-admin.example/a.png"))

        // The ISO string and the Date must name the same instant in milliseconds.
        assertEquals(Date(1_700_000_000_000L), KmmUtility.getDateFromISOString("2023-11-14T22:13:20.000Z"))
        assertEquals("Nov 14, 2023", KmmUtility.getFormattedTimeStringFromKmmDate("yMMMd", KmmParseDate("2023-11-14T22:13:20.000Z")))
        assertTrue(KmmUtility.isValidEmail("mina@example.com"))
        assertFalse(KmmUtility.isValidEmail("mina@"))
    }

    /**
     * Collects every EditText under a view in child order, depth first. The dialog test relies on
     * that order to match the fields with their placeholders.
     */
    private fun inputs(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { inputs(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Starts a suspend dialog call on the main thread, lets the user act on the dialog, and gives the call's answer. */
    private fun <T> answer(call: suspend () -> T, user: (AlertDialog) -> Unit): T {
        // UNDISPATCHED runs the call on the current thread until its first suspension, so the
        // dialog exists before the looper is idled.
        val result = GlobalScope.async(Dispatchers.Main, CoroutineStart.UNDISPATCHED) { call() }
        shadowOf(Looper.getMainLooper()).idle()
        // Acts on the most recently shown dialog, which is the one the call just opened.
        user(ShadowAlertDialog.getLatestAlertDialog())
        shadowOf(Looper.getMainLooper()).idle()
        // runBlocking waits for the answer the call resumed with after the user's action.
        return runBlocking { result.await() }
    }

    @Test
    fun alertsAndInputDialogsHandBackWhatTheUserDid() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var confirmed = 0
        KmmUtility.showAlert(activity, "Title", "Body", "Cancel", "OK", null, {}, { confirmed++ }, {})
        // Clicking the positive button must run only the confirm callback, once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, confirmed)

        val typed = answer({ KmmUtility.showMultiInputAlert(activity, placeholder = listOf("Name", "Email"), confirmBtnText = "OK") }) { dialog ->
            val fields = inputs(dialog.window!!.decorView)
            fields[0].setText("Mina")
            fields[1].setText("mina@example.com")
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        assertEquals(listOf("Mina", "mina@example.com"), typed)
        // Confirming without typing anything returns the default value.
        val single = answer({ KmmUtility.showSingleInputAlert(activity, placeholder = "Name", defaultValue = "Kim") }) { dialog ->
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        assertEquals("Kim", single)
        // Cancelling returns an empty string, not null and not the default value.
        val cancelled = answer({ KmmUtility.showSingleInputAlert(activity, placeholder = "Name", defaultValue = "Kim", cancelBtnText = "Cancel") }) { dialog ->
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        }
        assertEquals("", cancelled)
    }
}
