/*
 * Builds the popup for an auth maintenance notice, with an optional title, message, two buttons, a
 * close button and a countdown timer. Builder.create makes the dialog and then calls the layout
 * load, the button setup and the timer setup, in that order. The later two steps look up views in
 * the content view set by the first, so a different order would break their casts. Every button
 * click goes through one shared listener, which posts to the main looper, calls the caller's
 * matching listener and then dismisses. setRemainingTime refreshes the timer text after creation.
 */
package com.galvivo.auth

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HivePopupDialog
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.view.HiveTextView

class AuthMaintenancePopupDialog(params: HivePopupDialogParams) : HivePopupDialog(params) {
    /**
     * Assigned only in authMaintenanceTimerSetting, so setRemainingTime checks isInitialized
     * before touching it.
     */
    lateinit var timerTextView: TextView

    /**
     * Splits a count of seconds into hours, minutes and seconds and pads each value below 10 with
     * a leading zero. For example, 3725 gives hour 1, min (3725-3600)/60 = 2 and sec 125-120 = 5,
     * so "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
     */
    private fun calTime(remainTime: Int): String {
        val hour = remainTime / 60 / 60
        val min = (remainTime - 60 * 60 * hour) / 60
        val sec = remainTime - 60 * 60 * hour - 60 * min


        var calTimeString = ""
        calTimeString = if (hour < 10) {
            "0$hour:"
        } else {
            "$hour:"
        }

        calTimeString = if (min < 10) {
            calTimeString + "0$min:"
        } else {
            calTimeString + "$min:"
        }

        calTimeString = if (sec < 10) {
            calTimeString + "0" + sec
        } else {
            calTimeString + sec
        }

        return calTimeString

    }

    @Suppress("DEPRECATION")
    fun authMaintenanceTimerSetting(params: HivePopupDialogParams) {

        timerTextView = findViewById<View>(
            Resource.getViewId(
                params.context,
                "hive_default_popup_dialog_timer"
            )
        ) as TextView


        // A zero or negative remaining time hides the timer, and its text is set only when it is
        // shown.
        if (params.remainingTime > 0) {
            timerTextView.text = calTime(params.remainingTime)
            timerTextView.visibility = View.VISIBLE
        } else {
            timerTextView.visibility = View.GONE
        }
    }

    @Suppress("DEPRECATION")
    override fun hivePopupDialogButtonSetting(params: HivePopupDialogParams) {

        val title =
            findViewById<View>(
                Resource.getViewId(
                    params.context,
                    "hive_default_popup_dialog_title"
                )
            ) as HiveTextView
        val message =
            findViewById<View>(
                Resource.getViewId(
                    params.context,
                    "hive_default_popup_dialog_message"
                )
            ) as TextView
        val subButton =
            findViewById<View>(
                Resource.getViewId(
                    params.context,
                    "hive_default_popup_dialog_sub_button"
                )
            ) as TextView
        val mainButton =
            findViewById<View>(
                Resource.getViewId(
                    params.context,
                    "hive_default_popup_dialog_main_button"
                )
            ) as TextView
        val closeButton =
            findViewById<HiveAnimationButton>(
                Resource.getViewId(
                    params.context,
                    "hive_default_popup_dialog_close"
                )
            )


        // A null or blank title hides the view; otherwise the text is used as given.
        if (params.title == null || params.title!!.isBlank()) {
            title.visibility = View.GONE
        } else {
            title.text = params.title
        }

        if (params.message == null || params.message!!.isBlank()) {
            message.visibility = View.GONE
        } else {
            // XML TEXT 사용하기 위한 html 사용
            if (params.dialogType == HivePopupDialogParams.NativeDialogType.BLACKLIST &&
                params.message.toString().contains("</font>")
            ) {
                // The hive font face names are replaced by platform sans-serif family names before
                // parsing, so the font spans in the parsed text name system families.
                message.text = Html.fromHtml(
                    params.message.toString()
                        .replace("face='hive-font-regular'", "face='sans-serif'")
                        .replace("face='hive-font-medium'", "face='sans-serif-medium'")
                        .replace("face='hive-font-light'", "face='sans-serif-light'"),
                    Html.FROM_HTML_MODE_LEGACY
                )
                // Adds 2sp of extra line spacing, converted to pixels for this display, with a
                // multiplier of 1.0 so line height is otherwise unchanged.
                message.setLineSpacing(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 2f, params.context.resources.displayMetrics
                    ),
                    1.0f
                )

            } else {
                message.text = params.message
            }

        }

