// Stand-in for androidx.core's private ContentInfoCompat.BuilderCompat interface: only what CallbackAdapter type 2 overrides; no behaviour.
package viewsupport

import android.net.Uri
import android.os.Bundle
import androidx.core.view.ContentInfoCompat

interface ContentBuilder {
    fun build(): ContentInfoCompat
    fun setExtras(extras: Bundle?)
    fun setLinkUri(uri: Uri?)
    fun setFlags(flags: Int)
}
