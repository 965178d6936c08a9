/*
 * A caller stores its callback in a static slot and starts this activity with the request in its
 * extras. onCreate issues the request, and the matching Android callback runs the stored callback
 * once, clears it and finishes. A permissions array in the extras selects the permission path;
 * otherwise the wrapped intent is started for a result.
 */
package com.galvivo.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Asks Android on the SDK's behalf, since the game's activity does not pass answers on: starts
 * the given activity for its result, or asks for permissions, hands the answer to the waiting
 * callback and finishes.
 */
class HiveResultActivity : Activity() {
    companion object {
        private const val PERMISSIONS = "com.galvivo.ui.PERMISSIONS"
        /**
         * There is one slot for each kind of request: a second startForResult before the first
         * answer replaces the first callback, which then never runs.
         */
        private var onResult: ((Int, Intent?) -> Unit)? = null
        private var onPermissions: ((Array<String>, IntArray) -> Unit)? = null

        fun startForResult(activity: Activity, intent: Intent, done: (resultCode: Int, data: Intent?) -> Unit) {
            onResult = done
            activity.startActivity(Intent(activity, HiveResultActivity::class.java).putExtra(Intent.EXTRA_INTENT, intent))
        }

        fun requestPermissions(activity: Activity, permissions: Array<String>, done: (permissions: Array<String>, grantResults: IntArray) -> Unit) {
            onPermissions = done
            activity.startActivity(Intent(activity, HiveResultActivity::class.java).putExtra(PERMISSIONS, permissions))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An activity recreated from saved state has already issued its request, so it waits for
        // the answer instead of asking again.
        if (savedInstanceState != null) return
        intent.getStringArrayExtra(PERMISSIONS)?.let { requestPermissions(it, 2) }
            ?: startActivityForResult(intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT), 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        onPermissions?.invoke(permissions, grantResults)
        onPermissions = null
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        onResult?.invoke(resultCode, data)
        onResult = null
        finish()
    }
}
