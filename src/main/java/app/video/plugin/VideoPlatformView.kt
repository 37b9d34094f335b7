/*
 * Hosts the native video editor preview as a Flutter platform view: construction parses the clip
 * paths passed from Dart, builds Video objects and hands them to the shared PlaybackController,
 * then wires a method channel and an event channel named with the view id. Dart drives editing
 * through onMethodCall, which edits the controller's shared tracks list in place, calls
 * PlaybackController.updateVideos where timing changes, and tells every registered listener which
 * ActionType happened. Tips and other events go back through eventSink, which exists only while
 * Dart listens. A PreviewEventSink for this view joins the shared listener list at construction
 * and leaves it in dispose.
 */
package app.video.plugin

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.os.Message
import android.util.Log
import android.view.View
import app.audio.ElementStore
import app.audio.PcmTrackManager
import app.audio.PlaybackController
import app.audio.PreviewEventSink
import app.export.AudioCutEncoder
import app.export.VideoExporter
import app.task.VideoFactory
import app.timeline.ActionType
import app.timeline.ElementType
import app.timeline.FilterType
import app.timeline.TransferType
import app.timeline.Video
import app.timeline.duration
import app.videotimeline.FrameCache
import com.axisera.tiaoyu.MainApplication
import com.axisera.tiaoyu.R
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList

/**
 * Each instance owns its own pair of channels, but the clip list, the element store, the frame
 * cache and the listener list are process-wide singletons, so two live views edit the same state.
 */
class VideoPlatformView(context: Context, id: Int, binding: FlutterPlugin.FlutterPluginBinding, private val creationParams: Any?) : PlatformView, MethodChannel.MethodCallHandler {

    private val methodChannel: MethodChannel
    private val eventChannel: EventChannel
    /**
     * Null until Dart listens and again after it cancels; every send goes through ?. so events are
     * dropped while it is null.
     */
    var eventSink: EventChannel.EventSink? = null

    /**
     * The playback surface is also the view Flutter embeds, as getView returns it.
     */
    private val playerView = PlaybackSession(MainApplication.appContext)
    /**
     * Wall-clock milliseconds of the last accepted currentFilterFrames call, used to drop calls
     * that come within 500 ms of it.
     */
    private var lastFilterFramesTime = 0L

    override fun getView(): View {
        return playerView
    }

