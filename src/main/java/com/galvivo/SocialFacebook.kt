/*
 * Wraps a FacebookClient and turns its null or false answers into failures. The sign-in state is
 * checked after a failure, so a call that fails while signed out reports
 * SocialFacebookNotSignedIn, and one that fails while signed in reports SocialFacebookFail. Each
 * listener is called before its method returns.
 */
package com.galvivo

import com.facebook.FacebookClient
import com.galvivo.core.HiveCoreInitializer
import org.json.JSONObject

/** Facebook: the device's signed-in account, its friends, messages, invitations and posts. */
object SocialFacebook {
    class ProfileFacebook(val id: String, val name: String, val pictureUrl: String) {
        /**
         * The picture URL goes out under the key "picture".
         */
        fun toJSON(): JSONObject = JSONObject().put("id", id).put("name", name).put("picture", pictureUrl)
    }

    /** A message or invitation to the friends [to] (for an invitation, none names them all). */
    class SocialFacebookMessage(val message: String? = null, val to: List<String>? = null)

    interface ProfileListener {
        fun onProfile(result: ResultAPI, profileList: List<ProfileFacebook>?)
    }

    interface SendMessageFacebookListener {
        fun onSendMessageFacebook(result: ResultAPI)
    }

    interface ShowInvitationDialogListener {
        fun onShowInvitationDialog(result: ResultAPI, invitedUserIds: List<String>?)
    }

    interface PostFacebookListener {
        fun onPostFacebook(result: ResultAPI)
    }

    /**
     * Builds a new client on each access, on HiveCoreInitializer's context.
     */
    private val facebook get() = FacebookClient(HiveCoreInitializer.initContext)

    /**
     * Asked after the failed call, so it reflects the sign-in state at that moment.
     */
    private fun failure(what: String) = if (facebook.isLoggedIn) ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialFacebookFail, "$what failed")
    else ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialFacebookNotSignedIn, "not signed in to Facebook")

    /**
     * A null list is a failure passed on with a null profile list; an empty list counts as
     * success.
     */
    private fun profiles(users: List<FacebookClient.User>?, listener: ProfileListener) =
        listener.onProfile(if (users == null) failure("profile") else ResultAPI(), users?.map { ProfileFacebook(it.id, it.name, it.pictureUrl) })

    @JvmStatic
    fun isLogin() = facebook.isLoggedIn

    /**
     * A null from me() becomes a null list, so it fails the same way a missing friend list does.
     */
    @JvmStatic
    fun getMyProfile(listener: ProfileListener) = profiles(facebook.me()?.let { listOf(it) }, listener)

    @JvmStatic
    fun getFriends(listener: ProfileListener) = profiles(facebook.friends(), listener)

    /**
     * A null message sends an empty recipient list and empty text.
     */
    @JvmStatic
    fun sendMessageFacebook(message: SocialFacebookMessage?, listener: SendMessageFacebookListener) =
        listener.onSendMessageFacebook(if (facebook.sendMessage(message?.to.orEmpty(), message?.message.orEmpty())) ResultAPI() else failure("message"))

    @JvmStatic
    fun showInvitationDialog(message: SocialFacebookMessage?, listener: ShowInvitationDialogListener) {
        // A null from gameRequest means failure; otherwise the returned ids go to the listener.
        val invited = facebook.gameRequest(message?.to.orEmpty(), message?.message.orEmpty())
        listener.onShowInvitationDialog(if (invited == null) failure("invitation") else ResultAPI(), invited)
    }

    @JvmStatic
    fun postFacebookWithContentURL(contentURL: String, listener: PostFacebookListener) =
        listener.onPostFacebook(if (facebook.share(contentURL)) ResultAPI() else failure("post"))
}
