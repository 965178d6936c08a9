/*
 * Tests both forms of AgeRange.getAgeRange, the callback and the suspending call. Age signals are
 * fed through debug.hive.agerange system properties or through an Amazon UserDataClient user,
 * across the ageRange switch and several markets. ConfigurationImpl and UserDataClient hold these
 * values between tests, so the market is saved before each test. Afterwards the market is restored
 * and the switch, the debug flag and the Amazon user are reset.
 */
package com.galvivo.compliance

import android.os.Looper
import com.amazon.device.userdata.UserDataClient
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.SdkTest
import com.galvivo.configuration.ConfigurationImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowSystemProperties

class AgeRangeTest : SdkTest() {
    /**
     * The market in effect before the test, put back by restoreSettings.
     */
    private lateinit var market: String

    @Before
    fun keepSettings() {
        market = ConfigurationImpl.market
    }

    @After
    fun restoreSettings() {
        ConfigurationImpl.market = market
        ConfigurationImpl.ageRange = true
        ConfigurationImpl.debug = false
        UserDataClient.signedInUser = null
    }

    private fun signals(vararg properties: Pair<String, String>) {
        // Turns on debug together with the property overrides, and restoreSettings turns it off
        // again.
        ConfigurationImpl.debug = true
        properties.forEach { ShadowSystemProperties.override("debug.hive.agerange.${it.first}", it.second) }
    }

    private fun ageRange(): Pair<ResultAPI, AuthV4.AgeRange?> {
        // The call runs on a background dispatcher so this thread can pump the main looper
        // meanwhile. Once the job is complete, runBlocking's await returns without waiting.
        val job = CoroutineScope(Dispatchers.Default).async { AgeRange.getAgeRange() }
        pumpUntil { job.isCompleted }
        return runBlocking { job.await() }
    }

    @Test
    fun callbackOnMainThreadGetsGoogleAgeSignals() {
        signals("userstatus" to "0", "agelower" to "18", "ageupper" to "20", "installid" to "abc")
        var answer: Pair<Boolean, AuthV4.AgeRange>? = null
        AgeRange.getAgeRange { ok, range ->
            assertSame(Looper.getMainLooper(), Looper.myLooper())
            answer = ok to range
        }
        pumpUntil { answer != null }
        // userstatus, agelower, ageupper and installid map to userStatus, ageLower, ageUpper and
        // ageRangeId.
        assertEquals(true to AuthV4.AgeRange(userStatus = 0, ageLower = 18, ageUpper = 20, ageRangeId = "abc"), answer)
    }

    @Test
    fun googleStatusAndErrorCodesAreMapped() {
        signals("userstatus" to "4")
        // A status of 4 in the signals comes back as userStatus 5.
        assertEquals(5, ageRange().second!!.userStatus)
        signals("error" to "-3")
        // An error of -3 maps to a network error, while -2 maps to CommonUnknown.
        assertEquals(ResultAPI.Code.CommonHTTPNetworkError, ageRange().first.code)
        signals("error" to "-2")
        assertEquals(ResultAPI.Code.CommonUnknown, ageRange().first.code)
    }

    @Test
    fun switchOffOrNoLibraryOrUpdatePermissionFail() {
        ConfigurationImpl.ageRange = false
        assertEquals(ResultAPI.Code.CommonNotSupported, ageRange().first.code)
        ConfigurationImpl.ageRange = true
        // With the switch back on, the markets ON and GA report the library missing.
        for (store in listOf("ON", "GA")) {
            ConfigurationImpl.market = store
            assertEquals(ResultAPI.Code.CommonLibraryMissing, ageRange().first.code)
        }
        // showAgeRangeUpdatePermission returns its result directly, and here it is NotSupported.
        assertEquals(ResultAPI.Code.CommonNotSupported, AgeRange.showAgeRangeUpdatePermission("age").first.code)
    }

    @Test
    fun amazonAnswerIsMapped() {
        ConfigurationImpl.market = "AM"
        // With no signed-in Amazon user, the call fails with CommonUnknown and gives no range.
        val (failed, none) = ageRange()
        assertEquals(ResultAPI.Code.CommonUnknown, failed.code)
        assertNull(none)
        // A VERIFIED user maps to userStatus 0, with the ages and the last two fields passed into
        // AgeRange as given.
        UserDataClient.signedInUser = UserDataClient.UserData("SUCCESS", "VERIFIED", 18, 20, "2026-01-02", "amzn1.user")
        val (result, range) = ageRange()
        assertTrue(result.isSuccess)
        assertEquals(AuthV4.AgeRange(0, 18, 20, "2026-01-02", "amzn1.user"), range)
    }
}
