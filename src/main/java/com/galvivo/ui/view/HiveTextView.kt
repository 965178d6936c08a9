package com.galvivo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** A text of the SDK's views. */
class HiveTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
