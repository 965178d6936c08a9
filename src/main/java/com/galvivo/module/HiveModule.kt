package com.galvivo.module

/** A part of the SDK that wraps an outside library, found through [HiveModuleManager]. */
interface HiveModule {
    fun getHiveModuleName(): String

    /** The versions of the libraries the module wraps, by library name. */
    fun getVersionInfo(): Map<String, String?> = emptyMap()
}
