/*
 * Runs when a local-push alarm broadcast arrives and turns its noticeID, title and msg extras into
 * a notification on one fixed channel. The notification is skipped only when the process is in the
 * foreground and Push.pushSetting turns off local pushes while the game runs.
 */
package com.galvivo.push

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galvivo.Push

/**
 * Posts a local push when its alarm comes, unless the game is in the foreground and local pushes
 * are not to show while it runs.
 */
class LocalPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // getMyMemoryState fills the given info for this process, including its importance.
        val state = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }
        if (state.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && !Push.pushSetting(context).isLocalPushEnabledWhileRunning) return
        val notifications = context.getSystemService(NotificationManager::class.java)
        // The channel is created on every alarm before notify; creating it again with the same id
        // keeps the existing channel.
        notifications.createNotificationChannel(NotificationChannel(CHANNEL, "Notices", NotificationManager.IMPORTANCE_DEFAULT))
        // noticeID is the notification id, so a later alarm with the same id replaces the notice
        // on screen; a missing id gives 0.
        notifications.notify(intent.getIntExtra("noticeID", 0), Notification.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(intent.getStringExtra("msg"))
            .setAutoCancel(true)
            .build())
    }

    private companion object {
        const val CHANNEL = "hive_local_push"
    }
}
