/*
 * Looks up resource ids at run time by name and type in the context's own package; getIdentifier
 * gives 0 when nothing matches.
 */
package com.galvivo.ui

import android.content.Context

/** Finds the app's resources by name. */
object Resource {
    fun getId(context: Context, name: String, type: String) =
        context.resources.getIdentifier(name, type, context.packageName)

    fun getViewId(context: Context, name: String) = getId(context, name, "id")

    fun getLayoutId(context: Context, name: String) = getId(context, name, "layout")
}
