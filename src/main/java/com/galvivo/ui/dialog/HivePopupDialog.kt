/*
 * Builds the SDK's popup dialog in two stages: the Builder's chained setters fill one params
 * object, and create() constructs the dialog, loads its layout and then runs button setup with
 * that object. Both stages are open, so a subclass can swap the layout or bind the stored texts
 * and listeners to views. The base button stage is empty, so in this class those values are only
 * held.
 */
package com.galvivo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.galvivo.ui.Resource

/** The SDK's popup: a title, a message, a main and a sub button and a close button. */
open class HivePopupDialog(params: HivePopupDialogParams) : Dialog(params.context) {
    /** What a popup shows and what its buttons do. */
    class HivePopupDialogParams(val context: Context) {
        enum class NativeDialogType { NORMAL, BLACKLIST }

        var title: String? = null
        var message: String? = null
        var dialogType = NativeDialogType.NORMAL
        var subButtonText: String? = null
        var mainButtonText: String? = null
        var subButtonListener: View.OnClickListener? = null
        var mainButtonListener: View.OnClickListener? = null
        var closeButtonListener: View.OnClickListener? = null
        var cancelListener: DialogInterface.OnCancelListener? = null
        var dismissListener: DialogInterface.OnDismissListener? = null
        /** Seconds. */
        var remainingTime = 0
    }

    /**
     * Finds the layout by name at run time; if the app package has no layout of that name, the id
     * passed on is 0.
     */
    open fun hivePopupDialogLoadLayout(params: HivePopupDialogParams) {
        setContentView(Resource.getLayoutId(params.context, "hive_default_popup"))
    }

    open fun hivePopupDialogButtonSetting(params: HivePopupDialogParams) {}

    open class Builder(context: Context) {
        /**
         * Each setter writes into this object and create() reads it, so setters must run before
         * create() to reach the dialog.
         */
        val hivePopupDialogParams = HivePopupDialogParams(context)

        fun setTitle(title: String) = apply { hivePopupDialogParams.title = title }

        fun setMessage(message: String) = apply { hivePopupDialogParams.message = message }

        fun setDialogType(type: HivePopupDialogParams.NativeDialogType) = apply { hivePopupDialogParams.dialogType = type }

        fun setMainButton(text: String, listener: View.OnClickListener) = apply {
            hivePopupDialogParams.mainButtonText = text
            hivePopupDialogParams.mainButtonListener = listener
        }

        fun setSubButton(text: String, listener: View.OnClickListener) = apply {
            hivePopupDialogParams.subButtonText = text
            hivePopupDialogParams.subButtonListener = listener
        }

        fun setCloseButtonListener(listener: View.OnClickListener) = apply { hivePopupDialogParams.closeButtonListener = listener }

        /**
         * The layout is set first because a button-setup override needs the views that the layout
         * provides.
         */
        open fun create() = HivePopupDialog(hivePopupDialogParams).apply {
            hivePopupDialogLoadLayout(hivePopupDialogParams)
            hivePopupDialogButtonSetting(hivePopupDialogParams)
        }
    }
}
