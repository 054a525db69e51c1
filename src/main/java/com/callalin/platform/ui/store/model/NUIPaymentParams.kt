/*
 * The private constructor means an instance comes only from the nested Builder, which turns
 * optional JSON into strings.
 */
package com.callalin.platform.ui.store.model

import com.callalin.core_ktx.core.extensions.base64EncodeStr
import org.json.JSONObject

/** What a payment asks for; meta and service payload are carried as Base64 JSON. */
class NUIPaymentParams private constructor(
    val userId: String,
    val products: List<NUIPaymentProduct>,
    val systemType: NUIStoreSystemType,
    val characterId: String?,
    val meta: String,
    val servicePayload: String,
    val quantityDialogFlag: Boolean,
    val inflowPath: String?,
) {
    /**
     * The builder's playerId becomes the params' userId.
     */
    class Builder(
        private val playerId: String,
        private val products: List<NUIPaymentProduct>,
        private val systemType: NUIStoreSystemType,
        private val characterId: String?,
        private val meta: JSONObject?,
        private val servicePayload: JSONObject?,
        private val quantityDialogFlag: Boolean,
        private val inflowPath: String?,
    ) {
        /**
         * A null meta or servicePayload is encoded as an empty JSONObject, so both string fields
         * are always filled. The other values pass through unchanged.
         */
        fun build() = NUIPaymentParams(
            playerId, products, systemType, characterId,
            (meta ?: JSONObject()).base64EncodeStr(), (servicePayload ?: JSONObject()).base64EncodeStr(),
            quantityDialogFlag, inflowPath
        )
    }
}
