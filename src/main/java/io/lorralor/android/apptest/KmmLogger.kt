package io.lorralor.android.apptest

import android.graphics.Bitmap
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import io.lorralor.sharedmodule.manager.KmmTOYManager
import io.lorralor.sharedmodule.model.KmmJob
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.launch

/** The kinds of data that a job sends. */
enum class DataType { IMAGE }

/** Sends a job's data to the SDK server. */
class KmmLogger private constructor() {
    companion object {
        private val shared = KmmLogger()

        fun instance(): KmmLogger = shared
    }

    /** Uploads the image, encoded as the MIME type says (PNG or JPEG), as the job's file. */
    fun sendData(data: Bitmap, type: DataType, job: KmmJob, mimeType: String, onSuccess: () -> Unit, onFailure: (Any?, Throwable?) -> Unit) {
        val png = mimeType == "image/png"
        val bytes = ByteArrayOutputStream().also { data.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        KmmNetworkManager.scope.launch {
            try {
                KmmTOYManager.upload(job, "${type.name.lowercase()}-${System.currentTimeMillis()}.${if (png) "png" else "jpg"}", bytes, mimeType)
                onSuccess()
            } catch (error: Throwable) {
                onFailure(null, error)
            }
        }
    }
}
