package app.audio

import app.crash.Constants
import java.io.File

/** Where the local copies made for an upload go, under Constants.baseDir. */
object CoverPaths {
    /** The folder's part of a local path, "folder/", with the folder made to exist. */
    fun directoryPrefix(folder: String): String {
        File(Constants.baseDir, folder).mkdirs()
        return "$folder/"
    }
}