    init {
        methodChannel = MethodChannel(
            binding.binaryMessenger,
            "axisera.tech/flutter_video_$id"
        )

        eventChannel = EventChannel(
            binding.binaryMessenger,
            "axisera.tech/video_view_event_$id"
        )

        // The blank background clip is copied from a raw resource only when its file is missing,
        // so later views reuse the copy already on disk.
        val bkVideoPath = Video.BK_VIDEO_PATH

        if (!File(bkVideoPath).exists()) {
            File(bkVideoPath).createNewFile()
            val inputStream = MainApplication.appContext.resources.openRawResource(R.raw.bk)
            val outputStream = FileOutputStream(bkVideoPath)
            // read returns -1 at end of stream, and the loop also stops on a zero-length read.
            val buf = ByteArray(1024)
            try {
                while (true) {
                    val len = inputStream.read(buf)
                    if (len > 0) outputStream.write(buf, 0, len) else break
                }
            } catch (e: Exception) {
                print("copy blank video error:" + e.localizedMessage)
                // A part copy is dropped, so that the next editor copies the whole video again.
                File(bkVideoPath).delete()
            } finally {
                inputStream.close()
                outputStream.close()
            }
        }

        // The creation params must be a map holding all of these keys with these exact types; any
        // missing key or other type makes its cast throw and the view fails to build.
        val args = creationParams as Map<*, *>
        val paths = args["paths"] as List<String>
        val ratioWidth = args["ratioX"] as Int
        val ratioHeight = args["ratioY"] as Int
        val canvasWidth = args["canvasWidth"] as Double
        val canvasHeight = args["canvasHeight"] as Double

        // The same parse as addVideos: each path that has a video track and that VideoFactory
        // accepts becomes one clip covering its whole length.
        val videos = ArrayList<Video>()
        paths.forEach { path ->
            val extractor = MediaExtractor()
            extractor.setDataSource(path)
            // Only the first track whose MIME type starts with "video/" is used; mime!! throws on
            // a track with no MIME type.
            val nTracks = extractor.getTrackCount()
            var videoIdx = -1

            for (i in 0 until nTracks) {
                val mf = extractor.getTrackFormat(i)
                val mime = mf.getString(MediaFormat.KEY_MIME)
                if (mime!!.startsWith("video/")) {
                    videoIdx = i
                    break
                }
            }

            // A file with no video track is not a clip: it gets the parse-error tip, as a clip the
            // factory can't read does.
            if (videoIdx < 0) {
                extractor.release()
                eventSink?.success(mapOf("tip" to "视频解析出错"))
                return@forEach
            }
            extractor.selectTrack(videoIdx)
            // MediaFormat durations are in microseconds; the value fills both cutDuration and
            // maxTime, so a 4,000,000 µs file becomes a 4 s clip cut from 0 to 4,000,000.
            val durationUs = extractor.getTrackFormat(videoIdx).getLong(MediaFormat.KEY_DURATION)

            extractor.release()

            val video = VideoFactory.fromMap(mapOf(
                "path" to path,
                "start" to 0,
                "cutStart" to 0,
                "cutDuration" to durationUs,
                "minTime" to 0,
                "maxTime" to durationUs,
                "volume" to 1.0
            ))

            // fromMap returns null when it can't build a clip; that path is skipped with a tip and
            // the rest still load.
            if (video != null) {
                videos.add(video)
            } else {
                eventSink?.success(mapOf("tip" to "视频解析出错"))
            }
        }

        if (videos.isNotEmpty()) {
            // The last argument is the preview scale, the default output width over the canvas
            // width truncated to an Int: 1080 over a 360.7 canvas is 1080 / 360 = 3.0.
            PlaybackController.instance.setup(playerView, false, videos, PlaybackController.defaultSize().width.toFloat() / canvasWidth.toInt())
        }

        methodChannel.setMethodCallHandler(this)
        // onListen and onCancel are the only places eventSink is set or cleared.
        eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                eventSink = events
            }

