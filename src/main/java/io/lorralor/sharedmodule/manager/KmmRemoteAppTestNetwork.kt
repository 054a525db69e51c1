/*
 * Sends the app-test client's requests to a server and turns the replies into results, stored
 * state or error messages. Most call functions post through routeCall with the caller's map as a
 * JSON body and the encrypted code as the userCode header, then report through a callback instead
 * of throwing. A few use KmmNetworkManager.sdkCall instead. The set functions parse a body the
 * caller already has and return null on success or an error message, writing what they find into
 * KmmRemoteAppTestDataManager or KmmInAppSurveyManager. parseArrayResult, parseObjectResult and
 * extractErrorMessage are the shared path from raw text to a result element or an error.
 */
package io.lorralor.sharedmodule.manager

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.enum_.KmmAppTestAuthMethod
import io.lorralor.sharedmodule.model.KmmAppTestEvent
import io.lorralor.sharedmodule.model.KmmJanusRoomInfo
import io.lorralor.sharedmodule.model.KmmSurveyPack
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Apart from ServerErrorCheck's status and Session's fields, every property of the response models
 * has a default, so a body that lacks such a field still decodes and the default is used instead.
 */
object KmmRemoteAppTestNetwork {
    /**
     * One of the three error shapes extractErrorMessage tries, in the order string, number,
     * object; a body like {"error":"timeout"} yields "timeout".
     */
    @Serializable
    data class StringErrorCheck(
        val error: String? = null
    )

    /**
     * Its status has no default, so decoding fails for any body without a numeric "status", which
     * is what lets extractErrorMessage move on to the object shape.
     */
    @Serializable
    data class ServerErrorCheck(
        val status: Int
    )

    /**
     * Matches bodies whose "error" is an object of strings; extractErrorMessage joins its values,
     * so {"error":{"a":"x","b":"y"}} gives "x, y".
     */
    @Serializable
    data class ObjectErrorCheck(
        val error: Map<String, String>? = null
    )

    /**
     * Envelope read by parseArrayResult; only result and status are checked there, and code is
     * never read in this object.
     */
    @Serializable
    data class AppTestResultJsonArrayResponse(
        val result: JsonArray? = null,
        val status: String? = null,
        val error: String? = null,
        val code: Int = 200
    )

    /**
     * Same envelope as the array form, but result must be a JSON object; parseObjectResult uses it
     * for every route whose reply carries one object.
     */
    @Serializable
    data class AppTestResultJsonObjectResponse(
        val result: JsonObject? = null,
        val status: String? = null,
        val error: String? = null,
        val code: Int = 200
    )

    /**
     * Built by callLog(param) from the log, isNew and sid keys and sent to "/log" as the request
     * body.
     */
    @Serializable
    data class Session(
        val log: List<String>,
        val isNew: String,
        val sid: String
    )

    /**
     * Returns the "result" array, or null when the body has no result and its status is not
     * "error"; a null body throws "no result".
     */
    private fun parseArrayResult(src: String?): JsonArray? {
        if (src == null) {
            throw Throwable("no result")
        } else {
            try {
                val resp = KmmNetworkManager.json.decodeFromString<AppTestResultJsonArrayResponse>(src)
                // A present result wins even if status says "error".
                resp.result?.let { return it }
                if (resp.status == "error") {
                    // This throw is inside the try, so the catch below replaces it; the message
                    // the caller sees comes from extractErrorMessage, not from resp.error
                    // directly.
                    throw Throwable(resp.error)
                }
            } catch (error: Throwable) {
                // Reached on a body that fails to decode as the envelope and on status "error";
                // the original error is dropped and only the extracted message is kept.
                throw Throwable(extractErrorMessage(src))
            }
        }
        return null
    }

    /**
     * Object twin of parseArrayResult: result object if present, null if absent with no error
     * status, otherwise a Throwable carrying extractErrorMessage's text.
     */
    private fun parseObjectResult(src: String?): JsonObject? {
        if (src == null) {
            throw Throwable("no result")
        } else {
            try {
                val resp = KmmNetworkManager.json.decodeFromString<AppTestResultJsonObjectResponse>(src)
                resp.result?.let { return it }
                if (resp.status == "error") {
                    throw Throwable(resp.error)
                }
            } catch (error: Throwable) {
                throw Throwable(extractErrorMessage(src))
            }
        }
        return null
    }

