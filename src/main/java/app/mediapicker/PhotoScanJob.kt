package app.mediapicker

import android.provider.MediaStore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Reads the JPEG and PNG images on external storage, newest first, into the adapter
internal class PhotoScanJob(private val adapter: PhotoAdapter) {
    /**
     * The query runs on the calling thread, and only the adapter refresh is posted to Main. The
     * returned Job covers just that refresh.
     * After the refresh the init listener is told how many photos were read.
     */
    fun load(): Job {
        val projection: Array<String> = arrayOf<String>(
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED
        )
        val selection = "${MediaStore.Images.Media.MIME_TYPE}=? or ${MediaStore.Images.Media.MIME_TYPE}=?"
        val args = arrayOf("image/jpeg", "image/png")
        val cursor = adapter.context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
            selection,
            args,
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )
        // A null cursor makes !! throw. Rows whose file no longer exists on disk are skipped, so
        // photos only holds paths that existed when read.
        while (cursor!!.moveToNext()) {
            val fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            if (File(
                    fileName
                ).exists()
            ) {
                adapter.photos.add(fileName)
            }
        }
        cursor.close()
        return GlobalScope.launch(Dispatchers.Main) {
            adapter.notifyDataSetChanged()
            adapter.onInitDataListener.onDataInitialized(adapter.photos.size)
        }
    }
}
