package com.galvivo.core

import com.galvivo.configuration.ConfigurationImpl

/** The settings the SDK modules read, as [ConfigurationImpl] holds them. */
object Configuration {
    val appId get() = ConfigurationImpl.appId
    val hiveCountry get() = ConfigurationImpl.hiveCountry
    val isUsedAgeRange get() = ConfigurationImpl.ageRange
    val serverUrl get() = ConfigurationImpl.serverUrl
}