    /**
     * Tries each error shape in turn and keeps the first one that decodes, even if its field is
     * null, so the result can be null when a body decodes as StringErrorCheck with no "error"
     * value.
     */
    private fun extractErrorMessage(src: String?): String? {
        var message: String? = null
        if (src == null) {
            throw Throwable("No Error Message (No Source)")
        } else {
            // Checking for String..
            try {
                val check = KmmNetworkManager.json.decodeFromString<StringErrorCheck>(src)
                message = check.error
            } catch (stringError: Throwable) {
                // Only reached when the string shape fails, for example when "error" holds an
                // object rather than a string.
                try { // Checking for Number type..
                    val check = KmmNetworkManager.json.decodeFromString<ServerErrorCheck>(src)
                    // A body without a numeric "status" fails here and goes on to the object shape.
                    message = check.status.toString()
                } catch (serverError: Throwable) {
                    try { // Checking for Object..
                        val check = KmmNetworkManager.json.decodeFromString<ObjectErrorCheck>(src)
                        message = check.error?.values?.joinToString()
                        // An object shape with no entries or only blank values still gets a
                        // non-empty message.
                        if (message.isNullOrBlank()) message = "No Error Message(Object)"
                    } catch (objectError: Throwable) {
                        // Every shape failed to decode, so the body is not one of the known error
                        // forms.
                        message = "No Error Message(wrong JSON)"
                    }
                }
            }
        }
        return message
    }

    // Sends the request on the network scope and suspends until the response body arrives.
    @Throws(ClientRequestException::class, Throwable::class)
    suspend fun routeCall(
        route: String,
        params: Map<String, Any?>?,
        userCode: String? = null,
        loginCode: String? = null
    ): String = suspendCoroutine { continuation ->
        println("route call name : $route")
        // The platform's one shared client.
        val client = Platform().httpClient()
        // The post runs in this coroutine while the caller stays suspended; each path below
        // resumes the continuation exactly once, either with the body text or with the thrown
        // error.
        KmmNetworkManager.scope.launch {
            try {
                val response = client.post(route) {
                    // The header is sent only when a login code is given; the user code identifies the
                    // user on every other route. The body is the JSON of the caller's map.
                    loginCode?.let { header("loginCode", it) }
                    // Callers other than callLogIn pass their encryptedCode in this position, so
                    // it travels as the userCode header.
                    userCode?.let { header("userCode", it) }
                    // A null map is sent as the JSON of an empty map, never as an empty body.
                    setBody(KmmNetworkManager.toJson(params ?: emptyMap<String, Any>()))
                }
                continuation.resume(response.bodyAsText())
            } catch (error: Throwable) {
                continuation.resumeWithException(error)
            }
        }
    }

    /**
     * Returns the raw login body; whether failures throw depends on whether a callback is given.
     */
    suspend fun callLogIn(
        params: Map<String, Any>,
        code: String?,
        result: ((String?, Throwable?) -> Unit)? = null
    ): String {
        try {
            val loginResultSource = routeCall("login", params, loginCode = code)
            result?.invoke(loginResultSource, null)
            return loginResultSource
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            // With a callback the error goes to it and the function falls through to return "";
            // without one the error is rethrown, so a no-callback caller either gets a body or an
            // exception.
            result?.invoke(null, error) ?: throw error
        }
        return ""
    }

    /**
     * encryptedCode is not used; the login code passed on is null, so this overload sends no
     * loginCode header.
     */
    suspend fun callLogIn(encryptedCode: String?, params: Map<String, Any>, result: (String?, Throwable?) -> Unit) {
        callLogIn(params, null, result)
    }

