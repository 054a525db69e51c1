/*
 * Runs the section survey screen and the grid screen against the loopback server, checking the
 * layout, the validation, the answers that are posted, photo uploads, view recycling and the
 * validation rules. The identity settings on KmmIdentityManager and the user code in
 * SharedPreferences are global, so each test sets the ones it needs, and appAgain resets the
 * identity afterwards. received reads back the JSON bodies the server recorded for a route, which
 * lets assertions check exactly what the screen sent. The screens load their sections
 * asynchronously, so until waits for the adapter or for server calls before any view is touched.
 */
package io.lorralor.sdk.sectionsurvey

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.BaseScrollSurveyViewHolder
import io.lorralor.sdk.sectionsurvey.ui.grid.MtkGridQuestionScrollActivity
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmSurveyValidationManager.validateOnSurveyQuestion
import io.lorralor.sharedmodule.model.KmmConstants
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.model._FillBlankRule
import io.lorralor.sharedmodule.model._QuestionDetail
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.HostProcess
import standin.LoopbackServer
import java.io.File

/** The section survey and grid screens against the survey server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SectionSurveyTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Resets the global system type and user id, so a later test does not inherit APP_TEST_SDK or
     * "u-me".
     */
    @After
    fun appAgain() {
        KmmIdentityManager.systemType = KmmSystemType.APP
        KmmIdentityManager.setUserId(null)
    }

    /**
     * Returns every body recorded for the route, or an empty list when the "received" object or
     * the route is missing, so asserting that nothing was posted needs no null checks.
     */
    private fun LoopbackServer.received(route: String) =
        data.getAsJsonObject("sectionSurveys").getAsJsonObject("received")?.getAsJsonArray(route)?.toList().orEmpty()

    private fun until(condition: () -> Boolean) = HostProcess.until(100, condition)

    /**
     * Takes the first child of the RecyclerView, which these tests treat as the container holding
     * the question cells.
     */
    private fun cells(activity: Activity): ViewGroup =
        (activity.findViewById<RecyclerView>(R.id.rv_cell_list)!!.getChildAt(0) as ViewGroup)

    /**
     * Collects matching views depth first and does not search inside a view that already matches.
     */
    private fun <T : View> ViewGroup.find(type: Class<T>): List<T> =
        (0 until childCount).flatMap { i -> getChildAt(i).let { if (type.isInstance(it)) listOf(type.cast(it)) else if (it is ViewGroup) it.find(type) else emptyList() } }

    /**
     * Every screen is opened with scroll type 1, and the string pairs add the pack type and the
     * pack or question id.
     */
    private fun surveyIntent(vararg extras: Pair<String, String>) = Intent(app, MTKSectionSurveyActivity::class.java)
        .putExtra("EXTRA_SCROLL_TYPE", 1).apply { extras.forEach { putExtra(it.first, it.second) } }

    @Test
    fun aSectionIsShownValidatedAndPostedThenTheNextOneFinishesTheScreen() = LoopbackServer().use { server ->
        KmmIdentityManager.systemType = KmmSystemType.APP_TEST_SDK
        // The APP_TEST_SDK mode reads the user code from this preference file, and commit writes
        // it synchronously before the activity starts.
        app.getSharedPreferences("MTK_APP_TEST_USER_CODE", 0).edit().putString("user-code", "user-code-1").commit()
        val controller = Robolectric.buildActivity(MTKSectionSurveyActivity::class.java,
            surveyIntent("packType" to "inapp", "EXTRA_SURVEYPACK_ID" to "pack-inapp")).setup()
        val activity = controller.get()
        until { activity.findViewById<RecyclerView>(R.id.rv_cell_list)!!.adapter != null }
        val list = cells(activity)
        // The first section has six cells: the title cell, the cell at 3 with the wheel question,
        // the cell at 4 with the constant sum question, and the upload cell at 5.
        assertEquals(6, list.childCount)
        assertEquals("Your race", list.getChildAt(0).findViewById<android.widget.TextView>(R.id.tv_question_title)!!.text.toString())
        assertEquals("Which kart did you drive most?", list.getChildAt(3).findViewById<android.widget.TextView>(R.id.tv_question_title)!!.text.toString())
        assertEquals("Make the values add up to 100", list.getChildAt(4).findViewById<android.widget.TextView>(R.id.tv_question_guide_description)!!.text.toString())

        activity.findViewById<View>(R.id.btn_confirm)!!.performClick()
        // Confirming with required answers missing must turn on invalid-question check mode and
        // must post nothing.
        assertTrue(KmmSurveyDataManager.isInvalidQuestionCheckMode)
        assertTrue(server.received("surveySectionCompletion").isEmpty())

        val wheel = list.getChildAt(3) as ViewGroup
        val picker = wheel.find(NumberPicker::class.java).single()
        // Changing the picker from 1 to 2 must pick the option "Thunderbolt racing edition" and
        // show it in tv_answer.
        shadowOf(picker).onValueChangeListener.onValueChange(picker, 1, 2)
        assertEquals("Thunderbolt racing edition", wheel.findViewById<android.widget.TextView>(R.id.tv_answer)!!.text.toString())
        val field = (list.getChildAt(4) as ViewGroup).find(EditText::class.java)[0]
        field.setText("100")
        // The value only reaches the answer when the field loses focus, so the focus change is
        // fired by hand.
        field.onFocusChangeListener.onFocusChange(field, false)
        activity.findViewById<View>(R.id.btn_confirm)!!.performClick()
        // A second getSurveySection call means the next section has been fetched, which happens
        // only after the completion was posted.
        until { server.received("getSurveySection").size == 2 }
        val posted = server.received("surveySectionCompletion").single().asJsonObject
        assertEquals("sec-1", posted["sectionId"].asString)
        assertEquals("sec-2", posted["nextSectionId"].asString)
        assertEquals("Thunderbolt racing edition", posted.getAsJsonObject("answers").getAsJsonArray("q-wheel")[0].asString)
        // Only the first field was filled, so the second entry is 0 and the total is 100 + 0 =
        // 100, the required sum.
        assertEquals("""{"prefix":"Item","value":0}""", posted.getAsJsonObject("answers").getAsJsonArray("q-sum")[1].toString())

        until { cells(activity).childCount == 2 }
        cells(activity).getChildAt(1).findViewById<View>(R.id.btn_open_grid_answer)!!.performClick()
        // The grid screen is opened for a result and then built by hand from that same intent.
        val opened = shadowOf(activity).nextStartedActivityForResult
        val grid = Robolectric.buildActivity(MtkGridQuestionScrollActivity::class.java, opened.intent).setup().get()
        val rows = grid.findViewById<ViewGroup>(R.id.ll_main_container)!!
        val submit = grid.findViewById<View>(R.id.btn_submit)!!
        val firstRow = (rows.getChildAt(0) as ViewGroup).find(RadioButton::class.java)
        firstRow[0].isChecked = true
        firstRow[2].isChecked = true
        // Checking index 2 clears index 0, so each row holds a single choice.
        assertFalse(firstRow[0].isChecked)
        // Submit stays hidden until every row has an answer; after row 2 is answered it can be
        // pressed.
        assertEquals(View.GONE, submit.visibility)
        (rows.getChildAt(1) as ViewGroup).find(RadioButton::class.java)[1].isChecked = true
        submit.performClick()
        // Passes the grid's result back to the survey screen as if the grid had closed.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(grid).resultCode, shadowOf(grid).resultIntent)
        activity.findViewById<View>(R.id.btn_confirm)!!.performClick()
        until { activity.isFinishing }
        // The last section finishes the screen and returns the id of the completion of sec-2.
        assertEquals("completion-sec-2", shadowOf(activity).resultIntent.getStringExtra("completionId"))
        val gridAnswers = server.received("surveySectionCompletion")[1].asJsonObject.getAsJsonObject("answers")["q-grid"]
        // Each grid row id maps to the list of chosen labels.
        assertEquals("""{"row-1":["Good"],"row-2":["OK"]}""", gridAnswers.toString())
    }

    /** The gallery's media provider: every item is the one picture. */
    class Gallery : ContentProvider() {
        /**
         * query always returns one row whose DATA column holds the picture's path, whatever the
         * URI, and openFile always opens that file read-only.
         */
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(picture.path)) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "image/png"
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Copies a drawable PNG from the module's source tree into a temporary file once per
             * process; the path is relative, so it resolves against the working directory of the
             * test run.
             */
            val picture: File = File.createTempFile("picked", ".png").also {
                File("src/main/res/drawable/btn_image_remove_charcoal_grey_32.png").copyTo(it, overwrite = true)
            }
        }
    }

    @Test
    fun aPhotoPickedForAQuestionIsUploadedAndBecomesItsAnswer() = LoopbackServer().use { server ->
        KmmIdentityManager.systemType = KmmSystemType.APP_TEST_SDK
        app.getSharedPreferences("MTK_APP_TEST_USER_CODE", 0).edit().putString("user-code", "user-code-1").commit()
        // Registers Gallery under the "media" authority, so MediaStore content URIs resolve to it.
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val activity = Robolectric.buildActivity(MTKSectionSurveyActivity::class.java,
            surveyIntent("packType" to "survey", "EXTRA_SURVEYPACK_ID" to "pack-inapp")).setup().get()
        until { activity.findViewById<RecyclerView>(R.id.rv_cell_list)!!.adapter != null }
        val cell = cells(activity).getChildAt(5)
        cell.findViewById<View>(R.id.upload_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Item 1 of the source dialog must open the gallery, which the check on
        // MediaStore.Images.Media.EXTERNAL_CONTENT_URI confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.data)
        // Returns item 7 from the gallery; Gallery ignores the id and serves its one picture.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(picker.intent.data, "7")))
        until { cell.findViewById<ViewGroup>(R.id.ll_image_list)!!.childCount == 1 }
        val upload = server.received("createUserImageUpload").single().asJsonObject
        assertEquals("q-upload", upload["questionId"].asString)
        // The posted size is the pixel width and height of the picked picture, 32 by 32.
        assertEquals(listOf(32, 32), upload.getAsJsonArray("size").map { it.asInt })
        // In APP_TEST_SDK mode the upload is also recorded under appTest, carrying the user code
        // from the preferences.
        assertEquals("user-code-1", server.data.getAsJsonObject("appTest").getAsJsonObject("received").getAsJsonArray("createUserImageUpload")[0].asJsonObject["userCode"].asString)
        assertTrue(server.media.keys.single().startsWith("userImageUpload/"))
        assertEquals(1, KmmSurveyDataManager.getSurveyQuestionWithId("q-upload")!!.answers!!.size)

        var handed: Any? = "none"
        activity.showImagePicker(KmmSurveyDataManager.getSurveyQuestionWithId("q-upload")!!, "image") { handed = it }
        val again = shadowOf(activity).nextStartedActivityForResult
        // The "nowhere" authority has no provider, so nothing can be read and the callback must
        // receive null rather than keep "none".
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://nowhere/7")))
        assertEquals(null, handed)
    }

    @Test
    fun aRecycledCellShowsOnlyItsOwnItem() = LoopbackServer().use {
        KmmIdentityManager.systemType = KmmSystemType.APP_TEST_SDK
        app.getSharedPreferences("MTK_APP_TEST_USER_CODE", 0).edit().putString("user-code", "user-code-1").commit()
        val activity = Robolectric.buildActivity(MTKSectionSurveyActivity::class.java,
            surveyIntent("packType" to "inapp", "EXTRA_SURVEYPACK_ID" to "pack-inapp")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_cell_list)!!
        until { list.adapter != null }
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<BaseScrollSurveyViewHolder>
        // One view holder is created and then bound to position 1 and to position 2, as a recycled
        // RecyclerView cell would be.
        val info = adapter.onCreateViewHolder(list, adapter.getItemViewType(1))
        adapter.onBindViewHolder(info, 1)
        adapter.onBindViewHolder(info, 2)
        // After being rebound to position 2, the title and number views are expected to be
        // visible.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.tv_question_title, R.id.tv_question_num).map { info.itemView.findViewById<View>(it)!!.visibility })
        info.attachedVideoURL = "http://localhost:18080/s3/clip.mp4"
        info.setAttachmentInteractions(activity)
        info.attachedImageURL = "http://localhost:18080/s3/thumb.png"
        info.attachedVideoURL = null
        // Once the video URL is cleared and an image URL set, the video view must be hidden.
        info.setAttachmentInteractions(activity)
        assertEquals(View.GONE, info.attachedVideoView.visibility)

        // Index 3 of the data objects is the wheel question, the same position as its cell.
        val question = KmmSurveyDataManager.getDataObjects()[3] as KmmSurveyQuestion
        val wheel = adapter.onCreateViewHolder(list, adapter.getItemViewType(3))
        val answer = wheel.itemView.findViewById<android.widget.TextView>(R.id.tv_answer)!!
        question.answers = listOf("Saber")
        adapter.onBindViewHolder(wheel, 3)
        assertEquals("Saber", answer.text.toString())
        question.answers = listOf("Gone kart")
        adapter.onBindViewHolder(wheel, 3)
        // "Gone kart" is not an option, so the answer text is cleared and the picker value is
        // expected to be 1.
        assertEquals("", answer.text.toString())
        assertEquals(1, (wheel.itemView as ViewGroup).find(NumberPicker::class.java).single().value)
    }

    @Test
    fun anInterviewQuestionHandsItsAnswerBack() = LoopbackServer().use {
        // A user id is set, and the system type stays as appAgain left it.
        KmmIdentityManager.setUserId("u-me")
        val activity = Robolectric.buildActivity(MTKSectionSurveyActivity::class.java,
            surveyIntent("packType" to "interview", "EXTRA_SURVEYQUESTION_ID" to "q-wheel")).setup().get()
        until { activity.findViewById<RecyclerView>(R.id.rv_cell_list)!!.adapter != null }
        val picker = cells(activity).find(NumberPicker::class.java).single()
        // Moving the picker from 1 to 0 selects "Dragon".
        shadowOf(picker).onValueChangeListener.onValueChange(picker, 1, 0)
        activity.findViewById<View>(R.id.btn_confirm)!!.performClick()
        // In interview mode confirm finishes at once, with no server round trip, and returns the
        // answers as a string list extra.
        assertTrue(activity.isFinishing)
        assertEquals(arrayListOf("Dragon"), shadowOf(activity).resultIntent.getStringArrayListExtra("answers"))
    }

    @Test
    fun requiredAnswersAndTheConstantSumTotalDecideValidity() {
        // A constant sum question with a total of 100 and no answers yet.
        val sum = KmmSurveyQuestion(KmmConstants.TYPE_CONSTANT_SUM, question = _QuestionDetail(fillBlankRule = _FillBlankRule(totalNumber = 100.0)))
        // Replaces the answers with prefix and value maps, one for each value given.
        fun answered(vararg values: Any) = sum.apply { answers = values.map { mapOf("prefix" to "p", "value" to it) } }
        // With no answers the question is invalid.
        assertFalse(validateOnSurveyQuestion(sum))
        assertTrue(validateOnSurveyQuestion(answered(60, 40)))
        // 33.5 and 66.5 are exact in binary, so the floats add to exactly 100.
        assertTrue(validateOnSurveyQuestion(answered(33.5f, 66.5f)))
        assertFalse(validateOnSurveyQuestion(answered(60, 30)))
        // Going over the total, 60 + 50 = 110, is invalid just as falling short is.
        assertFalse(validateOnSurveyQuestion(answered(60, 50)))
        // An info question is valid without any answer.
        assertTrue(validateOnSurveyQuestion(KmmSurveyQuestion(KmmConstants.TYPE_INFO)))
        // A grid row with an empty list of choices makes the grid question invalid.
        assertFalse(validateOnSurveyQuestion(KmmSurveyQuestion(KmmConstants.TYPE_GRID).apply { gridAnswers = mapOf("row-1" to emptyList()) }))
    }
}
