/*
 * Checks the SocialFacebook bridge with a signed-in account and again after
 * FacebookClient.signOut. Profile and friend ids, invitations, messages and posts succeed only
 * when signed in and given content. ids lists profile ids in answer order, and message builds
 * contents from a text and recipient ids.
 */
package com.galvivo

import com.facebook.FacebookClient
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SocialFacebookTest : SdkTest() {
    private fun facebook(method: String, vararg fields: Pair<String, Any>) = request("SocialFacebook", method, *fields)

    /**
     * Keeps the order of profileList, so the comparisons below depend on the order the answer
     * uses.
     */
    private fun ids(answer: JSONObject) = answer.getJSONArray("profileList").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("id") } }

    private fun message(text: String, vararg to: String) = JSONObject().put("message", text).put("to", JSONArray(to))

    /**
     * The isLogin value is parsed straight from callNative's return, not from the engine's answer
     * queue, so call is used here.
     */
    private fun isLogin() = JSONObject(call("SocialFacebook", "isLogin")).getBoolean("isLogin")

    @Test
    fun signedInAccountHasProfileFriendsAndSharing() {
        assertTrue(isLogin())
        assertEquals(listOf("10001"), ids(facebook("getMyProfile")))
        assertEquals(listOf("10002", "10003"), ids(facebook("getFriends")))
        // The contents name no recipient, yet the answer lists both friends as invited.
        assertEquals("[\"10002\",\"10003\"]", facebook("showInvitationDialog", "inviteContents" to message("Play with me")).getJSONArray("invitedUserList").toString())
        assertSuccess(facebook("sendMessageFacebook", "messageContents" to message("hi", "10002")))
        assertSuccess(facebook("postFacebookWithContentURL", "contentURL" to "https://galvivo.com/tnf"))
    }

    @Test
    fun emptyOrStrangeContentFails() {
        assertEquals("SocialFacebookFail", code(facebook("sendMessageFacebook", "messageContents" to message("", "10002"))))
        // A recipient who is not among the friends fails just like an empty message.
        assertEquals("SocialFacebookFail", code(facebook("sendMessageFacebook", "messageContents" to message("hi", "99999"))))
        // An invitation with no inviteContents fails.
        assertEquals("SocialFacebookFail", code(facebook("showInvitationDialog")))
        assertEquals("SocialFacebookFail", code(facebook("postFacebookWithContentURL", "contentURL" to "")))
    }

    @Test
    fun signedOutAccountAnswersNothing() {
        FacebookClient.signOut(activity)
        assertFalse(isLogin())
        val profile = facebook("getMyProfile")
        assertEquals("SocialFacebookNotSignedIn", code(profile))
        // When not signed in, the answer still carries profileList, and it is empty.
        assertEquals(0, profile.getJSONArray("profileList").length())
        assertEquals("SocialFacebookNotSignedIn", code(facebook("postFacebookWithContentURL", "contentURL" to "https://galvivo.com/tnf")))
    }
}