        // A blank text leaves the layout's default label. hivePopupDialogLoadLayout hid the button
        // only for null or empty text, so a whitespace-only text keeps the button visible with
        // that default label.
        if (params.subButtonText != null && !params.subButtonText!!.isBlank()) {
            subButton.text = params.subButtonText
        }

        if (params.mainButtonText != null && !params.mainButtonText!!.isBlank()) {
            mainButton.text = params.mainButtonText
        }

        // With no close listener the close button is hidden, so its branch below is reached only
        // when a listener exists.
        if (params.closeButtonListener == null) {
            closeButton.visibility = View.GONE
        }

        // Posting to the main looper runs the work after the current click handling returns. The
        // view id selects the caller listener to call, and dismiss runs afterwards in every case,
        // even when that listener is null or no id matches.
        val listener = View.OnClickListener { view ->
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                when {
                    subButton != null && view.id == subButton.id -> {
                        if (params.subButtonListener != null) {
                            params.subButtonListener!!.onClick(view)
                        }
                    }
                    mainButton != null && view.id == mainButton.id -> {
                        if (params.mainButtonListener != null) {
                            params.mainButtonListener!!.onClick(view)
                        }
                    }
                    closeButton != null && view.id == closeButton.id -> {
                        if (params.closeButtonListener != null) {
                            params.closeButtonListener!!.onClick(view)
                        }
                    }
                }
                dismiss()
            }
        }

        // The sub button passes a semi-transparent white touch color (alpha 117 of 255); the main
        // button uses the helper's default.
        subButton.setTouchEffect(Color.argb(117, 255, 255, 255), listener = { listener.onClick(it) })
        mainButton.setTouchEffect(listener = { listener.onClick(it) })

        // Forwards the close button itself as the view, so the id check in the shared listener
        // matches the close branch.
        closeButton.setOnClickedListener {
            listener.onClick(closeButton)

        }

        // A dismiss listener set here also fires after every button click, because each click ends
        // in dismiss.
        if (params.cancelListener != null) {
            this.setOnCancelListener(params.cancelListener)
        }

        if (params.dismissListener != null) {
            this.setOnDismissListener(params.dismissListener)
        }
    }

    @Suppress("DEPRECATION")
    override fun hivePopupDialogLoadLayout(params: HivePopupDialogParams) {

        setContentView(
            Resource.getLayoutId(
                params.context,
                "hive_default_popup"
            )
        )

        // Buttons whose text is null or empty are hidden here, before the button setup runs.
        if (TextUtils.isEmpty(params.subButtonText)) {
            val subButton =
                findViewById<View>(
                    Resource.getViewId(
                        params.context,
                        "hive_default_popup_dialog_sub_button"
                    )
                )
            subButton.visibility = View.GONE
        }

        if (TextUtils.isEmpty(params.mainButtonText)) {
            val mainButton =
                findViewById<View>(
                    Resource.getViewId(
                        params.context,
                        "hive_default_popup_dialog_main_button"
                    )
                )
            mainButton.visibility = View.GONE
        }

    }

    /**
     * Changes only the text, not visibility, so a timer hidden at creation because remainingTime
     * was zero or less stays hidden.
     */
    fun setRemainingTime(remainingTime: Int) {
        if (this::timerTextView.isInitialized) {
            timerTextView.text = calTime(remainingTime)
        }
    }

    class Builder(context: Context) : HivePopupDialog.Builder(context) {

        /**
         * Each setter stores its value in the shared params and returns the builder for chaining;
         * the values are read only when create runs.
         */
        fun setCancelListener(listener: DialogInterface.OnCancelListener): Builder {
            hivePopupDialogParams.cancelListener = listener
            return this
        }

        fun setDissmissListener(listener: DialogInterface.OnDismissListener): Builder {
            hivePopupDialogParams.dismissListener = listener
            return this
        }

        //sec
        fun setTimer(remainingTime: Int): Builder {
            hivePopupDialogParams.remainingTime = remainingTime
            return this
        }

        override fun create() : AuthMaintenancePopupDialog {
            val dialog = AuthMaintenancePopupDialog(this.hivePopupDialogParams)
            dialog.hivePopupDialogLoadLayout(this.hivePopupDialogParams)
            dialog.hivePopupDialogButtonSetting(this.hivePopupDialogParams)
            dialog.authMaintenanceTimerSetting(this.hivePopupDialogParams)
            return dialog
        }
    }
}
