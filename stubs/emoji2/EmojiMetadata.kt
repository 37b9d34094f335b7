// Stand-in for androidx.emoji2's MetadataRepo (library not on the class path): only the constructor TaskRunnable kind 6 calls; no behaviour.
package emoji2

import android.graphics.Typeface

class EmojiMetadata(typeface: Typeface, metadataList: Any?)
