/*
 * Calls the purchase code under the bridge directly. IapV4NetworkCache keeps products per
 * CachedSpec only while the market's update_date and the store details stay the same.
 * RestorePurchaseResponse parses receipts from a raw Response, and RepaymentSource sorts, merges
 * and counts repayment items. Each cache test records the market first with compareMarketList or
 * compareMarketProducts, then stores products with compareProductProducts and reads them back
 * through getCachedProductUpdateDate.
 */
package com.galvivo.iapv4

import com.galvivo.SdkTest
import com.galvivo.core.Response
import com.galvivo.iapv4.IapV4NetworkCache.CachedSpec
import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.iapv4.repayment.ui.model.RepaymentState.Complete
import com.galvivo.iapv4.repayment.ui.model.RepaymentState.Require
import com.galvivo.iapv4.repayment.ui.source.RepaymentSource
import com.galvivo.protocol.iapv4.RestorePurchase
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The purchase parts below the bridge: the network cache, restore parsing and the repayment list. */
class IapV4CacheTest : SdkTest() {
    /**
     * A single market entry whose market_id matches the spec's marketId of 1.
     */
    private fun markets(date: String) = JSONArray().put(JSONObject().put("market_id", 1).put("update_date", date))

    @Test
    fun marketDateDecidesWhetherProductsStayCached() {
        val spec = CachedSpec(marketId = 1, pidType = "product")
        // The first call records d1 as this market's date.
        IapV4NetworkCache.compareMarketList(spec, markets("d1"))
        val products = JSONArray().put(JSONObject().put("market_pid", "gem_100"))
        // Stores the products with p1 as their update date.
        IapV4NetworkCache.compareProductProducts(spec, products, "p1")
        // Passing null products with the same date returns the cached list.
        assertEquals(products.toString(), IapV4NetworkCache.compareProductProducts(spec, null, "p1").toString())
        // The same date d1 keeps the cache, so p1 is still there.
        IapV4NetworkCache.compareMarketList(spec, markets("d1"))
        assertEquals("p1", IapV4NetworkCache.getCachedProductUpdateDate(spec))
        // The new date d2 drops the cached products, so neither the date nor the list comes back.
        IapV4NetworkCache.compareMarketList(spec, markets("d2"))
        assertNull(IapV4NetworkCache.getCachedProductUpdateDate(spec))
        assertNull(IapV4NetworkCache.compareProductProducts(spec, null, "p1"))
    }

    @Test
    fun changedStoreDetailsDropProducts() {
        val spec = CachedSpec(marketId = 1, pidType = "product")
        val details = JSONObject().put("gem_100", JSONObject().put("price", "$0.99"))
        IapV4NetworkCache.compareMarketProducts(spec, details)
        IapV4NetworkCache.compareProductProducts(spec, JSONArray().put(1), "p1")
        // An equal copy made from the same text counts as unchanged, so the comparison goes by
        // content, not by object identity.
        IapV4NetworkCache.compareMarketProducts(spec, JSONObject(details.toString()))
        assertEquals("p1", IapV4NetworkCache.getCachedProductUpdateDate(spec))
        // A changed price for gem_100 drops the cached products.
        IapV4NetworkCache.compareMarketProducts(spec, JSONObject().put("gem_100", JSONObject().put("price", "$1.99")))
        assertNull(IapV4NetworkCache.getCachedProductUpdateDate(spec))
    }

    @Test
    fun restoreReadsEachReceiptAndSkipsOthers() {
        // Three entries, a receipt, a plain string and a receipt; the string is skipped.
        val list = JSONArray().put(JSONObject().put("market_pid", "gem_100").put("order_id", "o1").put("market_id", "1").put("additionalInfo", "null"))
            .put("not a receipt").put(JSONObject().put("market_pid", "gem_500").put("quantity", 3).put("additionalInfo", "p"))
        val response = RestorePurchase.RestorePurchaseResponse(Response(200, emptyMap(), JSONObject().put("result", 0).put("restore_lists", list).toString()))
        assertEquals(listOf("gem_100", "gem_500"), response.pgReceiptList.map { it.marketPid })
        // A receipt without quantity is read as 1.
        assertEquals(listOf(1, 3), response.pgReceiptList.map { it.quantity })
        // additionalInfo given as the text "null" becomes an empty payload.
        assertEquals(listOf("", "p"), response.pgReceiptList.map { it.iapPayload })
        // result 2 with the same list is not a success and yields no receipts.
        val refused = RestorePurchase.RestorePurchaseResponse(Response(200, emptyMap(), JSONObject().put("result", 2).put("restore_lists", list).toString()))
        assertFalse(refused.isSuccess())
        assertTrue(refused.pgReceiptList.isEmpty())
    }

    @Test
    fun repaymentListSortsMergesAndCounts() {
        // Items are Require unless a state is given; item(n, m) has refund index n, market m and
        // pid "pidn".
        fun item(index: Int, market: Int, state: com.galvivo.iapv4.repayment.ui.model.RepaymentState = Require) = RepaymentItem(state, market, "m$market", index, "pid$index")
        val source = RepaymentSource(selectedMarketId = 1, itemList = mutableListOf(item(1, 2), item(2, 1), item(3, 2), item(4, 3)))
        // One row per market, with the selected market 1 first; only that row keeps its item's
        // index, 2, and the others show -1.
        assertEquals(listOf(2, -1, -1), source.sortedList.map { it.refundIndex })
        assertEquals(listOf(1, 2, 3), source.sortedList.map { it.marketId })
        // Items in markets 2, 1, 2 and 3 give three distinct markets.
        assertEquals(3, source.getMarketCount())
        assertEquals(item(2, 1), source.getRequireItem("pid2"))
        // csCode is taken from the merged source. Afterwards, items 1 and 3, absent from the
        // merged list, count as complete along with item 4, leaving item 2 as the one still
        // required in market 1.
        source.mergeTo(RepaymentSource(csCode = "cs", itemList = mutableListOf(item(2, 1), item(4, 3, Complete))))
        assertEquals("cs", source.csCode)
        assertEquals(4, source.getFullCount())
        assertEquals(3, source.getCompleteCount())
        assertEquals(1, source.getRemainCount(1))
        assertFalse(source.isFullComplete())
    }
}
