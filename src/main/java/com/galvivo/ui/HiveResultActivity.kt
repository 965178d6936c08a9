package com.galvivo.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Asks Android on the SDK's behalf, since the game's activity does not pass answers on: starts
 * the given activity for its result, hands the result to the waiting callback and finishes.
 */
class HiveResultActivity : Activity() {
    companion object {
        private var onResult: ((Int, Intent?) -> Unit)? = null

        fun startForResult(activity: Activity, intent: Intent, done: (resultCode: Int, data: Intent?) -> Unit) {
            onResult = done
            activity.startActivity(Intent(activity, HiveResultActivity::class.java).putExtra(Intent.EXTRA_INTENT, intent))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) startActivityForResult(intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java), 1)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        onResult?.invoke(resultCode, data)
        onResult = null
        finish()
    }
}
