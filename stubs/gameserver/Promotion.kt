package gameserver

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import gameserver.GameServer.Call
import gameserver.GameServer.fail
import gameserver.GameServer.objects
import gameserver.GameServer.ok
import gameserver.GameServer.player
import gameserver.GameServer.route
import gameserver.GameServer.seed
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.util.Base64
import javax.imageio.ImageIO

/**
 * Promotion (seed "promotion"): the pages of promotions, news, custom contents and the offerwall,
 * badges, banners, app invitations with their QR codes, the installs that invitations brought,
 * and coupons, each redeemed once by a player.
 */
internal fun promotion() {
    val shown = HashMap<Long, MutableSet<String>>()
    val redeemed = HashMap<Long, MutableSet<String>>()
    fun promotion() = seed.getJSONObject("promotion")
    fun referrals() = promotion().getJSONObject("referrals")
    fun page(path: String, call: Call, vararg fields: Pair<String, String>): JSONObject {
        val form = (fields.toList() + ("additional_info" to call.body.optString("additional_info"))).joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
        return JSONObject().put("url", "${GameServer.url}/page/$path?$form").put("post_data", form)
    }

    route("promotion/view_info") { call ->
        val body = call.body
        val pages = when (body.optString("view")) {
            "promotion" -> {
                // A promotion the player has seen shows again only when forced or asked for by id.
                val seen = shown.getOrPut(call.player.id) { HashSet() }
                promotion().getJSONArray("promotions").objects()
                    .filter { if (body.has("pid")) it.getString("pid") == body.getString("pid") else it.getString("type") == body.optString("type") && (body.optBoolean("is_forced") || it.getString("pid") !in seen) }
                    .map { seen.add(it.getString("pid")); page("promotion/${it.getString("pid")}", call) }
            }
            "news" -> listOf(page("news", call, "menu" to body.optString("menu"), "gift_pids" to body.optJSONArray("gift_pids").toString()))
            "custom" -> promotion().getJSONObject("custom").optJSONObject(body.optString("contents_key"))?.takeIf { it.getString("type") == body.optString("custom_type") }
                ?.getJSONArray("pages")?.let { pages -> (0 until pages.length()).map { page("custom/${body.getString("contents_key")}/${pages.getString(it)}", call) } }.orEmpty()
            "offerwall" -> listOf(page("offerwall", call))
            else -> emptyList()
        }
        ok("view_info" to JSONArray(pages))
    }
    route("promotion/data") { ok("offerwall_state" to promotion().getString("offerwall_state")) }
    route("promotion/badges") { ok("badges" to promotion().getJSONArray("badges")) }
    route("promotion/banners") { call ->
        fun types(name: String) = call.body.optString(name).split(",").map { it.trim().uppercase() }
        val (campaigns, banners) = types("campaign_types") to types("banner_types")
        ok("banners" to JSONArray(promotion().getJSONArray("banners").objects().filter { it.getString("campaign_type") in campaigns && it.getString("banner_type") in banners }))
    }
    route("promotion/invitation") { call ->
        val invitation = promotion().getJSONObject("invitation")
        val link = "${invitation.getString("link")}/${call.player.id}"
        val invited = referrals().keys().asSequence().count { referrals().getString(it) == call.player.did }
        fun campaigns(name: String) = JSONArray(invitation.getJSONArray(name).objects().map { JSONObject(it.toString()).put("invited", invited) })
        ok(
            "invite_common_link" to link, "invite_hivemsg_link" to "$link?via=hivemsg", "invite_facebook_link" to "$link?via=facebook",
            "qrcode" to Base64.getEncoder().encodeToString(qrCode(link)), "invite_message" to invitation.getString("message"),
            "each_campaign_list" to campaigns("each_campaign_list"), "stage_campaign_list" to campaigns("stage_campaign_list")
        )
    }
    route("promotion/sender") { call ->
        val sender = referrals().optString(call.player.did).ifEmpty { return@route fail("no invitation brought this player") }
        ok("sender_vid" to player(sender).id.toString())
    }
    route("promotion/coupon") { call ->
        val code = call.body.optString("code")
        val coupon = promotion().getJSONObject("coupons").optJSONObject(code) ?: return@route fail("no coupon $code")
        if (!redeemed.getOrPut(call.player.id) { HashSet() }.add(code)) return@route fail("coupon $code is already used")
        ok("code" to code, "reward" to coupon.getString("reward"))
    }
}

/** [text] as a QR code picture (PNG). */
private fun qrCode(text: String): ByteArray {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 64, 64)
    val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_BYTE_BINARY)
    for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}
