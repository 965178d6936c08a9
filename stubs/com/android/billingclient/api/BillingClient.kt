/*
 * Stand-in for Google Play Billing, which needs the Play Store on the device (none here). It acts
 * as the device's Play Store: it sells the products of its own catalog (store.json), answers a
 * purchase as not paid (the user did not pay) unless a test has called payNext, keeps what the
 * user owns until it is consumed, names a promoted product only when a test has set one, and has
 * an in-app message of a category waiting only when a test has left one there.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.WeakHashMap

class BillingClient(context: Context) {
    class ProductDetails(val productId: String, val type: String, val title: String, val formattedPrice: String, val priceCurrencyCode: String)

    class Purchase(val orderId: String, val productId: String, val quantity: Int, val purchaseToken: String) {
        val originalJson: String
            get() = JSONObject().put("orderId", orderId).put("productId", productId).put("quantity", quantity).put("purchaseToken", purchaseToken).toString()
    }

    class BillingResult(val responseCode: Int, val purchase: Purchase? = null)

    /** One device's store account. */
    private class Account {
        val owned = LinkedHashMap<String, Purchase>()
        var payNext = false
        var promotedProductId: String? = null
        val waitingMessages = HashSet<Int>()
    }

    private val account = account(context)

    val promotedProductId get() = account.promotedProductId

    fun queryProductDetails(productIds: List<String>) = productIds.mapNotNull { id -> catalog.firstOrNull { it.productId == id } }

    /** Buys [productId], replacing the owned subscription [oldProductId] when given. */
    fun launchBillingFlow(activity: Activity, productId: String, quantity: Int, oldProductId: String?): BillingResult {
        val product = catalog.firstOrNull { it.productId == productId } ?: return BillingResult(ITEM_UNAVAILABLE)
        if (productId in account.owned) return BillingResult(ITEM_ALREADY_OWNED)
        if (oldProductId != null && oldProductId !in account.owned) return BillingResult(ITEM_NOT_OWNED)
        if (!account.payNext) return BillingResult(USER_CANCELED)
        account.payNext = false
        oldProductId?.let { account.owned.remove(it) }
        val purchase = Purchase("GPA." + UUID.randomUUID(), product.productId, quantity, UUID.randomUUID().toString())
        account.owned[productId] = purchase
        return BillingResult(OK, purchase)
    }

    /** Uses up a bought product; a subscription stays owned. */
    fun consume(productId: String): Int {
        if (productId !in account.owned) return ITEM_NOT_OWNED
        if (catalog.first { it.productId == productId }.type == INAPP) account.owned.remove(productId)
        return OK
    }

    /** Shows the waiting message of [category], once: the user's subscription status was updated. */
    fun showInAppMessages(activity: Activity, category: Int) = if (account.waitingMessages.remove(category)) SUBSCRIPTION_STATUS_UPDATED else NO_ACTION_NEEDED

    companion object {
        const val OK = 0
        const val NO_ACTION_NEEDED = 0
        const val SUBSCRIPTION_STATUS_UPDATED = 1
        const val USER_CANCELED = 1
        const val ITEM_UNAVAILABLE = 4
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
        const val INAPP = "inapp"

        private val accounts = WeakHashMap<Context, Account>()
        private val catalog = JSONArray(BillingClient::class.java.getResourceAsStream("store.json")!!.use { String(it.readBytes()) }).let { items ->
            (0 until items.length()).map { items.getJSONObject(it) }.map {
                ProductDetails(it.getString("productId"), it.getString("type"), it.getString("title"), it.getString("price"), it.getString("currency"))
            }
        }

        @Synchronized
        private fun account(context: Context) = accounts.getOrPut(context.applicationContext) { Account() }

        /** For a test: the device's user pays for the next purchase. */
        fun payNext(context: Context) {
            account(context).payNext = true
        }

        /** For a test: the store promotes [productId] to the device's user. */
        fun promote(context: Context, productId: String) {
            account(context).promotedProductId = productId
        }

        /** For a test: an in-app message of [category] waits for the device's user. */
        fun leaveMessage(context: Context, category: Int) {
            account(context).waitingMessages.add(category)
        }
    }
}
