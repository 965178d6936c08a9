/*
 * Handles purchases around one shared selection, IapV4Impl.selectedMarketId, set by marketConnect
 * (when the server lists a single market) or by showMarketSelection. The product, purchase,
 * restore, finish and balance calls read that selection through getSelectedMarket, and most answer
 * notSelected without any request when it is empty. Google Play work goes to the BillingClient in
 * store, and server requests go through call with the IAPV4ResponseFail code. A purchase runs buy,
 * then the server's verification, then transactionFinish, which consumes the product in the store
 * and marks it finished at the server.
 */
package com.galvivo

import android.app.Dialog
import android.view.View
import com.android.billingclient.api.BillingClient
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.objects
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.iapv4.IapV4NetworkCache
import com.galvivo.iapv4.IapV4NetworkCache.CachedSpec
import com.galvivo.protocol.ProtocolClient
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.iapv4.RestorePurchase
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HiveWebViewDialog
import org.json.JSONObject
import java.util.UUID

/**
 * In-app purchase: the markets the app sells in, their products, purchases through the selected
 * market and the game server's record of them.
 */
object IAPV4 {
    /**
     * The two pid types go to the server as "pid_type" and key the product cache through
     * CachedSpec.
     */
    private const val PRODUCT = "product"
    private const val SUBSCRIPTION = "subscription"

    /**
     * marketId is the number the server sends and receives as "market_id".
     */
    enum class IAPV4Type(val marketId: Int) {
        GOOGLE_PLAY(1),
        HIVE_LEBI(2);

        companion object {
            /**
             * Gives null for a null id or an id that matches no constant, for example of(3).
             */
            fun of(marketId: Int?) = values().firstOrNull { it.marketId == marketId }
        }
    }

    class IAPV4Product(val marketPid: String, val title: String, val price: String, val currency: String) {
        fun toJSON(): JSONObject = JSONObject().put("marketPid", marketPid).put("title", title).put("price", price).put("currency", currency)
    }

    /**
     * type is null when the receipt's market id matches no IAPV4Type, and JSONObject.put with a
     * null value leaves the "type" key out of toJSON.
     */
    class IAPV4Receipt(
        val marketPid: String,
        val orderId: String,
        val quantity: Int,
        val iapPayload: String,
        val type: IAPV4Type?,
        val hiveiapReceipt: String
    ) {
        fun toJSON(): JSONObject = JSONObject().put("marketPid", marketPid).put("orderId", orderId).put("quantity", quantity)
            .put("iapPayload", iapPayload).put("type", type?.name).put("hiveiapReceipt", hiveiapReceipt)
    }

    class IAPV4PurchaseParam(val marketPid: String, val iapPayload: String, val oldMarketPid: String) {
        class Builder {
            /**
             * Starts empty, so build gives empty strings when setFromJson was never called or its
             * text did not parse.
             */
            private var json = JSONObject()

            /** Takes marketPid, iapPayload and oldMarketPid from the engine's JSON. */
            fun setFromJson(json: String) = apply { this.json = try { JSONObject(json) } catch (e: Exception) { JSONObject() } }

            /**
             * optString gives "" for a missing key, and an empty oldMarketPid later means no
             * subscription is replaced.
             */
            fun build() = IAPV4PurchaseParam(json.optString("marketPid"), json.optString("iapPayload"), json.optString("oldMarketPid"))
        }
    }

