package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmInvitedUser
import io.lorralor.sharedmodule.model.KmmSurveySection
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.decodeFromJsonElement

/** Bring-your-own-user invitations: the invitation the user opened the app with, if any. */
object KmmBYOUManager {
    private var currentInvitedUser: KmmInvitedUser? = null

    fun getCurrentInvitedUser(): KmmInvitedUser? = currentInvitedUser
}

/** The in-app survey's sections, as the app-test server hands them over. */
object KmmInAppSurveyManager {
    var sections: List<KmmSurveySection> = emptyList()

    fun initSurveyData(sections: JsonArray) {
        this.sections = KmmNetworkManager.json.decodeFromJsonElement(sections)
    }
}
