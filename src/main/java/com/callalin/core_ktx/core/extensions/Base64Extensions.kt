package com.callalin.core_ktx.core.extensions

import java.util.Base64
import org.json.JSONObject

/** The JSON text, Base64-encoded. */
fun JSONObject.base64EncodeStr(): String = Base64.getEncoder().encodeToString(toString().toByteArray(Charsets.UTF_8))

/** The text that this Base64 string encodes. */
fun String.base64DecodeStr(): String = String(Base64.getDecoder().decode(this), Charsets.UTF_8)
