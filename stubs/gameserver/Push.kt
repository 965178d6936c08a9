package gameserver

import gameserver.GameServer.ok
import gameserver.GameServer.route
import org.json.JSONObject

/** Push: each player's consent to notices and to notices at night; both given until changed. */
internal fun push() {
    val consents = HashMap<Long, JSONObject>()
    fun consent(player: GameServer.Player) = consents.getOrPut(player.id) { JSONObject().put("is_agree_notice", true).put("is_agree_night", true) }

    route("push/get_remote") { call -> ok("remote_push" to consent(call.player)) }
    route("push/set_remote") { call ->
        listOf("is_agree_notice", "is_agree_night").forEach { consent(call.player).put(it, call.body.optBoolean(it, true)) }
        ok("remote_push" to consent(call.player))
    }
}
