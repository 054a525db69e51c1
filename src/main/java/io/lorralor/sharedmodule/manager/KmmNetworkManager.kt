package io.lorralor.sharedmodule.manager

import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.model.KmmConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer

/** The SDK's network: JSON, Parse cloud functions on the main server, and calls to the SDK server. */
object KmmNetworkManager {
    @get:JvmName("jsonValue")
    val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        encodeDefaults = true
        explicitNulls = false
    }

    fun getJson(): Json = json

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** A map as JSON, values converted as they are: strings, numbers, booleans, lists, maps, JSON and null. */
    fun convertMapToJson(map: Map<*, *>): JsonElement? = toJson(map)

    fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.filter { it.key != null }.associate { it.key.toString() to toJson(it.value) })
        is Iterable<*> -> JsonArray(value.map { toJson(it) })
        is Array<*> -> JsonArray(value.map { toJson(it) })
        else -> json.encodeToJsonElement(serializer(value.javaClass), value)
    }

    /** The server's error body as the failure's message, so that it can be read back (_ParseError). */
    suspend fun <T> failuresAsMessages(call: suspend () -> T): T = try {
        call()
    } catch (error: ResponseException) {
        throw Throwable(error.response.bodyAsText(), error)
    }

    /** Runs a Parse cloud function and gives its result, a JSON object or array. */
    suspend fun parseCloudKMM(functionName: String, params: Map<out String?, Any?>?, type: KmmParseResponseType): Any? {
        val answer = failuresAsMessages {
            Platform().httpClient().post(KmmConstants.mainServerURLStr() + "/functions/" + functionName) {
                setBody(toJson(params ?: emptyMap<String, Any>()))
            }.bodyAsText()
        }
        val result = json.parseToJsonElement(answer).jsonObject["result"]
        return when (type) {
            KmmParseResponseType.JSON_OBJECT -> result as? JsonObject
            KmmParseResponseType.JSON_ARRAY -> result as? JsonArray
        }
    }

    /** Posts the body to a path of the SDK server and decodes its answer; an answer with status "error" throws its error. */
    suspend inline fun <reified T> sdkCall(path: String, body: Any?): T {
        val response: HttpResponse = failuresAsMessages {
            Platform().httpClient().post(KmmIdentityManager.appTestServerUrl().trimEnd('/') + path) { setBody(toJson(body)) }
        }
        val answer = response.bodyAsText()
        val error = (runCatching { json.parseToJsonElement(answer) }.getOrNull() as? JsonObject)?.takeIf { it["status"] == JsonPrimitive("error") }
        if (error != null) throw Throwable((error["error"] as? JsonPrimitive)?.content ?: answer)
        return if (T::class == Unit::class) Unit as T else json.decodeFromString(answer)
    }
}
