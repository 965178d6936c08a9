/*
 * Serves files to other apps through the content URIs that uri builds, whose authority is the
 * package name plus .hive.share. Only openFile does any work; queries and writes get null or 0.
 */
package com.galvivo.platformhelper

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

/** Lends the game's files, read only, to the app the player shares them with. */
class HiveShareProvider : ContentProvider() {
    companion object {
        /** The content URI of the file at [path]. */
        fun uri(context: Context, path: String): Uri = Uri.Builder().scheme("content").authority("${context.packageName}.hive.share").path(path).build()
    }

    /**
     * The URI's path is opened as a file path on the device, so the path given to uri must be the
     * file's full path. The file is opened read only whatever mode the caller asks for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri) = "application/octet-stream"

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) = null

    override fun insert(uri: Uri, values: ContentValues?) = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
