package com.galvivo.ui.effect

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View

/** Shows [color] over the view while it is pressed, and runs [listener] when it is clicked. */
fun View.setTouchEffect(color: Int = Color.argb(80, 0, 0, 0), listener: (View) -> Unit) {
    setOnTouchListener { view, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> view.foreground = ColorDrawable(color)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.foreground = null
        }
        false
    }
    setOnClickListener(listener)
}
