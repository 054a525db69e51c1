package io.lorralor.sharedmodule

import io.lorralor.sharedmodule.datetime.Clock
import io.lorralor.sharedmodule.enum_.KmmInterviewStatusType
import io.lorralor.sharedmodule.model.KmmInterviewRequest

/** Reads where an interview stands for a participant. */
class KmmInterviewParser {
    /**
     * The participant's status: "cancelled" when the interview or the participant is cancelled, "ended" once its end
     * has passed, else the participant's own status (default "asked").
     */
    fun parseInterviewStatus(interview: KmmInterviewRequest, participantId: String, myUserId: String): String {
        val own = interview.participantsStatus?.get(participantId) ?: interview.participantsStatus?.get(myUserId) ?: "asked"
        val now = Clock.System.now().epochSeconds
        return when {
            interview.status == "cancelled" || own == "cancelled" || own == "declined" -> "cancelled"
            (interview.endTime?.epoch ?: Long.MAX_VALUE) < now -> "ended"
            else -> own
        }
    }

    fun interviewStatusGroup(status: String): KmmInterviewStatusType = when (status) {
        "asked" -> KmmInterviewStatusType.INVITED
        "cancelled" -> KmmInterviewStatusType.CANCELLED
        "ended" -> KmmInterviewStatusType.PAST
        else -> KmmInterviewStatusType.UPCOMING
    }
}
