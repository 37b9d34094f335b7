// Stand-in for androidx.core's private InputContentInfoCompat API 25 implementation built by DelegateDispatcher tag 4; type only.
package l0

import android.content.ClipDescription
import android.net.Uri

class e_2(contentUri: Uri?, description: ClipDescription, linkUri: Uri?)
