/*
 * Implements MarketAmazon by asking UserDataClient for the signed-in user and copying its fields
 * into MarketAmazon.UserData.
 */
package com.galvivo.module.amazon

import android.content.Context
import com.amazon.device.userdata.UserDataClient
import com.galvivo.module.interfaces.iapv4.market.MarketAmazon

class HiveModuleMarketAmazon : MarketAmazon {
    override fun getMyData(context: Context) = UserDataClient(context).userData.run {
        MarketAmazon.UserData(responseStatus, userStatus, ageLower, ageUpper, mostRecentApprovalDate, userId)
    }
}
