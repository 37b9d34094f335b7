/*
 * Describes one timeline element with its timing, placement, audio cut and optional image bytes.
 * prepareBitmap turns those bytes into a bitmap scaled by the playback scale and computes where to
 * draw it. Auto-fit items report start 0 and the store's max duration through getters that also
 * overwrite the private fields. Extension properties route outside reads through those getters.
 * toMap serialises the item to a map, and toJson passes the toString text to md5.
 */
package app.timeline

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.util.Size
import app.audio.ElementStore
import app.audio.PlaybackController
import com.bumptech.glide.MetadataLoaderCallback
import kotlin.math.roundToInt

/**
 * 覆盖层项目（贴纸、音乐、滤镜等）
 */
data class OverlayItem(
    val id: String,
    val type: ElementType,
    val text: String = "",
    val textStyle: Map<String,Any?> = mapOf(),
    val imagePath: String = "",
    private var start: Long,
    private var duration: Long = 0L,
    val position: Point = Point(0, 0),
    val size: Size = Size(0, 0),
    val rotation: Double = 0.0,
    val audioPath: String,
    val audioName: String = "",
    var audioTime: Long,
    var cutStart: Long,
    var cutDuration: Long,
    val filterType: FilterType = FilterType.None,
    val animationType: AnimationType = AnimationType.None,
    val volume: Double = 1.0,
    val speed: Double = 1.0,
    val row: Int = -1,
    var bitmap: Bitmap? = null,
    val data: ByteArray? = null,
    val pcmPath: String = "",
    val isAutoFit: Boolean = false,
    var renderPosition: Point = Point(0,0),
    var renderSize :Size = Size(0,0)
) {


    /**
     * With no data this returns early and leaves bitmap, renderPosition and renderSize unchanged.
     */
    fun prepareBitmap()
    {
        val data:ByteArray = data ?:return

        val scale = PlaybackController.instance.scale


        val realWidth = (size.width * scale).roundToInt()
        val realHeight = (size.height * scale).roundToInt()


        // Bytes that are no image leave the item without a bitmap, and it is not drawn.
        var bitmap = BitmapFactory.decodeByteArray(data,0,data.size)
            ?: return
        // Both axes use the width ratio, so the aspect ratio is kept. For example, a 400x200 image
        // with a target width of 100 becomes 100x50.
        var scaleValue = realWidth.toFloat() / bitmap.width.toFloat()
        var matrix = Matrix()
        matrix.setScale(scaleValue,scaleValue)
        bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.width,bitmap.height,matrix,true)






        // With size 200x100, scale 0.5 and position (20,10), realWidth is 100 and realHeight is
        // 50. The center is then (50+10, 25+5) = (60,30).
        val centerPoint = Point((realWidth / 2.0 + (position.x * scale.toDouble())).toInt(),(realHeight / 2.0 + (position.y * scale.toDouble())).toInt())

        // Continuing that example, a 100x50 bitmap gives render (10,5), which is the position
        // times the scale when the aspects match.
        val renderX = (centerPoint.x - bitmap.width / 2.0).toInt()
        val renderY = (centerPoint.y - bitmap.height / 2.0).toInt()




        renderPosition = Point(renderX,renderY)
        renderSize = Size(bitmap.width,bitmap.height)



        this.bitmap = bitmap
    }



    /**
     * Audio plays its cut at its speed, so 6000 at speed 2.0 gives 3000. A speed of 0 gives
     * Infinity, which converts to Long.MAX_VALUE.
     */
    val effectiveDuration: Long
        get() = if (isAudio()) (cutDuration / speed).toLong() else getDuration()

    fun getDuration(): Long {
        // Because isAutoFit never changes, every call re-reads ElementStore.maxDuration and stores
        // it.
        if (isAutoFit) {
            duration = ElementStore.maxDuration
        }
        return duration
    }

    fun getStart(): Long {
        // Auto-fit pins the item to the timeline start.
        if (isAutoFit) {
            start = 0L
        }
        return start
    }


    fun isAudio():Boolean {
        return type == ElementType.Music || type == ElementType.Audio
    }

    /**
     * 转换为 Map
     */
    fun toMap(): Map<String, Any?> {
        // Rotation is stored in degrees and emitted in radians, so 90 becomes about 1.5708.
        // Position and size are emitted as doubles.
        return mapOf(
            "id" to id,
            "type" to type.value,
            "text" to text,
            "textStyle" to textStyle,
            "imagePath" to imagePath,
            "start" to getStart(),
            "duration" to getDuration(),
            "position" to mapOf("x" to position.x.toDouble(), "y" to position.y.toDouble()),
            "size" to mapOf("width" to size.width.toDouble(), "height" to size.height.toDouble()),
            "rotation" to rotation * Math.PI / 180,
            "audioPath" to audioPath,
            "audioName" to audioName,
            "audioTime" to audioTime,
            "cutStart" to cutStart,
            "cutDuration" to cutDuration,
            "filterType" to filterType.value,
            "animationType" to animationType.value,
            "volume" to volume,
            "speed" to speed,
            "row" to row,
            "data" to data,
            "pcmPath" to pcmPath,
            "isAutoFit" to isAutoFit
        )
    }


    /**
     * This passes the toString text to MetadataLoaderCallback.md5, not toMap.
     */
    fun toJson():String {
        // The result changes whenever any field printed by toString changes.
        return MetadataLoaderCallback.md5(toString())
    }

    /**
     * duration, textStyle and the render fields are not listed. data prints as an array reference,
     * not its bytes.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("id:$id\n")
        sb.append("type:$type\n")
        sb.append("text:$text\n")
        sb.append("imagePath:$imagePath\n")
        sb.append("start:${getStart()}\n")
        sb.append("position:$position\n")
        sb.append("size:$size\n")
        sb.append("rotation:$rotation\n")
        sb.append("audioPath:$audioPath\n")
        sb.append("audioName:$audioName\n")
        sb.append("audioTime:$audioTime\n")
        sb.append("cutStart:$cutStart\n")
        sb.append("cutDuration:$cutDuration\n")
        sb.append("filterType:$filterType\n")
        sb.append("animationType:$animationType\n")
        sb.append("volume:$volume\n")
        sb.append("speed:$speed\n")
        sb.append("row:$row\n")
        sb.append("bitmap:$bitmap\n")
        sb.append("data:$data\n")
        sb.append("pcmPath:$pcmPath\n")
        sb.append("isAutoFit:$isAutoFit\n")
        return sb.toString()
    }


}

// Outside the class start and duration are read through their getters, so auto-fit items give
// the values those set.
val OverlayItem.start: Long
    get() = getStart()

/**
 * Reading this on an auto-fit item also overwrites its stored duration.
 */
val OverlayItem.duration: Long
    get() = getDuration()
