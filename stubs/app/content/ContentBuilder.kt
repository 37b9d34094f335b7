// Stand-in for androidx.core's ContentInfoCompat builders (the compat builder fills clip and source itself): only what TaggedDispatcher.commitContent calls; no behaviour.
package app.content

import android.net.Uri
import android.os.Bundle
import androidx.core.view.ContentInfoCompat

interface ContentBuilder {
    fun setLinkUri(uri: Uri?)

    fun setExtras(extras: Bundle?)

    fun build(): ContentInfoCompat
}

class ContentBuilderImpl(source: Int) : ContentBuilder {
    var clip: android.content.ClipData? = null
    var source: Int = source

    override fun setLinkUri(uri: Uri?) {
    }

    override fun setExtras(extras: Bundle?) {
    }

    override fun build(): ContentInfoCompat = throw UnsupportedOperationException()
}
