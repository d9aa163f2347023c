/*
 * Parses the server's notice document into a flag, a type and a list of pages. Missing fields
 * never throw.
 */
package com.pridalio.android.gamebase.imagenotice.data

import org.json.JSONObject

/**
 * The image notices to show: their type (ROLLING or POPUP) and pages, from the game server's document.
 */
data class ImageNoticeInfo(val hasImageNotice: Boolean, val type: String?, val pages: List<Page>) {

    /** One notice page: its image and the scheme reported when it is clicked. */
    data class Page(val imageNoticeId: Long, val imageUrl: String, val clickScheme: String)

    companion object {

        fun from(json: JSONObject): ImageNoticeInfo {
            val array = json.optJSONArray("pages")
            // A missing pages array gives an empty list. Entries that are not objects are skipped.
            val pages = (0 until (array?.length() ?: 0)).mapNotNull { array?.optJSONObject(it) }.map {
                // Missing fields become 0 or an empty string, since optLong and optString fall
                // back instead of throwing.
                Page(it.optLong("imageNoticeId"), it.optString("imageUrl"), it.optString("clickScheme"))
            }
            // Only type uses a null fallback, so a missing type is null rather than empty. A
            // missing hasImageNotice reads as false.
            return ImageNoticeInfo(json.optBoolean("hasImageNotice"), json.optString("type", null), pages)
        }
    }
}
