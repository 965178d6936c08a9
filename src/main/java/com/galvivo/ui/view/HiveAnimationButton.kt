/*
 * A button whose setOnClickedListener takes a Kotlin lambda and hands it straight to the standard
 * click listener.
 */
package com.galvivo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button

/** A button of the SDK's views. */
class HiveAnimationButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {
    fun setOnClickedListener(listener: (View) -> Unit) = setOnClickListener(listener)
}
