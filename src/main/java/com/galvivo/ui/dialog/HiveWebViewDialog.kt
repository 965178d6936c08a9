package com.galvivo.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galvivo.ui.Resource

/**
 * The SDK's web page: a dialog over the game with a web view of [url] and a close button, full
 * screen or as a window. [listener] learns OPENED when it shows
 * and CLOSED when it goes, by back or by its close button.
 */
class HiveWebViewDialog(
    activity: Activity,
    url: String,
    fullScreen: Boolean = true,
    listener: (Event) -> Unit
) : Dialog(activity, if (fullScreen) android.R.style.Theme_NoTitleBar_Fullscreen else android.R.style.Theme_DeviceDefault_Dialog_NoActionBar) {
    enum class Event { OPENED, CLOSED }

    init {
        setContentView(Resource.getLayoutId(activity, "hive_webview_dialog"))
        findViewById<WebView>(Resource.getViewId(activity, "hive_webview")).run {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            loadUrl(url)
        }
        findViewById<View>(Resource.getViewId(activity, "hive_webview_close")).setOnClickListener { dismiss() }
        setOnShowListener { listener(Event.OPENED) }
        setOnDismissListener { listener(Event.CLOSED) }
    }
}
