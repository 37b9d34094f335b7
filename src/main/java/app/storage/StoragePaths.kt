package app.storage

import app.crash.Constants

/** Where an export keeps its working files. */
object StoragePaths {
    val workDir: String get() = Constants.baseDir + "/processor"
}
