package com.galvivo.core

import org.json.JSONArray
import org.json.JSONObject

/** Whether [other] holds the same names with equal values; objects and arrays are compared deeply. */
fun JSONObject.similar(other: JSONObject?): Boolean =
    other != null && keys().asSequence().toSet() == other.keys().asSequence().toSet() && keys().asSequence().all { same(get(it), other.get(it)) }

private fun same(a: Any?, b: Any?): Boolean = when (a) {
    is JSONObject -> a.similar(b as? JSONObject)
    is JSONArray -> b is JSONArray && a.length() == b.length() && (0 until a.length()).all { same(a.get(it), b.get(it)) }
    is Number -> b is Number && a.toDouble() == b.toDouble()
    else -> a == b
}

/** The array's objects. */
fun JSONArray.objects(): List<JSONObject> = (0 until length()).mapNotNull { optJSONObject(it) }
