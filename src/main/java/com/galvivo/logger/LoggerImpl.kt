package com.galvivo.logger

import com.galvivo.core.Logger

/** The SDK modules' log, written through [Logger]. */
object LoggerImpl {
    fun d(msg: String) = Logger.d(msg)

    fun dL(msg: String) = Logger.d(msg)

    fun dR(msg: String) = Logger.d(msg)

    fun w(msg: String) = Logger.w(msg)
}
