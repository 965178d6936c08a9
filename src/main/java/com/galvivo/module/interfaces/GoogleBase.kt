package com.galvivo.module.interfaces

import android.content.Context
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import java.util.Date

interface GoogleBase: HiveModule {
    /**
     * Fixed module name for this interface; implementers inherit it unless they override it.
     */
    override fun getHiveModuleName(): String {
        return HiveModuleName.Service_Google_Base
    }
    data class AgeSignalsResult(

        // The age eligibility status of the user.
        var userStatus: Int?,

        // The age range of the user, in years.
        var ageLower: Int?, var ageUpper: Int?,

        // The most recent date when the user was approved past an age gate.
        var mostRecentApprovalDate: Date?,

        // The Play Store install identifier on the device
        var installId: String?,

        ) {
        /**
         * Codes outside 0..4 come back as their decimal text, and a null status as "null", so the
         * label is never empty.
         */
        fun readableUserStatus(): String = when(userStatus) {
            0 -> "VERIFIED" // The user is verified
            1 -> "SUPERVISED" // The user is supervised
            2 -> "SUPERVISED_APPROVAL_PENDING" // Request awaiting approval from the parent
            3 -> "SUPERVISED_APPROVAL_DENIED" // Request explicitly denied by the parent
            4 -> "UNKNOWN" // The user's status is unknown
            else -> userStatus.toString()
        }
        /**
         * Shows the status both as a label and as its raw code, e.g. "VERIFIED(0)"; installId is
         * not included in this text.
         */
        override fun toString(): String {
            return "AgeSignalsResult(userStatus=${readableUserStatus()}(${userStatus}), ageLower=${ageLower}, ageUpper=${ageUpper}, mostRecentApprovalDate=$mostRecentApprovalDate"
        }
    }

    /**
     * Unlisted codes come back as their decimal text, e.g. -42 gives "-42"; 0 is the only listed
     * code that is not an error.
     */
    fun readableAgeSignalsErrorCode(ageSignalsErrorCode: Int): String = when(ageSignalsErrorCode) {
        0 -> "NO_ERROR"
        -1 -> "API_NOT_AVAILABLE"
        -2 -> "PLAY_STORE_NOT_FOUND"
        -3 -> "NETWORK_ERROR"
        -4 -> "PLAY_SERVICES_NOT_FOUND"
        -5 -> "CANNOT_BIND_TO_SERVICE"
        -6 -> "PLAY_STORE_VERSION_OUTDATED"
        -7 -> "PLAY_SERVICES_VERSION_OUTDATED"
        -8 -> "CLIENT_TRANSIENT_ERROR"
        -9 -> "APP_NOT_OWNED"
        -100 -> "INTERNAL_ERROR"
        else -> ageSignalsErrorCode.toString()
    }


    // 초기화 이전에 반드시 해야하는 작업들 설치하기
    fun installProvider(context: Context)

    // 구글 플레이 사용 가능 여부
    fun isGooglePlayServicesAvailable(context: Context, show: Boolean = false, minApkVersion: Int=0): Boolean

    // 구글 광고 아이디 가져오기, 동의 여부
    fun getAdvertisingClientInfo(context: Context, callback: (advertisingId: String?, advertisingIdTrackingEnabled: Boolean?) -> Unit)

    suspend fun checkAgeSignals(context: Context): Pair<Int, AgeSignalsResult?>
}
