/*
 * Queries MediaStore for JPEG and PNG images, newest first, and appends the path of each file that
 * still exists to adapter.photoPaths. It then posts showScannedImages on the main dispatcher and
 * returns that Job. The list is filled before the Job is launched, so showScannedImages sees the
 * complete result.
 */
package app.mediapicker

import android.provider.MediaStore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ImageScanJob(val adapter: PhotoGridAdapter) {
    fun scan(): Job {
        //定义数据库列参数数组
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED
        )

        // The two placeholders take the two MIME types in selectionArgs, in order.
        val selection =
            "${MediaStore.Images.Media.MIME_TYPE}=? or ${MediaStore.Images.Media.MIME_TYPE}=?"

        val selectionArgs = arrayOf("image/jpeg", "image/png")

        val cursor = adapter.context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )

        // The !! throws if the query returns null.
        while (cursor!!.moveToNext()) {
            //拿到每一个图片的信息
            val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            if (!File(path).exists()) // 过滤文件丢失的
                continue

            // The list is changed directly here, with no adapter notification in this loop.
            adapter.photoPaths.add(path!!)
        }
        cursor.close()
        // Scanning runs on the caller's thread; only showScannedImages is posted to the main
        // thread.
        return GlobalScope.launch(Dispatchers.Main) {
            showScannedImages(adapter)
        }
    }
}
