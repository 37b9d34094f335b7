// Stand-in for androidx.core's private ContentInfoCompat.BuilderCompat interface and its implementation before API 31 (which fills clip and source
// itself): only what TaggedDispatcher.commitContent calls and CallbackAdapter type 2 overrides; no behaviour.
package androidxcore

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import androidx.core.view.ContentInfoCompat

interface ContentBuilder {
    fun build(): ContentInfoCompat
    fun setExtras(extras: Bundle?)
    fun setLinkUri(uri: Uri?)
    fun setFlags(flags: Int)
}

class ContentBuilderImpl(source: Int) : ContentBuilder {
    var clip: ClipData? = null
    var source: Int = source

    override fun build(): ContentInfoCompat = throw UnsupportedOperationException()

    override fun setExtras(extras: Bundle?) {
    }

    override fun setLinkUri(uri: Uri?) {
    }

    override fun setFlags(flags: Int) {
    }
}
