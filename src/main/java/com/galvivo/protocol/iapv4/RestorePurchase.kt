/*
 * Builds the IAP v4 restore-purchase call and parses its reply into a list of receipts.
 * toCoreRequest sets the shared coreRequest to the restore URL before the base class builds the
 * request. toResponse lets the base class handle the reply first, then wraps the same core
 * response in RestorePurchaseResponse. That wrapper reads restore_lists in its init block, so the
 * receipts exist as soon as it is constructed. The response property can be read only after
 * toResponse has run.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class RestorePurchase : IapV4() {
    /**
     * Because this is lateinit with a private setter, reading it before toResponse has assigned it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var response: RestorePurchaseResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_is_sandbox)
    }

    /**
     * The URL goes on coreRequest first because super.toCoreRequest() builds the returned Request
     * from it.
     */
    override fun toCoreRequest(): Request {
        coreRequest.apply {
            url = UrlManager.IapV4.restorePurchase
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = RestorePurchaseResponse(coreResponse)
    }

    class RestorePurchaseResponse(coreResponse: Response) : IapV4Response(coreResponse) {
        inner class PgReceipt(
            val marketPid: String,
            val orderId: String,
            val serverId: String,
            val vid: String,
            val uid: String,
            val amount: String,
            val currency: String,
            val startedDatetime: String,
            val startedDatetimeMs: Int,
            val paidDatetime: String,
            val paidDatetimeMs: Int,
            val quantity: Int,
            val marketId: String,
            val hiveiapReceipt: String,
            val bypassInfo: String,
            val iapPayload: String
        )

        /**
         * This list is filled only during init; pgReceiptList hands out this same list typed as a
         * read-only List, not a copy.
         */
        private val receipts = ArrayList<PgReceipt>()
        val pgReceiptList: List<PgReceipt>
            get() = receipts

        init {
            // Receipts are read only when the base response reports success; otherwise the list
            // stays empty.
            if(isSuccess()) {
                runCatching {
                    contentJSONObject.optJSONArray("restore_lists")?.let { restoreListJSONArray ->
                        for(i in 0..restoreListJSONArray.length()) {
                            // A receipt that fails to parse is skipped
                            runCatching {
                                // An entry that is not a JSON object yields null here and is not
                                // added to the list.
                                val obj = restoreListJSONArray.optJSONObject(i) ?: return@runCatching null
                                val marketPid = obj.optString("market_pid")
                                val orderId = obj.optString("order_id")
                                val serverId = obj.optString("server_id")
                                val vid = obj.optString("vid")
                                val uid = obj.optString("uid")
                                val amount = obj.optString("amount")
                                val currency = obj.optString("currency")
                                val startedDatetime = obj.optString("started_datetime")
                                val startedDatetimeMs = obj.optInt("started_datetime_ms")
                                val paidDatetime = obj.optString("paid_datetime")
                                val paidDatetimeMs = obj.optInt("paid_datetime_ms")
                                // A receipt that has no quantity counts as one item.
                                val quantity = obj.optInt("quantity", 1)
                                val marketId = obj.optString("market_id")
                                val hiveiapReceipt = obj.optString("hiveiap_receipt")
                                val bypassInfo = obj.optString("purchase_bypass_info")
                                // optString returns the text "null" for a JSON null, so that value
                                // becomes an empty payload, the same as a missing key.
                                val iapPayload = obj.optString("additionalInfo", "").let { if(it == "null") "" else it }

                                PgReceipt(
                                    marketPid,
                                    orderId,
                                    serverId,
                                    vid,
                                    uid,
                                    amount,
                                    currency,
                                    startedDatetime,
                                    startedDatetimeMs,
                                    paidDatetime,
                                    paidDatetimeMs,
                                    quantity,
                                    marketId,
                                    hiveiapReceipt,
                                    bypassInfo,
                                    iapPayload
                                )
                            }.getOrNull()?.let { receipts.add(it) }
                        }
                    }
                }.exceptionOrNull()?.let { e ->
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // An exception outside the per-receipt guard, such as one thrown while reading
                    // restore_lists, marks the whole result as failed with -1. Any receipts
                    // already added stay in the list.
                    iapV4Result = -1
                    iapV4ResultMsg = "[Exception] $e"
                }
            }
        }
    }
}
