/*
 * Constant names that modules return from getHiveModuleName; for example, MarketAmazon returns
 * IAPV4_Market_Amazon.
 */
package com.galvivo.module

object HiveModuleName {
    const val Service_Google_Base = "Service_Google_Base"
    const val AuthV4_Identity_Verification = "AuthV4_Identity_Verification"
    const val IAPV4_Market_Amazon = "IAPV4_Market_Amazon"
}

/** The library names that modules report versions for. */
object ModuleCheckName {
    const val play_Services_Ads_Identifier = "play-services-ads-identifier"
    const val play_Services_Analytics = "play-services-analytics"
}
