package com.galvivo.core

import android.util.Base64

/** Text forms of bytes; null where there is no input or it cannot be read. */
object StringUtil {
    fun toHexString(data: ByteArray?): String? = data?.joinToString("") { "%02x".format(it) }

    fun toBase64Encode(data: ByteArray?): ByteArray? = data?.let { Base64.encode(it, Base64.NO_WRAP) }

    fun toBase64Decode(data: String?): ByteArray? = data?.let {
        try {
            Base64.decode(it, Base64.NO_WRAP)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
