// Stand-in for the obfuscated class that plays androidx.emoji2's MetadataListReader (emoji2 is not on the class path): only the read TaskRunnable kind 6 calls; no behaviour.
package com.bumptech.glide

import java.nio.ByteBuffer

object e_2 {
    @JvmStatic
    fun y(buffer: ByteBuffer): Any? = null
}
