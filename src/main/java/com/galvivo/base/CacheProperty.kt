package com.galvivo.base

import com.galvivo.core.HiveCoreInitializer
import java.io.File
import java.util.Properties

/** Values kept in a properties file, [fileName], in the app's files folder. */
class CacheProperty(private val fileName: String) {
    private val properties = Properties()
    private var file: File? = null

    /** The values, read from the file on first use, and again if the app's files folder changes. */
    private fun properties(): Properties {
        val current = File(HiveCoreInitializer.initContext.filesDir, fileName)
        if (current != file) {
            file = current
            properties.clear()
            if (current.exists()) current.inputStream().use { properties.load(it) }
        }
        return properties
    }

    fun getValue(key: String): String? = properties().getProperty(key)

    fun setValue(key: String, value: String) {
        properties().setProperty(key, value)
    }

    fun removeValue(key: String) {
        properties().remove(key)
    }

    fun writeProperties() {
        properties()
        file!!.outputStream().use { properties.store(it, null) }
    }
}
