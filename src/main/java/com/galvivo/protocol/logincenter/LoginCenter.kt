/*
 * Sends login-center requests with an AES-128 encrypted body, then decrypts and checks the reply.
 * toCoreRequest serializes the JSON body and adds a Timestamp header in seconds and a Hash header
 * with the hex SHA-1 of the plain body. It then encrypts the body with a key derived from that
 * timestamp and Base64-encodes it. LoginCenterResponse reverses this in its constructor, using the
 * same key derivation on the reply's Timestamp header. It accepts the decrypted content only if
 * its hex SHA-1 matches the reply's Hash header, and only then reads errno and the block details.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.Crypto
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/**
 * The request body is sent AES128-encrypted and Base64-encoded.
 * headers : [
 * [ Hash, SHA-1 HEX String of Request Data ],
 * [ Timestamp, Timestamp used to derive the encryption key ],
 * ]
 */
open class LoginCenter : ProtocolRequest() {
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_timezone)
    }

    override fun toCoreRequest(): Request {
        // putCI runs here, before the body is serialized, so whatever it adds is covered by both
        // the hash and the ciphertext.
        jsonBody.putCI()
        return coreRequest.apply {
            body = jsonBody.toString().toByteArray()

            // The key below is derived from this exact string, and the same string is sent in the
            // Timestamp header.
            val timestampString = (System.currentTimeMillis() / 1000).toString()
            header.put("Timestamp", timestampString)
            Crypto.sha1(body)?.let { sha1 -> StringUtil.toHexString(sha1)?.let { hash -> header.put("Hash", hash) } }

            // SHA-1 gives 20 bytes, which is 40 hex characters. The first 16 characters, taken as
            // ASCII bytes, make the 16-byte AES-128 key.
            val key = Crypto.sha1(timestampString.toByteArray())?.run {
                StringUtil.toHexString(this)
                        ?.substring(0, 16) //Use first 16Byte Of Hex String
                        ?.toByteArray()
            }

            Crypto.encrypt(Crypto.CryptoType.AES128, key, body)?.run {
                StringUtil.toBase64Encode(this)
            }?.run {
                body = this
            }
        }.run {
            // The base conversion runs only after the headers and the body are final.
            super.toCoreRequest()
        }
    }


    // LoginCenter does Nothing on toResponse() -> Response Parsing will be done at LoginCenterResponse Constructor
    override fun toResponse(coreResponse: Response) {}

    /**
     * Error No 2000 carries block information in "block".
     * Error No 0 and 2300 count as success.
     */
    open class LoginCenterResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * A value of -1 means no errno was parsed. It also keeps isSuccess false when the
         * transport failed or parsing threw.
         */
        var errno = -1
        var error = ""
        var block_title = ""
        var block_message = ""
        var block_html_message = ""
        var block_button = ""
        var block_action = -1
        var block_customerButton = ""
        var block_customerLink = ""

        init {
            try {
                if(coreResponse.isSuccess()) {
                    // Both the capitalized and the lowercase header name are accepted; a blank
                    // capitalized value falls back to the lowercase one.
                    val timestamp = coreResponse.header["Timestamp"]?.takeIf { it.isNotBlank() } ?: coreResponse.header["timestamp"]
                    val hash = coreResponse.header["Hash"]?.takeIf { it.isNotBlank() } ?: coreResponse.header["hash"]
                    val key = Crypto.sha1(timestamp?.toByteArray())?.run {
                        StringUtil.toHexString(this)
                                ?.substring(0, 16) //Use first 16Byte Of Hex String
                                ?.toByteArray()
                    }
                    val decrypted = Crypto.decrypt(Crypto.CryptoType.AES128, key, content?.run {
                        StringUtil.toBase64Decode(this)
                    })
                    // A failed decryption or a hash mismatch clears the content and sets
                    // DecryptionFailed, so the errno parsing below is skipped.
                    if(decrypted != null && hash == Crypto.sha1(decrypted)?.let { StringUtil.toHexString(it) }) {
                        contentString = String(decrypted)
                    } else {
                        contentString = ""
                        result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                    }

                    if(result.isSuccess()) {
                        // getInt throws when errno is missing, and the catch turns that into errno
                        // -1.
                        errno = contentJSONObject.getInt("errno")
                        error = contentJSONObject.optString("error")
                        if(errno == 2_000) {
                            contentJSONObject.optJSONObject("block")?.run {
                                block_title = this.optString("title")
                                block_message = this.optString("message")
                                block_html_message = this.optString("html_message")
                                block_button = this.optString("button")
                                // These three fields use get* rather than opt*, so a block missing
                                // action, customerButton or customerLink throws. The catch then
                                // resets errno from 2000 to -1.
                                block_action = this.getInt("action")
                                block_customerButton = this.getString("customerButton")
                                block_customerLink = this.getString("customerLink")
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errno = -1
                error = "[Exception] $e"
            }
        }

        override fun isSuccess() = when(errno) {
            0,
            2_300 -> true

            else -> false
        }
    }
}
