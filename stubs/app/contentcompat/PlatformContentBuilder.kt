// Stand-in for androidx.core's ContentInfoCompat builder on API 31+: only what TaggedDispatcher.commitContent calls; no behaviour.
package app.contentcompat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import androidx.core.view.ContentInfoCompat
import app.content.ContentBuilder

class PlatformContentBuilder(clip: ClipData, source: Int) : ContentBuilder {
    override fun setLinkUri(uri: Uri?) {
    }

    override fun setExtras(extras: Bundle?) {
    }

    override fun build(): ContentInfoCompat = throw UnsupportedOperationException()
}
