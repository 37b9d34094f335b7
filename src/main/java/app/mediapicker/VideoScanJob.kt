/*
 * Queries MediaStore for MP4 videos from one second to five minutes long, newest first. It stores
 * a path and duration map in adapter.videos for each file that still exists. It then posts
 * showScannedVideos on the main dispatcher and returns that Job.
 */
package app.mediapicker

import android.provider.MediaStore
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VideoScanJob(val adapter: VideoGridAdapter) {
    fun scan(): Job {
        //定义数据库列参数数组
        val projection = arrayOf(
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED
        )

        // The bounds work out to 1000 and 300000 milliseconds, the unit of MediaStore's DURATION
        // column.
        val minDuration = TimeUnit.MILLISECONDS.convert(1L, TimeUnit.SECONDS) // 太短的视频丢弃
        val maxDuration = TimeUnit.MILLISECONDS.convert(5L, TimeUnit.MINUTES) // 太长的视频丢弃

        // Both bounds are inclusive, so a video of exactly 1000 ms or exactly 300000 ms is kept.
        val selection = "${MediaStore.Video.Media.MIME_TYPE} =? and " +
                "${MediaStore.Video.Media.DURATION} >= ? and " +
                "${MediaStore.Video.Media.DURATION} <= ?"
        // The arguments follow the order of the three placeholders: MIME type, minimum, maximum.
        val selectionArgs = arrayOf("video/mp4", "$minDuration", "$maxDuration")

        val cursor = adapter.context.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection, selectionArgs,
            "${MediaStore.Video.Media.DATE_ADDED} DESC"
        )

        // The !! throws if the query returns null.
        while (cursor!!.moveToNext()) {
            //拿到每一个视频的信息
            val path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
            if (!File(path).exists()) // 过滤文件不存在的
                continue

            val duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))

            // These keys are the ones VideoGridAdapter reads when binding a cell.
            adapter.videos.add(mapOf("path" to path, "duration" to duration))
        }
        cursor.close()

        // Cursor work runs on the calling thread; only showScannedVideos is posted to the main
        // thread.
        return GlobalScope.launch(Dispatchers.Main) {
            showScannedVideos(adapter)
        }
    }
}
