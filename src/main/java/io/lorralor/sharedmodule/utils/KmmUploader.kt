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

/** Uploads files to the media storage (S3) under a folder, in order, telling the bytes sent so far. */
object KmmUploader {
    suspend fun uploadFilesToS3(paths: List<String>, folder: String, progress: (Long, Long) -> Unit): List<Map<String, Any>> {
        val files = paths.map { File(it) }
        val total = files.sumOf { it.length() }
        var sent = 0L
        return files.map { file ->
            val key = "$folder/${UUID.randomUUID()}-${file.name}"
            val answer = KmmNetworkManager.failuresAsMessages {
                Platform().httpClient().put(KmmConstants.mainServerURLStr() + "/s3/" + key) {
                    contentType(ContentType.Application.OctetStream)
                    setBody(file.readBytes())
                }.bodyAsText()
            }
            sent += file.length()
            progress(sent, total)
            val stored = KmmNetworkManager.json.parseToJsonElement(answer).jsonObject
            mapOf("key" to key, "url" to stored.getValue("url").jsonPrimitive.content, "name" to file.name)
        }
    }
}
