// Stand-in for androidx.core's private InputContentInfoCompat base implementation built by DelegateDispatcher tag 4; type only.
package androidxcore

import android.content.ClipDescription
import android.net.Uri

class InputContentInfoBaseImpl(contentUri: Uri?, description: ClipDescription, linkUri: Uri?)
