/*
 * Drives the game server's promotion features through ProtocolClient, with PromotionResponseFail
 * as the failure code for every request. A page view first fetches the view's page list, then
 * opens one HiveWebViewDialog per page, opening the next when one closes. Shared state lives in
 * this object: additionalInfo is added to each view-info request, and offerwallState gates
 * showOfferwall until updatePromotionData sets it. Engagement URIs wait in heldUris until
 * setEngagementReady(true) replays them through engage. Engagement reports go to whichever
 * listener is set when they run, so setEngagementListener should come first.
 */
package com.galvivo

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.StringUtil
import com.galvivo.core.objects
import com.galvivo.protocol.ProtocolClient
import com.galvivo.protocol.UrlManager
import com.galvivo.ui.dialog.HiveWebViewDialog
import com.google.android.play.core.review.ReviewManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * Promotion: the game server's promotion pages (promotions, news, custom contents, offerwall),
 * review and exit dialogs, banners and badges, app invitation, and engagement URIs.
 */
object Promotion {
    /**
     * Events a PromotionViewListener can receive; this object itself sends only OPENED, CLOSED
     * and, from showExit, NEED_TO_EXIT.
     */
    enum class PromotionViewResultType { OPENED, CLOSED, START_PLAYBACK, FINISH_PLAYBACK, NEED_TO_EXIT, GOBACK }

    enum class PromotionViewType { NOTICE, BANNER }

    enum class PromotionCustomType { VIEW }

    enum class OfferwallState { ENABLED, DISABLED, UNKNOWN }

    enum class EngagementEventType { PROMOTION, COUPON }

    enum class EngagementEventState { BEGIN, END }

    enum class PromotionCampaignType {
        EVENT, NOTICE;

        companion object {
            /**
             * Matches the constant name ignoring case, so "event" and "EVENT" both give EVENT, and
             * any other string gives null instead of throwing as valueOf would.
             */
            fun get(value: String) = values().firstOrNull { it.name.equals(value, true) }
        }
    }

    enum class PromotionBannerType {
        ROLLING, SMALL;

        companion object {
            /**
             * Same lookup as PromotionCampaignType.get: "small" gives SMALL and an unknown name
             * gives null.
             */
            fun get(value: String) = values().firstOrNull { it.name.equals(value, true) }
        }
    }

    /** The server's description of a page: its url, with its parameters also as post data. */
    class PromotionViewInfo(private val json: JSONObject) {
        /**
         * Hands back the server's object unchanged; show reads its "url" with getString, so a page
         * without that key throws JSONException there.
         */
        fun toJSON() = json
    }

    /**
     * One element of the server's "badges" array, kept as received.
     */
    class PromotionBadge(private val json: JSONObject) {
        fun toJSON() = json
    }

    /**
     * One element of the server's "banners" array, kept as received.
     */
    class PromotionBanner(private val json: JSONObject) {
        fun toJSON() = json
    }

    /**
     * One element of "each_campaign_list" in the invitation response.
     */
    class AppInvitationCampaign(private val json: JSONObject) {
        fun toJson() = json
    }

    /**
     * One element of "stage_campaign_list" in the invitation response.
     */
    class AppInvitationCampaignStage(private val json: JSONObject) {
        fun toJson() = json
    }

    /**
     * Built only from a successful invitation response; missing links and message become empty
     * strings through optString, and either campaign list is null when its array is absent.
     */
    class AppInvitationData(
        val inviteCommonLink: String,
        val inviteHivemsgLink: String,
        val inviteFacebookLink: String,
        val qrcode: ByteArray?,
        val inviteMessage: String,
        val eachCampaignList: List<AppInvitationCampaign>?,
        val stageCampaignList: List<AppInvitationCampaignStage>?
    )

    /**
     * Filled from the response's "sender_vid".
     */
    class AppInvitationSenderInfo(val senderVid: String)

