package com.galvivo

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.platformhelper.HiveShareProvider
import com.galvivo.platformhelper.PlatformShare
import com.galvivo.ui.HiveResultActivity
import com.galvivo.ui.dialog.HiveWebViewDialog
import com.google.android.play.core.appupdate.AppUpdateManager
import org.json.JSONObject

/** Android's own services for the game: sharing, permissions, in-app update, browser and web view. */
object PlatformHelper {
    /** An address to open in the browser. */
    class InAppBrowserParam(val url: String) {
        companion object {
            fun createFromJson(json: String) = url(json)?.let(::InAppBrowserParam)
        }
    }

    /** An address to show in the SDK's web view, full screen unless the JSON says otherwise. */
    class InAppWebViewParam(val url: String, val fullScreen: Boolean) {
        companion object {
            fun createFromJson(json: String) = url(json)?.let { InAppWebViewParam(it, JSONObject(json).optBoolean("fullScreen", true)) }
        }
    }

    interface PlatformHelperListener {
        fun onShare(isSuccess: Boolean?)
    }

    interface RequestUserPermissionsListener {
        fun onRequestUserPermissions(result: ResultAPI, granted: List<String>, denied: List<String>)
    }

    fun interface InAppBrowserListener {
        fun onInAppBrowser(result: ResultAPI)
    }

    fun interface InAppWebViewListener {
        fun onInAppWebView(result: ResultAPI)
    }

    /** The JSON's "url", or null when it has none. */
    private fun url(json: String) = try {
        JSONObject(json).optString("url").ifEmpty { null }
    } catch (e: Exception) {
        null
    }

    /** Android's share sheet: false when no app takes what is shared. */
    fun share(share: PlatformShare, listener: PlatformHelperListener) {
        val activity = HiveActivity.getRecentActivity()
        val media = share.media.map { if ("://" in it) Uri.parse(it) else HiveShareProvider.uri(activity, it) }
        val send = when {
            share.shareType == PlatformShare.TEXT -> Intent(Intent.ACTION_SEND).setType("text/plain")
            media.size == 1 -> Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, media[0])
            else -> Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(media))
        }.putExtra(Intent.EXTRA_SUBJECT, share.subject).putExtra(Intent.EXTRA_TEXT, share.text).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        listener.onShare(send.resolveActivity(activity.packageManager) != null && HiveActivity.startActivity(Intent.createChooser(send, share.subject)))
    }

    /** Asks Android for the permissions not granted yet; answers which are granted and which denied. */
    fun requestUserPermissions(permissions: List<String>, listener: RequestUserPermissionsListener) {
        val activity = HiveActivity.getRecentActivity()
        val (granted, asked) = permissions.partition { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (asked.isEmpty()) return listener.onRequestUserPermissions(ResultAPI(), granted, emptyList())
        HiveResultActivity.requestPermissions(activity, asked.toTypedArray()) { answered, results ->
            val (yes, no) = answered.indices.partition { results.getOrNull(it) == PackageManager.PERMISSION_GRANTED }
            listener.onRequestUserPermissions(ResultAPI(), granted + yes.map { answered[it] }, no.map { answered[it] })
        }
    }

    /** Hands the update's state to the store's in-app update. */
    fun completeUpdate(completeState: Int) = AppUpdateManager(HiveCoreInitializer.initContext).completeUpdate(completeState)

    /** Opens the address in the browser and answers at once. */
    fun showInAppBrowser(param: InAppBrowserParam, listener: InAppBrowserListener) = listener.onInAppBrowser(
        if (HiveActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(param.url)))) ResultAPI()
        else ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.PlatformHelperOSNotSupported, "no browser")
    )

    /** Shows the address in the SDK's web view; answers when it closes. */
    fun showInAppWebView(param: InAppWebViewParam, listener: InAppWebViewListener) =
        HiveWebViewDialog(HiveActivity.getRecentActivity(), param.url, param.fullScreen) {
            if (it == HiveWebViewDialog.Event.CLOSED) listener.onInAppWebView(ResultAPI())
        }.show()
}
