/*
 * Static helpers for an Android SDK, covering dp/pixel conversion, JSON and collection conversion,
 * reading images or video frames with metadata from content URIs, Base64 encoding, view fades,
 * main-thread scheduling, relative and localized dates, screen capture and an upload progress
 * overlay. Most helpers stand alone, but a few chain together. convertJSONToMap recurses and hands
 * arrays to convertJSONArrayToList. takeScreenShot sends SurfaceViews through PixelCopy and other
 * views through takeScreenShotToBitmap, and both paths end in makeJpeg. The Context overload of
 * encryptedUserCode reads a stored code and delegates to the String overload. showUploadProgress
 * and hideUploadProgress find the same overlay by looking for the tag 111234 among the content
 * root's children.
 */
package io.lorralor.sdk.common.util

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.icu.text.SimpleDateFormat
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
import android.text.format.DateFormat
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Size
import android.view.HapticFeedbackConstants
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.children
import io.lorralor.sdk.common.custom.widget.MTKUploadProgressView
import io.lorralor.sdk.common.manager.PreferenceManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.text.ParseException
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlin.math.ceil
import kotlin.math.roundToLong
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object Util {

    /**
     * Nullable and null until assigned; nothing in this object reads or writes it or isDebug.
     */
    var currentPlatfrom : String? = null
    var isDebug : Boolean? = null
    /**
     * .DP를 Pixel로 변환 하는 함수
     * @return Pixel 로 변환된 사이즈(pixel)
     * @param dp 변환할 dp를 입력한다.
     */
    @JvmStatic
    fun convertDpToPixel(context: Context, dp: Float): Float {
        // Scales by density relative to the 160 dpi baseline, so 10 dp at 480 dpi gives 10 * 3 =
        // 30 px.
        return dp * (context.resources.displayMetrics.densityDpi / 160f)
    }

    fun convertPixelsToDp(context: Context, px: Float): Float {
        // Inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
        return px / (context.resources.displayMetrics.densityDpi / 160f)
    }

    @JvmStatic
    fun shuffleArrayList(arrayList: ArrayList<*>?) {
        // A fresh Random seeded from nanoTime is used on each call; the list is shuffled in place,
        // and a null list is ignored.
        val seed = System.nanoTime()
        arrayList?.let {
            Collections.shuffle(it, Random(seed))
        }
    }

    @JvmStatic
    fun resizeBitmapWithDP(context: Context, origin: Bitmap?, widthDP: Int, heightDP: Int): Bitmap {
        // A null origin throws here. Sizes are truncated by toInt, so 48 dp at 420 dpi gives 126
        // px, and filter=false scales without bilinear smoothing.
        return Bitmap.createScaledBitmap(origin!!, convertDpToPixel(context, widthDP.toFloat()).toInt(), convertDpToPixel(context, heightDP.toFloat()).toInt(), false)
    }

    @JvmStatic
    fun <T> convertJSONArrayToList(jsonArray: JSONArray?) : List<T> {
        val list = ArrayList<T>()

        try {
            jsonArray?.let {
                val length = it.length()
                for (i in 0 until length)
                    // T is erased, so this cast checks nothing; a wrong element type only fails
                    // later where the caller uses it. Nested arrays and objects stay as JSONArray
                    // or JSONObject, a null array yields an empty list, and a JSONException
                    // returns whatever was collected so far.
                    list.add(it[i] as T)
            }
        } catch (e : JSONException) {
            e.printStackTrace()
        }

        return list
    }

    @JvmStatic
    fun convertArrayListToString(values: ArrayList<Any>) : String {
        // Each value is put as-is, so the result is compact JSON text such as [1,"a"].
        val array = JSONArray()
        for (value in values)
            array.put(value)

        return array.toString()
    }

    /**
     * Convert a org.json.JSONObject which may contain nested one to a java object(map).
     *
     * Usage:
     * In the case of using Gson,
     *     val map = gson.fromJson(json.toString(), Map::class.java)
     *     ...
     * Instead, we can do this:
     *     val map = Util.convertJSONToMap(json)
     *     val jsonString = gson.toJson(map)
     *     ...
     *
     * @param json     a org.json.JSONObject which may contain nested one.
     * @return a map object for ease of serialization (for gson, etc).
     * @throws org.json.JSONException
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun convertJSONToMap(json: JSONObject): Map<String, Any> {
        // Nested objects become maps recursively and arrays become lists, but the elements of
        // those lists are not converted further; JSONObject.NULL values are stored unchanged.
        var retval: MutableMap<String, Any> = HashMap()

        json.keys().forEach {
            var value = json[it]
            if (value is JSONArray) {
                value = convertJSONArrayToList<Any>(value)
            } else if (value is JSONObject) {
                value = convertJSONToMap(value)
            }
            retval[it] = value
        }
        return retval
    }

    fun convertMapToJSON(data : Map<*, *>) : JSONObject {
        val obj = JSONObject()
        for (entry in data.entries) {
            try {
                // A non-String key throws ClassCastException, which the JSONException catch does
                // not handle.
                val key = entry.key as String
                val value = entry.value
                // wrap converts collections, maps and arrays into their org.json forms; when wrap
                // returns null, put with a null value removes the key instead of storing it.
                obj.put(key, JSONObject.wrap(value))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return obj
    }

    fun timeFormatted(duration: Double): String {
        // Partial seconds round up. For example, 3725.2 becomes 3726, which formats as
        // "(01:02:06)"; 59.1 becomes 60, giving "(01:00)"; and 5 gives "(5 sec)".
        val totalSec = ceil(duration).toInt()
        val sec = totalSec%60
        val min = (totalSec/60)%60
        val hour = totalSec/3600

        return if (hour == 0) {
            if (min == 0) String.format("(%d sec)", sec)
            else String.format("(%02d:%02d)", min, sec)
        }
        else String.format("(%02d:%02d:%02d)", hour, min, sec)
    }

    @JvmStatic
    fun getImageBitmapAndData(context: Context, uri: Uri?): Map<String, Any>? {
        if (uri == null) return null
        val map = mutableMapOf<String, Any>()
        // The URI is opened twice because building ExifInterface consumes the first stream. Before
        // API N no EXIF is read, and the result then carries an empty "exif" map.
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val exif : ExifInterface? = input.use { when {
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) -> ExifInterface(input)
                else -> null
            } }

        val input2 = context.contentResolver.openInputStream(uri)
        // If decoding fails the whole result is null, even when EXIF was read.
        val bitmap = input2?.use { BitmapFactory.decodeStream(it) }
        return if (bitmap == null) null
        else {
            map["bitmap"] = bitmap
            if (exif != null) {
                // Only tags that are present are added, under the keys maker, model and date.
                mutableMapOf<String, String>().apply {
                    exif.getAttribute(ExifInterface.TAG_MAKE)?.let {
                        this["maker"] = it
                    }
                    exif.getAttribute(ExifInterface.TAG_MODEL)?.let {
                        this["model"] = it
                    }
                    exif.getAttribute(ExifInterface.TAG_DATETIME)?.let {
                        this["date"] = it
                    }
                }.toMap().let {
                    map["exif"] = it
                }
            } else map["exif"] = mapOf<String, String>()

            map
        }
    }

    @JvmStatic
    fun getThumbnailAndData(context: Context, uri: Uri?): Map<String, Any>? {
        // The retriever is released in finally on every path, and any exception makes the result
        // null.
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            // Missing metadata values become empty strings, so all four keys are always present.
            val exif = mapOf(
                "date" to (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE) ?: ""),
                "mime" to (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE) ?: ""),
                "width" to (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) ?: ""),
                "height" to (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) ?: ""))
            // When no frame can be extracted, a 1x1 blank bitmap stands in, so "bitmap" is never
            // null.
            mapOf("exif" to exif,
                "bitmap" to (retriever.frameAtTime ?: Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888)))
        } catch (e : Exception) { null } finally { retriever.release() }
    }

    @JvmStatic
    fun convertBitmapToBase64(bitmap: Bitmap, quality: Int) : String? {
        val baos : ByteArrayOutputStream = ByteArrayOutputStream()
        // quality is the JPEG quality from 0 to 100. Base64.DEFAULT breaks the output into lines
        // and ends it with a newline.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
        val byteArray : ByteArray = baos.toByteArray()
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }

    @JvmStatic
    fun convertMediaFileToBase64(uri: String?) : String? {
        if (uri == null) return null
        val input : InputStream?
        val file = File(uri)
        try {
            input = FileInputStream(file)
        } catch (e : FileNotFoundException) {
            e.printStackTrace()
            return null
        }

        // Read all its content
        val buffer = ByteArrayOutputStream()
        // The file is copied in 1 KB chunks; on an IOException, the bytes read so far are still
        // encoded, and the stream is closed in finally.
        val data = ByteArray(1024)
        try {
            var nRead : Int = input.read(data)
            while (nRead != -1) {
                buffer.write(data, 0, nRead)
                nRead = input.read(data)
            }
        }catch (e : IOException) {
            e.printStackTrace()
        } finally { input.close() }
        return String(Base64.encode(buffer.toByteArray(), Base64.DEFAULT))
    }

    fun existValueInStringArray(items : ArrayList<Any>, value : String) : Boolean {
        // == calls equals, so only items that are Strings equal to value can match.
        for (item in items) if (item == value) return true
        return false
    }

    @JvmStatic
    fun getContainedIndex(items : ArrayList<Any>, value : String) : Int {
        // Each item is cast to String before comparing, so a non-String item met before a match
        // throws ClassCastException.
        for (i in 0 until items.size) if (items[i] as String == value) return i
        return -1
    }

    @JvmStatic
    fun startFadeInAnimation(view : View?, duration : Long) {
        view?.let {
            // Returns early when the view is already fully shown, which avoids a flash back to
            // transparent.
            if (it.visibility == View.VISIBLE && it.alpha == 1f) return
            it.alpha = 0f
            it.visibility = View.VISIBLE
            // The ViewPropertyAnimator is shared per view and keeps its listener, so clearing it
            // stops a pending fade-out listener from setting GONE after this fade-in.
            it.animate().setDuration(duration).alpha(1F).setListener(null)
        }

    }

    @JvmStatic
    fun startFadeOutAnimation(view : View?, duration : Long) {
        view?.let {
            // The view becomes GONE only in onAnimationEnd; a cancelled fade leaves it visible at
            // partial alpha.
            if (it.visibility == View.GONE && it.alpha == 0f) return
            it.animate().alpha(0f).setDuration(duration)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        view?.visibility = View.GONE
                    }
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}
                })
        }
    }

    @JvmStatic
    fun getImageColorFilter(colorId: Int) = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorId, BlendModeCompat.SRC_ATOP)

    /**
     *
     * [photoUri] : photo path
     * 사진을 디바이스 갤러리로 보는 코드
     */
    @JvmStatic
    fun showPhoto(activity: Activity, photoUri: Uri?) {
        activity.let {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // startActivity throws ActivityNotFoundException when no app handles image viewing.
            intent.setDataAndType(photoUri, "image/*")
            it.startActivity(intent)
        }
    }

    /**
     *
     * [videoUri] : video path
     * 동영상 플레이어로 재생하는 코드
     */
    fun showVideo(activity: Activity, videoUri: Uri?) {
        activity.let {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(videoUri, "video/*")
            it.startActivity(intent)
        }
    }

    fun addHaptic(view: View?) {
        // Feedback is played unless the stored preference turns it off.
        if (hapticEnabled(view?.context) && view != null)
            view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
    }

    fun hapticEnabled(context: Context?) =
        context?.getSharedPreferences("haptic_feedback", Context.MODE_PRIVATE)?.getBoolean("haptic_feedback", true)?:true

    @JvmStatic
    fun showToastMessage(context: Context, message: String?, isLong: Boolean) {
        // Null or empty messages are dropped; posting to the main looper lets callers use this
        // from any thread.
        if (message != null && message.isNotEmpty()) {
            Handler(Looper.getMainLooper()).post(Runnable {
                val duration = if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                Toast.makeText(context, message, duration).show()
            })
        }
    }

    fun runOnMainThread(callback: (Unit) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            // The callback's parameter is always Unit; it runs later on the main thread, never
            // inline.
            callback.invoke(Unit)
        }
    }

    public fun setDivider(layout: LinearLayout, vertical: Boolean, measure: Int) = with(layout) {
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        // A transparent drawable acts as a spacer. With vertical=true it is 20 px wide and measure
        // px tall, otherwise measure wide and 20 tall; which of these dimensions the layout uses
        // depends on its orientation.
        dividerDrawable = GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            if (vertical) setSize(20, measure)
            else setSize(measure, 20)
        }
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found; an application context
     * returns null.
     */
    public fun Context.getActivity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.getActivity()
        else -> null
    }

    fun hideKeyBoard(context: Context, v: TextView?) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A null view passes a null window token.
        imm.hideSoftInputFromWindow(v?.windowToken, 0)
    }

    @JvmStatic
    fun getMediaPath(context: Context, uri: Uri?) : String? {
        uri?.let {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            // Only the DATA column is queried and use closes the cursor; a null cursor or a null
            // uri returns null.
            context.contentResolver.query(it, projection, null, null, null)?.use { cursor ->
                val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                return cursor.getString(column_index)
            }
        }
        return null
    }

    @JvmStatic
    fun runAfterDelay(sec : Float, code: () -> Unit) {
        // Fractional seconds are kept: 1.5 becomes 1500 ms, with any remainder below 1 ms dropped
        // by toLong.
        Handler(Looper.getMainLooper()).postDelayed({
            code()
        }, (sec * 1000).toLong())
    }

    @JvmStatic
    fun runAfterDelay(sec : Long, code: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed({
            // This overload takes whole seconds only: 2 becomes 2000 ms.
            code()
        }, sec * 1000)
    }

    @JvmStatic
    public fun passedTimeCalc(createdAt : String?) : String? {
        // The pattern has no zone field, so input is read as UTC. parse(String) ignores trailing
        // text such as fractional seconds or a Z suffix.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // ISO 8601
            val simpleDateFormat = SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss")
            simpleDateFormat.timeZone = android.icu.util.TimeZone.getTimeZone("UTC")
            try {
                val date = simpleDateFormat.parse(createdAt)
                // The current time is formatted and reparsed to drop its milliseconds, so both
                // ends are whole seconds.
                val nowStr = simpleDateFormat.format(Date())
                val now = simpleDateFormat.parse(nowStr)
                val gap = now.time - date.time
                // A month counts as 30 days and a year as 360 days; a gap of 90,000 ms gives "1
                // mins ago". From the days step on, the limits need Long, because 1000*60*60*24*30
                // = 2,592,000,000 overflows Int.
                return when {
                    gap < 1000 * 60 -> "${gap / 1000} sec ago"
                    gap < 1000 * 60 * 60 -> "${gap / (1000 * 60)} mins ago"
                    gap < 1000 * 60 * 60 * 24 -> "${gap / (1000 * 60 * 60)} hours ago"
                    gap < 1000L * 60 * 60 * 24 * 30 -> "${gap / (1000 * 60 * 60 * 24)} days ago"
                    gap < 1000L * 60 * 60 * 24 * 30 * 12 -> "${gap / (1000L * 60 * 60 * 24 * 30)} months ago"
                    else -> "${gap / (1000L * 60 * 60 * 24 * 30 * 12)} years ago"
                }
            } catch (e : ParseException) {
                e.printStackTrace()
                return null
            }
        }
        // Before API N no parsing happens and only the bare word is returned.
        return "ago"
    }

    @JvmStatic
    public fun getDateString(seconds : Long?, format:String?) : String? {
        seconds?:return null

        // seconds are epoch seconds, multiplied to milliseconds; the pattern may be localized by
        // getDateFormat.
        var date = java.text.SimpleDateFormat(getDateFormat(format)).format(java.util.Date(seconds *1000))
        // Drops a single trailing period, which some localized patterns leave at the end.
        if(date.endsWith("."))
            date = date.substring(0, date.length-1)

        return date
    }

    // US 외 지역은 기기 locale의 best pattern을 쓰고, 요일 필드의 괄호를 제거한다.
    fun getDateFormat(defaultFormat: String?): String? {
        var fmt : String? = defaultFormat
        // In the US locale the given pattern is used unchanged. Elsewhere it is treated as a
        // skeleton and reordered for the device locale, and parentheses around the weekday are
        // removed.
        if(Locale.US != Locale.getDefault()) {
            val bestPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), defaultFormat)!!
            fmt = bestPattern.replace("(EEE)", "EEE").replace("(EE)", "EE")
        }
        return fmt
    }

    @JvmStatic
    fun getForumProfileImageId(context: Context, imageName: String) : Int
            = context.resources.getIdentifier("drawable/$imageName", null, context.packageName)

    @JvmStatic
    fun dismissKeyboardOnInput(context: Context?, input: View?) {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(input?.windowToken, 0)
    }

    /**
     * A null context or an unstored code leaves userCode null, which makes the other overload
     * return null.
     */
    fun encryptedUserCode(context: Context?, pw: String?, iv: String?): String? {
        val userCode =
            context?.let {
                //저장된 user code를 가져온다.
                PreferenceManager.getInstance(it)
                        .getString("MTK_APP_TEST_USER_CODE", "user-code", null)
            }

        return encryptedUserCode(userCode, pw, iv)
    }

    fun encryptedUserCode(rawCode: String?, pw: String?, iv: String?): String? {
        rawCode ?: return null
        var fixedUserCode: String = rawCode

        try {
            // Uses epoch seconds rounded to the nearest whole: 12,345,678 ms gives 12345.678,
            // which rounds to 12346. The value is appended after the "**" separator before
            // encryption.
            val timestamp = Date().time.toDouble() / 1000

            fixedUserCode += "**" + timestamp.roundToLong()
            fixedUserCode =
                EncryptionUtil.aesEncryptString(fixedUserCode, pw, iv)
            // Strips leading and trailing characters at or below space, such as line breaks. Any
            // Throwable from encryption makes the result null.
            fixedUserCode = fixedUserCode.trim { it <= ' ' }

            return fixedUserCode
        } catch (error: Throwable) {
            error.printStackTrace()
        }

        return null
    }

    fun getScreenSize(context: Context?): Size {
        // On API R and newer, the current window bounds are used; without a context or window
        // service the size is 0x0.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context
                ?.getSystemService(WindowManager::class.java)
                ?.currentWindowMetrics
                ?.let { metrics -> Size(metrics.bounds.width(), metrics.bounds.height()) }
                ?: Size(0, 0)
        }
        else {
            // On older APIs an unfilled DisplayMetrics also yields 0x0.
            val metrics = DisplayMetrics()
            context?.getSystemService(WindowManager::class.java)?.defaultDisplay?.getMetrics(metrics)
            Size(metrics.widthPixels, metrics.heightPixels)
        }
    }

    fun takeScreenShot(view: View, onSuccess: (ByteArray)->Unit) {
        // View.draw does not capture SurfaceView content, so those views go through PixelCopy,
        // whose result arrives asynchronously. Other views call onSuccess synchronously; on
        // failure onSuccess is never called.
        if (view is SurfaceView) {
            takeSurfaceViewScreenshot(view, onSuccess)
        }
        else {
            takeScreenShot(view)?.let {
                onSuccess(it)
            }
        }
    }

    private fun takeSurfaceViewScreenshot(view: SurfaceView, onSuccess: (ByteArray)->Unit) {
        // Below API N this does nothing, and the callback never runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return

        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // A dedicated thread receives the PixelCopy result, so onSuccess runs on that thread, not
        // the main thread. The thread quits after any result.
        val handlerThread = HandlerThread("PixelCopier")
        handlerThread.start()

        PixelCopy.request(view, bitmap, {
            if (it == PixelCopy.SUCCESS) onSuccess(bitmap.makeJpeg())
            handlerThread.quitSafely()
        }, Handler(handlerThread.looper))
    }

    fun takeScreenShot(activity: Activity?): ByteArray? {
        return activity?.window?.decorView?.let {
            takeScreenShot(it)
        }
    }

    fun takeScreenShot(view: View): ByteArray? = takeScreenShotToBitmap(view)?.makeJpeg()

    private fun Bitmap.makeJpeg() : ByteArray {
        val out = ByteArrayOutputStream()
        // A fixed JPEG quality of 20 keeps the output small.
        compress(Bitmap.CompressFormat.JPEG, 20, out)
        return out.toByteArray()
    }

    fun takeScreenShotToBitmap(activity: Activity?): Bitmap? {
        return activity?.window?.decorView?.let {
            takeScreenShotToBitmap(it)
        }
    }

    fun takeScreenShotToBitmap(view: View): Bitmap? {
        // Bitmap.createBitmap rejects zero sizes, so unlaid-out views return null instead.
        if (view.width == 0 || view.height == 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun <T1: Any, T2: Any, R: Any> Pair<T1?, T2?>.allLet(block: (T1, T2) -> R?): R? {
        val p1 = first
        val p2 = second
        // Runs block with smart-cast non-null values only when both are present; otherwise returns
        // null.
        return if (p1 != null && p2 != null) block(p1, p2) else null
    }

    fun <A: Any, B: Any, C: Any, R: Any> Triple<A?, B?, C?>.allLet(block: (A, B, C) -> R?): R? {
        val a = first
        val b = second
        val c = third
        return if (a != null && b != null && c != null) block(a, b, c) else null
    }

    /**
     * Null or blank text skips block and returns null.
     */
    fun <R: Any> notBlankLet(text: String?, block: (String) -> R?): R? = text?.takeIf { it.isNotBlank() }?.let(block)

    /**
     * Turns a pair of nullables into a non-null pair, or null if either side is missing.
     */
    fun <A: Any, B: Any> allLet(tuple: Pair<A?, B?>): Pair<A, B>? = allNotNull(tuple.first, tuple.second)

    fun <A: Any, B: Any, C: Any> allLet(tuple: Triple<A?, B?, C?>): Triple<A, B, C>? = allNotNull(tuple.first, tuple.second, tuple.third)
    fun <A: Any, B: Any> allNotNull(first: A?, second: B?) = if (first != null && second != null) first to second else null

    fun <A: Any, B: Any, C: Any> allNotNull(first: A?, second: B?, third: C?) = if (first != null && second != null && third != null) Triple(first, second, third) else null

    fun showUploadProgress(activity: Activity, progress: Long, total: Long) = with(activity) {
        // The content root is assumed to exist. An existing overlay is updated in place; a new one
        // is created only while progress != total, so a final update does not add an overlay. The
        // new view is added on the UI thread.
        findViewById<ViewGroup>(android.R.id.content)!!.let { root->
            (root.children.firstOrNull { it.tag == 111234 } as? MTKUploadProgressView)?.let {
                it.setUploadProgress(progress, total)
            } ?: run {
                if (progress != total) {
                    val view = MTKUploadProgressView(this)
                    view.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)

                    runOnUiThread {
                        root.addView(view)
                        view.setUploadProgress(progress, total)
                    }
                }
            }
        }
    }

    fun hideUploadProgress(activity: Activity) = with(activity) {
        // The removal is posted to the main thread; if no tagged overlay exists, nothing happens.
        val root = findViewById<ViewGroup>(android.R.id.content)!!
        (root.children.firstOrNull { it.tag == 111234 } as? MTKUploadProgressView)?.let { view ->
            runOnMainThread { root.removeView(view) }
        }
    }
}
