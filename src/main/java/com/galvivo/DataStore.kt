/*
 * Wraps the server's per-player key/value store. Each public method builds a JSON body and sends
 * it through the private call, which passes ProtocolClient.call the DataStoreResponseFail code.
 * The JSON answer is then turned into the arguments its listener takes.
 */
package com.galvivo

import com.galvivo.protocol.ProtocolClient
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

/** Key/value data that the game server keeps for each player. */
object DataStore {
    interface DataStoreSetListener {
        fun onDataStoreSet(result: ResultAPI)
    }

    interface DataStoreGetListener {
        fun onDataStoreGet(result: ResultAPI, data: String?)
    }

    interface DataStoreMyDataListener {
        fun onDataStoreMyData(result: ResultAPI, data: Map<String, String>?)
    }

    interface DataStoreUsersDataListener {
        fun onDataStoreUsersData(result: ResultAPI, key: String, data: Map<Long, String>?)
    }

    fun set(key: String, value: String, listener: DataStoreSetListener) = set(mapOf(key to value), listener)

    /**
     * All pairs go in one request under "data", and the single-pair set wraps its pair in a
     * one-entry map, so set("hp", "10") sends {"data":{"hp":"10"}}.
     */
    fun set(data: Map<String, String>, listener: DataStoreSetListener) = call(UrlManager.DataStore.set, JSONObject().put("data", JSONObject(data))) { result, _ ->
        listener.onDataStoreSet(result)
    }

    /** A key never set answers null. */
    fun get(key: String, listener: DataStoreGetListener) = call(UrlManager.DataStore.get, JSONObject().put("key", key)) { result, json ->
        listener.onDataStoreGet(result, json.optString("value", null))
    }

    /**
     * An answer without a "data" object gives the listener null, not an empty map.
     */
    fun getMyData(listener: DataStoreMyDataListener) = call(UrlManager.DataStore.getMyData, JSONObject()) { result, json ->
        listener.onDataStoreMyData(result, json.optJSONObject("data")?.toMap { it })
    }

    /** Every player's value for [key], by player id. */
    fun getUsersData(key: String, listener: DataStoreUsersDataListener) = call(UrlManager.DataStore.getUsersData, JSONObject().put("key", key)) { result, json ->
        listener.onDataStoreUsersData(result, key, json.optJSONObject("data")?.toMap { it.toLong() })
    }

    private fun call(url: String, params: JSONObject, done: (ResultAPI, JSONObject) -> Unit) =
        ProtocolClient.call(url, params, ResultAPI.Code.DataStoreResponseFail, done)

    /**
     * Each key passes through [key], such as toLong for player ids, which throws on a key that is
     * not a number. Values are read with getString, and two keys that map to the same result keep
     * the last value.
     */
    private fun <K> JSONObject.toMap(key: (String) -> K) = keys().asSequence().associate { key(it) to getString(it) }
}
