package gameserver

import gameserver.GameServer.Call
import gameserver.GameServer.fail
import gameserver.GameServer.ok
import gameserver.GameServer.route
import org.json.JSONArray
import org.json.JSONObject

/**
 * Match making: each player's request per match, matched once another player asks for the same
 * match; and groups with a code and an owner, matched once all their members are ready and
 * another group of the same match waits too.
 */
internal fun matchMaking() {
    class Entry(val playerId: Long, var point: Int, var extraData: String, var ready: Boolean = false) {
        fun json(): JSONObject = JSONObject().put("playerId", playerId).put("point", point).put("extraData", extraData).put("ready", ready)
    }

    class Group(val matchId: Int, val code: String, var ownerId: Long) {
        val members = ArrayList<Entry>()
        var status = "idle"

        fun json(): JSONObject = JSONObject().put("matchId", matchId).put("groupCode", code).put("ownerId", ownerId)
            .put("requestStatus", status).put("members", JSONArray(members.map { it.json() }))
    }

    val requests = LinkedHashMap<Pair<Int, Long>, Entry>()
    val groups = ArrayList<Group>()
    fun matchId(call: Call) = call.body.optInt("match_id")
    fun entry(call: Call) = Entry(call.player.id, call.body.optInt("point"), call.body.optString("extra_data"))
    fun request(call: Call): JSONObject? {
        val mine = requests[matchId(call) to call.player.id] ?: return null
        val all = requests.filterKeys { it.first == matchId(call) }.values
        return ok("data" to mine.json().put("matchId", matchId(call)).put("requestStatus", if (all.size > 1) "matched" else "waiting")
            .put("matchedPlayers", JSONArray(if (all.size > 1) all.map { it.json() } else emptyList())))
    }
    fun mine(call: Call) = groups.firstOrNull { g -> g.matchId == matchId(call) && g.members.any { it.playerId == call.player.id } }
    fun answer(group: Group?) = group?.let { ok("data" to it.json()) } ?: fail("no such group")

    route("matchmaking/request") { call ->
        requests[matchId(call) to call.player.id] = entry(call)
        request(call)!!
    }
    route("matchmaking/status") { call -> request(call) ?: fail("no request for match ${matchId(call)}") }
    route("matchmaking/delete") { call -> requests.remove(matchId(call) to call.player.id)?.let { ok() } ?: fail("no request for match ${matchId(call)}") }
    route("matchmaking/create_group") { call ->
        if (mine(call) != null) return@route fail("already in a group of match ${matchId(call)}")
        val group = Group(matchId(call), (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString(""), call.player.id)
        group.members.add(entry(call))
        groups.add(group)
        answer(group)
    }
    route("matchmaking/join_group") { call ->
        val group = groups.firstOrNull { it.code == call.body.optString("group_code") && it.matchId == matchId(call) } ?: return@route fail("no group ${call.body.optString("group_code")}")
        if (group.members.none { it.playerId == call.player.id }) group.members.add(entry(call))
        answer(group)
    }
    route("matchmaking/leave_group") { call ->
        val group = mine(call) ?: return@route fail("not in a group")
        group.members.removeAll { it.playerId == call.player.id }
        if (group.members.isEmpty()) groups.remove(group) else if (group.ownerId == call.player.id) group.ownerId = group.members[0].playerId
        ok()
    }
    route("matchmaking/kick") { call ->
        val group = mine(call) ?: return@route fail("not in a group")
        if (group.ownerId != call.player.id) return@route fail("only the owner removes members")
        if (!group.members.removeAll { it.playerId == call.body.optLong("target_player_id") && it.playerId != group.ownerId }) return@route fail("no such member")
        answer(group)
    }
    route("matchmaking/group_by_user") { call -> answer(mine(call)) }
    route("matchmaking/group_by_code") { call -> answer(groups.firstOrNull { it.code == call.body.optString("group_code") }) }
    route("matchmaking/update_member") { call ->
        val group = mine(call) ?: return@route fail("not in a group")
        group.members.first { it.playerId == call.player.id }.apply {
            point = call.body.optInt("point")
            extraData = call.body.optString("extra_data")
            ready = call.body.optBoolean("ready")
        }
        answer(group)
    }
    route("matchmaking/request_group_matching") { call ->
        val group = mine(call) ?: return@route fail("not in a group")
        if (group.members.any { !it.ready }) return@route fail("not every member is ready")
        val other = groups.firstOrNull { it !== group && it.matchId == group.matchId && it.status == "waiting" }
        group.status = if (other == null) "waiting" else "matched"
        other?.status = "matched"
        answer(group)
    }
    route("matchmaking/delete_group_matching") { call ->
        val group = mine(call) ?: return@route fail("not in a group")
        if (group.status == "idle") return@route fail("the group is not matching")
        group.status = "idle"
        answer(group)
    }
}