            override fun onCancel(arguments: Any?) {
                eventSink = null
            }
        })

        PlaybackController.listeners.add(
            PreviewEventSink(this)
        )
    }

    override fun dispose() {
        // This view's sink leaves the shared listener list with it.
        PlaybackController.listeners.removeAll { it is PreviewEventSink && it.view === this }
    }

    /**
     * videos is the controller's own tracks list, not a copy, so each branch below that changes it
     * changes playback state directly.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val playbackController = PlaybackController.instance

        val videos = playbackController.tracks

        when (call.method) {
            "selectTransfer" -> {
                val args = call.arguments as Map<*, *>
                // first throws when no TransferType has the given code.
                val transferType = TransferType.values().first { it.code == args["transferType"] as Int }
                val videoPos = args["videoIndex"] as Int
                // A transition belongs to the joint after clip videoPos, so it is written as that
                // clip's end and the next clip's start; both sides must agree.
                videos[videoPos].endTransferType = transferType
                videos[videoPos + 1].startTransferType = transferType
                PlaybackController.listeners.forEach { it.onAction(ActionType.Transfer) }

                result.success(true)
            }
            "selectFilterAction" -> {
                val args = call.arguments as Map<*, *>
                val filterType = FilterType.fromCode(args["filterType"] as Int)
                val elementId = args["elementId"] as String
                val isClosed = args["isClosed"] as Boolean
                val isSubmit = args["isSubmit"] as Boolean
                // Neither flag set means a live preview of the chosen filter; closing sets the
                // filter back to None, and submitting only turns off the renderer's preview mode;
                // both flags may act in one call.
                if (!isClosed && !isSubmit)
                    playbackController.setFilterType(filterType)
                else {
                    if (isClosed)
                        playbackController.setFilterType(FilterType.None)
                    if (isSubmit)
                        playbackController.session?.renderer?.previewMode = FilterType.None
                }
                result.success(true)
            }
            "selectElementAction" -> {
                val args = call.arguments as Map<*, *>
                val elementId = args["elementId"] as String
                val isClosed = args["isClosed"] as Boolean
                // Only closing has an effect here; the element id is read but not used.
                if (isClosed)
                    ElementStore.instance.timelineView?.clearSelection()

                result.success(true)
            }
            "selectVideoAction" -> {
                val args = call.arguments as Map<*, *>
                val isClosed = args["isClosed"] as Boolean
                // An open call performs an action on a clip; a closed call only hides the
                // timeline.
                if (!isClosed) {
                    val actionType = ActionType.values().first { it.code == args["actionType"] as Int }
                    val videoIndex = args["videoIndex"] as Int
                    // a rejected action only shows a tip and skips the update below
                    run action@{
                        when (actionType) {
                            ActionType.Split -> {
                                // Splitting works on the clip under the playhead, and the timeline
                                // must already exist here because of !!.
                                val pos = FrameCache.instance.timeline!!.videoPosition
                                if (pos.index != videoIndex) {
                                    eventSink?.success(mapOf("tip" to "当前区域未选中，请选中再分割"))
                                    return@action
                                }

                                val video = videos[pos.index]
                                // The playhead time is scaled by speed into source time: at speed
                                // 2.0 a playhead 1,000,000 µs into the clip splits the source at
                                // 2,000,000 µs.
                                val splitTime = (pos.time * video.speed).toLong()
                                val restDuration = video.cutDuration - splitTime
                                // both parts must be at least 0.5 s long
                                val minSplitDuration = 500000L
                                if (splitTime < minSplitDuration || restDuration < minSplitDuration) {
                                    eventSink?.success(mapOf("tip" to "分割距离太近"))
                                    return@action
                                }

                                // With cutStart 2,000,000, cutDuration 5,000,000 and splitTime
                                // 1,500,000, front keeps source 2,000,000 to 3,500,000 and back
                                // covers 3,500,000 to 7,000,000, its start moved on by 1,500,000;
                                // the new inner joint gets no transition.
                                val front = video.copy(
                                    cutDuration = splitTime,
                                    maxTime = video.cutStart + splitTime,
                                    endTransferType = TransferType.None
                                )
                                val back = video.copy(
                                    start = video.start + splitTime,
                                    cutStart = video.cutStart + splitTime,
                                    cutDuration = restDuration,
                                    minTime = video.cutStart + splitTime,
                                    maxTime = video.cutStart + video.cutDuration,
                                    startTransferType = TransferType.None
                                )
                                // front replaces the original in its slot and back goes right
                                // after it, so later clips shift up by one.
                                videos[pos.index] = front
                                videos.add(pos.index + 1, back)
                            }
                            ActionType.Copy -> {
                                // The copy is a shallow data-class copy placed after its source;
                                // the joint between them has no transition, and the copy keeps the
                                // source's end transition toward the following clip.
                                val copied = videos[videoIndex].copy(startTransferType = TransferType.None)
                                videos.add(videoIndex + 1, copied)
                                videos[videoIndex].endTransferType = TransferType.None
                            }
                            ActionType.AddScale -> {
                                // Each tap resets the pan and adds 90 degrees, so four taps add
                                // 360 degrees in total.
                                videos[videoIndex].translateX = 0F
                                videos[videoIndex].translateY = 0F
                                videos[videoIndex].adjustRotation += 90
                            }
                            ActionType.Delete -> {
                                // The last remaining clip can't be deleted, so the tracks list
                                // never becomes empty here.
                                if (videos.size == 1) {
                                    eventSink?.success(mapOf("tip" to "至少保留一段视频"))
                                    return@action
                                }

                                // Transitions on both joints touching the removed clip are cleared
                                // first, so no neighbour keeps a transition toward a clip that is
                                // gone.
                                if (videoIndex > 0) {
                                    videos[videoIndex - 1].endTransferType = TransferType.None
                                }
                                if (videoIndex < videos.size - 1) {
                                    videos[videoIndex + 1].startTransferType = TransferType.None
                                }
                                videos.removeAt(videoIndex)
                            }
                            else -> {

                            }
                        }

                        // Runs for every accepted action, including AddScale and types with no
                        // branch above.
                        PlaybackController.updateVideos(videos)

                        PlaybackController.listeners.forEach { it.onAction(actionType) }
                    }
                } else {
                    FrameCache.instance.timeline!!.hideTimeline()
                }
                result.success(true)
            }
            "updateVideoVolume" -> {
                val args = call.arguments as Map<*, *>
                val videoIndex = args["videoIndex"] as Int
                val volume = args["volume"] as Double
                // An unchanged volume answers at once with no listener call; Kotlin allows return
                // of result.success because both are Unit.
                if (videos[videoIndex].volume == volume) return result.success(true)

                videos[videoIndex].volume = volume
                PlaybackController.listeners.forEach { it.onAction(ActionType.Volume) }
                result.success(true)
            }
            "updateVideoSpeed" -> {
                val args = call.arguments as Map<*, *>
                val videoIndex = args["videoIndex"] as Int
                val speed = args["speed"] as Double
                if (videos[videoIndex].speed == speed) return result.success(true)

                // Unlike volume, a speed change alters clip lengths on the timeline, so the
                // controller is refreshed before listeners hear of it.
                videos[videoIndex].speed = speed
                PlaybackController.updateVideos(videos)
                PlaybackController.listeners.forEach { it.onAction(ActionType.Speed) }
                result.success(true)
            }
            "addVideos" -> {
                val args = call.arguments as Map<*, *>
                // videoIndex is the clip the new ones follow; -1 inserts at the front, where only
                // the old first clip's start transition is cleared.
                val videoPos = args["videoIndex"] as Int
                val paths = args["paths"] as List<String>
                paths.forEach { path ->
                    val extractor = MediaExtractor()
                    extractor.setDataSource(path)
                    val nTracks = extractor.getTrackCount()
                    var videoIdx = -1

                    for (i in 0 until nTracks) {
                        val mf = extractor.getTrackFormat(i)
                        val mime = mf.getString(MediaFormat.KEY_MIME)
                        if (mime!!.startsWith("video/")) {
                            videoIdx = i
                            break
                        }
                    }

                    if (videoIdx < 0) {
                        extractor.release()
                        eventSink?.success(mapOf("tip" to "视频解析出错"))
                        return@forEach
                    }
                    extractor.selectTrack(videoIdx)

                    val durationUs = extractor.getTrackFormat(videoIdx).getLong(MediaFormat.KEY_DURATION)

                    extractor.release()

                    val video = VideoFactory.fromMap(mapOf(
                        "path" to path,
                        "start" to 0,
                        "cutStart" to 0,
                        "cutDuration" to durationUs,
                        "minTime" to 0,
                        "maxTime" to durationUs,
                        "volume" to 1.0
                    ))

                    if (video != null) {
                        // The joint that the new clip is put into loses its transition on both
                        // sides, as in Copy and Delete.
                        if (videoPos >= 0) {
                            playbackController.tracks[videoPos].endTransferType = TransferType.None
                        }
                        if (videoPos + 1 < playbackController.tracks.size) {
                            playbackController.tracks[videoPos + 1].startTransferType = TransferType.None
                        }
                        playbackController.tracks.add(videoPos + 1, video)
                    } else {
                        eventSink?.success(mapOf("tip" to "视频解析出错"))
                    }
                }
                // Runs once after all paths, even when none could be parsed.
                PlaybackController.updateVideos(playbackController.tracks)
                PlaybackController.listeners.forEach { it.onAction(ActionType.Add) }

                result.success(true)
            }
            "deleteElement" -> {
                val elementId = call.argument<String>("elementId")!!

                // The timeline's selection is dropped before removal so it never points to a
                // removed element.
                if (elementId == ElementStore.instance.timelineView?.selectedElement?.id) {
                    ElementStore.instance.timelineView?.selectedElement = null
                }

                val element = ElementStore.removeElement(elementId)

                // Removing a filter element stops playback, as adding one does below.
                if (element != null) {
                    if (element.type == ElementType.Filter)
                        playbackController.stop()
                }

                result.success(true)
            }
            "addElement" -> {
                val elementMap = call.argument<Map<String, Any>>("element")!!
                // The map from Dart is turned into an element and given timing defaults before it
                // is stored; the returned map carries those values back.
                var element = ElementStore.instance.mapToClip(elementMap)

                // 如果音频素材时长是0, 设置为流长度
                if (element.type == ElementType.Music && element.duration == 0L && ElementStore.maxDuration < element.cutDuration)
                    element.cutDuration = ElementStore.maxDuration

                if (element.type == ElementType.Audio && element.audioTime == 0L) {
                    // The PCM file length in bytes is divided down to microseconds: a 32,000-byte
                    // file gives 32000 / 8000 / 2 / 2 = 1, times 1,000,000, so 1,000,000 µs, also
                    // stored as audioTime.
                    element.cutDuration = (File(element.pcmPath).length() / 8000f / 2 / 2 * 1000000).toLong()

                    element.audioTime = element.cutDuration
                }

                // The bitmap is prepared before insertion, so listeners dispatched next see an
                // element ready to draw.
                element.prepareBitmap()
                ElementStore.insertElement(element)
                ElementStore.listeners.forEach { it.value.dispatch() }

                if (element.type == ElementType.Filter) {
                    playbackController.stop()
                }
                result.success(element.toMap())
            }
            "updateElement" -> {
                val elementMap = call.argument<Map<String, Any>>("element")!!

                var element = ElementStore.instance.mapToClip(elementMap)
                element.prepareBitmap()

                // Elements are chained per row bucket. The element with the same id is
                // replaced in place. When the id is not in that bucket, nothing is replaced, but
                // listeners are still dispatched.
                var node = ElementStore.buckets[element.row]
                var existId = element.id

                while (node != null) {
                    if (node.element?.id == existId) {
                        node.element = element
                        break
                    }
                    node = node.next
                }

                // Listeners are dispatched even when no node matched, as the comment above states.
                ElementStore.listeners.forEach { it.value.dispatch() }

                // The selection is moved to the new object so the timeline does not keep the
                // replaced one.
                if (existId == ElementStore.instance.timelineView?.selectedElement?.id)
                    ElementStore.instance.timelineView?.selectedElement = element

                result.success(element.toMap())
            }
            "startExportVideo" -> {
                val args = call.arguments as Map<*, *>
                val exportVideoPath = args["exportVideoPath"] as String
                val fastStartVideoPath = args["fastStartVideoPath"] as String
                val exportCoverPath = args["exportCoverPath"] as String
                // The exporter reads the live tracks list at this moment; only its audio mixer is
                // driven here, by an AudioCutEncoder run on a new thread.
                val exporter = VideoExporter(
                    PlaybackController.instance.tracks,
                    exportVideoPath,
                    fastStartVideoPath,
                    exportCoverPath
                )
                try {
                    Thread(
                        AudioCutEncoder(exporter.audioMixer, 0)
                    ).start()
                    // Success means the thread started, not that any export output is finished.
                    result.success(true)
                } catch (e: Exception) {
                    Log.e("ExportVideo Exception", e.localizedMessage)
                }
            }
            "release" -> {
                // Besides the surface, the shared tracks list is emptied, since the controller
                // outlives this view.
                playerView.release()
                PlaybackController.instance.tracks.clear()
                // Their sound goes too, so that the next editor plays only its own clips.
                PcmTrackManager.instance.run { drop(videoPcmTracks) { true } }
                result.success(true)
            }
            "play" -> {
                playbackController.play()
                result.success(true)
            }
            "pause" -> {
                playbackController.pause()
                result.success(true)
            }
            "currentFilterFrames" -> {
                // Calls within 500 ms of the last accepted one answer true and request no frame.
                if (System.currentTimeMillis() - lastFilterFramesTime < 500) {
                    result.success(true)
                    return
                }
                lastFilterFramesTime = System.currentTimeMillis()

                val pos = FrameCache.instance.timeline!!.videoPosition

                val frameCache = FrameCache.instance

                val video = playbackController.tracks[pos.index]

                // The longer side of the frame is fitted to the matching side of the thumbnail
                // size: a 1920x1080 clip with a 160-wide thumbnail gets scale 160 / 1920, so
                // 160x90.
                val thumbnailScale = when (video.frameWidth > video.frameHeight) {
                    true -> frameCache.thumbnailSize.width * 1f / video.frameWidth
                    else -> frameCache.thumbnailSize.height * 1f / video.frameHeight
                }

                // The frame cache handler expects what = 1 with a map holding the downsized clip
                // and the playhead time; the frame is made there, not in this call.
                val msg = Message()
                msg.what = 1

                // A copy carries the smaller size so the tracks entry keeps its real frame size.
                val downsampleVideo = video.copy(
                    frameWidth = (video.frameWidth * thumbnailScale).toInt(),
                    frameHeight = (video.frameHeight * thumbnailScale).toInt()
                )
                msg.obj = mapOf(
                    "video" to downsampleVideo,
                    "frameTime" to pos.time
                )

                frameCache.handler.sendMessage(msg)

                result.success(true)
            }
            "videoInfos" -> {
                val args = call.arguments as Map<*, *>
                val paths = args["paths"] as List<String>
                val infos = ArrayList<Map<String, Any>>()
                // Builds one info map per path, in input order, from the first video track and the
                // rotation metadata.
                paths.forEach { path ->
                    val extractor = MediaExtractor()
                    extractor.setDataSource(path)
                    val nTracks = extractor.getTrackCount()
                    var videoIdx = -1

                    for (i in 0 until nTracks) {
                        val mf = extractor.getTrackFormat(i)
                        val mime = mf.getString(MediaFormat.KEY_MIME)
                        if (mime!!.startsWith("video/")) {
                            videoIdx = i
                            break
                        }
                    }

                    extractor.selectTrack(videoIdx)
                    val mf = extractor.getTrackFormat(videoIdx)
                    val width = mf.getInteger(MediaFormat.KEY_WIDTH)
                    val height = mf.getInteger(MediaFormat.KEY_HEIGHT)
                    // Files whose format has no frame rate entry report 30.
                    val frameRate = if (mf.containsKey(MediaFormat.KEY_FRAME_RATE)) mf.getInteger(MediaFormat.KEY_FRAME_RATE) else 30
                    val durationUs = mf.getLong(MediaFormat.KEY_DURATION)
                    extractor.release()

                    val retriever = MediaMetadataRetriever()
                    retriever.setDataSource(path)
                    // !! and toInt throw when the file has no rotation metadata or it is not a
                    // number.
                    val rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)!!.toInt()
                    retriever.release()
                    // The ratio is the displayed one: 1920x1080 at rotation 0 gives about 1.78, at
                    // rotation 90 gives 1080 / 1920 = 0.5625.
                    val frameRatio =  if (rotation % 180 == 0) {
                        width / height.toDouble()
                    } else {
                        height / width.toDouble()
                    }

                    infos.add(
                        mapOf(
                            "path" to path,
                            "frameWidth" to width,
                            "frameHeight" to height,
                            "frameRatio" to frameRatio,
                            "frameRate" to frameRate,
                            "duration" to durationUs,
                            "rotation" to rotation
                        )
                    )
                }

                result.success(infos)
            }
            "maxDuration" -> {
                // Reports ElementStore.maxDuration, the value that also caps music elements in
                // addElement.
                result.success(ElementStore.maxDuration)
            }
            "videoVolumeOn" -> {
                // Muting only flips the controller's flag; clip volumes stay unchanged, so
                // unmuting brings them back.
                playbackController.muted = false
                result.success(true)
            }
            "videoVolumeOff" -> {
                playbackController.muted = true
                result.success(true)
            }
            else -> {
                // Any other method name is reported to Dart as not implemented.
                result.notImplemented()
            }
        }
    }
}
