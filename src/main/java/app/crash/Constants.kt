package app.crash

import com.axisera.tiaoyu.MainApplication

/** The app's working directories, under the running app's own storage. */
object Constants {
    /** Files kept for the app, such as thumbnails that Dart reads back. */
    @JvmStatic
    val rootDir: String
        get() = MainApplication.appContext.filesDir.absolutePath

    /** Working files made on the way to an upload or an export. */
    @JvmStatic
    val baseDir: String
        get() = MainApplication.appContext.cacheDir.absolutePath

    /** The folder of the square copies that putSquareBytesImage uploads; it is made to exist. */
    val BK_IMAGE_CACHE_PATH: String
        get() = "$baseDir/bk_image".also { java.io.File(it).mkdirs() }
}
