package com.galvivo

/** The engine bridge's log, written through [com.galvivo.core.Logger]. */
object Logger {
    @JvmStatic
    fun d(tag: String, msg: String) = com.galvivo.core.Logger.d("[$tag] $msg")

    @JvmStatic
    fun e(tag: String, msg: String) = com.galvivo.core.Logger.e("[$tag] $msg")
}
