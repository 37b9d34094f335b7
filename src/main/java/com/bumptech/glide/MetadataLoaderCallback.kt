package com.bumptech.glide

/**
 * Its instances stand for emoji2's metadata-loader callback (emoji2 is not on the class path): only
 * the two calls that TaskRunnable kind 6 makes, with no behaviour. Its statics are helpers of the
 * app's own.
 */
open class MetadataLoaderCallback {
    open fun onLoaded(metadata: Any?) {}

    open fun onFailed(throwable: Throwable?) {}

    companion object {
        /** A time field as two digits: 5 gives "05". */
        @JvmStatic
        fun twoDigits(value: Int): String = String.format("%02d", value)

        /** The 16-bit sample that two little-endian bytes of PCM hold. */
        @JvmStatic
        fun pcmSample(low: Byte, high: Byte): Short = ((high.toInt() shl 8) or (low.toInt() and 0xff)).toShort()

        /** The MD5 of a text in hex: a short name that stands for it, safe in a file name. */
        @JvmStatic
        fun md5(text: String): String =
            java.security.MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
