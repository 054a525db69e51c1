/*
 * Holds the base of every backend model and the two custom JSON serializers the models lean on.
 * KmmParseDate keeps only the ISO string and computes its epoch values by parsing that string on
 * each read. Its serializer accepts three input shapes but always writes the object form.
 * _LocalizedStrings keeps a JSON object's string-valued entries and picks one for the device's
 * locale when read. Both serializers cast to the Json decoder and encoder, so they work only with
 * the Json format.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.Platform
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/** A stored object of the backend: its id and creation date. */
@Serializable
open class KmmParseObject {
    /**
     * Inherited by every model, and null when the JSON has no such key.
     */
    var objectId: String? = null
    var createdAt: KmmParseDate? = null
    var updatedAt: KmmParseDate? = null
}

/**
 * A backend date. It arrives as an ISO string, as {"__type": "Date", "iso": …} or as epoch seconds; epoch is in
 * seconds.
 */
@Serializable(with = KmmParseDate.Serializer::class)
class KmmParseDate(val iso: String?) : Comparable<KmmParseDate> {
    /**
     * Parsed anew on each read: a null iso gives 0, and a string Instant.parse can't read throws
     * DateTimeParseException. Any fraction of a second is dropped here.
     */
    val epoch: Long
        get() = iso?.let { java.time.Instant.parse(it).epochSecond } ?: 0

    private val epochMillis: Long
        get() = iso?.let { java.time.Instant.parse(it).toEpochMilli() } ?: 0

    /**
     * Ordering uses milliseconds, so two dates within the same second still sort. A null iso
     * counts as 0. equals compares the strings, so one instant written two ways compares 0 but is
     * not equal.
     */
    override fun compareTo(other: KmmParseDate): Int = epochMillis.compareTo(other.epochMillis)

    override fun equals(other: Any?): Boolean = other is KmmParseDate && other.iso == iso

    override fun hashCode(): Int = iso.hashCode()

    override fun toString(): String = iso ?: ""

    companion object {
        /**
         * Instant.toString writes UTC ISO-8601 with a trailing Z, which the getters above can
         * parse back.
         */
        fun fromEpochSeconds(seconds: Long) = KmmParseDate(java.time.Instant.ofEpochSecond(seconds).toString())
    }

    object Serializer : KSerializer<KmmParseDate> {
        override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

        override fun deserialize(decoder: Decoder): KmmParseDate {
            // Throws ClassCastException with any format but Json.
            val element = (decoder as JsonDecoder).decodeJsonElement()
            // The object form is read only through "iso"; a missing or null iso leaves epoch at 0.
            if (element is JsonObject) return KmmParseDate(element["iso"]?.jsonPrimitive?.contentOrNull)
            val primitive = element.jsonPrimitive
            // Numbers are tried before text, so 100 becomes fromEpochSeconds(100) rather than the
            // iso string "100", which Instant.parse would reject.
            primitive.longOrNull?.let { return fromEpochSeconds(it) }
            return KmmParseDate(primitive.contentOrNull)
        }

        override fun serialize(encoder: Encoder, value: KmmParseDate) {
            (encoder as JsonEncoder).encodeJsonElement(JsonObject(mapOf("__type" to JsonPrimitive("Date"), "iso" to JsonPrimitive(value.iso))))
        }
    }
}

/** Texts by locale ("en", "ko-KR", …), read from a JSON object. */
@Serializable(with = _LocalizedStrings.Serializer::class)
class _LocalizedStrings(val strings: Map<String, String>) {
    /** The text of the device's locale, or of its language. */
    val currentLocaleString: String?
        get() {
            // With locale "ko-KR", tries the key "ko-KR", then "ko".
            val locale = Platform().locale
            return strings[locale] ?: strings[locale.substringBefore('-')]
        }

    /** The device locale's text, else English, else the first. */
    @get:JvmName("localizedStringValue")
    val localizedString: String?
        get() = currentLocaleString ?: strings["en"] ?: strings.values.firstOrNull()

    fun getLocalizedString(): String? = localizedString

    object Serializer : KSerializer<_LocalizedStrings> {
        override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

        override fun deserialize(decoder: Decoder): _LocalizedStrings {
            val element = (decoder as JsonDecoder).decodeJsonElement()
            // Anything but an object gives an empty map. Nested values and JSON null are dropped,
            // while numbers and booleans are kept as their text.
            val strings = (element as? JsonObject)?.mapNotNull { (key, value) ->
                (value as? JsonPrimitive)?.contentOrNull?.let { key to it }
            }?.toMap() ?: emptyMap()
            return _LocalizedStrings(strings)
        }

        override fun serialize(encoder: Encoder, value: _LocalizedStrings) {
            (encoder as JsonEncoder).encodeJsonElement(JsonObject(value.strings.mapValues { JsonPrimitive(it.value) }))
        }
    }
}
