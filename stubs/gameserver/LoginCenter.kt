package gameserver

import gameserver.GameServer.raw
import gameserver.GameServer.seed
import org.json.JSONObject
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The login center: tells a device whether it may log in, or why it is blocked (seed
 * "login_center"). Each way, the body is AES-encrypted with a key made from the Timestamp header
 * and Base64-encoded, and the Hash header holds the SHA-1 of the plain body.
 */
internal fun loginCenter() {
    val blocked = seed.getJSONObject("login_center").getJSONObject("blocked")
    raw("logincenter") { exchange, bytes ->
        val plain = runCatching { cipher(Cipher.DECRYPT_MODE, exchange.requestHeaders.getFirst("Timestamp")!!, Base64.getDecoder().decode(bytes)) }.getOrNull()
        val answer = if (plain == null || hex(sha1(plain)) != exchange.requestHeaders.getFirst("Hash")) {
            JSONObject().put("errno", 1000).put("error", "request hash mismatch")
        } else {
            blocked.optJSONObject(JSONObject(String(plain)).optString("did"))?.let { JSONObject().put("errno", 2000).put("error", "blocked").put("block", it) }
                ?: JSONObject().put("errno", 0).put("error", "")
        }.toString().toByteArray()
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        exchange.responseHeaders.add("Timestamp", timestamp)
        exchange.responseHeaders.add("Hash", hex(sha1(answer)))
        Base64.getEncoder().encode(cipher(Cipher.ENCRYPT_MODE, timestamp, answer))
    }
}

private fun sha1(data: ByteArray) = MessageDigest.getInstance("SHA-1").digest(data)

private fun hex(data: ByteArray) = data.joinToString("") { "%02x".format(it) }

private fun cipher(mode: Int, timestamp: String, data: ByteArray): ByteArray = Cipher.getInstance("AES/ECB/PKCS5Padding").run {
    init(mode, SecretKeySpec(hex(sha1(timestamp.toByteArray())).substring(0, 16).toByteArray(), "AES"))
    doFinal(data)
}