    /**
     * One listener gets every event of a view, so it is called more than once: OPENED and then
     * CLOSED, or CLOSED alone when the view fails or has no pages.
     */
    interface PromotionViewListener {
        fun onPromotionView(result: ResultAPI, promotionEventType: PromotionViewResultType)
    }

    interface PromotionViewInfoListener {
        fun onReceiveInfo(result: ResultAPI, viewInfo: ArrayList<PromotionViewInfo>?)
    }

    interface PromotionBadgeInfoListener {
        fun onReceiveInfo(result: ResultAPI, badgeInfo: ArrayList<PromotionBadge>?)
    }

    interface PromotionBannerInfoListener {
        fun onReceiveInfo(result: ResultAPI, bannerInfo: ArrayList<PromotionBanner>?)
    }

    interface AppInvitationDataListener {
        fun onAppInvitationData(result: ResultAPI, appInvitationData: AppInvitationData?)
    }

    interface PromotionShareListener {
        fun onPromotionShare(result: ResultAPI)
    }

    /**
     * Called twice per engagement URI: BEGIN with the URI's query parameters, then END with the
     * outcome.
     */
    interface EngagementListener {
        fun onEngagement(result: ResultAPI, engagementEventType: EngagementEventType, engagementEventState: EngagementEventState, param: JSONObject?)
    }

    interface AppInvitationSenderInfoListener {
        fun onAppInvitationSenderInfo(result: ResultAPI, appInvitationSenderInfo: AppInvitationSenderInfo?)
    }

    /**
     * Sent as "additional_info" with each view-info request; it stays empty until
     * setAdditionalInfo is called.
     */
    private var additionalInfo = ""
    /**
     * Stays UNKNOWN until updatePromotionData succeeds, and showOfferwall refuses anything but
     * ENABLED, so the offerwall cannot open before that fetch.
     */
    internal var offerwallState = OfferwallState.UNKNOWN
    private var engagementListener: EngagementListener? = null
    /**
     * While false, processURI queues engagement URIs in heldUris instead of running them.
     */
    private var engagementReady = false
    /**
     * Accepted URIs in arrival order, waiting for setEngagementReady(true), which replays and
     * clears them.
     */
    internal val heldUris = ArrayList<Uri>()

    /**
     * Each promotion request funnels through here, so PromotionResponseFail is the failure code
     * that ProtocolClient receives for all of them.
     */
    private fun call(url: String, params: JSONObject, done: (ResultAPI, JSONObject) -> Unit) =
        ProtocolClient.call(url, params, ResultAPI.Code.PromotionResponseFail, done)

    /**
     * Wraps each object of the named array and returns them as an ArrayList; a missing array gives
     * null, not an empty list, so a response without "badges" reaches the listener as null.
     */
    private fun <T> list(json: JSONObject, name: String, item: (JSONObject) -> T) = json.optJSONArray(name)?.objects()?.map(item)?.let { ArrayList(it) }

    /**
     * The request parameters for a custom view, shared by both custom-content shows and
     * getViewInfo so that all three ask the server for the same view.
     */
    private fun custom(customType: PromotionCustomType, contentsKey: String) =
        JSONObject().put("view", "custom").put("custom_type", customType.name).put("contents_key", contentsKey)

    /** The pages of a view, as the server describes them; [params] name the view. */
    private fun viewInfo(params: JSONObject, done: (ResultAPI, ArrayList<PromotionViewInfo>?) -> Unit) =
        call(UrlManager.Promotion.viewInfo, params.put("additional_info", additionalInfo)) { result, json -> done(result, list(json, "view_info", ::PromotionViewInfo)) }

