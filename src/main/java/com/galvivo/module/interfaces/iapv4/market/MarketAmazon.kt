package com.galvivo.module.interfaces.iapv4.market

import android.content.Context
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

/** The Amazon Appstore. */
interface MarketAmazon : HiveModule {
    override fun getHiveModuleName() = HiveModuleName.IAPV4_Market_Amazon

    /** The appstore's answer about its signed-in user; [responseStatus] is "SUCCESS" when it has one. */
    data class UserData(
        val responseStatus: String?,
        val userStatus: String?,
        val ageLower: Int?,
        val ageUpper: Int?,
        val mostRecentApprovalDate: String?,
        val userId: String?
    )

    fun getMyData(context: Context): UserData?
}
