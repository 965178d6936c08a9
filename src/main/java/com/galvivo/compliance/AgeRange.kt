package com.galvivo.compliance

import android.content.Context
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.GoogleBase
import com.galvivo.module.interfaces.iapv4.market.MarketAmazon
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Age Range API for age verification
 * in only android.
 */
object AgeRange {
    /** Retrieve age range information.
     * @param callback This callback will be invoked with a boolean indicating if the request was
     * successful and an [AuthV4.AgeRange] with the resulting age information.
     * - Return Object
     *   - _user_status: The user status code.
     *   - _age_lower: The lower age range of the user.
     *   - _age_upper: The upper age range of the user.
     *   - _most_recent_approval_date: The user's age range data was most recently updated.
     *   - _age_range_id: A unique age range ID.
     * - The callback will be called on the main thread.
     */
    @JvmStatic
    fun getAgeRange(callback: (Boolean, AuthV4.AgeRange) -> Unit) {
        // A new scope is created per call, so the work is not cancelled with the caller. The
        // lookup runs off the main thread and the callback runs on Main.
        CoroutineScope(Dispatchers.Default).launch {
            val result = getAgeRange()
            withContext(Dispatchers.Main) {
                result.run {
                    // A null age range is replaced with an empty one, so the callback never
                    // receives null.
                    callback.invoke(first.isSuccess, second ?: AuthV4.AgeRange())
                }
            }
        }
    }

    /**
     * Request an age range update permission. Not supported at present, so the callback
     * reports a failure.
     * @param description The description of the request.
     * @param callback This callback will be invoked with a boolean indicating if the request was
     * successful and an [AuthV4.AgeRange] with the resulting age information.
     * - The callback will be called on the main thread.
     */
    @JvmStatic
    fun showAgeRangeUpdatePermission(description: String,
                                     callback: (Boolean, AuthV4.AgeRange) -> Unit) {
        CoroutineScope(Dispatchers.Default).launch {
            val result = showAgeRangeUpdatePermission(description)
            withContext(Dispatchers.Main) {
                result.run {
                    callback.invoke(first.isSuccess, second ?: AuthV4.AgeRange())
                }
            }
        }
    }

    /** Getting age range of user.
     * @return the result and age range
     */
    suspend fun getAgeRange() = with(ConfigurationImpl.market.uppercase(Locale.ROOT)) {
        // The config flag is checked before the market, so a disabled service never loads a store
        // module. Any store helper returning null falls through to the CommonLibraryMissing
        // result.
        if (!Configuration.isUsedAgeRange) {
            Pair(
                ResultAPI(-13, ResultAPI.Code.CommonNotSupported, "Disabled AgeRange services."),
                null
            )
        } else  when (this) {
            "GO" -> googleAgeSignals(HiveCoreInitializer.initContext)
            "AM" -> amazonGetUserAgeData(HiveCoreInitializer.initContext)
            "ON" -> oneStoreAgeSignals()
            "GA" -> galaxyStoreAgeSignals()
            else -> googleAgeSignals(HiveCoreInitializer.initContext)
        } ?: Pair(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "AgeRange library missing."), null)
    }

    /**
     * This always fails with -2 and CommonNotSupported, and never returns age data.
     */
    fun showAgeRangeUpdatePermission(description: String):
            Pair<ResultAPI, AuthV4.AgeRange?> =
        Pair(ResultAPI(-2, ResultAPI.Code.CommonNotSupported), null)

    private suspend fun googleAgeSignals(context: Context): Pair<ResultAPI, AuthV4.AgeRange?>? {
        (HiveModuleManager.getHiveModule(GoogleBase::class.java.name) as? GoogleBase)?.run {
            val result = checkAgeSignals(context)
            val errorCode = result.first

            val message = "Google AgeSignals ${readableAgeSignalsErrorCode(errorCode)}"
            val ageData = result.second
            LoggerImpl.d("[AgeRange] $message\n${ageData}")
            // Only -3 counts as a network error and only 0 as success. Unlike the Amazon path, age
            // data is still returned when the code is non-zero.
            val resultAPI = when {
                errorCode == -3 -> ResultAPI(-5, ResultAPI.Code.CommonHTTPNetworkError, message)
                errorCode == 0 -> ResultAPI()
                else -> ResultAPI(-8, ResultAPI.Code.CommonUnknown, message)
            }

            // Create AgeRange object from age signals result and return
            return Pair(
                resultAPI,
                ageData?.let { data ->
                    AuthV4.AgeRange().apply {
                        // Google status 4 is reported as 5, and a missing status becomes 4, so the
                        // two values never collide after mapping.
                        userStatus = data.userStatus?.let { status ->
                            if (status == 4) 5 else status
                        } ?: 4

                        // Fields missing from the response keep the AgeRange defaults.
                        data.ageLower?.run { ageLower = toInt() }
                        data.ageUpper?.run { ageUpper = toInt() }
                        data.mostRecentApprovalDate?.run { mostRecentApprovalDate = toString() }
                        // The install ID becomes the age range ID.
                        data.installId?.run { ageRangeId = this }
                    }
                }
            )
        } ?: run {
            // Returning null makes the caller report CommonLibraryMissing.
            LoggerImpl.w("[AgeRange] Google AgeSignals - Not found library.")
            return null
        }
    }

    /**
     * Returning null makes the caller report CommonLibraryMissing.
     */
    private fun oneStoreAgeSignals(): Pair<ResultAPI, AuthV4.AgeRange?>? {
        return null
    }

    /**
     * Returning null makes the caller report CommonLibraryMissing.
     */
    private fun galaxyStoreAgeSignals(): Pair<ResultAPI, AuthV4.AgeRange?>? {
        return null
    }

    private fun amazonGetUserAgeData(context: Context): Pair<ResultAPI, AuthV4.AgeRange?>? {
        (HiveModuleManager.getHiveModule(MarketAmazon::class.java.name) as? MarketAmazon)?.run {
            val amazonResult = getMyData(context)
            val message = "Amazon UserData ${amazonResult?.responseStatus}, ${amazonResult?.userStatus}"

            LoggerImpl.d("[AgeRange] $amazonResult")
            // Only the exact string "SUCCESS" counts as success; a null result fails.
            val resultAPI = if (amazonResult?.responseStatus == "SUCCESS") {
                ResultAPI()
            } else ResultAPI(-8, ResultAPI.Code.CommonUnknown, message)

            // Create AgeRange object from user data result and return; only on success
            return Pair(
                resultAPI,
                amazonResult?.takeIf { resultAPI.isSuccess }?.let { data ->
                    AuthV4.AgeRange().apply {
                        // Unrecognised Amazon strings map to 4 and a null status keeps the
                        // default. This path never produces 1's neighbour 2.
                        data.userStatus?.let {
                            userStatus = when (it) {
                                "VERIFIED" -> 0
                                "SUPERVISED" -> 1
                                "CONSENT_NOT_GRANTED" -> 3
                                "UNKNOWN" -> 5
                                else -> 4
                            }

                        }
                        data.ageLower?.run { ageLower = toInt() }
                        data.ageUpper?.run { ageUpper = toInt() }
                        data.mostRecentApprovalDate?.run { mostRecentApprovalDate = toString() }
                        // The user ID becomes the age range ID.
                        data.userId?.run { ageRangeId = this }
                    }
                }
            )
        } ?: run {
            LoggerImpl.w("[AgeRange] Amazon UserDataClient - Not found library.")
            return null
        }
    }
}
