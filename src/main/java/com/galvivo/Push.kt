/*
 * Schedules local notifications as one AlarmManager broadcast per noticeID to LocalPushReceiver.
 * It records the ids in the "hive_push" preferences so unregisterAllLocalPushes can find them
 * later. The same preferences keep the while-running settings, which pushSetting reads with true
 * as the default. Remote-push consent is not stored locally: getRemotePush and setRemotePush ask
 * the game server and hand back what it returns.
 */
package com.galvivo

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.protocol.ProtocolClient
import com.galvivo.protocol.UrlManager
import com.galvivo.push.LocalPushReceiver
import org.json.JSONObject

/**
 * Push: local notifications that Android's alarms bring at their time, the permission to show
 * them, the player's remote-push consent at the game server, and whether pushes show while the
 * game runs.
 */
object Push {
    /** A local notification: [title] and [msg], [after] seconds from registering. */
    class LocalPush {
        /**
         * Also the PendingIntent request code, so registering the same id again replaces the
         * earlier alarm.
         */
        var noticeID = 0
        var title = ""
        var msg = ""
        var after = 0L

        /**
         * Missing keys fall back to 0 or empty strings; "after" is in seconds.
         */
        fun setData(json: JSONObject) {
            noticeID = json.optInt("noticeID")
            title = json.optString("title")
            msg = json.optString("msg")
            after = json.optLong("after")
        }

        fun toJSON(): JSONObject = JSONObject().put("noticeID", noticeID).put("title", title).put("msg", msg).put("after", after)
    }

    /** The player's consent to notices and to notices at night. */
    class RemotePush(val isAgreeNotice: Boolean = true, val isAgreeNight: Boolean = true) {
        fun toJSON(): JSONObject = JSONObject().put("isAgreeNotice", isAgreeNotice).put("isAgreeNight", isAgreeNight)
    }

    /** Whether remote and local pushes show while the game runs. */
    class PushSetting(val isRemotePushEnabledWhileRunning: Boolean, val isLocalPushEnabledWhileRunning: Boolean)

    interface LocalPushListener {
        fun onRegisterLocalPush(result: ResultAPI, localPush: LocalPush?)
    }

    interface RemotePushListener {
        fun onPushToken(result: ResultAPI, remotePush: RemotePush?)
    }

    interface PushSettingListener {
        fun onPushSetting(result: ResultAPI, pushSetting: PushSetting?)
    }

    /**
     * Key of the set of scheduled ids, stored as strings because preferences only hold string
     * sets.
     */
    private const val REGISTERED = "registered"
    private const val FOREGROUND_REMOTE = "foreground_remote"
    private const val FOREGROUND_LOCAL = "foreground_local"

    private val context get() = HiveCoreInitializer.initContext

    private fun preferences(context: Context) = context.getSharedPreferences("hive_push", Context.MODE_PRIVATE)

    /**
     * Returns the saved ids as Ints, or an empty list when none were saved.
     */
    private fun registered() = preferences(context).getStringSet(REGISTERED, emptySet())!!.map { it.toInt() }

    /**
     * Uses the same request code and receiver class every time, so FLAG_NO_CREATE finds an alarm
     * made by registerLocalPush. Extras play no part in PendingIntent matching, so the lookup
     * without them still finds the scheduled one.
     */
    private fun alarm(noticeID: Int, flags: Int, push: LocalPush? = null) = PendingIntent.getBroadcast(context, noticeID,
        Intent(context, LocalPushReceiver::class.java).apply { push?.let { putExtra("noticeID", it.noticeID).putExtra("title", it.title).putExtra("msg", it.msg) } },
        flags or PendingIntent.FLAG_IMMUTABLE)

    private val alarmManager get() = context.getSystemService(AlarmManager::class.java)

