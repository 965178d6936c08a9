/*
 * Checks matchmaking on one match id across two devices. A solo request waits until a second
 * player asks. A group is created, joined by its code, readied, queued and dequeued, then emptied
 * by a kick and a leave. match() adds matchId 7 to every call so both players use the same match,
 * and Example.device switches which player the next request speaks for. Every refusal here is
 * expected as MatchMakingResponseFail.
 */
package com.galvivo

import com.galvivo.example.Example
import gameserver.GameServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class MatchMakingTest : SdkTest() {
    private fun match(method: String, vararg fields: Pair<String, Any>) = request("MatchMaking", method, "matchId" to 7, *fields)

    private fun data(answer: JSONObject) = answer.getJSONObject("matchMakingData")

    private fun group(answer: JSONObject) = answer.getJSONObject("matchMakingGroupData")

    private fun fails(answer: JSONObject) = assertEquals("MatchMakingResponseFail", code(answer))

    @Test
    fun requestWaitsUntilAnotherPlayerAsks() {
        val mine = data(match("requestMatchMaking", "point" to 120, "extraData" to "tank"))
        // Point and extraData come back as sent, and the request starts in the waiting state.
        assertEquals(listOf(120, "tank", "waiting"), listOf(mine.getInt("point"), mine.getString("extraData"), mine.getString("requestStatus")))
        assertEquals("waiting", data(match("getRequestingStatus")).getString("requestStatus"))
        Example.device("device-2")
        match("requestMatchMaking", "point" to 90, "extraData" to "healer")
        Example.device("device-1")
        val matched = data(match("getRequestingStatus"))
        assertEquals("matched", matched.getString("requestStatus"))
        // Index 1 of matchedPlayers holds the second player's extraData, healer.
        assertEquals("healer", matched.getJSONArray("matchedPlayers").getJSONObject(1).getString("extraData"))
        assertSuccess(match("deleteRequesting"))
        // Once deleted, both a status query and a second delete are refused.
        fails(match("getRequestingStatus"))
        fails(match("deleteRequesting"))
    }

    @Test
    fun groupIsMadeJoinedReadiedMatchedAndLeft() {
        val code = group(match("createGroup", "point" to 100, "extraData" to "lead")).getString("groupCode")
        // Lookup by group code goes through request directly, so it carries no matchId.
        assertEquals(code, group(request("MatchMaking", "getGroupInfoByGroupCode", "groupCode" to code)).getString("groupCode"))
        Example.device("device-2")
        // A wrong code is refused, while the right one brings the group to two members.
        fails(match("joinGroup", "groupCode" to "WRONG1"))
        assertEquals(2, group(match("joinGroup", "groupCode" to code, "point" to 80)).getJSONArray("members").length())
        Example.device("device-1")
        // Group matching is refused while neither member has marked ready.
        fails(match("requestGroupMatching"))
        match("updateGroupUser", "ready" to true, "point" to 100)
        Example.device("device-2")
        // Member index 1 is the joiner, now ready.
        assertEquals(true, group(match("updateGroupUser", "ready" to true, "point" to 80)).getJSONArray("members").getJSONObject(1).getBoolean("ready"))
        assertEquals("waiting", group(match("requestGroupMatching")).getString("requestStatus"))
        // Cancelling group matching moves the status from waiting back to idle.
        assertEquals("idle", group(match("deleteGroupMatching")).getString("requestStatus"))
        // The joiner cannot kick the creator; the creator kicking the joiner then leaves one
        // member.
        fails(match("kickGroupUser", "targetPlayerId" to GameServer.player("device-1").id))
        Example.device("device-1")
        val kicked = group(match("kickGroupUser", "targetPlayerId" to GameServer.player("device-2").id))
        assertEquals(1, kicked.getJSONArray("members").length())
        assertSuccess(match("leaveGroup"))
        // After the last member leaves, this user has no group to look up.
        fails(match("getGroupInfoByUser"))
    }
}
