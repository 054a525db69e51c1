/*
 * Validates screen names, turns thrown errors into display text and numeric codes, decodes push
 * payloads, builds random strings and forwards auth errors to registered callbacks. The four
 * private checks feed both isValidScreenName and showScreenNameValidationError, so changing a
 * limit changes both. The error helpers read a Throwable's message as a JSON _ParseError and fall
 * back when it isn't one. A single random generator is created with the object and serves every
 * generateRandomString call.
 */
package io.lorralor.sharedmodule.utils

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import io.lorralor.sharedmodule.manager.KmmThinkerDataManager
import io.lorralor.sharedmodule.model.KmmPushNotification
import io.lorralor.sharedmodule.model.KmmUser
import io.lorralor.sharedmodule.model._ParseError
import kotlinx.serialization.decodeFromString

object KmmCommonUtil {

    private val random = Platform().randomGenerator

    private fun hasSpecialCharacters(value: String?): Boolean {
        value ?: return false
        // find succeeds on any single match anywhere, so "ab_c" counts as special because '_' is
        // in the class.
        val pattern = "[\\{\\}\\[\\]\\/?.,;:|\\)*~`!^\\-_+<>@\\#\$%&\\\\\\=\\(\\'\\\"]"
        pattern.toRegex().find(value)?.let {
            return true
        }
        return false
    }

    private fun isOnlyDigits(value: String?): Boolean {
        value ?: return false
        // matches must cover the whole string, so "123" is true, "12a" is false, and an empty
        // string is false.
        return "^[0-9]+".toRegex().matches(value)
    }

    private fun isTooLong(value: String?): Boolean {
        // Null counts as length 0 here, so null is never too long.
        return (value?.length ?: 0) > 30
    }

    private fun isTooShort(value: String?): Boolean {
        // Null counts as empty, so null and "a" are too short while "ab" passes.
        return (value ?: "").length < 2
    }

    // Appends obj, then keeps only the last element per selector key, in reversed order.
    fun <T, K>Iterable<T>.addAndDistinctBy(obj: T, selector: (T) -> K): List<T> {
        val set = hashSetOf<K>()
        // The list is reversed before filtering, so the newest item wins each key: for [a1, b1]
        // plus a2 keyed by letter, the reversed list is [a2, b1, a1] and the result is [a2, b1].
        return plus(obj).reversed().filterTo(mutableListOf()) { set.add(selector(it)) }
    }

    /**
     * Returns null only for a null map. A failed map-to-JSON conversion throws, and decode errors
     * propagate. The serializer is inferred from the KmmPushNotification return type.
     */
    fun convertMapToPushObject(map: Map<String, Any>?): KmmPushNotification? {
        map ?: return null
        KmmNetworkManager.convertMapToJson(map)?.let { jsonElement ->
            val json = KmmNetworkManager.getJson()
            return json.decodeFromJsonElement(kotlinx.serialization.serializer(), jsonElement)
        } ?: run {
            throw Throwable("Json error")
        }
    }

    fun convertStringToUtf8(string: String): String {
        return string.encodeToByteArray().toString(Charsets.UTF_8)
    }

    fun generateRandomString(length: Int): String {
        val stringBuilder = StringBuilder()
        val characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        var idx: Int
        for(i in 0 until length) {
            idx = random.nextInt(0,characters.length)
            // The one-character substring requires idx to be below characters.length, and a length
            // of 0 yields an empty string.
            stringBuilder.append(characters.substring(idx, idx + 1))
        }

        return stringBuilder.toString()
    }

    fun Throwable.getDisplayMessage(): String {
        val defaultMessage = "No error message found."
        // The message's error field is used when it parses. A null field or a non-JSON message
        // such as "timeout" returns the raw message, and a null message returns the default.
        return message?.let { message ->
            try {
                KmmNetworkManager.getJson().decodeFromString<_ParseError>(message).error ?: message
            } catch (exception: Throwable) {
                this.message ?: defaultMessage
            }
        } ?: defaultMessage
    }

