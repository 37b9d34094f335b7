// Stand-in for androidx.core's ContentInfoCompat builder on API 31+: only what TaggedDispatcher.commitContent calls; no behaviour.
package androidxcore

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import androidx.core.view.ContentInfoCompat

class PlatformContentBuilder(clip: ClipData, source: Int) : ContentBuilder {
    override fun build(): ContentInfoCompat = throw UnsupportedOperationException()

    override fun setExtras(extras: Bundle?) {
    }

    override fun setLinkUri(uri: Uri?) {
    }

    override fun setFlags(flags: Int) {
    }
}
