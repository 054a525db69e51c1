/*
 * Lets survey screens request runtime permissions, pick an image or video from the gallery, upload
 * it for the current question, and play a local video. showImagePicker stores the question and
 * callback and starts the gallery with a request code. onActivityResult reads that code back to
 * pick the media type, builds a thumbnail, size list and exif map, then uploads in a coroutine on
 * scope. Permissions follow the same pattern: the callback waits in a field until
 * onRequestPermissionsResult passes the outcome through KmmPermissionManger. Only one pending
 * callback of each kind is kept, so a second request before the result replaces the first.
 */
package io.lorralor.sdk.sectionsurvey.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import io.lorralor.sdk.common.util.Util
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmUserCodeManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.utils.KmmPermissionManger

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

open class MTKBaseSurveyActivity: AppCompatActivity() {

    /**
     * Set by requestPermission and replaced, not queued, by each later call.
     */
    private var permissionCallBack: ((Boolean) -> Unit)? = null

    fun requestPermission(requestCode: Int, permissions: Array<String>?, callBack: (Boolean) -> Unit) {
        permissionCallBack = callBack
        // Callers must pass a non-null array, because the !! throws on null after the callback has
        // already been stored.
        ActivityCompat.requestPermissions(this, permissions!!, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is forwarded whatever the requestCode. If requestPermission was never called,
        // the callback is null and nothing is invoked.
        KmmPermissionManger.handleDeniedPermissions(this, permissions, grantResults) {
            permissionCallBack?.invoke(it)
        }
    }

    /**
     * Runs on the main thread. It is cancelled in onDestroy, so an upload still in progress stops
     * with the activity.
     */
    var scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Main)

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
    private var currentQuestion: KmmSurveyQuestion? = null

    /**
     * Defaults to a no-op so onActivityResult can always invoke it, even if showImagePicker was
     * never called.
     */
    private var imagePickerCallBack: (List<Map<String, Any>>?) -> Unit = {}

    companion object {
        const val REQUEST_CODE_GRID_QUESTIONS = 4997
        const val REQUEST_CODE_IMAGE_PICKER = 4998
        const val REQUEST_CODE_VIDEO_PICKER = 4999
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-OK result, including a cancelled pick, reports null for every request code.
        if (resultCode != Activity.RESULT_OK) {
            imagePickerCallBack.invoke(null)
            return
        }
        data?.data?.let { uri ->
            val mediaPath = Util.getMediaPath(this, uri) ?: run { imagePickerCallBack.invoke(null); return }
            // Request codes other than the image and video pickers return here without invoking
            // the callback.
            val mediaType = when (requestCode) {
                REQUEST_CODE_IMAGE_PICKER -> "image"
                REQUEST_CODE_VIDEO_PICKER -> "video"
                else -> return
            }

            val thumbnailAndData = when (requestCode) {
                REQUEST_CODE_IMAGE_PICKER -> {
                    Util.getImageBitmapAndData(this, uri)
                }

                REQUEST_CODE_VIDEO_PICKER -> {
                    Util.getThumbnailAndData(this, uri)
                }
                else -> return
            }
            // A missing or non-map exif entry becomes an empty map.
            val exif = (thumbnailAndData?.get("exif") as? Map<String, String>) ?: mapOf<String, String>()
            val bitmap = thumbnailAndData?.get("bitmap") as? Bitmap ?: run { imagePickerCallBack.invoke(null); return }
            // Images take their size from the decoded bitmap. Videos parse the exif strings, and
            // listOfNotNull drops any value that is missing or not a number, so a width of "1920"
            // with no height gives [1920].
            val sizes = if (requestCode == REQUEST_CODE_IMAGE_PICKER) {
                listOf<Int>(
                    bitmap.width,
                    bitmap.height,
                )
            } else {
                listOfNotNull(
                    exif["width"]?.toIntOrNull(),
                    exif["height"]?.toIntOrNull(),
                )
            }

            scope.launch {
                try {
                    // The user code is resolved before the question data is read
                    val surveyUserId = KmmUserCodeManager.getEncryptedUserCode(KmmIdentityManager.getAppTestUserCode(this@MTKBaseSurveyActivity))
                    // The index is one past the question's local image count; with 2 local images
                    // it is 3.
                    val mImage = KmmSurveyDataManager.makeUserUploadImage(
                        currentQuestion?.objectId,
                        mediaType = mediaType,
                        path = mediaPath,
                        sizeData = sizes,
                        exifData = exif,
                        index = (currentQuestion?.localImages?.size?: 0) + 1,
                        surveyUserId = surveyUserId,
                        progressListener = {uploadedBytes, totalBytes ->
                            Util.showUploadProgress(this@MTKBaseSurveyActivity, uploadedBytes, totalBytes)
                            println("progress : ${uploadedBytes} / ${totalBytes}")
                        }
                    )
                    Util.hideUploadProgress(this@MTKBaseSurveyActivity)
                    // Reports a single-entry list mapping the uploaded objectId to the thumbnail,
                    // or null when no image comes back. A null objectId throws, which the catch
                    // below turns into null.
                    imagePickerCallBack.invoke(
                        mImage?.let { listOf(mapOf(it.objectId!! to bitmap)) }
                    )
                } catch (e: Throwable) {
                    // Any failure during upload hides the progress and is reported to the caller as
                    // null.
                    Util.hideUploadProgress(this@MTKBaseSurveyActivity)
                    imagePickerCallBack.invoke(null)
                }
            }
            // Returns so that the null report below runs only when the result carried no uri.
            return
        }
        imagePickerCallBack.invoke(null)
    }

    fun showImagePicker(question: KmmSurveyQuestion, mediaType: String, callBack: ((List<Map<String, Any>>?) -> Unit)?) {
        this.currentQuestion = question
        // A null callback becomes a no-op.
        imagePickerCallBack = callBack ?: {}
        val mGalleryIntent = Intent(Intent.ACTION_PICK)
        // Any mediaType other than "video" or "image" launches nothing, and the callback is not
        // invoked.
        if(mediaType == "video") {
            mGalleryIntent.data = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            startActivityForResult(mGalleryIntent, REQUEST_CODE_VIDEO_PICKER)
        } else if(mediaType == "image") {
            mGalleryIntent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            startActivityForResult(mGalleryIntent, REQUEST_CODE_IMAGE_PICKER)
        }
    }

    fun playPreviewVideo(file: File?) {
        // A null file does nothing.
        file?.let {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(
                FileProvider.getUriForFile(
                    this,
                    "${applicationContext.packageName}.provider",
                    it
                ),
                "video/*"
            )
            // Grants the player read access to the content uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        }
    }
}
