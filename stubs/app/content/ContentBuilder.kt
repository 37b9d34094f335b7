// Stand-in for androidx.core's ContentInfoCompat builders (the compat builder fills clip and source itself): only what TaggedDispatcher.commitContent calls; no behaviour.
package app.content

import android.net.Uri
import android.os.Bundle

interface ContentBuilder {
    fun setLinkUri(uri: Uri?)

    fun setExtras(extras: Bundle?)

    fun build(): Any
}

class ContentBuilderImpl(source: Int) : ContentBuilder {
    var clip: android.content.ClipData? = null
    var source: Int = source

    override fun setLinkUri(uri: Uri?) {
    }

    override fun setExtras(extras: Bundle?) {
    }

    override fun build(): Any = throw UnsupportedOperationException()
}

object ContentHelper {
    fun performReceiveContent(view: android.view.View, payload: Any): Any? = null
}
