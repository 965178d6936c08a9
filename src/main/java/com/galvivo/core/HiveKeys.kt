/*
 * Lists the request fields, each with a lambda that reads its value on every use, so a field picks
 * up the current locale, time zone or settings. put and putCI copy them into a JSON body.
 */
package com.galvivo.core

import android.os.Build
import android.provider.Settings
import com.galvivo.configuration.ConfigurationImpl
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone

/** The fields that requests carry, each with where its value comes from. */
enum class HiveKeys(val key: String, val value: () -> Any?) {
    KEY_appid("appid", { Configuration.appId }),
    /**
     * This is the ANDROID_ID, read through the init context, so HiveCoreInitializer must be set
     * before any request is built.
     */
    KEY_did("did", { Settings.Secure.getString(HiveCoreInitializer.initContext.contentResolver, Settings.Secure.ANDROID_ID) }),
    KEY_game_language("game_language", { Locale.getDefault().language }),
    KEY_hive_country("hive_country", { Configuration.hiveCountry }),
    KEY_timezone("timezone", { TimeZone.getDefault().id }),
    KEY_is_sandbox("is_sandbox", { ConfigurationImpl.sandbox }),
}

/**
 * Runs the lambda now, so each put reads a fresh value; a null value removes the name, as
 * JSONObject.put does.
 */
fun JSONObject.put(key: HiveKeys): JSONObject = put(key.key, key.value())

/** Adds the client info: SDK version, OS and app version. */
fun JSONObject.putCI(): JSONObject = HiveCoreInitializer.initContext.let {
    put("sdk_version", BuildConfig.SDK_VERSION_NAME)
        .put("os", "Android")
        .put("os_version", Build.VERSION.RELEASE)
        .put("app_version", it.packageManager.getPackageInfo(it.packageName, 0).versionName)
}
