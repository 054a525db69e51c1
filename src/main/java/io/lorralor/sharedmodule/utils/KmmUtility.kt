/*
 * Gathers platform helpers in one object: ISO-8601 date parsing and locale-aware formatting, email
 * checks, truncated logging, popups and toasts. Formatting a date runs
 * getFormattedTimeStringFromKmmDate, then getDateFromKmmDate, then getDateFromISOString. Each
 * input popup has a callback form that builds an MTKPopupWithInput, and a suspend form that wraps
 * the callback form in a continuation. That continuation resumes with the entered text on confirm
 * and with an empty value on cancel. getInputType turns the keyboard and capitalization options
 * into the Android input-type flags that those popups take.
 */
package io.lorralor.sharedmodule.utils

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.text.format.DateFormat
import android.util.Patterns
import android.widget.Toast

import io.lorralor.sharedmodule.enum_.KmmAutoCapitalizeType
import io.lorralor.sharedmodule.enum_.KmmKeyboardType
import io.lorralor.sharedmodule.model.KmmParseDate
import io.lorralor.sharedmodule.widget.MTKPopupWithInput
import io.lorralor.sharedmodule.widget.SimplePopup

import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lets printLog declare a local var with the same name as its parameter.
 */
@Suppress("NAME_SHADOWING")
object KmmUtility {
    /**
     * Casts rather than converts: a ByteArray comes back unchanged, and any other value, or null,
     * gives null.
     */
    fun convertToByteArray(data: Any?, size: Int = 0): ByteArray? {
        return (data as? ByteArray)
    }

