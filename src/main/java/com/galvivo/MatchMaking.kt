/*
 * Sends each match-making action to UrlManager.MatchMaking.of(action) through ProtocolClient.call,
 * with the MatchMakingResponseFail code. Public methods choose an action name and a JSON body.
 * data, group and result then choose the listener's shape, either wrapping the answer's "data"
 * object in MatchMakingData or MatchMakingGroupData, or reporting only the result. The wrappers
 * hold the server's JSON as it came and hand it back only through toJson.
 */
package com.galvivo

import com.galvivo.protocol.ProtocolClient
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

/**
 * Match making on the game server: this player's match requests, and groups that players make,
 * join and ready before they are matched together.
 */
object MatchMaking {
    /** A match request as the server keeps it: its state and, once matched, the players. */
    class MatchMakingData(private val json: JSONObject) {
        /**
         * Returns the object the wrapper was built with, so changes made through it show in the
         * wrapper too.
         */
        fun toJson() = json
    }

    /** A group as the server keeps it: its code, owner, members and matching state. */
    class MatchMakingGroupData(private val json: JSONObject) {
        fun toJson() = json
    }

    interface MatchMakingDataListener {
        fun onMatchMakingData(result: ResultAPI, data: MatchMakingData?)
    }

    interface MatchMakingResultListener {
        fun onMatchMakingResult(result: ResultAPI)
    }

    interface MatchMakingGroupDataListener {
        fun onMatchMakingGroupData(result: ResultAPI, data: MatchMakingGroupData?)
    }

    /**
     * Body shared by request, create, join and update; entry(7, 1200, "") gives
     * {"match_id":7,"point":1200,"extra_data":""}, and join and update add their own key to it.
     */
    private fun entry(matchId: Int, point: Int, extraData: String) = JSONObject().put("match_id", matchId).put("point", point).put("extra_data", extraData)

    /**
     * "data" is passed on only for a successful result; a failure, or an answer without it, gives
     * the listener null.
     */
    private fun call(action: String, params: JSONObject, done: (ResultAPI, JSONObject?) -> Unit) =
        ProtocolClient.call(UrlManager.MatchMaking.of(action), params, ResultAPI.Code.MatchMakingResponseFail) { result, json ->
            done(result, json.optJSONObject("data")?.takeIf { result.isSuccess })
        }

    /**
     * A null data object reaches the listener as a null MatchMakingData, not an empty one.
     */
    private fun data(action: String, params: JSONObject, listener: MatchMakingDataListener) =
        call(action, params) { result, data -> listener.onMatchMakingData(result, data?.let(::MatchMakingData)) }

    private fun group(action: String, params: JSONObject, listener: MatchMakingGroupDataListener) =
        call(action, params) { result, data -> listener.onMatchMakingGroupData(result, data?.let(::MatchMakingGroupData)) }

    /**
     * Used for actions whose answer carries nothing the game reads, and the body is just the match
     * id.
     */
    private fun result(action: String, matchId: Int, listener: MatchMakingResultListener) =
        call(action, JSONObject().put("match_id", matchId)) { result, _ -> listener.onMatchMakingResult(result) }

    /**
     * Sent as the action "request", and the answer's data becomes the MatchMakingData of this
     * player's request.
     */
    @JvmStatic
    fun requestMatchMaking(matchId: Int, point: Int, extraData: String, listener: MatchMakingDataListener) =
        data("request", entry(matchId, point, extraData), listener)

    @JvmStatic
    fun getRequestingStatus(matchId: Int, listener: MatchMakingDataListener) = data("status", JSONObject().put("match_id", matchId), listener)

    @JvmStatic
    fun deleteRequesting(matchId: Int, listener: MatchMakingResultListener) = result("delete", matchId, listener)

    @JvmStatic
    fun createGroup(matchId: Int, point: Int, extraData: String, listener: MatchMakingGroupDataListener) =
        group("create_group", entry(matchId, point, extraData), listener)

    /**
     * Joins by the group's code, carrying this player's point and extra data for the match.
     */
    @JvmStatic
    fun joinGroup(matchId: Int, groupCode: String, point: Int, extraData: String, listener: MatchMakingGroupDataListener) =
        group("join_group", entry(matchId, point, extraData).put("group_code", groupCode), listener)

    /**
     * Answers with a result only, unlike kick, which answers with group data.
     */
    @JvmStatic
    fun leaveGroup(matchId: Int, listener: MatchMakingResultListener) = result("leave_group", matchId, listener)

    /** Removes the member [targetPlayerId]; only the group's owner may. */
    @JvmStatic
    fun kickGroupUser(matchId: Int, targetPlayerId: Long, listener: MatchMakingGroupDataListener) =
        group("kick", JSONObject().put("match_id", matchId).put("target_player_id", targetPlayerId), listener)

    /**
     * Looks up the group this player is in for the match, while getGroupInfoByGroupCode looks one
     * up by its code alone.
     */
    @JvmStatic
    fun getGroupInfoByUser(matchId: Int, listener: MatchMakingGroupDataListener) = group("group_by_user", JSONObject().put("match_id", matchId), listener)

    @JvmStatic
    fun getGroupInfoByGroupCode(groupCode: String, listener: MatchMakingGroupDataListener) =
        group("group_by_code", JSONObject().put("group_code", groupCode), listener)

    /**
     * Changes this member's ready flag, point and extra data in a single request.
     */
    @JvmStatic
    fun updateGroupUser(matchId: Int, ready: Boolean, point: Int, extraData: String, listener: MatchMakingGroupDataListener) =
        group("update_member", entry(matchId, point, extraData).put("ready", ready), listener)

    /** Starts matching the group; every member must be ready. */
    @JvmStatic
    fun requestGroupMatching(matchId: Int, listener: MatchMakingGroupDataListener) =
        group("request_group_matching", JSONObject().put("match_id", matchId), listener)

    /**
     * Answers with MatchMakingGroupData, as requestGroupMatching does, not with a bare result like
     * deleteRequesting.
     */
    @JvmStatic
    fun deleteGroupMatching(matchId: Int, listener: MatchMakingGroupDataListener) =
        group("delete_group_matching", JSONObject().put("match_id", matchId), listener)
}
