package gameserver

import gameserver.GameServer.fail
import gameserver.GameServer.ok
import gameserver.GameServer.route
import org.json.JSONObject

/** DataStore: string values that each player sets by key. */
internal fun dataStore() {
    val data = HashMap<Long, HashMap<String, String>>()
    route("datastore/set") { call ->
        val values = call.body.optJSONObject("data") ?: JSONObject()
        if (values.length() == 0 || values.has("")) return@route fail("no key to set")
        val mine = data.getOrPut(call.player.id) { HashMap() }
        values.keys().forEach { mine[it] = values.getString(it) }
        ok()
    }
    route("datastore/get") { call -> ok("value" to data[call.player.id]?.get(call.body.optString("key"))) }
    route("datastore/my") { call -> ok("data" to JSONObject(data[call.player.id] ?: emptyMap<String, String>())) }
    route("datastore/users") { call ->
        val key = call.body.optString("key")
        ok("data" to JSONObject(data.filterValues { key in it }.map { (id, values) -> id.toString() to values[key] }.toMap()))
    }
}
