/*
 * Exercises DataStore calls end to end against the test game server. It sets single keys and whole
 * maps and reads them back, and it keeps values for each player device. It also checks that
 * failures come back as result codes: an unreachable server or address gives
 * CommonHTTPNetworkError, and a refused value gives DataStoreResponseFail.
 */
package com.galvivo

import com.galvivo.example.Example
import com.galvivo.plugin.HivePlugin
import com.galvivo.protocol.ProtocolClient
import com.galvivo.core.Configuration
import gameserver.GameServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class DataStoreTest : SdkTest() {
    @Test
    fun setValueThenGetIt() {
        assertSuccess(request("DataStore", "set", "key" to "gold", "value" to "10"))
        assertEquals("10", request("DataStore", "get", "key" to "gold").getString("data"))
        // A key that was never set still answers with success, just with no data field.
        val missing = request("DataStore", "get", "key" to "silver")
        assertSuccess(missing)
        assertFalse(missing.has("data"))
    }

    @Test
    fun setMapThenGetMyData() {
        // The map is sent as a JSON string; its two keys merge with the later single set of gold,
        // so getMyData is expected to hold three keys.
        assertSuccess(request("DataStore", "set", "data" to "{\"gem\":\"3\",\"lv\":\"7\"}"))
        request("DataStore", "set", "key" to "gold", "value" to "10")
        val myData = JSONObject(request("DataStore", "getMyData").getString("myData"))
        assertEquals(setOf("gem", "gold", "lv"), myData.keys().asSequence().toSet())
        assertEquals("3", myData.getString("gem"))
    }

    @Test
    fun usersDataHoldsEachPlayersValue() {
        request("DataStore", "set", "key" to "gem", "value" to "3")
        // Switching the device makes the next requests come from a second player, so usersData
        // should hold one value for each player id, 3 and 5.
        Example.device("device-2")
        request("DataStore", "set", "key" to "gem", "value" to "5")
        val answer = request("DataStore", "getUsersData", "key" to "gem")
        assertEquals("gem", answer.getString("key"))
        val usersData = JSONObject(answer.getString("usersData"))
        assertEquals("3", usersData.getString(GameServer.player("device-1").id.toString()))
        assertEquals("5", usersData.getString(GameServer.player("device-2").id.toString()))
    }

    @Test
    fun unknownClassOrNoJsonReturnsEmpty() {
        // An unknown class and unparsable input both return an empty string at once and post no
        // later answer.
        assertEquals("", call("Nothing", "set"))
        assertEquals("", HivePlugin.callNative("not json"))
        assert(noAnswer())
    }

    @Test
    fun serverDownIsNetworkError() {
        GameServer.stop()
        assertEquals("CommonHTTPNetworkError", code(request("DataStore", "get", "key" to "gold")))
    }

    @Test
    fun unknownAddressIsNetworkError() {
        var result: ResultAPI? = null
        ProtocolClient.call("${Configuration.serverUrl}/nothing", JSONObject(), ResultAPI.Code.CommonUnknown) { r, _ -> result = r }
        // The callback arrives asynchronously, so the loop settles in steps of 20 until a result
        // lands or 500 rounds pass; if none came, result!! fails the test.
        repeat(500) { if (result == null) Example.settle(20) }
        assertEquals(ResultAPI.Code.CommonHTTPNetworkError, result!!.code)
    }

    @Test
    fun serverRefusalIsModuleFailure() {
        // An empty key is expected to be reported as DataStoreResponseFail, not as a network
        // error.
        assertEquals("DataStoreResponseFail", code(request("DataStore", "set", "key" to "", "value" to "1")))
    }
}
