/*
 * Checks the platform helper calls under Robolectric. It covers sharing text and media through the
 * system chooser, runtime permission requests through a result activity, completing an in-app
 * update, and opening addresses in a browser or a web view dialog. Sharing needs an app that can
 * receive it, so installSharingApp registers one in the shadow package manager first. shared()
 * then reads the send intent that the chooser wraps, taken from the next started activity.
 */
package com.galvivo

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import com.galvivo.example.Example
import com.galvivo.ui.HiveResultActivity
import com.google.android.play.core.appupdate.AppUpdateManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PlatformHelperTest : SdkTest() {
    private fun helper(method: String, vararg fields: Pair<String, Any>) = request("PlatformHelper", method, *fields)

    /** Installs an app that takes [action] shares of [type]. */
    private fun installSharingApp(action: String, type: String) {
        val app = ComponentName("com.example.chat", "com.example.chat.Share")
        shadowOf(activity.packageManager).addActivityIfNotPresent(app)
        // The default category is needed because implicit activity intents only match filters that
        // declare it, and the data type lets a typed share resolve.
        shadowOf(activity.packageManager).addIntentFilterForActivity(app, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType(type) })
    }

    /**
     * The started activity is the chooser, whose EXTRA_INTENT carries the actual send intent; the
     * !! fails the test if there is none.
     */
    private fun shared() = shadowOf(activity.application).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!

    @Test
    fun textShareStartsTheShareSheet() {
        installSharingApp(Intent.ACTION_SEND, "text/plain")
        // With shareType 1, the send intent is expected to be ACTION_SEND carrying the subject and
        // text as extras.
        assertTrue(helper("share", "shareType" to 1, "shareSubject" to "Victory", "shareText" to "I won").getBoolean("isSuccess"))
        val send = shared()
        assertEquals(listOf(Intent.ACTION_SEND, "Victory", "I won"), listOf(send.action, send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_TEXT)))
    }

    @Test
    fun mediaShareSendsContentUris() {
        installSharingApp(Intent.ACTION_SEND_MULTIPLE, "*/*")
        // A plain file path is expected to become a content URI under the app's share authority
        // with the path appended, while an existing content URI passes through unchanged.
        assertTrue(helper("share", "shareType" to 2, "shareMedia" to JSONArray(listOf("/data/shot1.png", "content://media/7"))).getBoolean("isSuccess"))
        val send = shared()
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals(listOf("content://${activity.packageName}.hive.share/data/shot1.png", "content://media/7"),
            send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.map { it.toString() })
    }

    @Test
    fun shareWithNoAppToTakeItFails() {
        // No receiving app is installed in this test, so sharing fails with errorCode -99.
        val answer = helper("share", "shareType" to 1, "shareText" to "I won")
        assertEquals(false, answer.getBoolean("isSuccess"))
        assertEquals(-99, answer.getJSONObject("resultAPI").getInt("errorCode"))
    }

    @Test
    fun permissionsAreAnsweredGrantedAndDenied() {
        // CAMERA is granted beforehand, so only RECORD_AUDIO should reach the system prompt.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        call("PlatformHelper", "requestUserPermissions", "requests" to JSONArray(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)))
        // The SDK starts HiveResultActivity to ask for permissions; the test builds that activity
        // from the started intent so it can feed the permission result by hand.
        val proxy = Robolectric.buildActivity(HiveResultActivity::class.java, shadowOf(activity.application).nextStartedActivity).setup().get()
        val asked = shadowOf(proxy).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // Denying RECORD_AUDIO yields an answer with CAMERA granted and RECORD_AUDIO denied.
        proxy.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val answer = answer()
        assertEquals("[\"${Manifest.permission.CAMERA}\"]", answer.getJSONArray("granted").toString().replace("\\/", "/"))
        assertEquals("[\"${Manifest.permission.RECORD_AUDIO}\"]", answer.getJSONArray("denied").toString().replace("\\/", "/"))
        // When every requested permission is already granted, the request answers with it in
        // granted.
        assertEquals(1, helper("requestUserPermissions", "requests" to JSONArray(listOf(Manifest.permission.CAMERA))).getJSONArray("granted").length())
    }

    @Test
    fun completeUpdateReachesTheStoreWithItsState() {
        val completed = AppUpdateManager.completed.get()
        // completeState 2 leaves the completion counter unchanged; only DOWNLOADED raises it, by
        // exactly one.
        call("PlatformHelper", "completeUpdate", "completeState" to 2)
        assertEquals(completed, AppUpdateManager.completed.get())
        call("PlatformHelper", "completeUpdate", "completeState" to AppUpdateManager.DOWNLOADED)
        assertEquals(completed + 1, AppUpdateManager.completed.get())
    }

    @Test
    fun browserAndWebViewOpenTheAddress() {
        assertSuccess(helper("showInAppBrowser", "param" to JSONObject().put("url", "https://galvivo.com/help").toString()))
        // The browser is opened as a started activity whose data is the given address.
        assertEquals("https://galvivo.com/help", shadowOf(activity.application).nextStartedActivity.dataString)
        // An empty param and an unparsable param both produce no answer.
        call("PlatformHelper", "showInAppBrowser", "param" to "{}")
        call("PlatformHelper", "showInAppWebView", "param" to "not json")
        assertTrue(noAnswer())
        // With fullScreen false, the page shows in a window; closing it with back answers success.
        call("PlatformHelper", "showInAppWebView", "param" to JSONObject().put("url", "https://galvivo.com/terms").put("fullScreen", false).toString())
        assertTrue("page https://galvivo.com/terms" in Example.texts(Example.openDialog()!!.window!!.decorView))
        Example.openDialog()!!.onBackPressed()
        assertSuccess(answer())
    }
}
