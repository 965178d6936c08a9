/*
 * Every request goes through call, which gives SocialHiveResponseFail to ProtocolClient, and the
 * listener receives the server's result along with wrappers built from its JSON. All profile
 * requests share one parser that reads a "profiles" array. The dialog request opens a
 * HiveWebViewDialog on the url the server returns. Message sending checks the receiver locally
 * before any request.
 */
package com.galvivo

import com.galvivo.core.objects
import com.galvivo.protocol.ProtocolClient
import com.galvivo.protocol.UrlManager
import com.galvivo.ui.dialog.HiveWebViewDialog
import org.json.JSONArray
import org.json.JSONObject

/** The game's own social service on the game server: profiles, friends, messages and its pages. */
object SocialHive {
    enum class FriendType { IN_GAME, REQUESTED }

    enum class HiveDialogType { HOME, PROFILE, MESSAGE }

    class ProfileHive(private val json: JSONObject) {
        /**
         * Renames the server's keys for the caller, so "image_url" becomes "imageUrl"; missing
         * fields become empty strings.
         */
        fun toJSON(): JSONObject = JSONObject().put("vid", json.optString("vid")).put("nickname", json.optString("nickname"))
            .put("comment", json.optString("comment")).put("imageUrl", json.optString("image_url"))
    }

    /** This player's unread messages and invitations. */
    class SocialBadge(private val json: JSONObject) {
        /**
         * Missing counts become 0.
         */
        fun toJSON(): JSONObject = JSONObject().put("messageCount", json.optInt("message_count")).put("invitationCount", json.optInt("invitation_count"))
    }

    /** A message to the player [vid]. */
    class MessageContent(val vid: String? = null, val message: String? = null)

    interface ProfileListener {
        fun onProfile(result: ResultAPI, profileList: ArrayList<ProfileHive>?)
    }

    interface SendMessageListener {
        fun onSendMessage(result: ResultAPI)
    }

    interface ShowHiveDialogListener {
        fun onShowHiveDialog(result: ResultAPI)
    }

    interface SocialBadgeListener {
        fun onSocialBadge(result: ResultAPI, socialBadge: SocialBadge?)
    }

    private fun call(url: String, params: JSONObject, done: (ResultAPI, JSONObject) -> Unit) =
        ProtocolClient.call(url, params, ResultAPI.Code.SocialHiveResponseFail, done)

    /**
     * A response without "profiles" gives a null list; otherwise each array element is wrapped.
     */
    private fun profiles(url: String, params: JSONObject, listener: ProfileListener) = call(url, params) { result, json ->
        listener.onProfile(result, json.optJSONArray("profiles")?.objects()?.map(::ProfileHive)?.let { ArrayList(it) })
    }

    fun getMyProfile(listener: ProfileListener) = profiles(UrlManager.SocialHive.myProfile, JSONObject(), listener)

    /** Sets this player's comment; answers the profile with it. */
    fun setMyProfile(comment: String, listener: ProfileListener) = profiles(UrlManager.SocialHive.setComment, JSONObject().put("comment", comment), listener)

    /** The profiles of the players [vids] that the server knows. */
    fun getProfiles(vids: Array<String>?, listener: ProfileListener) = profiles(UrlManager.SocialHive.profiles, JSONObject().put("vids", JSONArray(vids.orEmpty())), listener)

    /**
     * The enum name is the type sent, such as "IN_GAME".
     */
    fun getFriends(friendType: FriendType, listener: ProfileListener) = profiles(UrlManager.SocialHive.friends, JSONObject().put("type", friendType.name), listener)

    fun sendMessage(messageContent: MessageContent?, listener: SendMessageListener) = send(messageContent, false, listener)

    /**
     * Sends the same request as sendMessage with "invitation" set to true.
     */
    fun sendInvitationMessage(messageContent: MessageContent?, listener: SendMessageListener) = send(messageContent, true, listener)

    /** Leaves the message for its receiver at the server; an unknown receiver is a failure. */
    private fun send(content: MessageContent?, invitation: Boolean, listener: SendMessageListener) {
        // A null content or a null or empty vid fails without a request; the message itself may be
        // null.
        if (content?.vid.isNullOrEmpty()) return listener.onSendMessage(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialHiveInvalidParam, "no receiver"))
        // JSONObject.put drops null values, so a null message is left out of the request.
        call(UrlManager.SocialHive.sendMessage, JSONObject().put("vid", content.vid).put("message", content.message).put("invitation", invitation)) { result, _ ->
            listener.onSendMessage(result)
        }
    }

    /**
     * The badge is built only on success, and missing counts read as 0.
     */
    fun getBadgeInfo(listener: SocialBadgeListener) = call(UrlManager.SocialHive.badge, JSONObject()) { result, json ->
        listener.onSocialBadge(result, if (result.isSuccess) SocialBadge(json) else null)
    }

    /**
     * Sends an empty string as the additional info.
     */
    fun showHiveDialog(type: HiveDialogType, vid: String, listener: ShowHiveDialogListener) = showHiveDialog(type, vid, "", listener)

    /** The social page of [type] about the player [vid]; the listener learns when it closes. */
    fun showHiveDialog(type: HiveDialogType, vid: String, additionalInfo: String, listener: ShowHiveDialogListener) =
        call(UrlManager.SocialHive.dialog, JSONObject().put("type", type.name).put("vid", vid).put("additional_info", additionalInfo)) { result, json ->
            if (!result.isSuccess) return@call listener.onShowHiveDialog(result)
            // On success, opens the page at the server's url; the listener hears nothing until the
            // page closes.
            HiveWebViewDialog(HiveActivity.getRecentActivity(), json.getString("url")) {
                // Only CLOSED is reported, with the result of the successful request.
                if (it == HiveWebViewDialog.Event.CLOSED) listener.onShowHiveDialog(result)
            }.show()
        }
}