    interface IAPV4MarketInfoListener {
        fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?)
    }

    interface IAPV4ProductInfoListener {
        fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4Product>?, balance: Int)
    }

    interface IAPV4PurchaseListener {
        fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4Receipt?)
    }

    interface IAPV4RestoreListener {
        fun onIAPV4Restore(result: ResultAPI, iapV4ReceiptList: ArrayList<IAPV4Receipt>?)
    }

    interface IAPV4TransactionFinishListener {
        fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String?)
    }

    interface IAPV4TransactionMultiFinishListener {
        fun onIAPV4TransactionMultiFinish(resultList: ArrayList<ResultAPI>?, marketPidList: ArrayList<String>?)
    }

    interface IAPV4BalanceInfoListener {
        fun onIAPV4Balance(result: ResultAPI, balance: Int)
    }

    interface IAPV4CheckPromotePurchaseListener {
        fun onIAPV4CheckPromotePurchase(result: ResultAPI, promotePurchaseMarketPid: String?)
    }

    /**
     * A getter, so each use builds a new BillingClient on HiveCoreInitializer.initContext.
     */
    private val store get() = BillingClient(HiveCoreInitializer.initContext)

    /**
     * Returned straight to the listener when getSelectedMarket is null, before any request is
     * made.
     */
    private fun notSelected() = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPV4NotSelectedMarket, "select a market first")

    private fun notLebi() = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPV4NotSupportedMarket, "the balance is the Lebi market's")

    private fun call(url: String, params: JSONObject, done: (ResultAPI, JSONObject) -> Unit) =
        ProtocolClient.call(url, params, ResultAPI.Code.IAPV4ResponseFail, done)

    /**
     * Null until a market is selected, or while the stored id matches no IAPV4Type.
     */
    fun getSelectedMarket() = IAPV4Type.of(IapV4Impl.selectedMarketId)

    /** The app's markets from the server; with only one, that one is selected. */
    fun marketConnect(listener: IAPV4MarketInfoListener) = call(UrlManager.IapV4.markets, JSONObject()) { result, json ->
        val markets = listOf(PRODUCT, SUBSCRIPTION).map { IapV4NetworkCache.compareMarketList(CachedSpec(pidType = it), json.optJSONArray("markets")) }.last()
        // Both pid types are compared with the server's "markets" array, and last keeps only the
        // SUBSCRIPTION result. Market ids with no matching IAPV4Type are dropped.
        val types = markets?.objects()?.mapNotNull { IAPV4Type.of(it.optInt("market_id")) }
        // Only a single listed market selects itself; with none or several, the earlier selection
        // stays.
        if (types?.size == 1) IapV4Impl.selectedMarketId = types[0].marketId
        // A missing list reaches the listener as null, not as an empty list.
        listener.onIAPV4MarketInfo(result, types?.let { ArrayList(it) })
    }

    /** Lets the player pick a market; back is a failure. */
    fun showMarketSelection(listener: IAPV4MarketInfoListener) {
        // Throws IllegalStateException when no activity has been handed to HiveActivity.
        val activity = HiveActivity.getRecentActivity()
        Dialog(activity).apply {
            // The layout must hold one view per market, named from the type, such as
            // hive_iap_market_selection_google_play.
            setContentView(Resource.getLayoutId(activity, "hive_iap_market_selection"))
            IAPV4Type.values().forEach { type ->
                findViewById<View>(Resource.getViewId(activity, "hive_iap_market_selection_" + type.name.lowercase())).setOnClickListener {
                    // The selection is stored before the listener runs, so the listener can ask
                    // for products right away.
                    IapV4Impl.selectedMarketId = type.marketId
                    listener.onIAPV4MarketInfo(ResultAPI(), arrayListOf(type))
                    // dismiss does not run the cancel listener, so a click gives the listener
                    // exactly one answer.
                    dismiss()
                }
            }
            // Runs when the dialog is cancelled, as with back; the listener then gets null and the
            // selection stays unchanged.
            setOnCancelListener { listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPV4CancelMarketSelect, "no market selected"), null) }
            show()
        }
    }

    fun getProductInfo(listener: IAPV4ProductInfoListener) = products(PRODUCT, listener)

    fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) = products(SUBSCRIPTION, listener)

    /**
     * The selected market's products of [pidType], as the server lists them; unchanged since the
     * cached list, the server sends none and the cache answers. Google Play's come with the
     * store's title and price; the balance is the Lebi market's.
     */
    private fun products(pidType: String, listener: IAPV4ProductInfoListener) {
        // Balance 0 and no list when no market is selected.
        val market = getSelectedMarket() ?: return listener.onIAPV4ProductInfo(notSelected(), null, 0)
        val spec = CachedSpec(pidType = pidType)
        // An empty "update_date" goes out when nothing is cached for this pid type.
        val params = JSONObject().put("market_id", market.marketId).put("pid_type", pidType)
            .put("update_date", IapV4NetworkCache.getCachedProductUpdateDate(spec) ?: "")
        call(UrlManager.IapV4.products, params) { result, json ->
            if (!result.isSuccess) return@call listener.onIAPV4ProductInfo(result, null, 0)
            // Falls back to the cached products when the answer has no "products" array; with
            // neither, pids is empty.
            val listed = json.optJSONArray("products") ?: IapV4NetworkCache.getCachedProductProducts(spec)
            val pids = listed?.objects()?.map { it.getString("market_pid") }.orEmpty()
            // The store's details go first: when they changed, the cached products go too.
            val details = if (market == IAPV4Type.GOOGLE_PLAY) storeProducts(pids, spec) else null
            // The server's own "update_date", or "" when it sent none, goes with the list to the
            // cache.
            val stored = IapV4NetworkCache.compareProductProducts(spec, listed, json.optString("update_date"))?.objects().orEmpty()
            // For Google Play the store's list is used even when it is empty. Other markets build
            // products from the stored JSON, with missing fields as empty strings.
            val products = details ?: stored.map { IAPV4Product(it.getString("market_pid"), it.optString("title"), it.optString("price"), it.optString("currency")) }
            // Only Lebi answers with the server's balance; every other market reports 0.
            listener.onIAPV4ProductInfo(result, ArrayList(products), if (market == IAPV4Type.HIVE_LEBI) json.optInt("balance") else 0)
        }
    }

    /** The store's details of [pids]; with [spec], compared with those cached for it. */
    private fun storeProducts(pids: List<String>, spec: CachedSpec?): List<IAPV4Product> {
        val details = store.queryProductDetails(pids)
        // A null spec, as from getMarketProductInfo, skips the cache comparison.
        spec?.let {
            IapV4NetworkCache.compareMarketProducts(it, JSONObject().apply {
                // Keyed by productId, so a pid the store returns twice keeps its last details.
                details.forEach { d -> put(d.productId, JSONObject().put("title", d.title).put("price", d.formattedPrice).put("currency", d.priceCurrencyCode)) }
            })
        }
        return details.map { IAPV4Product(it.productId, it.title, it.formattedPrice, it.priceCurrencyCode) }
    }

    /** The store's details of [marketPidList]; pids the store does not sell are left out. */
    fun getMarketProductInfo(marketPidList: ArrayList<String>, listener: IAPV4ProductInfoListener) =
        listener.onIAPV4ProductInfo(ResultAPI(), ArrayList(storeProducts(marketPidList, null)), 0)

    fun purchase(marketPid: String, iapPayload: String, quantity: Int, listener: IAPV4PurchaseListener) =
        buy(marketPid, "", iapPayload, quantity, listener)

    fun purchaseSubscriptionUpdate(marketPid: String, oldMarketPid: String, iapPayload: String, listener: IAPV4PurchaseListener) =
        buy(marketPid, oldMarketPid, iapPayload, 1, listener)

    fun purchaseSubscription(param: IAPV4PurchaseParam, listener: IAPV4PurchaseListener) =
        buy(param.marketPid, param.oldMarketPid, param.iapPayload, 1, listener)

    /**
     * Pays for [marketPid] in the selected market (replacing the subscription [oldMarketPid] when
     * given), then has the server verify and record the purchase; Lebi is paid at the server.
     */
    private fun buy(marketPid: String, oldMarketPid: String, iapPayload: String, quantity: Int, listener: IAPV4PurchaseListener) {
        // No market selected means no store flow and no server request.
        val market = getSelectedMarket() ?: return listener.onIAPV4Purchase(notSelected(), null)
        // "old_market_pid" is sent as "" when no subscription is replaced.
        val params = JSONObject().put("market_id", market.marketId).put("market_pid", marketPid).put("old_market_pid", oldMarketPid)
            .put("quantity", quantity).put("iap_payload", iapPayload)
        // Only Google Play pays on the device; for Lebi the server gets the request without
        // "order_id" or "receipt".
        if (market == IAPV4Type.GOOGLE_PLAY) {
            // ifEmpty turns "" into null, so a plain purchase asks the store to replace nothing.
            val bought = store.launchBillingFlow(HiveActivity.getRecentActivity(), marketPid, quantity, oldMarketPid.ifEmpty { null })
            // Without a purchase the server is not called. A user cancel becomes CANCELED, and any
            // other store code becomes RESPONSE_FAIL with that code in the message.
            val purchase = bought.purchase ?: return listener.onIAPV4Purchase(
                if (bought.responseCode == BillingClient.USER_CANCELED) ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPV4CancelPayment, "not paid")
                else ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4MarketFail, "store answered ${bought.responseCode}"), null
            )
            params.put("order_id", purchase.orderId).put("receipt", purchase.originalJson)
        }
        // A receipt is built only on success. Quantity defaults to 1, and iapPayload is read from
        // "additionalInfo".
        call(UrlManager.IapV4.purchase, params) { result, json ->
            listener.onIAPV4Purchase(result, json.optJSONObject("receipt")?.takeIf { result.isSuccess }?.let {
                IAPV4Receipt(it.optString("market_pid"), it.optString("order_id"), it.optInt("quantity", 1), it.optString("additionalInfo"),
                    IAPV4Type.of(it.optInt("market_id")), it.optString("hiveiap_receipt"))
            })
        }
    }

    fun restore(listener: IAPV4RestoreListener) = restore(PRODUCT, listener)

    fun restoreSubscription(listener: IAPV4RestoreListener) = restore(SUBSCRIPTION, listener)

    /** This player's purchases of [pidType] in the selected market that are not finished; none is its own result. */
    private fun restore(pidType: String, listener: IAPV4RestoreListener) {
        val market = getSelectedMarket() ?: return listener.onIAPV4Restore(notSelected(), null)
        // Runs as an enqueued RestorePurchase request, not through call, so its result is built
        // from the response here.
        ProtocolClient.enqueue(RestorePurchase().apply { jsonBody.put("pid_type", pidType).put("market_id", market.marketId) }) { request ->
            val response = request.response
            // Receipts are built before the result is judged. A non-numeric marketId makes
            // toIntOrNull give null, and so a null type.
            val receipts = response.pgReceiptList.map {
                IAPV4Receipt(it.marketPid, it.orderId, it.quantity, it.iapPayload, IAPV4Type.of(it.marketId.toIntOrNull()), it.hiveiapReceipt)
            }
            // A network error comes first, then a server failure, then an empty list, which is
            // RESPONSE_FAIL with IAPV4RestoreNotOwned.
            val result = ProtocolClient.networkError(response) ?: when {
                !response.isSuccess() -> ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4ResponseFail, response.iapV4ResultMsg)
                receipts.isEmpty() -> ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4RestoreNotOwned, "nothing to restore")
                else -> ResultAPI()
            }
            // The listener gets a list on every path, empty on failure.
            listener.onIAPV4Restore(result, ArrayList(receipts))
        }
    }

    fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) =
        finish(marketPid) { listener.onIAPV4TransactionFinish(it, marketPid) }

    /**
     * Finishes the pids one at a time, in list order, so resultList lines up with marketPidList.
     */
    fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4TransactionMultiFinishListener) {
        val results = ArrayList<ResultAPI>()
        fun next() {
            // results.size is both the progress count and the next index. An empty list answers at
            // once, with an empty results list.
            if (results.size == marketPidList.size) listener.onIAPV4TransactionMultiFinish(results, marketPidList)
            else finish(marketPidList[results.size]) { results.add(it); next() }
        }
        // Each finish callback calls next again, so the chain only goes on when the previous
        // answer arrives.
        next()
    }

    /** Uses up [marketPid] in the store and has the server mark its purchase in the selected market finished. */
    private fun finish(marketPid: String, done: (ResultAPI) -> Unit) {
        // No market selected still sends the request. JSONObject.put with null drops "market_id"
        // from the body, and the store is not consumed.
        val market = getSelectedMarket()
        // The store consume comes first, and its outcome does not change what is sent to the
        // server.
        if (market == IAPV4Type.GOOGLE_PLAY) store.consume(marketPid)
        call(UrlManager.IapV4.finish, JSONObject().put("market_pid", marketPid).put("market_id", market?.marketId)) { result, _ -> done(result) }
    }

    fun getBalanceInfo(listener: IAPV4BalanceInfoListener) {
        // The balance belongs only to Lebi; any other selection answers notLebi with a balance of
        // 0.
        if (getSelectedMarket() != IAPV4Type.HIVE_LEBI) return listener.onIAPV4Balance(notLebi(), 0)
        call(UrlManager.IapV4.balance, JSONObject()) { result, json -> listener.onIAPV4Balance(result, json.optInt("balance")) }
    }

    /** The Lebi charge page; once it closes, the balance. */
    fun showCharge(listener: IAPV4BalanceInfoListener) {
        if (getSelectedMarket() != IAPV4Type.HIVE_LEBI) return listener.onIAPV4Balance(notLebi(), 0)
        // The charge page gets this device's id as "did".
        HiveWebViewDialog(HiveActivity.getRecentActivity(), "${UrlManager.IapV4.chargePage}?did=${HiveKeys.KEY_did.value()}") {
            // Only the CLOSED event leads on; the balance is then fetched again and passed to the
            // same listener.
            if (it == HiveWebViewDialog.Event.CLOSED) getBalanceInfo(listener)
        }.show()
    }

    /** The product the store promotes to this player, if any. */
    fun checkPromotePurchase(listener: IAPV4CheckPromotePurchaseListener) = store.promotedProductId?.let { listener.onIAPV4CheckPromotePurchase(ResultAPI(), it) }
        ?: listener.onIAPV4CheckPromotePurchase(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4NoPromotePurchase, "no promoted product"), null)

    /** A UUID of this player in this app, the same every time. */
    fun getAccountUuid(): String? = UUID.nameUUIDFromBytes("${Configuration.appId}:${HiveKeys.KEY_did.value()}".toByteArray()).toString()

    /** Shows the store's in-app messages of [categoryId]; [callback] gets the store's response code. */
    fun showInAppMessages(categoryId: Int, callback: (Int) -> Unit) = callback(store.showInAppMessages(HiveActivity.getRecentActivity(), categoryId))
}
