/*
 * Tests the SocialHive and SocialV4 bridges. Profiles, friends, messages and badges come from
 * GameServer. Hive and community pages answer only once they are closed, and sharePhoto runs a
 * photo picker through HiveResultActivity before it hands the photo to the provider's share
 * intent. closePage waits for the page dialog, checks the page text, presses back and then takes
 * the answer. The sharePhoto helper plays the picker's result back into that proxy activity, so
 * the answer follows the pick or the cancel.
 */
package com.galvivo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.galvivo.example.Example
import com.galvivo.ui.HiveResultActivity
import gameserver.GameServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SocialTest : SdkTest() {
    private fun social(method: String, vararg fields: Pair<String, Any>) = request("SocialHive", method, *fields)

    /**
     * field chooses which profile value to list, in the order of the answer.
     */
    private fun profiles(answer: JSONObject, field: String) = answer.getJSONArray("profileList").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString(field) } }

    /**
     * vid is always sent as a string, so both Int ids and String ids can be passed.
     */
    private fun message(vid: Any) = JSONObject().put("vid", vid.toString()).put("message", "hi")

    /** Checks the open page shows [url], presses back and returns the answer. */
    private fun closePage(url: String): JSONObject {
        // The page may not be open yet when call returns, so the main looper is pumped until a
        // dialog exists.
        pumpUntil { Example.openDialog() != null }
        assertTrue(Example.texts(Example.openDialog()!!.window!!.decorView).contains("page $url"))
        Example.openDialog()!!.onBackPressed()
        return answer()
    }

    @Test
    fun commentShowsInTheProfile() {
        assertEquals(listOf("hello"), profiles(social("setMyProfile", "comment" to "hello"), "comment"))
        assertEquals(listOf("hello"), profiles(social("getMyProfile"), "comment"))
    }

    @Test
    fun profilesAndFriendsAreTheServers() {
        val me = GameServer.player("device-1").id
        // Three vids give two nicknames: 1001 and the player's own id resolve, and "9" adds
        // nothing.
        assertEquals(listOf("Aria", "Player $me"), profiles(social("getProfiles", "vidList" to JSONArray(listOf("1001", "$me", "9"))), "nickname"))
        assertEquals(listOf("Aria", "Bram"), profiles(social("getFriends", "friendType" to "in_game"), "nickname"))
        assertEquals(listOf("Cole"), profiles(social("getFriends", "friendType" to "REQUESTED"), "nickname"))
    }

    @Test
    fun messagesReachKnownPlayersAndRaiseTheirBadge() {
        // The message goes to the player's own id, which is why the badge read below counts one
        // message, while the invitation to 1001 leaves invitationCount at zero.
        assertSuccess(social("sendMessage", "messageContent" to message(GameServer.player("device-1").id)))
        assertSuccess(social("sendInvitationMessage", "inviteContents" to message(1001)))
        // An unknown vid fails at the server's response, while a missing messageContent fails
        // earlier as an invalid param.
        assertEquals("SocialHiveResponseFail", code(social("sendMessage", "messageContent" to message(77))))
        assertEquals("SocialHiveInvalidParam", code(social("sendMessage")))
        val badge = social("getBadgeInfo").getJSONObject("socialBadge")
        assertEquals(1, badge.getInt("messageCount"))
        assertEquals(0, badge.getInt("invitationCount"))
    }

    @Test
    fun socialPageAnswersWhenClosed() {
        call("SocialHive", "showHiveDialog", "hiveDialogType" to "profile", "vid" to "1001", "additionalInfo" to "x")
        // vid and additionalInfo are carried into the page url's query, with additional_info as
        // the key.
        assertSuccess(closePage("${GameServer.url}/page/social/profile?vid=1001&additional_info=x"))
    }

    @Test
    fun communityPageAnswersWhenClosed() {
        call("SocialV4", "showCommunity", "providerType" to "hive")
        assertSuccess(closePage("https://community.galvivo.com/tnf"))
        // viewType "Frame" is accepted for facebook, while "fullscreen" with hive is answered
        // NotSupported below.
        call("SocialV4", "showCommunity", "providerType" to "facebook", "viewType" to "Frame")
        assertSuccess(closePage("https://www.facebook.com/galvivo.tnf"))
        call("SocialV4", "showCommunity", "providerType" to "")
        // An empty providerType gets no answer at all, whereas the unsupported viewType below
        // still answers.
        assertTrue(noAnswer())
        assertEquals("SocialV4NotSupported", code(request("SocialV4", "showCommunity", "providerType" to "hive", "viewType" to "fullscreen")))
    }

    /** Plays the photo picker that sharePhoto opens: picks [photo], or cancels without one. */
    private fun sharePhoto(photo: Uri?): JSONObject {
        call("SocialV4", "sharePhoto", "providerType" to "facebook")
        // sharePhoto starts HiveResultActivity. The test builds that activity from the started
        // intent, so the activity can start the picker for a result.
        val proxy = Robolectric.buildActivity(HiveResultActivity::class.java, shadowOf(activity.application).nextStartedActivity).setup().get()
        val picker = shadowOf(proxy).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, picker.action)
        // RESULT_CANCELED with no data is a picker closed without a photo, which leads to the
        // CancelSharePhoto answer.
        shadowOf(proxy).receiveResult(picker, if (photo == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, photo?.let { Intent().setData(it) })
        return answer()
    }

    @Test
    fun pickedPhotoGoesToTheProvidersShare() {
        val photo = Uri.parse("content://media/external/images/media/7")
        assertSuccess(sharePhoto(photo))
        // After a pick, the started intent is ACTION_SEND aimed at the Facebook app package, with
        // the photo as EXTRA_STREAM.
        val share = shadowOf(activity.application).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SEND, "com.facebook.katana"), listOf(share.action, share.`package`))
        assertEquals(photo, share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertEquals("SocialV4CancelSharePhoto", code(sharePhoto(null)))
        // google is not a sharePhoto provider.
        assertEquals("SocialV4NotSupported", code(request("SocialV4", "sharePhoto", "providerType" to "google")))
    }
}
