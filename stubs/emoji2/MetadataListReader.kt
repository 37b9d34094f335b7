// Stand-in for androidx.emoji2's MetadataListReader (emoji2 is not on the class path): only the read TaskRunnable kind 6 calls; no behaviour.
package emoji2

import java.nio.ByteBuffer

object MetadataListReader {
    @JvmStatic
    fun read(buffer: ByteBuffer): Any? = null
}
