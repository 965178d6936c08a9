/*
 * Defines the identity verification module contract: it reports its module name and shows
 * verification for an auth URL in an activity, passing a ResultAPI and a possibly null Identity to
 * the listener.
 */
package com.galvivo.module.interfaces.authv4

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.core.Scheme
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface IdentityVerification: HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Identity_Verification

    /**
     * Only resultCode is required; every other field defaults to null, so an Identity can be built
     * from resultCode alone.
     */
    data class Identity(
        val resultCode: Int,
        val resultMsg : String? = null,
        val scheme : Scheme? = null,
        val hashedDi : String? = null,
        val phoneCode: String? = null,
        val phoneNumber: String? = null,
        val dateOfBirth: String? = null,
        val signature: String? = null,
        val signatureResultCode: String? = null,
    )
    fun show(activity: Activity, authUrl: String, listener : (ResultAPI, Identity?) -> Unit)
}