    /**
     * Gives a Date, or null when the string is null, even though the return type is Any?.
     */
    fun getDateFromISOString(dateString: String?): Any? {
        var date: Date? = null
        if(dateString != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later, Instant.parse accepts any ISO-8601 UTC instant ending in Z,
                // with or without fractional seconds, and throws DateTimeParseException on
                // anything else.
                date = Date.from(Instant.parse(dateString))
            } else {
                // The fallback pattern needs exactly three millisecond digits and a trailing
                // literal Z, so input without milliseconds makes parse throw ParseException here.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                // The Z is quoted as literal text, so it sets no zone; without UTC here the time
                // would be read in the device's zone.
                simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                date = simpleDateFormat.parse(dateString)
            }
        }
        return date
    }

    fun getDateFromKmmDate(date: KmmParseDate?): Any? {
        return if(date != null) getDateFromISOString(date.iso)
        else null
    }

    fun getFormattedTimeStringFromKmmDate(format: String?, date: KmmParseDate?): String? {
        if(date != null) {
            // Turns the caller's skeleton into the pattern with field order and separators suited
            // to the default locale.
            val bestDate = DateFormat.getBestDateTimePattern(Locale.getDefault(), format)
            val simpleDateFormat = SimpleDateFormat(bestDate, Locale.getDefault())
            // Every "(" and ")" is stripped from the formatted text before it is returned.
            return simpleDateFormat.format(getDateFromKmmDate(date)).replace("(", "").replace(")", "")
        }
        return null
    }

    fun isValidEmail(email: String?): Boolean {
        // A null address counts as invalid rather than throwing.
        return if(email != null) Patterns.EMAIL_ADDRESS.matcher(email).matches()
        else false
    }

    fun printLog(message: String?) {
        var message = message
        // The range 0..1000 is inclusive, so a 1500-char message prints its first 1001 chars plus
        // "[truncated]". A blank message is printed whole at any length, and null prints as
        // "null".
        if (message != null && !message.isBlank() && message.length > 1000) {
            message = message.substring(0..1000) + "[truncated]"
        }
        println(message)
    }

    suspend fun showAlert(context: Any? = null, title: String? = null, body: String? = null, cancelBtnText: String? = null, confirmBtnText: String? = null, thirdBtnText: String? = null): Boolean {
        // The popup is built and shown on the main dispatcher. Only the title, body and confirm
        // text are applied, and true is returned once it is shown, without waiting for a tap.
        withContext(Dispatchers.Main) {
            SimplePopup()
                .setTitleText(title)
                .setBodyText(body)
                .setConfirmButtonText(confirmBtnText)
                .showWithContext(context as Context)
        }
        return true
    }

    @Suppress("UNUSED_PARAMETER")
    fun showAlert(context: Any?, title: String?, body: String?, cancelBtnText: String?, confirmBtnText: String?, thirdBtnText: String?, cancelBlock: (() -> Unit)?, confirmBlock: (() -> Unit)?, thirdBlock: (() -> Unit)?) {
        SimplePopup()
            .setTitleText(title)
            .setBodyText(body)
            .addCancelButtonText(cancelBtnText)
            .setConfirmButtonText(confirmBtnText)
            .setThirdButtonText(thirdBtnText)
            .setCancelBlock { cancelBlock?.invoke() }
            .setConfirmBlock { confirmBlock?.invoke() }
            .setThirdButtonBlock { thirdBlock?.invoke() }
            .setDismissOnOutSideTap(false)
            .showWithContext(context as Context)
    }

    // Maps the keyboard and capitalization options to an android.text.InputType value
    private fun getInputType(keyboardType: KmmKeyboardType?, capitalizationType: KmmAutoCapitalizeType?): Int {
        // NUMBER, DECIMAL and EMAIL return at once, so any capitalization option is ignored for
        // them. CLASSIC and null fall through.
        when (keyboardType) {
            KmmKeyboardType.NUMBER -> return InputType.TYPE_CLASS_NUMBER
            KmmKeyboardType.DECIMAL -> return InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            KmmKeyboardType.EMAIL -> return InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            KmmKeyboardType.CLASSIC -> {}
            else -> {}
        }

        // For example, CLASSIC with WORDS gives TYPE_CLASS_TEXT or CAP_WORDS, while a null
        // capitalization gives plain text with auto-correct and auto-complete.
        return when (capitalizationType) {
            KmmAutoCapitalizeType.SENTENCE -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            KmmAutoCapitalizeType.WORDS -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            KmmAutoCapitalizeType.ALL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            else -> InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_AUTO_CORRECT or
                    InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
        }
    }
    /**
     * Suspends until the popup's confirm or cancel block runs. Confirm resumes with the values
     * from the popup, and cancel resumes with an empty list.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun showMultiInputAlert(context: Any? = null, title: String? = null, body: String? = null, placeholder: List<String>, defaultValue: List<String>? = null, capitalizationType: List<KmmAutoCapitalizeType>? = null, keyboardType: List<KmmKeyboardType>? = null, cancelBtnText: String? = null, confirmBtnText: String? = null): List<String> = suspendCoroutine { continuation ->
        val confirmBlock: (List<String>) -> Unit = {

            continuation.resume(it)

        }

        val cancelBlock: () -> Unit = {
            continuation.resume(emptyList<String>())
        }
        showMultiInputAlert(context = context, title = title, body = body, placeholder = placeholder, defaultValue = defaultValue, capitalizationType = capitalizationType, keyboardType = keyboardType, cancelBtnText = cancelBtnText, confirmBtnText = confirmBtnText, confirmBlock = confirmBlock, cancelBlock = cancelBlock)
    }

    /**
     * Only the first two entries of each list are used. A missing entry is read as null through
     * getOrNull, so its field gets null text and placeholder and the auto-correct text input type.
     */
    fun showMultiInputAlert(context: Any?, title: String?, body: String?, placeholder: List<String>, defaultValue: List<String>?, capitalizationType: List<KmmAutoCapitalizeType>?, keyboardType: List<KmmKeyboardType>?, cancelBtnText: String?, confirmBtnText: String?, cancelBlock: (() -> Unit)?, confirmBlock: (List<String>) -> Unit) {
        MTKPopupWithInput()
            .setBodyText(body)
            .setInput1(defaultValue?.getOrNull(0), placeholder.getOrNull(0),
                getInputType(keyboardType?.getOrNull(0),
                capitalizationType?.getOrNull(0)))
            .setInput2(defaultValue?.getOrNull(1), placeholder.getOrNull(1),
                getInputType(keyboardType?.getOrNull(1)
                , capitalizationType?.getOrNull(1)))
            .setConfirmButtonText(confirmBtnText)
            .addCancelButtonText(cancelBtnText)
            .setCancelBlock { cancelBlock?.invoke() }
            .setConfirmBlock { values -> confirmBlock(values) }
            .showWithContext(context)
    }

    /**
     * Suspends until a button block runs. Confirm resumes with the first field's text, and cancel
     * resumes with an empty string.
     */
    suspend fun showSingleInputAlert(context: Any? = null, title: String? = null, body: String? = null, placeholder: String? = null, defaultValue: String? = null, capitalizationType: KmmAutoCapitalizeType? = null, keyboardType: KmmKeyboardType? = null, cancelBtnText: String? = null, confirmBtnText: String? = null): String = suspendCoroutine { continuation ->
        val confirmBlock: (String) -> Unit = {

            continuation.resume(it)

        }

        // Cancel gives the same empty string that a confirm with no value gives.
        val cancelBlock: () -> Unit = {
            continuation.resume("")
        }
        showSingleInputAlert(context = context, title = title, body = body, placeholder = placeholder, defaultValue = defaultValue, capitalizationType = capitalizationType, keyboardType = keyboardType, cancelBtnText = cancelBtnText, confirmBtnText = confirmBtnText, confirmBlock = confirmBlock, cancelBlock = cancelBlock)
    }

    /**
     * On confirm the block gets the first value from the popup, or "" when there is none or it is
     * null.
     */
    fun showSingleInputAlert(context: Any?, title: String? , body: String?, placeholder: String?, defaultValue: String?, capitalizationType: KmmAutoCapitalizeType? , keyboardType: KmmKeyboardType? , cancelBtnText: String? , confirmBtnText: String? , cancelBlock: (() -> Unit)?, confirmBlock: (String) -> Unit) {
        MTKPopupWithInput()
            .setBodyText(body)
            .setInput1(defaultValue, placeholder, getInputType(keyboardType,
                capitalizationType))
            .setConfirmButtonText(confirmBtnText)
            .addCancelButtonText(cancelBtnText)
            .setCancelBlock { cancelBlock?.invoke() }
            .setConfirmBlock { values -> confirmBlock(values.firstOrNull().orEmpty()) }
            .showWithContext(context)
    }

    suspend fun showToast(context: Any?, body: String?, length: Int) {
        // Nothing is shown when either the body or the context is null.
        if(body != null && context != null) {
            // Posting to the main looper lets this be called from any thread. A length of 1 or
            // less picks LENGTH_SHORT, and anything above picks LENGTH_LONG.
            Handler(Looper.getMainLooper()).post {
                makeToast(
                    context,
                    body,
                    if (length <= 1) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
                )
            }
        }
    }

    private fun makeToast(context: Any?, message: String?, length: Int) {
        // Throws ClassCastException if context is not an Android Context.
        Toast.makeText(context as Context, message, length).show()
    }
}
