package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.datetime.Clock
import io.lorralor.sharedmodule.model.KmmSurveyPack

/** Survey rules and the survey being answered. */
object KmmSurveyDataManager {
    /** A survey is expired once its end date has passed. */
    fun checkSurveyExpired(surveyPack: KmmSurveyPack): Boolean {
        val end = surveyPack.endDate ?: return false
        return end.epoch < Clock.System.now().epochSeconds
    }
}
