/*
 * These mirror the payment params, leaving out products, the quantity dialog and the inflow path.
 * They are built only through the nested Builder.
 */
package com.callalin.platform.ui.store.model

import com.callalin.core_ktx.core.extensions.base64EncodeStr
import org.json.JSONObject

/** What a restore asks for; meta and service payload are carried as Base64 JSON. */
class NUIRestoreParams private constructor(
    val userId: String,
    val systemType: NUIStoreSystemType,
    val characterId: String?,
    val meta: String,
    val servicePayload: String,
    val showProgressIndicator: Boolean,
) {
    /**
     * playerId is stored as the params' userId.
     */
    class Builder(
        private val playerId: String,
        private val systemType: NUIStoreSystemType,
        private val characterId: String?,
        private val meta: JSONObject?,
        private val servicePayload: JSONObject?,
        private val showProgressIndicator: Boolean,
    ) {
        /**
         * A null JSON input becomes an encoded empty object, so meta and servicePayload are never
         * null.
         */
        fun build() = NUIRestoreParams(
            playerId, systemType, characterId,
            (meta ?: JSONObject()).base64EncodeStr(), (servicePayload ?: JSONObject()).base64EncodeStr(),
            showProgressIndicator
        )
    }
}
