/*
 * Checks the promotion calls: promotion, news and custom pages shown in turn, the offerwall once
 * the server enables it, review and exit prompts, and server view info, badges and banners. It
 * also covers invitation data and sender, the share sheet, and engagement URIs held until the game
 * is ready. freshPromotion resets Promotion's static state before each test so no test sees
 * another's leftovers. opensPage checks the whole life of a page view: the call answers OPEN, each
 * path shows in order as back closes the one before, and a final answer reports CLOSE.
 */
package com.galvivo

import android.content.Intent
import com.galvivo.example.Example
import com.google.android.play.core.review.ReviewManager
import gameserver.GameServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PromotionTest : SdkTest() {
    @Before
    fun freshPromotion() {
        Promotion.offerwallState = Promotion.OfferwallState.UNKNOWN
        Promotion.heldUris.clear()
        // Engagement starts not ready, so any URI accepted early is held.
        Promotion.setEngagementReady(false)
        Promotion.setAdditionalInfo("")
    }

    private fun promotion(method: String, vararg fields: Pair<String, Any>) = request("Promotion", method, *fields)

    private fun event(answer: JSONObject) = answer.optString("promotionEventType")

    private fun page(): String {
        // The dialog may appear after the call returns, so wait until one is open.
        pumpUntil { Example.openDialog() != null }
        // single() requires exactly one text starting with "page ", so only one page may be shown
        // at once.
        return Example.texts(Example.openDialog()!!.window!!.decorView).single { it.startsWith("page ") }
    }

    /** Opens a page view, checks it answers OPEN and shows a page of each path in turn as back closes one, then CLOSE. */
    private fun opensPage(paths: List<String>, method: String, vararg fields: Pair<String, Any>) {
        assertEquals("OPEN", event(promotion(method, *fields)))
        paths.forEach { path ->
            assertTrue(page(), "/page/$path" in page())
            // Back closes this page, which lets the next path appear.
            Example.openDialog()!!.onBackPressed()
        }
        // CLOSE comes as a later answer, only once the last page is gone.
        assertEquals("CLOSE", event(answer()))
    }

    private fun opensPage(path: String, method: String, vararg fields: Pair<String, Any>) = opensPage(listOf(path), method, *fields)

    private fun texts(answer: JSONObject, list: String, field: String) = answer.getJSONArray(list).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString(field) } }

    @Test
    fun promotionPagesOpenInTurnAndSeenOnesOnlyWhenForced() {
        val notices = listOf("promotion/101", "promotion/102")
        // Unforced, the two notices show once and then count as seen, giving PromotionNoContents;
        // forcing shows both again.
        opensPage(notices, "showPromotion", "promotionType" to "notice", "isForced" to false)
        assertEquals("PromotionNoContents", code(promotion("showPromotion", "promotionType" to "notice", "isForced" to false)))
        opensPage(notices, "showPromotion", "promotionType" to "notice", "isForced" to true)
    }

    @Test
    fun typeWithoutPromotionsShowsNothing() {
        // A type with no promotions answers PromotionNoContents and opens no dialog.
        val answer = promotion("showPromotion", "promotionType" to "banner")
        assertEquals("PromotionNoContents", code(answer))
        assertNull(Example.openDialog())
    }

    @Test
    fun newsAndCustomContentsOpenTheirPages() {
        // The gift list [3,4] is percent-encoded into the gift_pids query: [ becomes %5B, the
        // comma %2C and ] %5D.
        opensPage("news?menu=events&gift_pids=%5B3%2C4%5D", "showNews", "menu" to "events", "giftPidList" to JSONArray(listOf(3, 4)))
        // event_1 has two pages and event_2 one, and the game-window variant opens the same path;
        // an unknown key gives PromotionNoContents.
        opensPage(listOf("custom/event_1/intro", "custom/event_1/rewards"), "showCustomContents", "customType" to "view", "contentsKey" to "event_1")
        opensPage("custom/event_2/intro", "showCustomContents", "customType" to "view", "contentsKey" to "event_2")
        opensPage("custom/event_2/intro", "showCustomContentsOnGameWindow", "customType" to "view", "contentsKey" to "event_2")
        assertEquals("PromotionNoContents", code(promotion("showCustomContents", "customType" to "view", "contentsKey" to "none")))
    }

    @Test
    fun offerwallNeedsTheServerToEnableIt() {
        assertEquals("UNKNOWN", JSONObject(call("Promotion", "getOfferwallState")).getString("offerwallState"))
        // Before the server data arrives, the state is UNKNOWN and the offerwall is refused.
        assertEquals("PromotionOfferwallDisabled", code(promotion("showOfferwall")))
        call("Promotion", "updatePromotionData")
        // updatePromotionData finishes asynchronously, so wait until the state leaves UNKNOWN.
        pumpUntil { Promotion.getOfferwallState() != Promotion.OfferwallState.UNKNOWN }
        assertEquals("ENABLED", JSONObject(call("Promotion", "getOfferwallState")).getString("offerwallState"))
        opensPage("offerwall", "showOfferwall")
    }

    @Test
    fun reviewOpensTheStoreAndExitAsksToQuit() {
        assertEquals("OPEN", event(promotion("showReview")))
        // Clicking Review answers CLOSE and starts the store listing for this package.
        Example.find(Example.openDialog()!!.window!!.decorView, "Review")!!.performClick()
        assertEquals("CLOSE", event(answer()))
        val store = shadowOf(activity.application).nextStartedActivity
        assertEquals("market://details?id=${activity.packageName}", store.dataString)
        assertEquals("OPEN", event(promotion("showExit")))
        // Clicking Exit answers EXIT rather than CLOSE.
        Example.find(Example.openDialog()!!.window!!.decorView, "Exit")!!.performClick()
        assertEquals("EXIT", event(answer()))
        // showNativeReview is expected to raise the review request counter by exactly one.
        val reviews = ReviewManager.requests.get()
        call("Promotion", "showNativeReview")
        assertEquals(reviews + 1, ReviewManager.requests.get())
    }

    @Test
    fun viewInfoBadgesAndBannersAreTheServers() {
        // The field is also named setAdditionalInfo; its value server=3 comes back URL-encoded in
        // every post_data as additional_info=server%3D3.
        call("Promotion", "setAdditionalInfo", "setAdditionalInfo" to "server=3")
        val views = promotion("getViewInfo", "customType" to "VIEW", "contentsKey" to "event_1")
        assertEquals(2, views.getJSONArray("viewInfoList").length())
        assertTrue(texts(views, "viewInfoList", "post_data").all { it == "additional_info=server%3D3" })
        assertEquals(listOf("101", "event_1"), texts(promotion("getBadgeInfo"), "badgeInfoList", "contents"))
        // An unknown campaign type with an empty banner type yields only 201, while a
        // comma-and-space list with rolling yields 201 and 202.
        assertEquals(listOf("201"), texts(promotion("getBannerInfo", "campaignType" to "unknown", "bannerType" to ""), "bannerInfoList", "pid"))
        assertEquals(listOf("201", "202"), texts(promotion("getBannerInfoString", "campaignType" to "event, notice", "bannerType" to "rolling"), "bannerInfoList", "pid"))
    }

    @Test
    fun invitationDataAndSender() {
        val data = promotion("getAppInvitationData").getJSONObject("appInvitationData")
        val vid = GameServer.player("device-1").id
        assertEquals("https://invite.galvivo.com/tnf/$vid", data.getString("inviteCommonLink"))
        assertEquals("Join me in TNF!", data.getString("inviteMessage"))
        assertTrue(data.getString("qrcode").startsWith("89504e47"))
        assertEquals(1, data.getJSONArray("eachCampaignList").length())
        assertEquals(2, data.getJSONArray("stageCampaignList").length())
        // The inviting player has no sender, while device-2 sees device-1's vid as its sender.
        assertEquals("PromotionResponseFail", code(promotion("getAppInvitationSenderInfo")))
        Example.device("device-2")
        assertEquals(vid.toString(), promotion("getAppInvitationSenderInfo").getJSONObject("senderInfo").getString("vid"))
    }

    @Test
    fun uaShareStartsTheShareSheet() {
        assertSuccess(promotion("showUAShare", "inviteMessage" to "Join me", "inviteLink" to "https://invite.galvivo.com/tnf/1"))
        val send = shadowOf(activity.application).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The message and the link are joined by a single space.
        assertEquals("Join me https://invite.galvivo.com/tnf/1", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun engagementUrisAreHeldUntilReady() {
        fun processed(uri: String) = JSONObject(call("Promotion", "processURI", "URI" to uri)).getBoolean("processURI")
        // A foreign scheme and an unknown host are both left unprocessed.
        assertFalse(processed("https://example.org"))
        assertFalse(processed("galvivo-tnf://unknown?x=1"))
        call("Promotion", "setEngagementHandler")
        // Before the game is ready, a known URI is accepted but held, so no answer comes yet.
        assertTrue(processed("galvivo-tnf://coupon?code=WELCOME100"))
        assertTrue(noAnswer())
        // Becoming ready releases the held coupon as BEGIN, then END with its reward.
        assertSuccess(JSONObject(call("Promotion", "setEngagementReady", "isReady" to true)))
        val begin = answer()
        assertEquals(listOf("COUPON", "BEGIN", "WELCOME100"), listOf(begin.getString("engagementEventType"), begin.getString("engagementEventState"), begin.getJSONObject("param").getString("code")))
        val end = answer()
        assertEquals("END", end.getString("engagementEventState"))
        assertEquals("100 gems", end.getJSONObject("param").getString("reward"))
        // Using the same code a second time: the first answer is skipped, and the next is expected
        // to be PromotionResponseFail.
        processed("galvivo-tnf://coupon?code=WELCOME100")
        answer()
        assertEquals("PromotionResponseFail", code(answer()))
        // A promotion URI answers BEGIN, opens its page, and answers END only after back closes
        // that page.
        processed("galvivo-tnf://promotion?pid=102")
        assertEquals("BEGIN", answer().getString("engagementEventState"))
        pumpUntil { Example.openDialog() != null }
        assertTrue(page(), "/page/promotion/102" in page())
        Example.openDialog()!!.onBackPressed()
        assertEquals("END", answer().getString("engagementEventState"))
    }
}
