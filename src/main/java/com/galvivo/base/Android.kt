package com.galvivo.base

import com.google.gson.Gson
import org.json.JSONObject

object Android {
    private val gson = Gson()

    /** A [type] made from the engine's JSON, field by field; null without JSON. */
    fun <T> fromJSON(json: JSONObject?, type: Class<T>): T? = json?.let { gson.fromJson(it.toString(), type) }
}
