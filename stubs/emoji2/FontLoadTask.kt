// Stand-in for androidx.emoji2's FontRequestEmojiCompatConfig.FontRequestMetadataLoader (library not on the class path): only what TaskRunnable kind 6 reads and calls; no behaviour.
package emoji2

import android.content.Context
import androidx.core.provider.FontsContractCompat

class FontLoadTask(@JvmField val context: Context) {
    @JvmField
    val lock = Any()

    @JvmField
    var callback: com.bumptech.glide.MetadataLoaderCallback? = null

    @JvmField
    var provider: FontProvider? = null

    fun requestFonts(): FontsContractCompat.FontInfo = throw UnsupportedOperationException()

    fun cleanup() {}
}
