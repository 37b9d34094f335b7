package com.bumptech.glide

/** App statics that the shrinker merged into a holder in Glide's package. */
object d_2 {
    /** A time field as two digits: 5 gives "05". */
    fun r(value: Int): String = String.format("%02d", value)
}
