/*
 * Wraps Google Play services calls behind the GoogleBase interface: installing the security
 * provider, reading the advertising ID, checking Play services availability with an optional
 * resolution dialog, fetching age signals and reporting bundled library versions. Most calls catch
 * their own failures and answer by logging, returning false, passing nulls or leaving a map entry
 * out. The advertising ID is read on a new thread and handed back through a callback. Age signals
 * run on the main dispatcher and hand back their result by resuming a suspended coroutine. The
 * methods share no state.
 */
package com.galvivo.module.googlebase

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.galvivo.HiveActivity
import com.galvivo.core.Logger
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.GoogleBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.HashMap
import java.util.Properties
import kotlin.coroutines.resume

class HiveModuleGoogleBase : GoogleBase {
    /**
     * A failure here is only logged, so the caller carries on without learning whether the
     * provider was installed.
     */
    override fun installProvider(context: Context) {
        try {
            ProviderInstaller.installIfNeeded(context)
        } catch (e: Throwable) {
            Logger.w("GoogleBase, ProviderInstaller exception : $e")
        }
    }

    /**
     * This blocking lookup throws on failure and must not be called on the main thread, which is
     * why the callback overload below moves it to its own thread.
     */
    @Throws(Exception::class)
    fun getAdvertisingClientInfo(context: Context): AdvertisingIdClient.Info {
        return AdvertisingIdClient.getAdvertisingIdInfo(context)
    }

    override fun getAdvertisingClientInfo(context: Context, callback: (String?, Boolean?) -> Unit) {
        try {
            // The callback runs on this background thread, not on the caller's thread. Callers
            // that touch the UI must switch threads themselves.
            Thread {
                val adInfo = try {
                    getAdvertisingClientInfo(context)
                } catch (e: Throwable) {
                    Logger.w("GoogleBase, getAdvertisingIdInfo exception : $e")
                    // The caller still gets a reply, with nulls, when the advertising ID cannot be read.
                    null
                }
                // The ID and the limit flag are both null together only when the lookup failed.
                callback(adInfo?.id, adInfo?.isLimitAdTrackingEnabled)
            }.start()
        } catch (throwable: Throwable) {
        }
    }

    override fun isGooglePlayServicesAvailable(context: Context, show: Boolean, minApkVersion: Int): Boolean {
        try {
            val apiAvailability = GoogleApiAvailability.getInstance()
            // A minApkVersion of 0 selects the one-argument overload, so no extra minimum version
            // is required.
            val api = if (minApkVersion == 0) apiAvailability.isGooglePlayServicesAvailable(context) else apiAvailability.isGooglePlayServicesAvailable(context, minApkVersion)
            val description = apiAvailability.getErrorString(api)
            Logger.d("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable : $description")
            when (api) {
                ConnectionResult.SUCCESS -> return true
                // Only these five codes can lead to a dialog. Any other non-success code returns
                // false without showing anything.
                ConnectionResult.SERVICE_MISSING, ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, ConnectionResult.SERVICE_DISABLED, ConnectionResult.SERVICE_INVALID, ConnectionResult.SERVICE_UPDATING -> {
                    if (show) {
                        // The dialog needs an Activity. The context is used if it is one,
                        // otherwise the most recent HiveActivity if it is initialized. With
                        // neither, no dialog appears, but false is still returned. The dialog is
                        // posted to the UI thread, so this method returns before it shows.
                        val activity = if (context is Activity) {
                            context
                        } else if (HiveActivity.isActivityInitialized()) {
                            HiveActivity.getRecentActivity()
                        } else null
                        // 11442 is the request code for the resolution dialog
                        activity?.runOnUiThread { apiAvailability.getErrorDialog(activity, api, 11442)?.show() }
                    }
                    return false
                }
                else -> {
                    return false;
                }
            }
        } catch (e: NoClassDefFoundError) {
            Logger.w("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable NoClassDefFoundError: ${e.message}")
            return false;
        } catch (e: Exception) {
            Logger.w("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable Exception: ${e.message}")
            return false;
        }
    }

    override suspend fun checkAgeSignals(context: Context): Pair<Int, GoogleBase.AgeSignalsResult?> {
        return suspendCancellableCoroutine { cont ->
            Logger.d("[checkAgeSignals] AgeSignals")
            // This new Main scope is not tied to the continuation, so cancelling the caller does
            // not stop the check itself.
            CoroutineScope(Dispatchers.Main).launch {
                AgeSignals().check(context) { ageSignalsErrorCode, ageSignalsResult ->
                    Logger.d("[checkAgeSignals] ageSignalsErrorCode: $ageSignalsErrorCode, ageSignalSResult: $ageSignalsResult")
                    // Once the caller is cancelled or already resumed, isActive is false. This
                    // prevents resuming twice if the callback fires more than once.
                    if (cont.isActive)
                        cont.resume(
                            ageSignalsErrorCode to
                                    ageSignalsResult?.let { signal ->
                                        GoogleBase.AgeSignalsResult(
                                            userStatus = signal.userStatus(),
                                            ageLower = signal.ageLower(),
                                            ageUpper = signal.ageUpper(),
                                            mostRecentApprovalDate = signal.mostRecentApprovalDate(),
                                            installId = signal.installId()
                                        )
                                    }
                        )
                }
            }
        }
    }

    /**
     * Each entry comes from the "version" key of a properties resource bundled with that library.
     * A missing resource makes load fail, so the entry is left out. A file without that key stores
     * null.
     */
    override fun getVersionInfo(): Map<String, String?> {
        val versionInfos = HashMap<String, String?>()

        try {
            val versionProps = Properties()
            HiveActivity.getRecentActivity().classLoader.getResourceAsStream("play-services-ads-identifier.properties").use { versionProps.load(it) }
            versionInfos[ModuleCheckName.play_Services_Ads_Identifier] = versionProps.getProperty("version")
        } catch (e: Throwable) {
        }

        // Each library is read in its own try, so a failure on the first still lets the second be
        // reported.
        try {
            val versionProps = Properties()
            HiveActivity.getRecentActivity().classLoader.getResourceAsStream("play-services-analytics.properties").use { versionProps.load(it) }
            versionInfos[ModuleCheckName.play_Services_Analytics] = versionProps.getProperty("version")
        } catch (e: Throwable) {
        }

        return versionInfos
    }
}
