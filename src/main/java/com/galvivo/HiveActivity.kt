package com.galvivo

import android.app.Activity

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
}
