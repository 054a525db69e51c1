/*
 * Holds one status record: text fields, a start time as Long, survey and announcement counts with
 * totals, and the latest campaign item and survey pack.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so input missing surveyCount decodes it as 0.
 */
@Serializable
data class _StatusResult constructor(
    val status: String? = null,
    val startDate: Long = 0,
    val screenName: String? = null,
    val required: String? = null,
    val completed: String? = null,
    val statusStringObject: _StatusStringObject ?= null,
    val surveyCount: Int = 0,
    val totalSurveyCount: Int = 0,
    val announcementCount: Int = 0,
    val totalAnnouncementCount: Int = 0,
    val recentAnnouncementObject: KmmCampaignItem? = null,
    val recentSurveyObject: KmmSurveyPack? = null,
)
