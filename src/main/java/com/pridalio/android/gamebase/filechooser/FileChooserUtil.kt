package com.pridalio.android.gamebase.filechooser

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import android.webkit.WebChromeClient

/** Reads a WebView file chooser's request and its result. */
object FileChooserUtil {

    /** The page's accept types as MIME types: comma lists split, ".ext" entries mapped, blanks dropped. */
    @JvmStatic
    fun getAcceptMimeTypes(params: WebChromeClient.FileChooserParams?): List<String> =
        params?.acceptTypes.orEmpty()
            .flatMap { it.split(",") }
            .map { it.trim() }
            .mapNotNull { if (it.startsWith(".")) MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.substring(1)) else it }
            .filter { it.isNotEmpty() }

    /** Every Uri of a multi-selection, else the result's own Uri; null unless the result is OK. */
    @JvmStatic
    fun parseResultUris(clipData: ClipData?, resultCode: Int, intent: Intent?): Array<Uri>? {
        // Any result other than OK gives null, even if data came back.
        if (resultCode != Activity.RESULT_OK) {
            return null
        }
        // ClipData takes precedence over intent.data; for example, three picked files give a
        // three-element array.
        if (clipData != null) {
            return Array(clipData.itemCount) { clipData.getItemAt(it).uri }
        }
        // With no ClipData and no data Uri, the result is null as well.
        return intent?.data?.let { arrayOf(it) }
    }
}
