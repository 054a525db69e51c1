/*
 * Builds the user's list of payout methods and decides whether entered bank details differ from
 * the stored ones, using the current user from KmmIdentityManager and cloud functions called
 * through KmmNetworkManager. bankInfos is a shared cache of supported banks that only getMyPayouts
 * fills, and only for a Korean locale. getBankObjectWith reads that cache, so it returns null
 * until such a fetch has succeeded. bankDataShouldBeUpdated is meant to gate updateMyBankInfo,
 * which sends the account number, recipient name and bank id.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.model.KmmBankInfo
import io.lorralor.sharedmodule.model.KmmMyPayoutMethod
import io.lorralor.sharedmodule.utils.KmmUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.decodeFromJsonElement

object KmmPayoutManager {
    var bankInfos: List<KmmBankInfo>? = null

    val scope = CoroutineScope(Job() + Dispatchers.Default)
    
    /**
     * Returns false when there is no user or any input is null or empty, and true when stored bank
     * info, the stored recipient name or the connected bank is missing. Otherwise it returns true
     * if any field differs. Example: stored account "1", name "A", bank "x" with input "1", "A",
     * "y" gives true from the bank comparison.
     */
    fun bankDataShouldBeUpdated(accN: String?, recName: String?, selectedBankObjId: String?): Boolean {
        val myUser  = KmmIdentityManager.getMyKmmUser() ?: return false

        // 변경된 값이 없을 때
        if(accN.isNullOrEmpty() || recName.isNullOrEmpty() || selectedBankObjId.isNullOrEmpty())
            return false

        var updateAvailable = false
        val oldBankInfo = myUser.bankInfo
        if(oldBankInfo == null)
            updateAvailable = true
        else {
            oldBankInfo["accNumber"]?.let { updateAvailable = (it != accN) }
            val oldRecName = oldBankInfo["recName"]
            // The name is compared only while the account number still matches, so an earlier true
            // is never reset to false.
            if(oldRecName != null && !updateAvailable)
                updateAvailable = (oldRecName != recName)
            else if(oldRecName == null)
                updateAvailable = true

        }

        val connectedBank = myUser.connectedBank
        if(connectedBank == null)
            updateAvailable = true
        else if(!updateAvailable)
            // The bank id decides the result only when nothing else has changed.
            updateAvailable = (connectedBank.objectId != selectedBankObjId)

        return updateAvailable
    }

    fun getBankObjectWith(id: String?): KmmBankInfo? {
        if(bankInfos.isNullOrEmpty())
            return null

        bankInfos!!.forEach {
            if(it.objectId == id)
                return it
        }
        return null
    }

    @Throws(Throwable::class)
    suspend fun getMyPayouts(): List<KmmMyPayoutMethod?>? {
        val myUser = KmmIdentityManager.getMyKmmUser() ?: return null
        val outcome: MutableList<KmmMyPayoutMethod?> = mutableListOf()

        // PayPal and Amazon are always listed; completed comes from the verification flag only
        // when an email is stored.
        val paypal = KmmMyPayoutMethod("paypal")
        if(myUser.paypalEmail != null)
            paypal.completed = myUser.isPaypalEmailVerified
        outcome.add(paypal)

        val amazon = KmmMyPayoutMethod("amazon")
        if(myUser.amazonEmail != null)
            amazon.completed = myUser.isAmazonEmailVerified
        outcome.add(amazon)

        // To avoid getting lots of bank codes in foreign countries.
        if(!Platform().locale.startsWith("ko", true))
            return outcome.toList()

        // Collect list of banks supported.
        if(bankInfos.isNullOrEmpty()) {
            try {
                val params = mapOf("deviceLocale" to Platform().locale)
                val jsonArray = KmmNetworkManager.parseCloudKMM(
                    "getBankInfo",
                    params,
                    KmmParseResponseType.JSON_ARRAY) as? JsonArray
                if(jsonArray != null) {
                    val result: MutableList<KmmBankInfo> = mutableListOf()
                    // If any element fails to decode, the exception is caught below before
                    // bankInfos is assigned, so no partial list is kept.
                    jsonArray.forEach {
                        val bankInfo: KmmBankInfo =
                            KmmNetworkManager.json.decodeFromJsonElement<KmmBankInfo>(it)
                        result.add(bankInfo)
                    }
                    bankInfos = result.toList()
                } else
                    KmmUtility.printLog("no infos found")

            } catch(exception: Throwable) {
                // A failed request leaves the bank list as it was.
            }
        }

        val bank = KmmMyPayoutMethod("bank")
        val myBankInfo = myUser.bankInfo
        // The bank entry is marked completed whenever bank info is stored, even if the connected
        // bank is not in the cache and bankInfo stays unset.
        myBankInfo?.let {
            bank.accNumber = it["accNumber"]
            bank.recName = it["recName"]

            myUser.connectedBank?.let {
                it.objectId?.let { objectId ->
                    val bankInfo = bankInfos?.firstOrNull { info -> info.objectId == objectId }
                    bankInfo?.let { bank.bankInfo = it }
                }
            }
            bank.completed = true
        }
        outcome.add(bank)

        return outcome.toList()
    }

    /**
     * Returns the first entry of that type, or null when items is null or nothing matches.
     */
    fun getPayoutObject(type: String, items: List<KmmMyPayoutMethod?>?): KmmMyPayoutMethod? {
        return items?.firstOrNull { item -> item?.type == type }
    }

    @Throws(Throwable::class)
    suspend fun updateMyBankInfo(accN: String?, recN: String?, selectedBankObjId: String?) {
        // Null arguments are sent as empty strings.
        val params: Map<String?, String?> = mapOf(
            ("accNumber" to accN.orEmpty()), ("recName" to recN.orEmpty()),
            ("bankInfoObjectId" to selectedBankObjId.orEmpty()))
        // The response is discarded; request failures propagate to the caller.
        KmmNetworkManager.parseCloudKMM(
            "updateBankInfo",
            params,
            KmmParseResponseType.JSON_OBJECT)
    }
}
