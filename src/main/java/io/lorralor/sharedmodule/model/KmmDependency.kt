/*
 * Serializable record: optional answerFrom and two flags, defaulting to null and false.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class KmmDependency(
    val answerFrom: String? = null,
    val include: Boolean = false,
    val forceInclude: Boolean = false
)
