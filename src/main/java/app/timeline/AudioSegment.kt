/*
 * Holds one audio clip's placement, cut, volume and speed on the timeline. On construction it
 * reads the source file's duration from the first audio track, unless the clip is a recording. The
 * duration is in microseconds, the unit MediaFormat.KEY_DURATION uses. The PCM paths and the name
 * start empty, and nothing in this class sets them.
 */
package app.timeline

import android.media.MediaExtractor
import android.media.MediaFormat
import app.export.AudioType

/**
 * All constructor values are fixed once built; only the path fields, the name and duration can
 * change afterwards.
 */
class AudioSegment(


        /**
         * 音频类型
         * */
        @JvmField
        val audioType: AudioType,


        /**
         * 文件路径
         * */
        val audioPath: String,


        /**
         * 音频在视频的开始时间
         * */
        @JvmField
        val start: Long,


        /**
         * 音频裁剪开始时间
         * */
        @JvmField
        val cutStart: Long,


        /**
         * 音频裁剪时长
         * */
        @JvmField
        val cutDuration: Long,

        /**
         * 音频开始时间
         * */
        val minTime: Long,

        /**
         * 音频结束时间
         * */
        val maxTime: Long,


        /**
         * 音量
         * */
        @JvmField
        val volume: Double,


        /**
         * 播放速度
         * */
        @JvmField
        val speed: Double

) {



    /**
     * 转换为PCM格式文件后的路径
     * */
    @JvmField
    var pcmFilePath:String = ""

    /** The file of this segment's PCM cut to its bounds, made for the export's mix. */
    var cutPath: String = ""





    /**
     * 音频名字
     * */
     var audioName:String = ""


    /**
     * 原始音频数据时长
     * */
    @JvmField
    var duration:Long = 0


    init {

        // A RECORD segment skips probing, so its duration stays 0.
        if(audioType != AudioType.RECORD)
        {
            val audioExtractor = MediaExtractor()
            try {
                // An unreadable path makes this throw, so the constructor fails, and the finally
                // block still releases the extractor.
                audioExtractor.setDataSource(audioPath)
                // 查找第一条音频轨道
                var audioTrackIndex = -1
                // The first track whose MIME starts with "audio/" wins. If no track matches, the
                // index stays -1, the format is null and duration stays 0.
                for (index in 0 until audioExtractor.trackCount) {
                    // A track with no MIME string makes this throw out of the constructor.
                    val mime = audioExtractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME)!!
                    if (mime.startsWith("audio/")) {
                        audioTrackIndex = index
                        break
                    }
                }
                var audioFormat: MediaFormat? = if(audioTrackIndex>=0) audioExtractor.getTrackFormat(audioTrackIndex) else null

                if(audioFormat!=null)
                {
                    // getLong throws if the chosen track carries no duration key.
                    duration = audioFormat.getLong(MediaFormat.KEY_DURATION)

                }

            } finally {
                // Runs on success and on a throw alike, so the native extractor is freed either
                // way.
                audioExtractor.release()
            }
        }




    }







    /**
     * audioName and cutPath are not listed here.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("audioType:$audioType\n")
        sb.append("audioPath:$audioPath\n")
        sb.append("start:$start\n")

        sb.append("cutStart:$cutStart\n")
        sb.append("cutDuration:$cutDuration\n")


        sb.append("minTime:$minTime\n")
        sb.append("maxTime:$maxTime\n")
        sb.append("volume:$volume\n")
        sb.append("speed:$speed\n")
        sb.append("pcmFilePath:$pcmFilePath\n")
        sb.append("duration:$duration\n")

        return sb.toString()
    }


}
