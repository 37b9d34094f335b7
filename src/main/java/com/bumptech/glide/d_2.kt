package com.bumptech.glide

/**
 * App statics that the shrinker merged into a holder in Glide's package. Its instances stand for
 * emoji2's metadata-loader callback (emoji2 is not on the class path): only the two calls that
 * TaskRunnable kind 6 makes, with no behaviour.
 */
open class d_2 {
    open fun I(metadata: Any?) {}

    open fun F(throwable: Throwable?) {}

    companion object {
        /** A time field as two digits: 5 gives "05". */
        @JvmStatic
        fun r(value: Int): String = String.format("%02d", value)
    }
}
