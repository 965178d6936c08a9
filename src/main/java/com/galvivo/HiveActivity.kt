package com.galvivo

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import com.galvivo.core.Logger

/** The game's activity, which the engine bridge hands in; the SDK shows its views over it. */
object HiveActivity {
    private var activity: Activity? = null

    @JvmStatic
    fun setRecentActivity(activity: Activity) {
        this.activity = activity
    }

    @JvmStatic
    fun isActivityInitialized() = activity != null

    @JvmStatic
    fun getRecentActivity(): Activity = activity ?: throw IllegalStateException("HiveActivity is not initialized")

    /** Starts [intent] over the game's activity; false when no app takes it. */
    fun startActivity(intent: Intent) = try {
        getRecentActivity().startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        Logger.w("[HiveActivity] $e")
        false
    }
}
