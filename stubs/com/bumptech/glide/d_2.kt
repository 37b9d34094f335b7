// Stand-in for the obfuscated class that plays androidx.emoji2's EmojiCompat.MetadataRepoLoaderCallback (emoji2 is not on the class path): only the two calls TaskRunnable kind 6 makes; no behaviour.
package com.bumptech.glide

open class d_2 {
    open fun I(metadata: Any?) {}

    open fun F(throwable: Throwable?) {}
}
