package com.galvivo.module

import com.galvivo.module.amazon.HiveModuleMarketAmazon
import com.galvivo.module.googlebase.HiveModuleGoogleBase
import com.galvivo.module.interfaces.GoogleBase
import com.galvivo.module.interfaces.iapv4.market.MarketAmazon

/** Creates, on first use, and keeps the module registered for each module interface. */
object HiveModuleManager {
    private val registered = mapOf<String, () -> HiveModule>(
        GoogleBase::class.java.name to ::HiveModuleGoogleBase,
        MarketAmazon::class.java.name to ::HiveModuleMarketAmazon,
    )
    private val modules = HashMap<String, HiveModule>()

    /** The module for the interface named [name] (its class name), or null when none is registered. */
    @Synchronized
    fun getHiveModule(name: String): HiveModule? = modules[name] ?: registered[name]?.invoke()?.also { modules[name] = it }
}
