/*
 * Serializable project status holder whose fields all have defaults, so kotlinx decoding accepts
 * input with any of its keys missing.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class ProjectStatusObject(
    val accumulatedDuration: Long = 0,
    val statusString: String? = null,
    val colorCode: Int = -1,
    val statusStringObject: _StatusStringObject? = null,
    val unlockedSurvey: List<String>? = null
)
