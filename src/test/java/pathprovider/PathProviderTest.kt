/*
 * Robolectric test that sends path_provider pigeon messages through Host, encoded with
 * PathProviderCodec, and checks each reply against the running app's folders. A successful reply
 * is a one-element list holding the answer. A failed one is a three-element list whose second
 * entry is the exception's simple class name.
 */
package pathprovider

import android.os.Environment
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The path_provider channels, queried as Dart queries them on the app that MainActivity starts. */
@RunWith(RobolectricTestRunner::class)
class PathProviderTest {
    private val host = Host()
    private val app = host.activity.applicationContext

    /**
     * Builds the full channel name from the method suffix and casts the decoded reply to a list,
     * or null when the reply is empty.
     */
    private fun query(name: String, message: Any? = null) =
        host.message("dev.flutter.pigeon.path_provider_android.PathProviderApi.$name", PathProviderCodec.INSTANCE, message) as List<*>?

    @Test
    fun eachQueryAnswersTheRunningAppsFolder() {
        assertEquals(listOf(app.cacheDir.path), query("getTemporaryPath"))
        assertEquals(listOf(app.filesDir.path), query("getApplicationSupportPath"))
        // Documents resolve to the app's private "flutter" directory, since getDir with mode 0 is
        // private mode.
        assertEquals(listOf(app.getDir("flutter", 0).path), query("getApplicationDocumentsPath"))
        assertEquals(listOf(app.cacheDir.path), query("getApplicationCachePath"))
        assertEquals(listOf(app.getExternalFilesDir(null)!!.absolutePath), query("getExternalStoragePath"))
        assertEquals(listOf(app.externalCacheDirs.map { it.absolutePath }), query("getExternalCachePaths"))
    }

    @Test
    fun storagePathsAreTheAppsFoldersOfThatType() {
        val pictures = app.getExternalFilesDirs(Environment.DIRECTORY_PICTURES).map { it.absolutePath }
        assertEquals(listOf(pictures), query("getExternalStoragePaths", listOf(PathType.PICTURES)))
    }

    @Test
    fun aQueryThatThrowsAnswersTheErrorList() {
        // A null path type inside the argument list makes the handler throw, so the reply is the
        // error list rather than paths.
        val error = query("getExternalStoragePaths", listOf(null))!!
        assertEquals(3, error.size)
        assertEquals("NullPointerException", error[1])
        assertEquals(null, query("getExternalStoragePaths")) // no message: the throw is logged and answered empty
    }
}
