/*
 * Serializable image-upload record that adds an optional question id and media type to
 * KmmParseObject.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class KmmUserImageUpload(
    val questionId: String? = null,
    val mediaType: String? = null) : KmmParseObject()