    /**
     * Shows the pages of the view that [params] name one after another, the next when one closes:
     * OPENED with the first, CLOSED after the last; no page is a failure.
     */
    private fun show(params: JSONObject, fullScreen: Boolean, listener: PromotionViewListener) = viewInfo(params) { result, pages ->
        if (pages.isNullOrEmpty()) {
            // An empty or failed answer ends the view at once with CLOSED and no OPENED. An empty
            // answer that succeeded becomes PromotionNoContents, while a failed one passes the
            // server's result through.
            return@viewInfo listener.onPromotionView(if (result.isSuccess) ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.PromotionNoContents, "nothing to show") else result, PromotionViewResultType.CLOSED)
        }
        // Opens page index; only the first page's OPENED and the last page's CLOSED reach the
        // listener, and each earlier CLOSED opens the next page. With three pages, the listener
        // sees OPENED when page 0 opens and CLOSED when page 2 closes.
        fun open(index: Int): Unit = HiveWebViewDialog(HiveActivity.getRecentActivity(), pages[index].toJSON().getString("url"), fullScreen) {
            when {
                it == HiveWebViewDialog.Event.OPENED && index == 0 -> listener.onPromotionView(ResultAPI(), PromotionViewResultType.OPENED)
                it == HiveWebViewDialog.Event.CLOSED && index == pages.lastIndex -> listener.onPromotionView(ResultAPI(), PromotionViewResultType.CLOSED)
                it == HiveWebViewDialog.Event.CLOSED -> open(index + 1)
            }
        }.show()
        // Starts the chain; every later page opens only from a close event.
        open(0)
    }

    /**
     * Full-screen view of the chosen kind; isForced reaches the server as "is_forced".
     */
    fun showPromotion(promotionType: PromotionViewType, isForced: Boolean, listener: PromotionViewListener) =
        show(JSONObject().put("view", "promotion").put("type", promotionType.name).put("is_forced", isForced), true, listener)

    /**
     * A null gift list is sent as an empty JSON array.
     */
    fun showNews(menu: String, giftPidList: ArrayList<Int>?, listener: PromotionViewListener) =
        show(JSONObject().put("view", "news").put("menu", menu).put("gift_pids", JSONArray(giftPidList.orEmpty())), true, listener)

    fun showCustomContents(customType: PromotionCustomType, contentsKey: String, listener: PromotionViewListener) =
        show(custom(customType, contentsKey), true, listener)

    /** The content as a window over the game. */
    fun showCustomContentsOnGameWindow(customType: PromotionCustomType, contentsKey: String, listener: PromotionViewListener) =
        show(custom(customType, contentsKey), false, listener)

    /**
     * Holds whatever the last successful updatePromotionData set, and UNKNOWN before that.
     */
    fun getOfferwallState() = offerwallState

    /** The offerwall, while the server says it is enabled. */
    fun showOfferwall(listener: PromotionViewListener) {
        // DISABLED and UNKNOWN both end here with INVALID_PARAM and CLOSED, without any request.
        if (offerwallState != OfferwallState.ENABLED) {
            return listener.onPromotionView(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.PromotionOfferwallDisabled, "offerwall is $offerwallState"), PromotionViewResultType.CLOSED)
        }
        show(JSONObject().put("view", "offerwall"), true, listener)
    }

    /** Fetches the promotion data: the offerwall state. */
    fun updatePromotionData() = call(UrlManager.Promotion.data, JSONObject()) { result, json ->
        if (result.isSuccess) offerwallState = OfferwallState.valueOf(json.getString("offerwall_state"))
    }

    /** The store's own review card. */
    fun showNativeReview() = HiveActivity.getRecentActivity().let { ReviewManager(it).launchReviewFlow(it) }

    /** Asks the player for a review; its button opens the app's store page. */
    fun showReview(listener: PromotionViewListener) {
        // Fetched once, so the dialog and the store link use the same activity and its package
        // name.
        val activity = HiveActivity.getRecentActivity()
        AlertDialog.Builder(activity).setTitle("Enjoying the game?").setMessage("Please rate it in the store.")
            .setPositiveButton("Review") { _, _ -> start(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"))) }
            .setNegativeButton("Later", null)
            .create().apply {
                // OPENED when shown and CLOSED on every dismissal, whichever button or back press
                // caused it.
                setOnShowListener { listener.onPromotionView(ResultAPI(), PromotionViewResultType.OPENED) }
                setOnDismissListener { listener.onPromotionView(ResultAPI(), PromotionViewResultType.CLOSED) }
            }.show()
    }

    /** Asks whether to quit the game: exit reports NEED_TO_EXIT, anything else CLOSED. */
    fun showExit(listener: PromotionViewListener) {
        // Exit sends NEED_TO_EXIT, while Cancel and a back press send CLOSED; nothing here ends
        // the app, so the caller must quit on NEED_TO_EXIT.
        AlertDialog.Builder(HiveActivity.getRecentActivity()).setMessage("Quit the game?")
            .setPositiveButton("Exit") { _, _ -> listener.onPromotionView(ResultAPI(), PromotionViewResultType.NEED_TO_EXIT) }
            .setNegativeButton("Cancel") { _, _ -> listener.onPromotionView(ResultAPI(), PromotionViewResultType.CLOSED) }
            .setOnCancelListener { listener.onPromotionView(ResultAPI(), PromotionViewResultType.CLOSED) }
            .create().apply { setOnShowListener { listener.onPromotionView(ResultAPI(), PromotionViewResultType.OPENED) } }.show()
    }

    /**
     * Success when HiveActivity.startActivity returns true. Otherwise PromotionShareFail with the
     * intent's action in the message, such as "no app takes android.intent.action.CHOOSER" for the
     * share sheet.
     */
    private fun start(intent: Intent) = if (HiveActivity.startActivity(intent)) ResultAPI()
        else ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.PromotionShareFail, "no app takes ${intent.action}")

    /**
     * Sends the same request as showCustomContents but passes the page list to the caller instead
     * of opening it.
     */
    fun getViewInfo(customType: PromotionCustomType, contentsKey: String, listener: PromotionViewInfoListener) =
        viewInfo(custom(customType, contentsKey)) { result, pages -> listener.onReceiveInfo(result, pages) }

    /**
     * The list is null when the response has no "badges" array.
     */
    fun getBadgeInfo(listener: PromotionBadgeInfoListener) =
        call(UrlManager.Promotion.badges, JSONObject()) { result, json -> listener.onReceiveInfo(result, list(json, "badges", ::PromotionBadge)) }

    /**
     * The enum names go as the strings, such as "EVENT" and "ROLLING".
     */
    fun getBannerInfo(campaignType: PromotionCampaignType, bannerType: PromotionBannerType, listener: PromotionBannerInfoListener) =
        getBannerInfoString(campaignType.name, bannerType.name, listener)

    /** The banners of the given types; each string may name several, comma separated. */
    fun getBannerInfoString(campaignTypes: String, bannerTypes: String, listener: PromotionBannerInfoListener) =
        call(UrlManager.Promotion.banners, JSONObject().put("campaign_types", campaignTypes).put("banner_types", bannerTypes)) { result, json ->
            listener.onReceiveInfo(result, list(json, "banners", ::PromotionBanner))
        }

    /**
     * Built only on success, and the listener gets null otherwise.
     */
    fun getAppInvitationData(listener: AppInvitationDataListener) = call(UrlManager.Promotion.invitation, JSONObject()) { result, json ->
        listener.onAppInvitationData(result, if (!result.isSuccess) null else AppInvitationData(
            json.optString("invite_common_link"), json.optString("invite_hivemsg_link"), json.optString("invite_facebook_link"),
            StringUtil.toBase64Decode(json.optString("qrcode")), json.optString("invite_message"),
            list(json, "each_campaign_list", ::AppInvitationCampaign), list(json, "stage_campaign_list", ::AppInvitationCampaignStage)
        ))
    }

    /** The player whose invitation brought this install. */
    fun getAppInvitationSenderInfo(listener: AppInvitationSenderInfoListener) = call(UrlManager.Promotion.sender, JSONObject()) { result, json ->
        listener.onAppInvitationSenderInfo(result, if (result.isSuccess) AppInvitationSenderInfo(json.getString("sender_vid")) else null)
    }

    /** Android's share sheet with the invitation. */
    fun showUAShare(inviteMessage: String, inviteLink: String, listener: PromotionShareListener) {
        // Joins the message and link with one space, so message "Join me" and link L share the
        // text "Join me L".
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "$inviteMessage $inviteLink")
        // The chooser lets the player pick an app, and the listener gets start's result as soon as
        // the chooser is launched.
        listener.onPromotionShare(start(Intent.createChooser(send, null)))
    }

    /** Sent with every later promotion request. */
    fun setAdditionalInfo(additionalInfo: String) {
        // Only stored here; it is sent with later viewInfo requests.
        this.additionalInfo = additionalInfo
    }

    fun setEngagementListener(listener: EngagementListener) {
        // Replaces any earlier listener; engagements that run while it is null still act but
        // report nothing.
        engagementListener = listener
    }

    /** While ready, engagement URIs run; ready, the held ones run now. */
    fun setEngagementReady(isReady: Boolean): ResultAPI {
        // Setting false only stops new URIs from running, and URIs already held stay queued.
        engagementReady = isReady
        // Copies and then clears before replaying, so the queue is empty during the replay. Each
        // URI is posted to the main looper by engage and runs later, in arrival order.
        if (isReady) heldUris.toList().also { heldUris.clear() }.forEach(::engage)
        return ResultAPI()
    }

    /** Takes a URI of the app's engagement scheme, runs it when ready or holds it until then; false for any other. */
    fun processURI(uri: String): Boolean {
        // Uri.parse does not validate, so a malformed string simply fails the checks below.
        val parsed = Uri.parse(uri)
        // Accepts a URI only when it has the configured scheme and a host naming an engagement
        // type, ignoring case, such as a "coupon" host. Any other URI returns false and is not
        // held.
        if (parsed.scheme != ConfigurationImpl.scheme || type(parsed) == null) return false
        if (engagementReady) engage(parsed) else heldUris.add(parsed)
        // True means the URI was accepted, even if it is only held.
        return true
    }

    /**
     * Matches the host against the type names ignoring case; a URI without a host gives null.
     */
    private fun type(uri: Uri) = EngagementEventType.values().firstOrNull { it.name.equals(uri.host, true) }

    /** Reports the URI's begin, does its action (a promotion's view, a coupon's redemption), and reports its end. */
    private fun engage(uri: Uri) = Handler(Looper.getMainLooper()).post {
        // Cannot be null here, because processURI accepts only URIs whose host matches a type.
        val type = type(uri)!!
        // Each query parameter becomes a string field, so ?pid=12 gives {"pid":"12"}; a repeated
        // name keeps its first value.
        val param = JSONObject().apply { uri.queryParameterNames.forEach { put(it, uri.getQueryParameter(it)) } }
        // Reads the listener at the moment the post runs; with none set, the report is dropped.
        fun report(result: ResultAPI, state: EngagementEventState, param: JSONObject?) = engagementListener?.onEngagement(result, type, state, param)
        report(ResultAPI(), EngagementEventState.BEGIN, param)
        when (type) {
            // Opens the promotion view for the URI's pid, sending an empty string if pid is
            // missing. END is reported on CLOSED with the view's result, so a failed view still
            // ends with its failure.
            EngagementEventType.PROMOTION -> show(JSONObject().put("view", "promotion").put("pid", param.optString("pid")), true, object : PromotionViewListener {
                override fun onPromotionView(result: ResultAPI, promotionEventType: PromotionViewResultType) {
                    if (promotionEventType == PromotionViewResultType.CLOSED) report(result, EngagementEventState.END, param)
                }
            })
            // Redeems the code at the server; END carries the server's response as param, not the
            // URI's parameters.
            EngagementEventType.COUPON -> call(UrlManager.Promotion.coupon, JSONObject().put("code", param.optString("code"))) { result, json ->
                report(result, EngagementEventState.END, json)
            }
        }
    }
}
