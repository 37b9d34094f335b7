// Stand-in for androidx.core's private InputContentInfoCompat API 25 implementation built by DelegateDispatcher tag 4; type only.
package androidxcore

import android.content.ClipDescription
import android.net.Uri

class InputContentInfoApi25Impl(contentUri: Uri?, description: ClipDescription, linkUri: Uri?)
