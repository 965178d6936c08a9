package com.galvivo.core

import android.util.Log
import com.galvivo.configuration.ConfigurationImpl

/** The SDK's one log writer: every other logger hands its lines to this one. */
object Logger {
    private const val TAG = "Hive"

    enum class LogType { Debug, Warning }

    /** The debug switch of hive_config. */
    val debugEnable: Boolean
        get() = ConfigurationImpl.debug

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun w(msg: String) {
        Log.w(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun protocolLog(msg: String, type: LogType) = if (type == LogType.Warning) w("[Protocol] $msg") else d("[Protocol] $msg")
}
