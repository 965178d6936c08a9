/*
 * Carries an SDK call's outcome to listeners, and toJson renders it for the log or a bridge.
 * Success is judged by code alone, so a nonzero errorCode paired with Code.Success still counts as
 * success.
 */
package com.galvivo

import org.json.JSONObject

/**
 * The outcome of an SDK call: [errorCode] 0 and [code] Success when it worked, else the kind of
 * failure and a message for the log.
 */
class ResultAPI @JvmOverloads constructor(
    val errorCode: Int = 0,
    val code: Code = Code.Success,
    val message: String = ""
) {
    /**
     * Names the area and kind of failure; each facade gives its own ResponseFail member to
     * ProtocolClient.
     */
    enum class Code {
        Success,
        CommonUnknown,
        CommonNotSupported,
        CommonLibraryMissing,
        CommonHTTPNetworkError,
        DataStoreResponseFail,
        IAPV4NotSelectedMarket,
        IAPV4CancelMarketSelect,
        IAPV4NotSupportedMarket,
        IAPV4ResponseFail,
        IAPV4CancelPayment,
        IAPV4MarketFail,
        IAPV4RestoreNotOwned,
        IAPV4NoPromotePurchase,
        PromotionNoContents,
        PromotionOfferwallDisabled,
        PromotionResponseFail,
        PromotionShareFail,
        SocialHiveInvalidParam,
        SocialHiveResponseFail,
        SocialV4NotSupported,
        SocialV4CancelSharePhoto,
        SocialV4ShareFail,
        SocialFacebookNotSignedIn,
        SocialFacebookFail,
        ProviderGoogleNotSignedIn,
        ProviderGoogleFail,
        MatchMakingResponseFail,
        PushInvalidParam,
        PushResponseFail,
        PlatformHelperOSNotSupported,
    }

    val isSuccess: Boolean
        get() = code == Code.Success

    /**
     * The default instance gives
     * {"isSuccess":true,"errorCode":0,"code":"Success","errorMessage":""}.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("isSuccess", isSuccess)
        .put("errorCode", errorCode)
        .put("code", code.name)
        .put("errorMessage", message)

    override fun toString() = toJson().toString()

    companion object {
        // Values for errorCode; these files use INVALID_PARAM for bad arguments or a missing
        // sign-in, and RESPONSE_FAIL for failed answers.
        const val INVALID_PARAM = -1
        const val NETWORK = -5
        const val RESPONSE_FAIL = -6
        const val CANCELED = -7
    }
}
