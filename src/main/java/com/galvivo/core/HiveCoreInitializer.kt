package com.galvivo.core

import android.content.Context

/** Holds the application context that the engine bridge hands in. */
object HiveCoreInitializer {
    lateinit var initContext: Context
}