    /**
     * The reply body is discarded; only success or failure of the request reaches the callback.
     */
    suspend fun callScreenShotDetail(encryptedCode: String?, params: Map<String, Any>, result: (Throwable?) -> Unit) {
        try {
            routeCall("screenShotDetail", params, encryptedCode)
            result(null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(error)
        }
    }

    /**
     * Requests a survey pack through sdkCall with the command ID and the identity manager's
     * locale.
     */
    suspend fun callGetSurveyPack(commandID: String, result: (KmmSurveyPack?, Throwable?) -> Unit) {
        try {
            val surveyPack = KmmNetworkManager.sdkCall<KmmSurveyPack>(
                "/getSurveyPack",
                KmmParseCloud.notNullParams(
                    mapOf(
                        "commandID" to commandID,
                        "locale" to KmmIdentityManager.nexon_toy_locale
                    )
                )
            )
            // The pack is queued before the callback runs, so the callback can already find it in
            // the queue.
            KmmRemoteAppTestDataManager.addInAppSurveyPackToQueue(surveyPack)
            result(surveyPack, null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(null, error)
        }
    }

    /**
     * Sends an empty JSON body; a reply with neither result nor error status yields a null list
     * with a null error.
     */
    suspend fun callGetEventTriggers(encryptedCode: String?, result: (List<KmmAppTestEvent>?, Throwable?) -> Unit) {
        try {
            val resultSource = routeCall("getEventTriggers", null, encryptedCode)
            // Each array element is decoded as an event; one element that fails to decode fails
            // the whole call and no list is returned.
            val eventList = parseArrayResult(resultSource)?.map {
                KmmNetworkManager.json.decodeFromJsonElement<KmmAppTestEvent>(it)
            }
            result(eventList, null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(null, error)
        }
    }

    /**
     * The callback receives the event name and any survey pack from the result object; both are
     * null when the object lacks those keys.
     */
    suspend fun callEvent(encryptedCode: String?, params: Map<String, Any>, result: (String?, KmmSurveyPack?, Throwable?) -> Unit) {
        try {
            val resultSource = routeCall("event", params, encryptedCode)
            val resultObject = parseObjectResult(resultSource)
            if (resultObject != null) {
                val eventName = resultObject["eventName"]?.let {
                    KmmNetworkManager.json.decodeFromJsonElement<String>(it)
                }
                resultObject["surveyPack"]?.let {
                    KmmNetworkManager.json.decodeFromJsonElement<KmmSurveyPack>(it)
                }.run {
                    this?.let { KmmRemoteAppTestDataManager.addInAppSurveyPackToQueue(it) }
                    result(eventName, this, null)
                }
            } else {
                result(null, null, Throwable("Event calls - no response"))
            }
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(null, null, error)
        }
    }

    /**
     * Returns the raw body, or null on a request failure; the default callback does nothing, so
     * callers may rely on the return value alone.
     */
    suspend fun callGetInitialSettingInfo(
        params: Map<String, Any>,
        encryptedCode: String?,
        result: (String?, Throwable?) -> Unit = { _, _ -> },
    ): String? {
        return try {
            val resultSource = routeCall("getInitialSettingInfo", params, encryptedCode)
            // The message returned here is not checked, so a body that fails to parse still
            // reaches the callback as a success after authMethod was left unchanged.
            setGetInitialSettingInfo(resultSource)
            result(resultSource, null)
            resultSource
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(null, error)
            null
        }
    }

    /**
     * Like the other fire-and-forget routes, the body is dropped and any request error is passed
     * to the callback.
     */
    suspend fun callCaptureDetail(encryptedCode: String?, params: Map<String, Any>, result: (Throwable?) -> Unit) {
        try {
            routeCall("captureDetail", params, encryptedCode)
            result(null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(error)
        }
    }

    suspend fun callMobileUxCompletion(encryptedCode: String?, params: Map<String, Any>, result: (Throwable?) -> Unit) {
        try {
            routeCall("mobileUxCompletion", params, encryptedCode)
            result(null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(error)
        }
    }

    suspend fun callGetJanusRoomInfoForMobileUX(encryptedCode: String?, params: Map<String, Any>, result: (Throwable?) -> Unit) {
        try {
            routeCall("getJanusRoomInfoForMobileUX", params, encryptedCode)
            result(null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(error)
        }
    }

    /**
     * Passes a null encryptedCode, so this form sends no userCode header; only type and guid go in
     * the body.
     */
    suspend fun callAppTestUserAuthInfo(type: String, guid: String, result: (Throwable?) -> Unit = {}) {
        this.callAppTestUserAuthInfo(null, mapOf("type" to type, "guid" to guid), result)
    }

    /**
     * Posts to the setNexonUserInfo route and reports only success or failure.
     */
    suspend fun callAppTestUserAuthInfo(encryptedCode: String?, params: Map<String, Any>, result: (Throwable?) -> Unit) {
        try {
            routeCall("setNexonUserInfo", params, encryptedCode)
            result(null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(error)
        }
    }

    /**
     * Body discarded; errors are printed and handed to the callback.
     */
    suspend fun callCustomLog(encryptedCode: String?, params: Map<String, Any>, result: (Throwable?) -> Unit) {
        try {
            routeCall("customLog", params, encryptedCode)
            result(null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(error)
        }
    }

    /**
     * Body discarded; errors are printed and handed to the callback.
     */
    suspend fun callCapture(encryptedCode: String?, params: Map<String, Any>, result: (Throwable?) -> Unit) {
        try {
            routeCall("capture", params, encryptedCode)
            result(null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(error)
        }
    }

    /**
     * Body discarded; errors are printed and handed to the callback.
     */
    suspend fun callDeviceToken(encryptedCode: String?, params: Map<String, Any>, result: (Throwable?) -> Unit) {
        try {
            routeCall("deviceToken", params, encryptedCode)
            result(null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(error)
        }
    }

    /**
     * Callback form of logging through routeCall, distinct from the sdkCall form below that
     * throws.
     */
    suspend fun callLog(encryptedCode: String?, params: Map<String, Any>, result: (Throwable?) -> Unit) {
        try {
            routeCall("log", params, encryptedCode)
            result(null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(error)
        }
    }

    /**
     * Each cast throws if its key is missing or has another type. That failure, and any send
     * failure, reaches the caller, who keeps the log to send again.
     */
    suspend fun callLog(param: Map<String, Any>) {
        try {
            // The cast checks only that the value is a List; element types are not checked at this
            // point.
            val logs = param["log"] as List<String>
            val isNew = param["isNew"] as String
            val sid = param["sid"] as String
            val session = Session(logs, isNew, sid)
            KmmNetworkManager.sdkCall<Unit>("/log", session)
        } catch (error: Throwable) {
            throw error
        }
    }

    /**
     * Fetches room info through sdkCall and stores it in the data manager before the callback
     * runs; errors are printed with println rather than printError.
     */
    suspend fun callGetJanusRoomInfo(commandID: String, result: (KmmJanusRoomInfo?, Throwable?) -> Unit) {
        try {
            val roomInfo = KmmNetworkManager.sdkCall<KmmJanusRoomInfo>(
                "/getJanusRoomInfo",
                KmmParseCloud.notNullParams(
                    mapOf(
                        "commandID" to commandID,
                        "locale" to KmmIdentityManager.nexon_toy_locale
                    )
                )
            )
            KmmRemoteAppTestDataManager.janusRoomInfo = roomInfo
            result(roomInfo, null)
        } catch (error: Throwable) {
            println(error)
            result(null, error)
        }
    }

    /**
     * Returns the raw body to the caller, who can pass it to setGetJanusRoomInfo or
     * convertToJanusRoomInfo to parse and store it.
     */
    suspend fun callGetJanusRoomInfo(encryptedCode: String?, params: Map<String, Any>, result: (String?, Throwable?) -> Unit) {
        try {
            val resultSource = routeCall("getJanusRoomInfo", params, encryptedCode)
            result(resultSource, null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(null, error)
        }
    }

    /**
     * Hands back the raw body; setInAppSections is the matching parser.
     */
    suspend fun callInAppSections(encryptedCode: String?, params: Map<String, Any>, result: (String?, Throwable?) -> Unit) {
        try {
            val resultSource = routeCall("inAppSections", params, encryptedCode)
            result(resultSource, null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(null, error)
        }
    }

    /**
     * Body discarded; errors are printed and handed to the callback.
     */
    suspend fun callInAppAnswer(encryptedCode: String?, params: Map<String, Any>, result: (Throwable?) -> Unit) {
        try {
            routeCall("inAppAnswer", params, encryptedCode)
            result(null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(error)
        }
    }

    /**
     * Body discarded; errors are printed and handed to the callback.
     */
    suspend fun callMobileUxTaskCompletion(encryptedCode: String?, params: Map<String, Any>, result: (Throwable?) -> Unit) {
        try {
            routeCall("mobileUxTaskCompletion", params, encryptedCode)
            result(null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(error)
        }
    }

    /**
     * Sends an empty JSON body and without any user header.
     */
    suspend fun callDebugTestCode(result: (String?, Throwable?) -> Unit) {
        try {
            val resultSource = routeCall("debugTestCode", null)
            // A result object without "testCode", or a body with no result, gives a null code with
            // a null error.
            result((parseObjectResult(resultSource)?.get("testCode")?.let {
                KmmNetworkManager.json.decodeFromJsonElement<String>(it)
            }), null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            result(null, error)
        }
    }

    /**
     * Throws if the body has no result object, or if the object does not decode as room info.
     */
    fun convertToJanusRoomInfo(source: String?): KmmJanusRoomInfo {
        val resultObject = parseObjectResult(source) ?: throw Error("No result  - GetJanusRoomInfo")
        return KmmNetworkManager.json.decodeFromJsonElement<KmmJanusRoomInfo>(resultObject)
    }

    /**
     * Succeeds for any body whose decode gives a result or no error status; the result content is
     * not used.
     */
    fun setCapture(source: String?): String? {
        return try {
            parseObjectResult(source)
            null
        } catch (error: Throwable) {
            // The fallback covers a parse error whose extracted message was null.
            error.message ?: "No Error Message  - Capture"
        }
    }

    /**
     * Validates the body only; returns null on success or the error message.
     */
    fun setCaptureDetail(source: String?): String? {
        return try {
            parseObjectResult(source)
            null
        } catch (error: Throwable) {
            error.message ?: "No Error Message  - CaptureDetail"
        }
    }

    /**
     * Validates the body only; returns null on success or the error message.
     */
    fun setCustomLog(source: String?): String? {
        return try {
            parseObjectResult(source)
            null
        } catch (error: Throwable) {
            error.message ?: "No Error Message  - CustomLog"
        }
    }

    /**
     * Queues the survey pack when the result has one; a result without "surveyPack" still counts
     * as success.
     */
    fun setEvent(source: String?): String? {
        return try {
            val resultObject = parseObjectResult(source)
            if (resultObject != null) {
                resultObject["surveyPack"]?.let {
                    KmmNetworkManager.json.decodeFromJsonElement<KmmSurveyPack>(it)
                }?.let {
                    KmmRemoteAppTestDataManager.addInAppSurveyPackToQueue(it)
                }
                null
            } else {
                "No result handled - Event"
            }
        } catch (error: Throwable) {
            error.message ?: "No Error Message  - Event"
        }
    }

    /**
     * Maps the server's authMethod string onto the enum and stores it; a result without
     * "authMethod" leaves the stored method unchanged and still returns null.
     */
    fun setGetInitialSettingInfo(source: String?): String? {
        return try {
            val resultObject = parseObjectResult(source)
            if (resultObject != null) {
                resultObject["authMethod"]?.let {
                    val method = when (KmmNetworkManager.json.decodeFromJsonElement<String>(it)) {
                        "nexonId" -> KmmAppTestAuthMethod.NEXON_ID
                        "deviceId" -> KmmAppTestAuthMethod.DEVICE_ID
                        "userCode" -> KmmAppTestAuthMethod.USER_CODE
                        else -> KmmAppTestAuthMethod.USER_ID
                    }
                    KmmRemoteAppTestDataManager.authMethod = method
                    println("client authMethod set :" + KmmRemoteAppTestDataManager.authMethod)
                }
                null
            } else {
                "No error, but No Result - GetInitialSetting"
            }
        } catch (error: Throwable) {
            error.message ?: "No Error Message 2 - GetInitialSetting"
        }
    }

    /**
     * Decoding and storing happen together; on any failure the stored room info is left as it was.
     */
    fun setGetJanusRoomInfo(source: String?): String? {
        return try {
            KmmRemoteAppTestDataManager.janusRoomInfo = convertToJanusRoomInfo(source)
            null
        } catch (error: Throwable) {
            error.message ?: "No Error Message  - InAppAnswer"
        }
    }

    /**
     * Validates the body only; returns null on success or the error message.
     */
    fun setInAppAnswer(source: String?): String? {
        return try {
            parseObjectResult(source)
            null
        } catch (error: Throwable) {
            error.message ?: "No Error Message  - InAppAnswer"
        }
    }

    /**
     * Passes the "sections" array to the survey manager; a missing key or a non-array value gives
     * an error message and initializes nothing.
     */
    fun setInAppSections(source: String?): String? {
        return try {
            val resultObject = parseObjectResult(source)
            if (resultObject != null) {
                val sections = resultObject["sections"] as? JsonArray
                if (sections != null) {
                    KmmInAppSurveyManager.initSurveyData(sections)
                    null
                } else {
                    "No Sections found  - InAppSection"
                }
            } else {
                "No result  - InAppSection"
            }
        } catch (error: Throwable) {
            error.message ?: "No Error Message  - InAppSection"
        }
    }

    /**
     * Hands the whole result object to the data manager to set up the session state from login.
     */
    fun setLogin(source: String?): String? {
        return try {
            val resultObject = parseObjectResult(source)
            if (resultObject != null) {
                KmmRemoteAppTestDataManager.initWithLoginResult(resultObject)
                null
            } else {
                "No error, but No Result - login"
            }
        } catch (error: Throwable) {
            error.message ?: "No Error Message 2 - GetInitialSetting"
        }
    }

    /**
     * Validates the body only; returns null on success or the error message.
     */
    fun setScreenShotDetail(source: String?): String? {
        return try {
            parseObjectResult(source)
            null
        } catch (error: Throwable) {
            error.message ?: "No Error Message  - ScreenShotDetail"
        }
    }

}
