/*
 * Tests the Push bridge: each local push becomes an AlarmManager alarm that Robolectric's shadow
 * can list and fire, and a fired alarm posts a notification only when the foreground local setting
 * allows it. Remote consent and the permission request go through the same engine requests.
 * register builds a localPush with one id and a 60 second delay. fire triggers the first scheduled
 * alarm and lets the SDK settle before notifications are read. alarms and notifications are
 * getters, so each read sees the current shadow state.
 */
package com.galvivo

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import com.galvivo.example.Example
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PushTest : SdkTest() {
    private fun push(method: String, vararg fields: Pair<String, Any>) = request("Push", method, *fields)

    private val alarms get() = shadowOf(activity.getSystemService(AlarmManager::class.java))

    private val notifications get() = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * The id fills both noticeID and the title, so register(4) posts "Energy 4".
     */
    private fun register(id: Int) = push("registerLocalPush", "localPush" to JSONObject().put("noticeID", id).put("title", "Energy $id").put("msg", "Full again").put("after", 60))

    /** Fires the next alarm as the device would at its time. */
    private fun fire() {
        // first() throws when nothing is scheduled, so fire needs a registered push that is still
        // pending.
        alarms.fireAlarm(alarms.scheduledAlarms.first())
        Example.settle(40)
    }

    private fun foregroundPush(remote: Boolean, local: Boolean) =
        push("setForegroundPush", "pushSetting" to JSONObject().put("useForegroundRemotePush", remote).put("useForegroundLocalPush", local))

    @Test
    fun localPushIsScheduledPostedAndCancelled() {
        val answer = register(3)
        assertEquals(listOf(3, "Energy 3", "Full again", 60), answer.getJSONObject("localPush").let { listOf(it.getInt("noticeID"), it.getString("title"), it.getString("msg"), it.getInt("after")) })
        // The trigger time is measured from now, and time has already passed since registering,
        // which is why the window runs from 55 to 60 seconds rather than being exactly 60.
        val at = alarms.scheduledAlarms.single().triggerAtMs - System.currentTimeMillis()
        assertTrue("$at", at in 55_000..60_000)
        register(4)
        assertEquals(2, alarms.scheduledAlarms.size)
        // Only the count of alarms is checked, so call is used and no answer is read.
        call("Push", "unregisterLocalPush", "noticeID" to 3)
        assertEquals(1, alarms.scheduledAlarms.size)
        // With push 3 gone, push 4 is the only alarm and gives the single notification.
        fire()
        val posted = notifications.single().extras
        assertEquals(listOf("Energy 4", "Full again"), listOf(posted.getString(Notification.EXTRA_TITLE), posted.getString(Notification.EXTRA_TEXT)))
        register(5)
        register(6)
        call("Push", "unregisterAllLocalPushes")
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun foregroundSettingDecidesWhetherLocalPushShows() {
        assertEquals(true, push("getForegroundPush").getJSONObject("pushSetting").getBoolean("useForegroundLocalPush"))
        // setForegroundPush answers with the setting it now keeps.
        assertEquals(false, foregroundPush(true, false).getJSONObject("pushSetting").getBoolean("useForegroundLocalPush"))
        val kept = push("getForegroundPush").getJSONObject("pushSetting")
        assertEquals(listOf(true, false), listOf(kept.getBoolean("useForegroundRemotePush"), kept.getBoolean("useForegroundLocalPush")))
        register(5)
        fire()
        // With local push turned off for the foreground, the fired alarm posts nothing.
        assertTrue(notifications.isEmpty())
        foregroundPush(true, true)
        register(6)
        fire()
        assertEquals(1, notifications.size)
        // A setting that lacks useForegroundRemotePush is rejected as an invalid param.
        assertEquals("PushInvalidParam", code(push("setForegroundPush", "pushSetting" to JSONObject().put("useForegroundLocalPush", true))))
    }

    @Test
    fun remoteConsentIsKeptByTheServer() {
        assertEquals(true, push("getRemotePush").getJSONObject("remotePush").getBoolean("isAgreeNotice"))
        val set = push("setRemotePush", "remotePush" to JSONObject().put("isAgreeNotice", false).put("isAgreeNight", true)).getJSONObject("remotePush")
        assertEquals(false, set.getBoolean("isAgreeNotice"))
        assertEquals(false, push("getRemotePush").getJSONObject("remotePush").getBoolean("isAgreeNotice"))
        // setRemotePush with no remotePush field is rejected.
        assertEquals("PushInvalidParam", code(push("setRemotePush")))
    }

    @Test
    fun permissionIsAskedOfThePlayer() {
        call("Push", "requestPushPermission")
        // POST_NOTIFICATIONS is the runtime permission Android asks for before an app may post
        // notifications.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
    }
}