    fun Throwable.getErrorCode(): Int {
        val defaultCode = 400
        // A null message, or one that fails to parse as _ParseError, gives 400.
        return message?.let { message ->
            try {
                KmmNetworkManager.getJson().decodeFromString<_ParseError>(message).code
            } catch (exception: Throwable) {
                defaultCode
            }
        } ?: defaultCode
    }

    private class InvokeFirebaseErrorCallbackRunnable(private val throwable: Throwable) : Runnable {
        override fun run() {
            val displayMessage = throwable.getDisplayMessage()
            KmmInstance.addFireBaseAuthErrorCallback.forEach { callback ->
                callback(displayMessage)
            }
            // The list is replaced only after every callback has run, so each registered callback
            // fires once per error.
            KmmInstance.addFireBaseAuthErrorCallback = mutableListOf()
            KmmToast.cancelCurrentToast()
        }
    }

    fun invokeFirebaseErrorCallback(throwable: Throwable?) {
        // A null throwable does nothing, and callbacks always run through runOnUiThread.
        throwable?.let { e ->
            val platform: Platform = Platform()
            platform.runOnUiThread(InvokeFirebaseErrorCallbackRunnable(e))
        }
    }

    fun isAppTest(): Boolean {
        return listOf(KmmSystemType.APP_TEST_PATCHER,
                KmmSystemType.APP_TEST_SDK).contains(KmmIdentityManager.getSystemType())
    }

    fun isValidScreenName(screenName: String?): Boolean {
        // All four checks must pass: "ab1" is valid, "12" fails as only digits, and "a" fails as
        // too short.
        return (!isTooShort(screenName) && !isTooLong(screenName)
                && !isOnlyDigits(screenName) && !hasSpecialCharacters(screenName))
    }

    fun safeURLForNEXONMedia(original: String?): String? {
        original ?: return null

        return if (original.startsWith("https://first-admin")) {
            // replace swaps every occurrence in the string, while startsWith only decides whether
            // to rewrite.
            original.replace("https://first-admin", "https://first")
        } else {
            original
        }
    }

    fun screenNameOf(context: Any?, user: KmmUser?, isNexon: Boolean): String {
        user ?: return KmmStrings.get(context, "common_text_unknown")

        var resolvedUser: KmmUser? = user
        // A user with neither a name nor a role is looked up by objectId. A failed lookup leaves
        // null, which then resolves to the unknown text.
        if (user.screenName == null && user.initialRole == null)
            resolvedUser = KmmThinkerDataManager.getChatUser(user.objectId)

        return if (isNexon) {
            if (resolvedUser?.initialRole == "business") {
                KmmStrings.get(context, "common_text_nexon_manager")
            } else {
                (resolvedUser?.getUnHashedScreenName() ?: resolvedUser?.screenName)
                    ?: KmmStrings.get(context, "common_text_unknown")
            }
        } else {
            (resolvedUser?.screenName ?: KmmStrings.get(context, "common_text_unknown"))
        }
    }

    /**
     * Ignores puts with a null key or value, and a later put on the same key overwrites the
     * earlier one.
     */
    class NotNullMap {
        private val values = mutableMapOf<String, Any>()
        val map: Map<String, Any>
            get() = values

        fun setValue(value: Any?, forKey: String?) {
            if (value != null && forKey != null) {
                values[forKey] = value
            }
        }
    }

    suspend fun showScreenNameValidationError(context: Any?, screenName: String?, callback: (() -> Unit)?) {
        // Only the first failing check, in the order length, special characters, digits, shows a
        // toast. The callback runs even when the name is valid.
        if (isTooLong(screenName) || isTooShort(screenName)) {
            KmmUtility.showToast(context, KmmStrings.get(context, "common_msg_enter_name_length_guide"), 2)
        } else if (hasSpecialCharacters(screenName)) {
            KmmUtility.showToast(context, KmmStrings.get(context, "common_msg_special_character_not_allowed"), 2)
        } else if (isOnlyDigits(screenName)) {
            KmmUtility.showToast(context, KmmStrings.get(context, "common_msg_only_number_not_allowed"), 2)
        }

        callback?.invoke()
    }
}
