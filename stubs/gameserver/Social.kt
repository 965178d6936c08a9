package gameserver

import gameserver.GameServer.Call
import gameserver.GameServer.Player
import gameserver.GameServer.fail
import gameserver.GameServer.objects
import gameserver.GameServer.ok
import gameserver.GameServer.player
import gameserver.GameServer.playerById
import gameserver.GameServer.route
import gameserver.GameServer.seed
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

/**
 * The game's social service: each player's profile and comment, the friends every player has
 * (seed "social", made players at start), and the messages and invitations players leave for
 * one another.
 */
internal fun social() {
    class Message(val from: Long, val text: String, val invitation: Boolean)

    val comments = HashMap<Long, String>()
    val received = HashMap<Long, MutableList<Message>>()
    val friends = seed.getJSONObject("social").getJSONObject("friends")
    val nicknames = friends.keys().asSequence().flatMap { friends.getJSONArray(it).objects() }.associate { player(it.getString("did")).id to it.getString("nickname") }
    fun profile(player: Player) = JSONObject().put("vid", player.id.toString()).put("nickname", nicknames[player.id] ?: "Player ${player.id}")
        .put("comment", comments[player.id] ?: "").put("image_url", "https://cdn.galvivo.com/profile/${player.id}.png")
    fun profiles(players: List<Player>) = ok("profiles" to JSONArray(players.map(::profile)))
    fun vid(call: Call) = call.body.optString("vid").toLongOrNull()?.let(::playerById)

    route("social/my_profile") { call -> profiles(listOf(call.player)) }
    route("social/set_comment") { call ->
        comments[call.player.id] = call.body.optString("comment")
        profiles(listOf(call.player))
    }
    route("social/profiles") { call ->
        val vids = call.body.optJSONArray("vids") ?: JSONArray()
        profiles((0 until vids.length()).mapNotNull { vids.getString(it).toLongOrNull()?.let(::playerById) })
    }
    route("social/friends") { call ->
        val listed = friends.optJSONArray(call.body.optString("type")) ?: return@route fail("no friends of type ${call.body.optString("type")}")
        profiles(listed.objects().map { player(it.getString("did")) })
    }
    route("social/send_message") { call ->
        val receiver = vid(call) ?: return@route fail("no player ${call.body.optString("vid")}")
        received.getOrPut(receiver.id) { ArrayList() }.add(Message(call.player.id, call.body.optString("message"), call.body.optBoolean("invitation")))
        ok()
    }
    route("social/badge") { call ->
        val mine = received[call.player.id].orEmpty()
        ok("message_count" to mine.count { !it.invitation }, "invitation_count" to mine.count { it.invitation })
    }
    route("social/dialog") { call ->
        val query = listOf("vid", "additional_info").joinToString("&") { "$it=${URLEncoder.encode(call.body.optString(it), "UTF-8")}" }
        ok("url" to "${GameServer.url}/page/social/${call.body.optString("type").lowercase()}?$query")
    }
}
