package io.lorralor.sharedmodule.utils

import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import io.lorralor.sharedmodule.model.KmmConstants
import java.io.File
import java.util.UUID
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Uploads to the media storage (S3): files under a folder, in order, telling the bytes sent so far; or bytes at a key. */
object KmmUploader {
    suspend fun uploadFilesToS3(paths: List<String>, folder: String, progress: (Long, Long) -> Unit): List<Map<String, Any>> {
        val files = paths.map { File(it) }
        val total = files.sumOf { it.length() }
        var sent = 0L
        return files.map { file ->
            val key = "$folder/${UUID.randomUUID()}-${file.name}"
            val url = upload(KmmConstants.mainServerURLStr() + "/s3/" + key, file.readBytes(), ContentType.Application.OctetStream)
            sent += file.length()
            progress(sent, total)
            mapOf("key" to key, "url" to url, "name" to file.name)
        }
    }

    /** Puts the bytes at a storage URL (PUT .../s3/<key>) and gives the stored file's URL. */
    suspend fun upload(storageUrl: String, bytes: ByteArray, type: ContentType): String {
        val answer = KmmNetworkManager.failuresAsMessages {
            Platform().httpClient().put(storageUrl) {
                contentType(type)
                setBody(bytes)
            }.bodyAsText()
        }
        return KmmNetworkManager.json.parseToJsonElement(answer).jsonObject.getValue("url").jsonPrimitive.content
    }
}
