// Stand-in for androidx.core's private InputContentInfoCompat base implementation built by DelegateDispatcher tag 4; type only.
package e2

import android.content.ClipDescription
import android.net.Uri

class b_2(contentUri: Uri?, description: ClipDescription, linkUri: Uri?)
