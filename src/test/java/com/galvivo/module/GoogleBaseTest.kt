/*
 * Gets the GoogleBase module from HiveModuleManager by its interface name. It checks Play Services
 * availability, the advertising id and the version info, both before and after a
 * com.google.android.gms package is installed into Robolectric's package manager. googleBase looks
 * the module up on each access, and installPlayServices changes only this test's device.
 */
package com.galvivo.module

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.galvivo.SdkTest
import com.galvivo.module.interfaces.GoogleBase
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class GoogleBaseTest : SdkTest() {
    private val googleBase get() = HiveModuleManager.getHiveModule(GoogleBase::class.java.name) as GoogleBase

    /**
     * The package needs a version code and an ApplicationInfo with a matching name for the
     * installed package to be found.
     */
    private fun installPlayServices() = shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.google.android.gms"
        longVersionCode = 25_000_000
        applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms" }
    })

    @Test
    fun playServicesAvailabilityFollowsTheDevice() {
        // Without the package, availability is false, and passing true leads to a dialog being
        // shown.
        assertFalse(googleBase.isGooglePlayServicesAvailable(activity, true))
        pumpUntil { ShadowDialog.getLatestDialog() != null }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // installProvider runs both without and with Play Services; the test expects only that
        // neither call throws.
        googleBase.installProvider(activity)
        installPlayServices()
        assertTrue(googleBase.isGooglePlayServicesAvailable(activity))
        googleBase.installProvider(activity)
    }

    @Test
    fun advertisingIdComesFromTheDeviceService() {
        var answer: Pair<String?, Boolean?>? = null
        googleBase.getAdvertisingClientInfo(activity) { id, limited -> answer = id to limited }
        pumpUntil { answer != null }
        // Without Play Services, both the id and the limited flag come back null.
        assertEquals(null to null, answer)
        installPlayServices()
        answer = null
        googleBase.getAdvertisingClientInfo(activity) { id, limited -> answer = id to limited }
        pumpUntil { answer != null }
        // With Play Services installed, the id matches the service's own id and limited is false.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).id to false, answer)
    }

    @Test
    fun versionInfoHasTheAdsIdentifierVersion() {
        assertEquals("18.0.1", googleBase.getVersionInfo()[ModuleCheckName.play_Services_Ads_Identifier])
    }

    @Test
    fun registryKeepsOneModuleAndKnowsNoOther() {
        assertSame(googleBase, googleBase)
        // An unknown interface name gives null rather than an exception.
        assertNull(HiveModuleManager.getHiveModule("com.galvivo.module.interfaces.Unknown"))
    }
}
