/*
 * Computes SHA-1 digests and runs AES encryption and decryption on byte arrays. encrypt and
 * decrypt both go through cipher, which differs between them only in the mode it passes.
 */
package com.galvivo.core

import java.security.GeneralSecurityException
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** Hashing and the symmetric encryption that the protocols use; null where there is no input or it fails. */
object Crypto {
    enum class CryptoType(val algorithm: String, val transformation: String) {
        AES128("AES", "AES/ECB/PKCS5Padding"),
    }

    fun sha1(data: ByteArray?): ByteArray? = data?.let { MessageDigest.getInstance("SHA-1").digest(it) }

    fun encrypt(type: CryptoType, key: ByteArray?, data: ByteArray?) = cipher(Cipher.ENCRYPT_MODE, type, key, data)

    fun decrypt(type: CryptoType, key: ByteArray?, data: ByteArray?) = cipher(Cipher.DECRYPT_MODE, type, key, data)

    private fun cipher(mode: Int, type: CryptoType, key: ByteArray?, data: ByteArray?): ByteArray? {
        // A missing key or missing data returns null before any cipher is created.
        if (key == null || data == null) return null
        return try {
            Cipher.getInstance(type.transformation).run {
                init(mode, SecretKeySpec(key, type.algorithm))
                doFinal(data)
            }
        } catch (e: GeneralSecurityException) {
            // A key length that AES rejects, or ciphertext with bad padding or block size, throws
            // here; the error is logged and null is returned.
            Logger.w("[Crypto] $e")
            null
        }
    }
}
