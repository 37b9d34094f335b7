// Stand-in for androidx.core's InputContentInfoCompat implementation: only what TaggedDispatcher.commitContent calls.
package androidxcore

import android.content.ClipDescription
import android.net.Uri

interface InputContentInfoImpl {
    fun requestPermission()

    fun getInputContentInfo(): Any?

    fun getDescription(): ClipDescription

    fun getContentUri(): Uri

    fun getLinkUri(): Uri?
}
