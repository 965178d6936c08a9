/*
 * Drives the in-app purchase calls through the test harness. It covers the market selection
 * dialog, product and subscription lists with store prices, the Lebi balance and charge page,
 * purchases, restore and finishing of transactions, promoted purchases and in-app messages. Most
 * tests first pick a market with select(), which opens the selection dialog and clicks an entry by
 * its shown text, as a player would. BillingClient.payNext is called before a purchase that should
 * be paid; without it a purchase is expected to end in IAPV4CancelPayment.
 */
package com.galvivo

import com.android.billingclient.api.BillingClient
import com.galvivo.example.Example
import gameserver.GameServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class IAPV4Test : SdkTest() {
    private fun iap(method: String, vararg fields: Pair<String, Any>) = request("IAPV4", method, *fields)

    /** Picks [market] in the market selection dialog, as the player does. */
    private fun select(market: String): JSONObject {
        // call returns before the dialog is up, so the settle lets it show before the entry is
        // searched; the answer is read only after the click.
        call("IAPV4", "showMarketSelection")
        Example.settle(40)
        Example.find(Example.openDialog()!!.window!!.decorView, market)!!.performClick()
        return answer()
    }

    /**
     * Maps each entry of the named array to its marketPid, keeping the array's order.
     */
    private fun pids(answer: JSONObject, list: String) = answer.getJSONArray(list).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("marketPid") } }

    private fun buy(pid: String, payload: String = "p"): JSONObject {
        // Payment is armed just before the request, so that single purchase goes through as paid.
        BillingClient.payNext(activity)
        return iap("purchase", "marketPid" to pid, "iapPayload" to payload)
    }

    @Test
    fun marketsAndTheirSelection() {
        // Before any selection, both markets are offered in this order.
        assertEquals("[\"GOOGLE_PLAY\",\"HIVE_LEBI\"]", iap("marketConnect").getJSONArray("iapV4TypeList").toString())
        call("IAPV4", "showMarketSelection")
        Example.settle(40)
        assertTrue("Select a store" in Example.texts(Example.openDialog()!!.window!!.decorView))
        // Closing the dialog with back cancels the selection: the answer is
        // IAPV4CancelMarketSelect and getSelectedMarket then has no iapv4Type.
        Example.openDialog()!!.onBackPressed()
        assertEquals("IAPV4CancelMarketSelect", code(answer()))
        assertFalse(JSONObject(call("IAPV4", "getSelectedMarket")).has("iapv4Type"))
        assertEquals("[\"GOOGLE_PLAY\"]", select("Google Play").getJSONArray("iapV4TypeList").toString())
        assertEquals("GOOGLE_PLAY", JSONObject(call("IAPV4", "getSelectedMarket")).getString("iapv4Type"))
    }

    @Test
    fun productsNeedAMarketAndTheServer() {
        // Product info before a market is picked is refused with IAPV4NotSelectedMarket.
        assertEquals("IAPV4NotSelectedMarket", code(iap("getProductInfo")))
        select("Google Play")
        // Even with a market picked, connecting with the server stopped is expected to fail as a
        // network error.
        GameServer.stop()
        assertEquals("CommonHTTPNetworkError", code(iap("marketConnect")))
    }

    @Test
    fun productsHaveStorePricesAndUnchangedListComesFromCache() {
        select("Google Play")
        val first = iap("getProductInfo")
        assertEquals(listOf("gem_100", "gem_500"), pids(first, "iapV4ProductList"))
        assertEquals("$0.99", first.getJSONArray("iapV4ProductList").getJSONObject(0).getString("price"))
        // Edits the server's seeded product list in place, so the next getProductInfo can see
        // whether the client reloads it.
        val listed = GameServer.seed.getJSONObject("iapv4").getJSONObject("products").getJSONObject("1").getJSONObject("product")
        listed.put("list", JSONArray().put(JSONObject().put("market_pid", "gem_500")))
        // With only the list changed, the answer still has both products, so the client is
        // expected to reuse its cached list until update_date changes; after the date changes,
        // only gem_500 remains.
        assertEquals(listOf("gem_100", "gem_500"), pids(iap("getProductInfo"), "iapV4ProductList"))
        listed.put("update_date", "2026-12-15 10:00:00")
        assertEquals(listOf("gem_500"), pids(iap("getProductInfo"), "iapV4ProductList"))
    }

    @Test
    fun subscriptionsAndStoreDetails() {
        select("Google Play")
        assertEquals(listOf("vip_monthly", "vip_yearly"), pids(iap("getSubscriptionProductInfo"), "iapV4ProductList"))
        // The unknown pid "none" is dropped, and the known ones come back in the order they were
        // asked for.
        assertEquals(listOf("gem_100", "vip_yearly"), pids(iap("getMarketProductInfo", "marketPidList" to JSONArray(listOf("gem_100", "vip_yearly", "none"))), "iapV4ProductList"))
    }

    @Test
    fun lebiBalanceAndCharge() {
        // No market is selected yet, and balance info is refused as IAPV4NotSupportedMarket.
        assertEquals("IAPV4NotSupportedMarket", code(iap("getBalanceInfo")))
        select("Lebi")
        assertEquals(500, iap("getBalanceInfo").getInt("balance"))
        assertEquals(100, iap("getProductInfo").getJSONArray("iapV4ProductList").getJSONObject(0).getInt("price"))
        // Quantities of 0, a negative number and a very large number are each refused, and the
        // balance check that follows shows none of them charged anything.
        listOf(0, -3, 30_000_000).forEach { assertEquals("IAPV4ResponseFail", code(iap("purchase", "marketPid" to "lebi_gem_100", "quantity" to it))) }
        assertEquals(500, iap("getBalanceInfo").getInt("balance"))
        // With no quantity given, the purchase at price 100 is expected to take the balance from
        // 500 to 400, which the charge page reports once back closes it.
        assertTrue(iap("purchase", "marketPid" to "lebi_gem_100").getJSONObject("resultAPI").getBoolean("isSuccess"))
        call("IAPV4", "showCharge")
        Example.settle(40)
        // The charge page shows a text starting with "page " that contains the charge path.
        assertTrue(Example.texts(Example.openDialog()!!.window!!.decorView).any { it.startsWith("page ") && "lebi/charge" in it })
        Example.openDialog()!!.onBackPressed()
        assertEquals(400, answer().getInt("balance"))
    }

    @Test
    fun purchaseNeedsAMarketAndPayment() {
        assertEquals("IAPV4NotSelectedMarket", code(iap("purchase", "marketPid" to "gem_100")))
        select("Google Play")
        val unpaid = iap("purchase", "marketPid" to "gem_100")
        // Without payNext the purchase is cancelled and carries no receipt.
        assertEquals("IAPV4CancelPayment", code(unpaid))
        assertFalse(unpaid.has("iapV4Receipt"))
        // With payment armed, an unknown pid is a market failure rather than a cancellation.
        assertEquals("IAPV4MarketFail", code(buy("no_such_pid")))
    }

    @Test
    fun paidPurchaseIsRestoredInItsMarketUntilFinished() {
        // An unfinished Lebi purchase is left open here to show that restore lists purchases
        // separately for each market.
        select("Lebi")
        iap("purchase", "marketPid" to "lebi_gem_100")
        select("Google Play")
        val receipt = buy("gem_100", "payload-1").getJSONObject("iapV4Receipt")
        assertEquals("gem_100", receipt.getString("marketPid"))
        assertEquals("payload-1", receipt.getString("iapPayload"))
        // The paid purchase is restorable until transactionFinish; after that, restore answers
        // IAPV4RestoreNotOwned.
        assertEquals(listOf("gem_100"), pids(iap("restore"), "iapv4ReceiptList"))
        assertEquals("gem_100", iap("transactionFinish", "marketPid" to "gem_100").getString("marketPid"))
        assertEquals("IAPV4RestoreNotOwned", code(iap("restore")))
        // Finishing the Lebi pid while Google Play is selected is refused, and reselecting Lebi
        // shows that purchase still restorable.
        assertEquals("IAPV4ResponseFail", code(iap("transactionFinish", "marketPid" to "lebi_gem_100")))
        select("Lebi")
        assertEquals(listOf("lebi_gem_100"), pids(iap("restore"), "iapv4ReceiptList"))
    }

    @Test
    fun subscriptionIsBoughtChangedAndFinished() {
        select("Google Play")
        BillingClient.payNext(activity)
        // This call takes its fields as one JSON string under param, unlike purchase.
        val param = JSONObject().put("marketPid", "vip_monthly").put("iapPayload", "s1").toString()
        assertEquals("vip_monthly", iap("purchaseSubscription", "param" to param).getJSONObject("iapV4Receipt").getString("marketPid"))
        assertEquals(listOf("vip_monthly"), pids(iap("restoreSubscription"), "iapv4ReceiptList"))
        BillingClient.payNext(activity)
        // The update from vip_monthly to vip_yearly is expected to replace the monthly entry in
        // the subscription restore list.
        iap("purchaseSubscriptionUpdate", "marketPid" to "vip_yearly", "oldMarketPid" to "vip_monthly", "iapPayload" to "s2")
        assertEquals(listOf("vip_yearly"), pids(iap("restoreSubscription"), "iapv4ReceiptList"))
        // Finishing the yearly subscription leaves no subscription to restore.
        iap("transactionFinish", "marketPid" to "vip_yearly")
        assertEquals("IAPV4RestoreNotOwned", code(iap("restoreSubscription")))
    }

    @Test
    fun multiFinishAnswersEachPid() {
        select("Google Play")
        buy("gem_100")
        buy("gem_500")
        // The duplicate gem_100 succeeds once; the second attempt finds it already finished and
        // gives false, while marketPidList still echoes all three pids.
        val answer = iap("transactionMultiFinish", "marketPidList" to JSONArray(listOf("gem_100", "gem_500", "gem_100")))
        assertEquals(listOf(true, true, false), answer.getJSONArray("resultList").let { a -> (0 until a.length()).map { a.getJSONObject(it).getBoolean("isSuccess") } })
        assertEquals(3, answer.getJSONArray("marketPidList").length())
    }

    @Test
    fun accountUuidPromotionAndMessages() {
        // Two separate calls must return the same uuid.
        assertEquals(JSONObject(call("IAPV4", "getAccountUuid")).getString("accountUuid"), JSONObject(call("IAPV4", "getAccountUuid")).getString("accountUuid"))
        assertFalse(iap("checkPromotePurchase").has("marketPid"))
        // With gem_500 promoted, checkPromotePurchase reports that pid; before that it has no
        // marketPid.
        BillingClient.promote(activity, "gem_500")
        assertEquals("gem_500", iap("checkPromotePurchase").getString("marketPid"))
        // One message is left for category 2: category 1 gives 0, the first call for category 2
        // gives 1 and uses the message up, and the repeat gives 0.
        BillingClient.leaveMessage(activity, 2)
        assertEquals(0, iap("showInAppMessages", "categoryId" to 1).getInt("responseCode"))
        assertEquals(1, iap("showInAppMessages", "categoryId" to 2).getInt("responseCode"))
        assertEquals(0, iap("showInAppMessages", "categoryId" to 2).getInt("responseCode"))
    }
}
