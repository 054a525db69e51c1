/*
 * Drives the shared dialogs, custom views, thumbnail and video player, and utility helpers inside
 * a live activity under Robolectric, asserting on what each one shows and on what it hands back
 * through its callbacks. Every dialog check follows the same path: build and show, call idle so
 * posted work runs, fetch the latest AlertDialog, fill its visible EditTexts found by inputs, then
 * click a button through click. The hosting activity is built once per test instance and is shared
 * by every dialog and view in that test. Because heard collects callback output across several
 * dialogs, each assertion reads only its last entries.
 */
package io.lorralor.sdk.common

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.Spanned
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.lorralor.sdk.common.custom.MtkSeekBarDotContainer
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout
import io.lorralor.sdk.common.custom.widget.MTKPopup
import io.lorralor.sdk.common.custom.widget.MTKPopupWithInput
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout
import io.lorralor.sdk.common.custom.widget.MTKRoundImageButton
import io.lorralor.sdk.common.custom.widget.MTKSelectionDialog
import io.lorralor.sdk.common.custom.widget.MTKSimpleDialog
import io.lorralor.sdk.common.custom.widget.MTKSimpleDialogTextInput
import io.lorralor.sdk.common.custom.widget.MTKSimpleDialogTextInput2
import io.lorralor.sdk.common.custom.widget.MTKSimpleDialogThereeButtons
import io.lorralor.sdk.common.custom.widget.MTKTagTextView
import io.lorralor.sdk.common.custom.widget.MTKUploadProgressView
import io.lorralor.sdk.common.custom.widget.MTKVideoThumbnailView
import io.lorralor.sdk.common.manager.PreferenceManager
import io.lorralor.sdk.common.manager.TranscriptionManager
import io.lorralor.sdk.common.util.HtmlUtil
import io.lorralor.sdk.common.util.ImageLoader
import io.lorralor.sdk.common.util.MTKVideoPlayerActivity
import io.lorralor.sdk.common.util.TextLeadingMarginSpan
import io.lorralor.sdk.common.util.Util
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSpeechRecognizer
import standin.LoopbackServer

