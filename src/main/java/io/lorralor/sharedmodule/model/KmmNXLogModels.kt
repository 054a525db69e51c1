package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

enum class KmmCommandFilterOperator { EQUAL, NOT_EQUAL, GREATER, GREATER_EQUAL, LESS, LESS_EQUAL, RANGE }

enum class KmmCommandFilterValueType { STRING, INT64, DOUBLE, TIMESTAMP }

/** An NX log as the game sends it: its key and its JSON data. */
class KmmNXLogModel(val key: String, jsonString: String) {
    val data: JsonObject = Json.parseToJsonElement(jsonString).jsonObject
}

/** An app-test event that an NX log of its key triggers when every condition holds for the log's data. */
@Serializable
class KmmAppTestNXLogEvent(
    val logKey: String? = null,
    val conditions: List<KmmCommandFilterCondition>? = null,
    val surveyPack: KmmSurveyPack? = null,
) : KmmParseObject() {
    fun getValidEvent(model: KmmNXLogModel): KmmAppTestNXLogEvent? =
        if (logKey != null && logKey == model.key && conditions.orEmpty().all { it.isSatisfied(model.data) }) this else null
}
