/*
 * Runs a Google Play Age Signals check and reports the outcome to a callback as a code plus an
 * optional result. When Logger.debugEnable is on, manager swaps in a FakeAgeSignalsManager whose
 * next response is built from debug system properties read through getProp. Otherwise it uses the
 * real manager created from the application context. The callback code is 0 with a result on
 * success, the exception's errorCode for an AgeSignalsException, -101 for any other task failure,
 * and -102 if starting the request throws.
 */
package com.galvivo.module.googlebase

import android.content.Context
import android.util.Log
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager
import com.galvivo.core.Logger

class AgeSignals {
    /**
     * Lazy, so the flag is read on first use and then stays fixed for this object.
     */
    private val enableFake by lazy {
        Logger.debugEnable
    }

    fun check(context: Context, callback: (code:Int, result: AgeSignalsResult?) -> Unit) {
        Logger.d("[AgeSignals] check")
        try {
            manager(context).run {
                checkAgeSignals(AgeSignalsRequest.builder().build())
            }.addOnSuccessListener { result ->
                callback(0, result)
            }.addOnFailureListener { e ->
                if (e is AgeSignalsException) {
                    callback(e.errorCode, null)
                } else {
                    callback(-101, null)
                }
            }
        } catch (t: Throwable) {
            // This path calls back synchronously within check, not from a task listener.
            callback(-102, null)
        }
    }

    private fun manager(context: Context): AgeSignalsManager {
        Logger.d("[AgeSignals] manager enableFake: $enableFake")

        // Each property is parsed on its own; a missing or non-numeric value becomes null, and
        // that null is passed into the fake result.
        return if (enableFake) {
            // --- 1️⃣ UserStatus ---
            val userStatus: Int? = try {
                getProp("userstatus")?.toInt()
            } catch (_: Throwable) {
                null
            }

            // --- 2️⃣ AgeLower ---
            val ageLower: Int? = try {
                getProp("agelower")?.toInt()
            } catch (_: Throwable) {
                null
            }

            // --- 3️⃣ AgeUpper ---
            val ageUpper: Int? = try {
                getProp("ageupper")?.toInt()
            } catch (_: Throwable) {
                null
            }

            // --- 4️⃣ InstallId ---
            val installId: String? = try {
                getProp("installid")
            } catch (_: Throwable) {
                null
            }

            // --- 5️⃣ Error ---
            val error: Int = try {
                getProp("error")?.toInt() ?: 0
            } catch (_: Throwable) {
                0
            }

            // A new fake is built on every call, so changed properties take effect on the next
            // check.
            FakeAgeSignalsManager().apply {
                if (error == 0) {
                    setNextAgeSignalsResult(
                        AgeSignalsResult
                            .builder()
                            .setUserStatus(userStatus)
                            .setAgeLower(ageLower)
                            .setAgeUpper(ageUpper)
                            .setInstallId(installId)
                            .build()
                    )
                } else {
                    setNextAgeSignalsException(AgeSignalsException(error))
                }
            }
        } else {
            AgeSignalsManagerFactory.create(context.applicationContext)
        }
    }

    /**
     * Reads a prefixed system property through reflection on the hidden SystemProperties.get(key,
     * default). Any reflection failure is logged and returns null.
     */
    private fun getProp(key: String): String? {
        val fullKey = "debug.hive.agerange.$key"
        return try {
            val c = Class.forName("android.os.SystemProperties")
            val result = c.getMethod("get", String::class.java,
                String::class.java)
                .invoke(c, fullKey, "")
            Log.d("Hive", "$fullKey: $result")
            result?.toString()
        } catch (t: Throwable) {
            Log.w("Hive", "$fullKey: failed : $t")
            null
        }
    }
}