/** The common dialogs, views, video player and helpers, in an activity as the SDK's screens host them. */
@RunWith(RobolectricTestRunner::class)
class CommonUiTest {
    /**
     * Builds the activity through create, start and resume, so its supportFragmentManager can host
     * DialogFragments and its content view can take overlays.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Runs every task queued on the main looper; dialogs, dismiss callbacks and overlays posted
     * there do not appear until this runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles before the lookup so that a dialog whose show was posted has been created and is the
     * latest one.
     */
    private fun shown(): AlertDialog {
        idle()
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /**
     * Idles after the click so that dismiss callbacks run before the caller asserts on them.
     */
    private fun click(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        idle()
    }

    /**
     * Walks the view tree depth first and keeps only visible EditTexts in layout order, so index 0
     * is the first input and index 1 the second; hidden inputs are skipped and do not shift the
     * indexes.
     */
    private fun inputs(view: View): List<EditText> = when (view) {
        is EditText -> if (view.visibility == View.VISIBLE) listOf(view) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { inputs(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun popupsShowTheirTextsAndRunTheBlockOfTheButtonPressed() {
        val heard = mutableListOf<String>()
        // A null cancel label still yields a negative button, and the assertion below expects its
        // default text to be "Cancel".
        MTKPopup().setTitleText("Save?").setBodyText("Keep your lap?").setConfirmButtonText("Keep").addCancelButtonText(null)
            .setThirdButtonText("Later").setConfirmBlock { heard += "confirm" }.setThirdButtonBlock { heard += "third" }
            .setDismissBlock { heard += "dismiss" }.showWithContext(activity)
        val popup = shown()
        assertEquals("Keep your lap?", shadowOf(popup).message)
        // Maps each button slot to its label: positive gets the confirm text, negative the cancel
        // text and neutral the third text.
        assertEquals(listOf("Keep", "Cancel", "Later"), listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL).map { popup.getButton(it).text.toString() })
        click(popup, AlertDialog.BUTTON_NEUTRAL)
        // The neutral click runs the third block and then the dismiss block, in that order; the
        // confirm block does not run.
        assertEquals(listOf("third", "dismiss"), heard)

        MTKPopupWithInput().setBodyText("Your names").setInput1("Mina", "First", 1).setInput2(null, "Last", 1)
            .setConfirmBlock { first, last -> heard += "$first $last" }.showWithContext(activity)
        val input = shown()
        // Only the second field is typed into; the first keeps its prefilled "Mina", so the
        // confirm block receives "Mina" and "Kim".
        inputs(input.window!!.decorView)[1].setText("Kim")
        click(input, AlertDialog.BUTTON_POSITIVE)
        assertEquals("Mina Kim", heard.last())

        // The label "No" sits in the negative slot, so a negative click must run the second lambda
        // and not the first.
        MTKSimpleDialog("Title", "Text", null, null, "No", null, false, { heard += "simple ok" }, { heard += "simple no" }, null)
            .show(activity.supportFragmentManager, "")
        click(shown(), AlertDialog.BUTTON_NEGATIVE)
        assertEquals("simple no", heard.last())
        MTKSimpleDialogThereeButtons("Three", "Pick", "Yes", null, "No", null, "Maybe", null, { heard += "yes" }, { heard += "no" }, { heard += "maybe" }, null)
            .show(activity.supportFragmentManager, "")
        click(shown(), AlertDialog.BUTTON_NEUTRAL)
        assertEquals("maybe", heard.last())
        // With no third label and no blocks passed, the neutral button must be hidden with GONE
        // rather than shown empty.
        MTKSimpleDialogThereeButtons("Two", "Pick", "Yes", null, "No", null, null, null).show(activity.supportFragmentManager, "")
        assertEquals(View.GONE, shown().getButton(AlertDialog.BUTTON_NEUTRAL).visibility)

        // Only the first input is set up, so the confirm block gets null for the second value and
        // records "no second".
        MTKPopupWithInput().setBodyText("Nick").setInput1("Mina", "Nick", 1).setConfirmBlock { _, second -> heard += second ?: "no second" }.showWithContext(activity)
        click(shown(), AlertDialog.BUTTON_POSITIVE)
        assertEquals("no second", heard.last())
    }

    @Test
    fun textInputDialogsAndTheSelectionHandBackWhatWasChosen() {
        val heard = mutableListOf<String>()
        MTKSimpleDialogTextInput("Name", "Your name", "OK", null, "Name", "Cancel", null, { heard += "typed $it" }, { heard += "cancel" }, null)
            .show(activity.supportFragmentManager, "")
        val one = shown()
        // single() also checks that this dialog shows exactly one visible input.
        inputs(one.window!!.decorView).single().setText("Mina")
        click(one, AlertDialog.BUTTON_POSITIVE)
        assertEquals("typed Mina", heard.last())

        // Both fields are filled and their texts must arrive in order, first and then second,
        // joined here as "Mina/Kim".
        MTKSimpleDialogTextInput2("Names", null, "OK", null, "First", "Last", "Cancel", null, { a, b -> heard += "$a/$b" }, null, null)
            .show(activity.supportFragmentManager, "")
        val two = shown()
        val fields = inputs(two.window!!.decorView)
        fields[0].setText("Mina")
        fields[1].setText("Kim")
        click(two, AlertDialog.BUTTON_POSITIVE)
        assertEquals("Mina/Kim", heard.last())

        MTKSelectionDialog().setTitleText("Media").setItems(arrayOf("Photo", "Video")).setSelectionBlock { heard += "chose $it" }.showWithContext(activity)
        val list = shown().listView as ListView
        // Falls back to the ListView itself when the row at index 1 has not been laid out; the
        // block should receive the position 1 and not the label.
        list.performItemClick(list.getChildAt(1) ?: list, 1, 1)
        idle()
        assertEquals("chose 1", heard.last())
    }

    @Test
    fun dialogsRestoredAfterTheirScreenIsRecreatedCloseThemselves() {
        // A separate controller is kept here because recreate needs it; the shared activity has
        // none.
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val manager = screen.get().supportFragmentManager
        MTKSimpleDialog("Title", "Text", null, null, "No", null, false, null, null, null).show(manager, "simple")
        MTKSimpleDialogThereeButtons("Three", "Pick", "Yes", null, "No", null, "Maybe", null).show(manager, "three")
        MTKSimpleDialogTextInput("Name", null, "OK", null, "Name", null, null, null, null, null).show(manager, "one")
        MTKSimpleDialogTextInput2("Names", null, "OK", null, "First", "Last", null, null, null, null, null).show(manager, "two")
        MTKSelectionDialog().setTitleText("Media").setItems(arrayOf("Photo", "Video")).showWithContext(screen.get())
        idle()
        // The four DialogFragments plus the selection dialog make five registered fragments before
        // recreation.
        assertEquals(5, screen.get().fragmentManager.fragments.size)
        screen.recreate()
        idle()
        // After recreation every restored dialog must have removed itself, leaving no fragments at
        // all.
        assertEquals(emptyList<Any>(), screen.get().fragmentManager.fragments)
    }

    /**
     * Builds an AttributeSet from pairs of attribute id and raw string value, the same form that
     * XML inflation would supply.
     */
    private fun attrs(vararg pairs: Pair<Int, String>) = Robolectric.buildAttributeSet().apply { pairs.forEach { addAttribute(it.first, it.second) } }.build()

    @Test
    fun viewsTakeTheirAttributesAndDraw() {
        // Icon type "1" must select the close icon, and the asserted resource id shows that.
        val bar = MTKNavigationBarLayout(activity, attrs(R.attr.mtk_nav_title to "Survey", R.attr.mtk_nav_icon_type to "1"))
        val toolbar = bar.findViewById<android.widget.Toolbar>(R.id.toolbar_internal)!!
        assertEquals("Survey", toolbar.title.toString())
        assertEquals(R.drawable.mtk_common_ic_baseline_close_24, shadowOf(toolbar.navigationIcon).createdFromResId)

        val button = MTKRoundImageButton(activity, attrs(R.attr.mtk_src to "@drawable/mtk_common_ic_baseline_add_comment_24"))
        button.showLoadingSpinner()
        idle()
        // The spinner becomes visible only after idling, so showLoadingSpinner is expected to post
        // its change to the main looper.
        assertEquals(View.VISIBLE, button.findViewById<View>(R.id.loading_spinner)!!.visibility)
        button.hideLoadingSpinner()
        idle()
        assertEquals(View.GONE, button.findViewById<View>(R.id.loading_spinner)!!.visibility)

        val layout = MTKRoundCornerLayout(activity, attrs(R.attr.mtk_add_loading to "true")).apply { addView(TextView(activity)) }
        layout.changeBGColorTo(0xFFFF0000.toInt())
        layout.showLoadingIndicator()
        layout.hideLoadingIndicator()
        idle()
        // Collects only the direct ProgressBar children; with mtk_add_loading set there must be
        // exactly one, and it is GONE after hiding.
        val spinners = (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<android.widget.ProgressBar>()
        assertEquals(listOf(View.GONE), spinners.map { it.visibility })
        // The layout must be enabled again once the loading indicator is hidden.
        assertTrue(layout.isEnabled)

        val canvas = Canvas(Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888))
        // Colour and radius attributes must produce a background, asserted after a draw.
        val tag = MTKTagTextView(activity, attrs(R.attr.mtk_tag_tv_background_color to "#FF00FF00", R.attr.mtk_tag_tv_corner_radius to "@dimen/corner5"))
        tag.text = "NEW"
        tag.draw(canvas)
        assertNotNull(tag.background)
        val dots = MtkSeekBarDotContainer(activity, attrs())
        // A range of 5 with progress 2 is laid out and drawn on a 200 by 80 canvas; the check is
        // only that drawing finishes without an exception.
        dots.setRange(5)
        dots.setCurrentProgress(2)
        dots.layout(0, 0, 200, 80)
        dots.draw(canvas)
    }

    @Test
    fun theThumbnailShowsAnImageFromTheServerAndPlaysItsVideo() {
        // The server is closed by use when the block ends, even if an assertion fails.
        LoopbackServer().use { server ->
            server.media["thumb.png"] = ByteArray(64) { it.toByte() }
            val thumbnail = MTKVideoThumbnailView(activity, null)
            // A URL outside the loopback server's media route is loaded first, and the later call
            // with a thumbnail and a video must decide what is shown and played.
            thumbnail.loadThumbnailFrom("https://www.youtube.com/")
            thumbnail.loadThumbnailFrom("http://localhost:18080/s3/thumb.png", "http://localhost:18080/s3/clip.mp4")
            // Polls up to 200 times with 10 ms sleeps, which is about two seconds, idling each
            // time so the image load's main-thread callback can set the drawable.
            for (i in 0 until 200) {
                idle()
                if (thumbnail.binding.videoThumbnailView.drawable != null) break
                Thread.sleep(10)
            }
            assertNotNull(thumbnail.binding.videoThumbnailView.drawable)
            thumbnail.binding.videoPlayButton.performClick()
            // Tapping play must start the player activity with the video URL in the "uriString"
            // extra.
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(MTKVideoPlayerActivity::class.java.name, started.component?.className)
            assertEquals("http://localhost:18080/s3/clip.mp4", started.getStringExtra("uriString"))

            // Launching the player with that same intent checks that the URL reaches its
            // VideoView.
            val player = Robolectric.buildActivity(MTKVideoPlayerActivity::class.java, started).setup().get()
            val video = player.findViewById<android.widget.VideoView>(R.id.video_view)
            assertEquals("http://localhost:18080/s3/clip.mp4", shadowOf(video).videoURIString)
        }
    }

    @Test
    fun helpersStoreLoadRenderTranscribeAndEncrypt() {
        val prefs = PreferenceManager.getInstance(activity)
        prefs.putString("user", "name", "Mina")
        // addStringArrayValue appends to a list stored under the key, and getStringArrayValues
        // reads it back as an ArrayList.
        prefs.addStringArrayValue("user", "tags", "kart")
        assertEquals("Mina", prefs.getString("user", "name", null))
        assertEquals(arrayListOf("kart"), prefs.getStringArrayValues("user", "tags"))

        val text = TextView(activity)
        HtmlUtil.setHTMLString(text, "<ul><li>Fast</li><li>Fun</li></ul>")
        val spans = (text.text as Spanned).getSpans(0, text.text.length, TextLeadingMarginSpan::class.java)
        // Each li item must carry one TextLeadingMarginSpan, so two items give two spans, and the
        // items are split by a newline.
        assertEquals(2, spans.size)
        assertTrue(text.text.toString().contains("Fast\nFun"))

        // Without the microphone permission the manager might not create a recognizer, and
        // getLatestSpeechRecognizer would then have nothing to return.
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        TranscriptionManager.shared.startTranscription(activity)
        val recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        shadowOf(recognizer).triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("lap three", "lab tree")) })
        TranscriptionManager.shared.finishTranscription()
        // Of the two candidates the first one, "lap three", becomes the result.
        assertEquals("lap three", TranscriptionManager.shared.transcriptionResult)
        // The recognizer intent must request the device's default locale as a BCP 47 tag.
        assertEquals(Locale.getDefault().toLanguageTag(), shadowOf(recognizer).lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        TranscriptionManager.shared.startTranscription(activity)
        // Starting again must destroy the earlier recognizer before a new one is made, and the
        // error below is reported by that new one.
        assertTrue(shadowOf(recognizer).isDestroyed)
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertEquals(SpeechRecognizer.ERROR_NO_MATCH, TranscriptionManager.shared.transcriptionError)

        Util.showUploadProgress(activity, 10, 40)
        idle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val overlay = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<MTKUploadProgressView>()
        // The first call adds one MTKUploadProgressView to the content view.
        assertEquals(1, overlay.size)
        Util.showUploadProgress(activity, 20, 40)
        idle()
        // A second call with new numbers, 20 of 40, must update the existing overlay rather than
        // add another.
        assertEquals(1, (0 until content.childCount).count { content.getChildAt(it) is MTKUploadProgressView })
        Util.hideUploadProgress(activity)
        idle()
        assertEquals(0, (0 until content.childCount).count { content.getChildAt(it) is MTKUploadProgressView })

        val view = View(activity).apply { layout(0, 0, 40, 30) }
        var shot: ByteArray? = null
        // The callback must run before takeScreenShot returns, because shot is read on the next
        // line.
        Util.takeScreenShot(view) { shot = it }
        assertTrue(shot!!.isNotEmpty())

        val key = "KEY_PLACEHOLDR01"
        val iv = "IV_PLACEHOLDER01"
        // The 16-byte key and IV give AES-128 in CBC mode, and the cipher below must decrypt the
        // Base64 output back to text that begins with the user code followed by "**".
        val encrypted = Util.encryptedUserCode("user-code-1", key, iv)!!
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray())) }
        assertTrue(String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT))).startsWith("user-code-1**"))
        // A non-String argument, here the activity, must yield null instead of a ciphertext.
        assertNull(Util.encryptedUserCode(activity, key, iv))
        // A 9-byte key is not a valid AES key length, and the expected result is null.
        assertNull(Util.encryptedUserCode("user-code-1", "short key", iv))

        val photo = java.io.File(activity.cacheDir, "photo.jpg")
        // Writes an 8 by 8 JPEG and then stamps an EXIF date tag, so the helper has a real file
        // with metadata to read through a file Uri.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo)
        android.media.ExifInterface(photo.path).apply { setAttribute(android.media.ExifInterface.TAG_DATETIME, "2026:12:18 05:08:24"); saveAttributes() }
        // The helper's result map must carry the EXIF date under "exif", keyed as "date".
        assertEquals(mapOf("date" to "2026:12:18 05:08:24"), Util.getImageBitmapAndData(activity, android.net.Uri.fromFile(photo))!!["exif"])
        // The double negation means hapticEnabled(null) must return true.
        assertFalse(Util.hapticEnabled(null).not())
    }
}