    /** Schedules the notification with Android's alarms. */
    @JvmStatic
    fun registerLocalPush(localPush: LocalPush, listener: LocalPushListener) {
        // Fires at wall-clock now plus after seconds, waking the device, so after 60 fires a
        // minute later. FLAG_UPDATE_CURRENT puts the new extras into an existing intent with the
        // same id.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + localPush.after * 1000, alarm(localPush.noticeID, PendingIntent.FLAG_UPDATE_CURRENT, localPush))
        // Adding an id that is already saved leaves the set unchanged.
        preferences(context).edit().putStringSet(REGISTERED, (registered() + localPush.noticeID).map { it.toString() }.toSet()).apply()
        listener.onRegisterLocalPush(ResultAPI(), localPush)
    }

    @JvmStatic
    fun unregisterLocalPush(noticeID: Int) = unregisterLocalPushes(arrayListOf(noticeID))

    @JvmStatic
    fun unregisterLocalPushes(noticeIDs: ArrayList<Int>) {
        // FLAG_NO_CREATE gives null for an id with no alarm, which is skipped; a found alarm is
        // cancelled in AlarmManager and as a PendingIntent.
        noticeIDs.forEach { id -> alarm(id, PendingIntent.FLAG_NO_CREATE)?.let { alarmManager.cancel(it); it.cancel() } }
        // Ids leave the saved set whether or not an alarm was found.
        preferences(context).edit().putStringSet(REGISTERED, (registered() - noticeIDs.toSet()).map { it.toString() }.toSet()).apply()
    }

    /**
     * Cancels every id that registerLocalPush saved.
     */
    @JvmStatic
    fun unregisterAllLocalPushes() = unregisterLocalPushes(ArrayList(registered()))

    /** Asks the player to let the game post notifications, where Android needs that. */
    @JvmStatic
    fun requestPushPermission() {
        val activity = HiveActivity.getRecentActivity()
        // Below API 33 the permission comes with the install, so nothing is asked; the player's
        // answer goes to the activity's permission callback, not to this object.
        if (Build.VERSION.SDK_INT >= 33 && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 4401)
        }
    }

    /**
     * Consent is built only from a successful response holding "remote_push"; otherwise the
     * listener gets null along with the result.
     */
    private fun remote(url: String, params: JSONObject, listener: RemotePushListener) = ProtocolClient.call(url, params, ResultAPI.Code.PushResponseFail) { result, json ->
        listener.onPushToken(result, json.optJSONObject("remote_push")?.takeIf { result.isSuccess }?.let { RemotePush(it.getBoolean("is_agree_notice"), it.getBoolean("is_agree_night")) })
    }

    /** The player's consent, as the game server keeps it. */
    @JvmStatic
    fun getRemotePush(listener: RemotePushListener) = remote(UrlManager.Push.getRemotePush, JSONObject(), listener)

    /** Has the game server keep the consent; answers what it kept. */
    @JvmStatic
    fun setRemotePush(remotePush: RemotePush?, listener: RemotePushListener) {
        // A null argument fails at once, without a request.
        if (remotePush == null) return listener.onPushToken(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.PushInvalidParam, "no remotePush"), null)
        remote(UrlManager.Push.setRemotePush, JSONObject().put("is_agree_notice", remotePush.isAgreeNotice).put("is_agree_night", remotePush.isAgreeNight), listener)
    }

    /** The kept setting; both kinds show by default. */
    fun pushSetting(context: Context) = preferences(context).run { PushSetting(getBoolean(FOREGROUND_REMOTE, true), getBoolean(FOREGROUND_LOCAL, true)) }

    @JvmStatic
    fun setForegroundPush(pushSetting: PushSetting?, listener: PushSettingListener) {
        if (pushSetting == null) return listener.onPushSetting(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.PushInvalidParam, "no pushSetting"), null)
        // apply writes asynchronously, but the in-memory preferences already hold the new values,
        // so the read below sees them.
        preferences(context).edit().putBoolean(FOREGROUND_REMOTE, pushSetting.isRemotePushEnabledWhileRunning)
            .putBoolean(FOREGROUND_LOCAL, pushSetting.isLocalPushEnabledWhileRunning).apply()
        // Answers with the stored values read back, not with the argument.
        listener.onPushSetting(ResultAPI(), pushSetting(context))
    }

    @JvmStatic
    fun getForegroundPush(listener: PushSettingListener) = listener.onPushSetting(ResultAPI(), pushSetting(context))
}
