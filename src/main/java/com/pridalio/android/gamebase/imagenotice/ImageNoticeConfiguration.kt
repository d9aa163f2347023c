/*
 * Carries the colour the image-notice overlay paints behind its pages; @JvmOverloads gives Java a
 * no-argument constructor that uses the default.
 */
package com.pridalio.android.gamebase.imagenotice

/**
 * How image notices look: the colour behind the notice pages.
 */
class ImageNoticeConfiguration @JvmOverloads constructor(val backgroundColor: Int = DEFAULT_BACKGROUND_COLOR) {

    companion object {
        /**
         * ARGB black at half alpha; toInt keeps the bit pattern as a negative Int.
         */
        const val DEFAULT_BACKGROUND_COLOR = 0x80000000.toInt()
    }
}
