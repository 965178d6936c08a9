package gameserver

import gameserver.GameServer.Call
import gameserver.GameServer.fail
import gameserver.GameServer.objects
import gameserver.GameServer.ok
import gameserver.GameServer.route
import gameserver.GameServer.seed
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * In-app purchase: the app's markets and their products (seed "iapv4"), each player's Lebi
 * balance, and the purchases players make, verified and kept until they are finished.
 */
internal fun iapV4() {
    class Purchase(val player: Long, val subscription: Boolean, val entry: JSONObject, var finished: Boolean = false, var active: Boolean = true)

    val balances = HashMap<Long, Int>()
    val purchases = ArrayList<Purchase>()
    val lebi = 2
    fun listed(marketId: Int, pidType: String) = seed.getJSONObject("iapv4").getJSONObject("products").getJSONObject(marketId.toString()).getJSONObject(pidType)
    fun balance(call: Call) = balances.getOrPut(call.player.id) { seed.getJSONObject("iapv4").getInt("start_balance") }
    fun mine(call: Call) = purchases.filter { it.player == call.player.id && !it.finished && it.active }

    /** The player's open purchases in the market that the request names. */
    fun mineIn(call: Call) = mine(call).filter { it.entry.getString("market_id") == call.body.optString("market_id") }

    route("iapv4/markets") { ok("markets" to seed.getJSONObject("iapv4").getJSONArray("markets")) }
    route("iapv4/products") { call ->
        val listed = listed(call.body.getInt("market_id"), call.body.getString("pid_type"))
        val date = listed.getString("update_date")
        // A client that holds the list of this date gets no list.
        ok("update_date" to date, "products" to listed.getJSONArray("list").takeIf { date != call.body.optString("update_date") }, "balance" to balance(call))
    }
    route("iapv4/balance") { call -> ok("balance" to balance(call)) }
    route("iapv4/purchase") { call ->
        val body = call.body
        val marketId = body.getInt("market_id")
        val pid = body.getString("market_pid")
        val pidType = listOf("product", "subscription").firstOrNull { type -> listed(marketId, type).getJSONArray("list").objects().any { it.getString("market_pid") == pid } }
            ?: return@route fail("$pid is not sold in market $marketId")
        val quantity = body.optInt("quantity", 1)
        if (quantity < 1) return@route fail("quantity $quantity is below 1")
        if (marketId == lebi) {
            val price = listed(marketId, pidType).getJSONArray("list").objects().first { it.getString("market_pid") == pid }.getLong("price") * quantity
            if (balance(call) < price) return@route fail("not enough Lebi")
            balances[call.player.id] = (balance(call) - price).toInt()
        } else if (JSONObject(body.optString("receipt", "{}")).optString("productId") != pid || purchases.any { it.entry.getString("order_id") == body.optString("order_id") }) {
            return@route fail("the receipt is not valid")
        }
        val old = body.optString("old_market_pid")
        if (old.isNotEmpty()) mine(call).filter { it.entry.getString("market_pid") == old }.ifEmpty { return@route fail("no $old subscription to change") }.forEach { it.active = false }
        val entry = JSONObject().put("market_pid", pid).put("order_id", body.optString("order_id").ifEmpty { "LEBI." + UUID.randomUUID() })
            .put("vid", call.player.id.toString()).put("quantity", quantity).put("market_id", marketId.toString())
            .put("hiveiap_receipt", body.optString("receipt")).put("additionalInfo", body.optString("iap_payload"))
        purchases.add(Purchase(call.player.id, pidType == "subscription", entry))
        ok("receipt" to entry)
    }
    route("iapv4/restore") { call ->
        val subscription = call.body.optString("pid_type") == "subscription"
        ok("restore_lists" to JSONArray(mineIn(call).filter { it.subscription == subscription }.map { it.entry }))
    }
    route("iapv4/finish") { call ->
        mineIn(call).filter { it.entry.getString("market_pid") == call.body.optString("market_pid") }
            .ifEmpty { return@route fail("no purchase of ${call.body.optString("market_pid")} to finish") }
            .forEach { it.finished = true }
        ok()
    }
}
