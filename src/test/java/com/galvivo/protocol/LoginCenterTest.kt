/*
 * Sends a LoginCenter request to the server's logincenter path through ProtocolClient and checks
 * how LoginCenterResponse reads the reply. errno 0 is a success. A blocked device gets errno 2000
 * with a block title, message and support link. A reply whose Hash header was replaced fails
 * decryption.
 */
package com.galvivo.protocol

import com.galvivo.SdkTest
import com.galvivo.core.Configuration
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.example.Example
import com.galvivo.protocol.logincenter.LoginCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginCenterTest : SdkTest() {
    /**
     * The request url is set before sending, to the logincenter path under
     * Configuration.serverUrl.
     */
    private fun send() = ProtocolClient.send(LoginCenter().apply { coreRequest.url = "${Configuration.serverUrl}/logincenter" })

    @Test
    fun normalDeviceMayLogIn() {
        val response = LoginCenter.LoginCenterResponse(send())
        assertEquals(0, response.errno)
        assertTrue(response.isSuccess())
    }

    @Test
    fun blockedDeviceGetsItsBlock() {
        // Sends the following request as the device the server blocks.
        Example.device("device-blocked")
        val response = LoginCenter.LoginCenterResponse(send())
        assertEquals(2000, response.errno)
        assertEquals("Account suspended", response.block_title)
        assertEquals("This device is suspended for breaking the terms of play.", response.block_message)
        assertEquals("https://support.galvivo.com/contact", response.block_customerLink)
        assertFalse(response.isSuccess())
    }

    @Test
    fun replyWithWrongHashFailsDecryption() {
        val reply = send()
        // Keeps the status and the body but replaces the Hash header, since adding a pair to a Map
        // overwrites an existing key.
        val response = LoginCenter.LoginCenterResponse(Response(reply.statusCode, reply.header + ("Hash" to "0".repeat(40)), reply.content))
        assertEquals(Result.Code.DecryptionFailed, response.result.code)
        // When decryption fails, errno falls back to -1.
        assertEquals(-1, response.errno)
        assertFalse(response.isSuccess())
    }
}
