package app.storage

import app.crash.Constants
import java.io.File

/** Where an export keeps its working files; the folder is made when first asked for. */
object StoragePaths {
    val workDir: String get() = (Constants.baseDir + "/processor").also { File(it).mkdirs() }
}
