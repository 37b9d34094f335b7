/*
 * Runs one of many unrelated jobs chosen by the integer kind, so a single Runnable class can be
 * posted to any thread or executor for camera, media playback, RTSP, Flutter channel, audio
 * recording, video export, crash logging, barcode and provider bookkeeping work. Each instance
 * carries a target and a payload whose expected runtime types depend entirely on kind: run() casts
 * them, and a mismatched pair fails at the first cast. All three fields are vals set in the
 * constructor, so one instance repeats the same work each time it runs. The private extensions at
 * the end of the file map the clip and renderer names used by the export branch onto members of
 * Video and VideoFilterRenderer.
 */
package app.task

import exoplayer.RtspHeadersBuilder
import camerax.ImageCaptureRequest
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageCapture
import androidx.camera.core.Logger
import exoplayer.ProgressiveMediaPeriod
import android.app.Activity
import android.app.job.JobParameters
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.YuvImage
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.opengl.EGLExt
import android.os.Looper
import android.os.StrictMode
import android.util.Log
import android.view.Surface
import android.widget.Toast
import app.timeline.Video
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import app.export.VideoExporter
import app.crash.CrashHandler
import com.axisera.tiaoyu.MainApplication
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import java.util.Date
import java.util.concurrent.Callable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import exoplayer.PlaylistTimeline
import exoplayer.PlaybackInfoUpdate
import exoplayer.ExoPlayerImplInternal
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.PlayerMessage
import recorder.SpectrumCache
import app.audio.Recorder
import app.audio.ChatRecorderHolder
import app.audio.DurationRegistry
import app.render.VideoFilterRenderer
import androidx.core.content.res.ResourcesCompat
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.extractor.SeekMap
import com.google.android.exoplayer2.util.Assertions
import com.google.android.exoplayer2.util.Util
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

// 按 kind 分派执行对应任务
class TaskRunner(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?
) : Runnable {

    // 第二个参数未使用
    constructor(recorder: Recorder, name: String, path: String) : this(19, recorder, path)

    /**
     * Reads target and payload afresh in every branch. Exceptions that a branch does not catch
     * leave run() and reach whatever thread or executor invoked it.
     */
    override fun run()
    {
        // Kinds 0 through 28 have their own branches. Every other value, negative ones included,
        // reaches the else branch, which expects a PlayerMessage payload.
        when (kind){
            // Kind 0 reports a capture failure without touching the camera. The request's callback
            // receives an ImageCaptureException carrying ERROR_INVALID_CAMERA.
            0->{
                val camera = target as ImageCapture
                // The message embeds the camera's string form, and the cause is null, so the
                // callback gets no underlying throwable.
                val error = ImageCaptureException(ImageCapture.ERROR_INVALID_CAMERA, "Not bound to a valid Camera [$camera]", null)
                ((payload as ImageCaptureRequest).callback as camerax.CaptureCallback).onError(error)
            }
            // Kind 1 waits for a DeferrableSurface to finish terminating and then logs the global
            // counters. payload must be a String and is used only in the error text.
            1 -> {
                val surface = target as camerax.DeferrableSurface
                val stackTrace = payload as String

                try {
                    // get() blocks the running thread until the future completes or fails, so this
                    // branch holds its thread for as long as termination takes.
                    surface.terminationFuture.get()
                    // This runs only after surface.terminationFuture.get() returns. If get() throws,
                    // totalCount is not decremented and the catch path runs instead.
                    surface.printGlobalDebugCounts(camerax.DeferrableSurface.totalCount.decrementAndGet(), camerax.DeferrableSurface.usedCount.get(), "Surface terminated")
                } catch (e: Exception) {
                    // The error is logged, with the stored stack trace, before the lock is taken
                    // and the exception is built.
                    Logger.e(
                        "DeferrableSurface",
                        "Unexpected surface termination for $surface\nStack Trace:\n$stackTrace"
                    )
                    // closed and use_count are read under surface.lock so they form one consistent
                    // snapshot. The rethrown exception keeps e as its cause.
                    synchronized(surface.lock) {
                        // This throw always leaves run() from inside the synchronized block, so
                        // surface.lock is released as the exception propagates.
                        throw IllegalArgumentException(
                            String.format(
                                "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                surface, surface.closed, surface.useCount
                            ),
                            e
                        )
                    }
                }
            }
            // Kind 2 passes event.value to the callback, not the holder itself. Kind 3 passes
            // payload unchanged.
            2->{
                val event = payload as unidentified.EventHolder
                val value = event.value
                (target as unidentified.ResultCallback).onResult(value)
            }
            3->{
                (target as unidentified.ResultCallback).onResult(payload)
            }
            // Kind 4 sends payload as a one-element argument list over a message channel. The
            // channel name is a fixed prefix followed by the event API's suffix.
            4->{
                val reply = cameraandroid.ReplyHolder(1)
                val eventApi = (target as cameraandroid.EventApiHolder).eventApi as cameraandroid.CameraEventApi
                // eventApi.channelSuffix is appended to the channel name, so each instance sends on its
                // own channel.
                val detailedChannelName =
                    "dev.flutter.pigeon.camera_android.CameraEventApi.error" + (eventApi.channelSuffix as String)
                val codec = cameraandroid.CodecHolder.codec
                val channel = B.c_2(
                    eventApi.messenger as M5.f_2,
                    detailedChannelName,
                    codec,
                    null,
                    4)
                // payload must be a String. It is wrapped in a mutable ArrayList that holds only
                // that element.
                val input = ArrayList(Collections.singletonList(payload as String))
                // The adapter receives the same channel name the channel was built with, together
                // with reply. It is passed to channel.M alongside the argument list.
                val replyMap: cameraandroid.ReplyAdapter = cameraandroid.ReplyAdapter(reply, detailedChannelName, 0)
                channel.M(input, replyMap)
            }
            // Kind 5 applies a newly discovered SeekMap to a ProgressiveMediaPeriod and tells the
            // period's listener.
            5->{
                val player = target as ProgressiveMediaPeriod
                val seekMap = payload as SeekMap
                // When player.icyHeaders is set, the given seekMap is not stored in player.seekMap. A
                // SeekMap.Unseekable built from the marker value is stored instead. durationUs and isLive
                // are still taken from seekMap.
                val r2 =
                    if (player.icyHeaders == null)
                        seekMap
                    else
                        SeekMap.Unseekable(C.TIME_UNSET)
                player.seekMap = r2
                player.durationUs = seekMap.durationUs
                // Example: if isLengthKnown is false and seekMap.durationUs is C.TIME_UNSET,
                // isLive becomes true and dataType becomes 7. A known duration, or a known length,
                // gives false and 1.
                player.isLive =
                    !player.isLengthKnown && seekMap.durationUs == C.TIME_UNSET
                player.dataType = if (player.isLive) {
                    7
                } else {
                    1
                }
                // isSeekable is read from the incoming seekMap, not from the map now stored on
                // player.
                player.listener.onSourceInfoRefreshed(
                    player.durationUs,
                    seekMap.isSeekable,
                    player.isLive,
                )
                // maybeFinishPrepare() is called only while prepared is false.
                if (!player.prepared) {
                    // This call comes last, after the listener has already received the new source
                    // info.
                    player.maybeFinishPrepare()
                }
            }

            // Kind 6 hands the Typeface payload to onFontRetrieved on whichever thread runs this
            // task.
            6->{
                (target as ResourcesCompat.FontCallback).onFontRetrieved(payload as Typeface)
            }
            7->{
                val owner = target as androidxwindow.LayoutCallbackWrapper
                val newLayoutInfo = payload as androidxwindow.WindowLayoutInfo
                // Kind 7 passes the new WindowLayoutInfo to the wrapper's consumer unchanged.
                owner.consumer.accept(newLayoutInfo)
            }
            8->{
                // Kind 8 expects a MediaPlaylistBundle as target and the Uri to load as payload.
                val loader = target as exoplayer.MediaPlaylistBundle
                // loadPending is cleared before loadPlaylistImmediately() runs with the new Uri.
                loader.loadPending = false
                loader.loadPlaylistImmediately(payload as Uri)
            }
            // Kind 9 handles one received RTSP message, given as a list of lines: a first line,
            // header lines, an empty line, then body lines. A status line is handled as a response
            // to a pending request. Any other first line is handled as a request from the peer and
            // answered with 405.
            9->{
                @Suppress("UNCHECKED_CAST")
                val headers = payload as guava.FrozenList<String>
                val channel = target as exoplayer.RtspMessageListener
                val client = channel.client as exoplayer.RtspClient
                // The raw lines are logged before any parsing, so a malformed message still
                // appears in the log.
                exoplayer.RtspClient.logMessage(client, headers)
                if (exoplayer.RtspMessageUtil.statusLinePattern.matcher(
                        headers[0] as CharSequence?
                    ).matches()
                ) {
                    val matcher = exoplayer.RtspMessageUtil.statusLinePattern.matcher(
                        headers[0] as CharSequence?
                    )
                    Assertions.checkArgument(matcher.matches())
                    // group(1) of the status-line pattern holds the numeric code. For example,
                    // "RTSP/1.0 200 OK" yields 200.
                    val statusCode = matcher.group(1)!!.toInt()
                    // Example: for lines ["RTSP/1.0 200 OK", "CSeq: 2", "", "v=0"], i is 2, the
                    // header lines are ["CSeq: 2"], and the body is "v=0". A list with no empty
                    // line gives -1 and fails the check.
                    val i = headers.indexOf("")
                    Assertions.checkArgument(i > 0)
                    val sessionHeaders = headers.subList(1, i)
                    val headersBuilder = RtspHeadersBuilder(23)
                    headersBuilder.addAll(sessionHeaders)
                    val sessionHeadersParser = exoplayer.RtspHeaders(headersBuilder)
                    // Body lines are joined back together with the protocol's CRLF separator, so a
                    // multi-line body is rebuilt as a single string.
                    val mediaDescriptions =
                        guava.Joiner(
                            exoplayer.RtspMessageUtil.crlf,
                            3
                        ).join(headers.subList(i + 1, headers.size))
                    val response = exoplayer.RtspResponse(statusCode, sessionHeadersParser, mediaDescriptions)
                    val responseHeaders = response.headers as exoplayer.RtspHeaders

                    val cSeq = responseHeaders.get("CSeq")
                    Assertions.checkNotNull(cSeq)
                    // toInt throws NumberFormatException for a non-numeric CSeq. This happens
                    // before the try below, so that exception leaves run().
                    val cSeqValue = cSeq.toInt()
                    // A response whose CSeq has no pending request is ignored. A matched request
                    // is removed before handling, so a second response with the same CSeq is also
                    // ignored.
                    val request = exoplayer.RtspClient.pendingRequestsOf(client)[cSeqValue] as exoplayer.RtspRequest?
                    if (request != null) {
                        exoplayer.RtspClient.pendingRequestsOf(client).remove(cSeqValue)
                        val messageType = request.method
                        try {
                            val statusCode_ = response.status
                            // Status 200 goes to per-method handling. 401 may trigger one
                            // authenticated retry. Other codes become a redirect or an error.
                            if (statusCode_ != 200) {
                                if (statusCode_ != 401) {
                                    // For a 461 response, the exception type depends on the
                                    // request. RtspUdpUnsupportedTransportException is used only
                                    // for message type 10 whose Transport header lacks "TCP"; every
                                    // other case gets RtspPlaybackException.
                                    if (statusCode_ == 461) {
                                        val message =
                                            exoplayer.RtspMessageUtil.toMethodString(messageType) + " " + statusCode_
                                        // The Transport header is taken from the original request,
                                        // not from the response, and must be present.
                                        val transportHeader = request.headers.get("Transport")
                                        Assertions.checkNotNull(transportHeader)
                                        val exception = if (messageType == 10 &&
                                            !transportHeader.contains("TCP")
                                        ) {
                                            exoplayer.RtspUdpUnsupportedTransportException(message)
                                        } else {
                                            exoplayer.RtspPlaybackException(message)
                                        }
                                        exoplayer.RtspClient.dispatchRtspError(client, exception)
                                    } else if (statusCode_ == 301 || statusCode_ == 302) {
                                        // A redirect resets rtspState to 0 unless it is -1, which is
                                        // left as is. The new location replaces both uri and
                                        // rtspAuthUserInfo before the request is resent.
                                        if (client.rtspState != -1) {
                                            client.rtspState = 0
                                        }
                                        val location = responseHeaders.get("Location")
                                        if (location == null) {
                                            // A redirect without a Location header is reported to
                                            // the session info listener, not through
                                            // dispatchRtspError.
                                            client.sessionInfoListener.onSessionTimelineRequestFailed(
                                                "Redirection without new location.",
                                                null
                                            )
                                        } else {
                                            val redirectUri = Uri.parse(location)
                                            // The user info is stripped from the stored uri and
                                            // kept separately, so credentials in the redirect
                                            // target are reused for authentication.
                                            client.uri = exoplayer.RtspMessageUtil.removeUserInfo(redirectUri)
                                            client.rtspAuthUserInfo = exoplayer.RtspMessageUtil.parseUserInfo(redirectUri)
                                            // Handling restarts with an OPTIONS request to the new
                                            // uri, which carries the current sessionId.
                                            exoplayer.RtspClient.messageSenderOf(client).sendOptionsRequest(
                                                exoplayer.RtspClient.uriOf(client),
                                                client.sessionId
                                            )
                                        }
                                    } else {
                                        val exception =
                                            exoplayer.RtspPlaybackException(exoplayer.RtspMessageUtil.toMethodString(messageType) + " " + statusCode_)
                                        exoplayer.RtspClient.dispatchRtspError(client, exception)
                                    }
                                } else if (client.rtspAuthUserInfo != null && !client.receivedAuthorizationRequest) {
                                    // values() returns every WWW-Authenticate header in the
                                    // response, so the server can offer several mechanisms.
                                    val authHeaders = responseHeaders.values("WWW-Authenticate")
                                    if (authHeaders.isEmpty()) {
                                        throw ParserException.createForMalformedManifest(
                                            "Missing WWW-Authenticate header in a 401 response.", null
                                        )
                                    }
                                    // The loop stops at the first parsed header whose
                                    // authenticationMechanism is 2. If none has it,
                                    // rtspAuthenticationInfo is left holding the last header parsed.
                                    for (i in 0 until authHeaders.size) {
                                        client.rtspAuthenticationInfo = exoplayer.RtspMessageUtil.parseWwwAuthenticateHeader(
                                            authHeaders[i] as String
                                        )
                                        if (client.rtspAuthenticationInfo.authenticationMechanism == 2) {
                                            break
                                        }
                                    }
                                    exoplayer.RtspClient.messageSenderOf(client).retryLastRequest()
                                    // The flag is set only after the retry has been sent. A second
                                    // 401 then takes the error branch below instead of retrying
                                    // again.
                                    client.receivedAuthorizationRequest = true
                                } else {
                                    // This branch handles a 401 that arrives with no user info to
                                    // authenticate with, or after one retry has already been made.
                                    val exception = exoplayer.RtspPlaybackException(exoplayer.RtspMessageUtil.toMethodString(messageType) + " " + statusCode_)
                                    exoplayer.RtspClient.dispatchRtspError(client, exception)
                                }
                            } else {
                                // A 200 is routed by the request's method code. Codes with no case
                                // here reach the else branch, whose IllegalStateException is not
                                // caught below and leaves run().
                                when (messageType) {
                                    1, 3, 7, 8, 9, 11, 12 -> {
                                        // 空操作
                                    }
                                    2 -> {
                                        // The response body is parsed as a session description
                                        // before the listener is called. A parse failure is caught
                                        // below.
                                        val sessionBodyParser_ = exoplayer.SessionDescriptionParser.parse(response.messageBody as String)
                                        channel.onDescribeResponseReceived(exoplayer.RtspMessageListener(6, responseHeaders, sessionBodyParser_))
                                    }
                                    4 -> {
                                        // The listener receives the methods listed in the
                                        // response's Public header.
                                        val getParametersResponse =
                                            exoplayer.RtspOptionsResponse(exoplayer.RtspMessageUtil.parsePublicHeader(responseHeaders.get("Public")))
                                        channel.onOptionsResponseReceived(getParametersResponse)
                                    }
                                    5 -> channel.onPauseResponseReceived()
                                    6 -> {
                                        val rangeHeader = responseHeaders.get("Range")
                                        val method = if (rangeHeader == null) {
                                            exoplayer.RtspSessionTiming.DEFAULT // 没有 Range 头时使用默认值
                                        } else {
                                            exoplayer.RtspSessionTiming.parseTiming(rangeHeader) // 否则解析 range 对象
                                        }
                                        // A missing or unparsable RTP-Info header becomes an empty
                                        // list, so the PLAY response is still delivered.
                                        val rtpInfoHeader = try {
                                            val rtpInfo = responseHeaders.get("RTP-Info")
                                            if (rtpInfo == null) guava.FrozenList.of() else exoplayer.RtspTrackTiming.parseTrackTiming(exoplayer.RtspClient.uriOf(client), rtpInfo)
                                        } catch (ex: ParserException) {
                                            guava.FrozenList.of()
                                        }
                                        val playResponse = exoplayer.RtspMessageListener(
                                            method,
                                            rtpInfoHeader
                                        )
                                        channel.onPlayResponseReceived(playResponse)
                                    }
                                    10 -> {
                                        val sessionHeader = responseHeaders.get("Session")
                                        val transportHeader = responseHeaders.get("Transport")
                                        // Both headers are required. The ParserException thrown here is
                                        // caught below and reported through
                                        // RtspClient.dispatchRtspError, so it never leaves run.
                                        if (sessionHeader == null || transportHeader == null) {
                                            throw ParserException.createForMalformedManifest("Missing mandatory session or transport header", null)
                                        }
                                        // The session timeout is taken from the Session header and
                                        // passed to the listener with the setup response.
                                        val timeoutMs = exoplayer.RtspMessageUtil.parseSessionHeader(sessionHeader)
                                        channel.onSetupResponseReceived(exoplayer.RtspSessionHeader(timeoutMs, 27))
                                    }
                                    else -> throw IllegalStateException()
                                }
                            }
                        } catch (e: ParserException) {
                            // Parse errors (ParserException or IllegalArgumentException) go to the client as
                            // RtspPlaybackException instead of propagating out of run.
                            exoplayer.RtspClient.dispatchRtspError(client, exoplayer.RtspPlaybackException(e))
                        } catch (e: IllegalArgumentException) {
                            exoplayer.RtspClient.dispatchRtspError(client, exoplayer.RtspPlaybackException(e))
                        }
                    }
                } else {
                    // Any message that is not a status line is treated as a request from the peer.
                    // The request line must match here, or the Assertions.checkArgument check fails.
                    val requestLineMatcher =  exoplayer.RtspMessageUtil.requestLinePattern.matcher(
                        headers[0] as CharSequence?
                    )
                    // A first line that matches neither the status-line pattern nor the
                    // request-line pattern fails here with IllegalArgumentException, which leaves
                    // run().
                    Assertions.checkArgument(requestLineMatcher.matches())
                    val method = requestLineMatcher.group(1)!!
                    exoplayer.RtspMessageUtil.parseMethodString(method)
                    val uriStr = requestLineMatcher.group(2)!!
                    Uri.parse(uriStr)
                    val i = headers.indexOf("")
                    // As in the response path, at least the request line must come before the
                    // first empty line.
                    Assertions.checkArgument(i > 0)
                    val sessionHeaders = headers.subList(1, i)
                    val headersBuilder = RtspHeadersBuilder(23)
                    headersBuilder.addAll(sessionHeaders)
                    val sessionHeadersParser_ = headersBuilder.build()
                    guava.Joiner(
                        exoplayer.RtspMessageUtil.crlf,
                        3
                    ).join(headers.subList(i + 1, headers.size))
                    // An incoming request must carry CSeq. If it is missing, !! throws before any
                    // reply is sent.
                    val sequenceNumberStr = sessionHeadersParser_.get("CSeq")!!
                    val sequence = Integer.parseInt(sequenceNumberStr)
                    val messageSender = client.messageSender
                    val publicHeader = messageSender.client as exoplayer.RtspClient

                    val exceptionString = ""
                    // Every peer request is answered with 405. The reply echoes the request's CSeq
                    // and carries this client's user agent, its session id and an empty body.
                    val response = exoplayer.RtspResponse(405, RtspHeadersBuilder(sequence, publicHeader.userAgent, publicHeader.sessionId).build(), exceptionString)
                    val responseHeaders = response.headers as exoplayer.RtspHeaders
                    Assertions.checkArgument(responseHeaders.get("CSeq") != null)
                    val builder = guava.FrozenListBuilder();
                    val statusCode= response.status
                    // Only these codes have reason phrases. Any other status makes the reply fail
                    // here with IllegalArgumentException.
                    val statusLine = when (statusCode) {
                        200 -> "OK"
                        301 -> "Move Permanently"
                        302 -> "Move Temporarily"
                        400 -> "Bad Request"
                        401 -> "Unauthorized"
                        404 -> "Not Found"
                        405 -> "Method Not Allowed"
                        454 -> "Session Not Found"
                        455 -> "Method Not Valid In This State"
                        456 -> "Header Field Not Valid"
                        457 -> "Invalid Range"
                        461 -> "Unsupported Transport"
                        500 -> "Internal Server Error"
                        505 -> "RTSP Version Not Supported"
                        else -> throw IllegalArgumentException()
                    }
                    // For the reply built above, this produces the line "RTSP/1.0 405 Method Not
                    // Allowed".
                    val statusLines =
                        Util.formatInvariant("%s %s %s", "RTSP/1.0", statusCode, statusLine)
                    builder.add(statusLines)

                    // Each value of a header becomes its own line, for example "CSeq: 7". A name
                    // with two values produces two lines.
                    val responseHeaderMap = responseHeaders.asMultiMap()
                    val iterator = responseHeaderMap.keySet().iterator()
                    while (iterator.hasNext()) {
                        val name = iterator.next() as String
                        val values = responseHeaderMap.get(name)
                        for (i in 0 until values.size) {
                            val headerLine =Util.formatInvariant("%s: %s", name, values[i])
                            builder.add(headerLine)
                        }
                    }
                    builder.add("") // 添加空行（头部和主体的分隔符）

                    // The body is always added as a last line. With the empty body used here, the
                    // list ends with two empty strings.
                    builder.add(response.messageBody as String)

                    // The reply is logged before it is sent, in the same line format as the
                    // incoming message.
                    val writableResponse = builder.build()
                    exoplayer.RtspClient.logMessage(publicHeader, writableResponse)
                    publicHeader.messageChannel.send(writableResponse)
                    // messageSender.cSeq only ever grows. With cSeq = 3 and an incoming CSeq of 7
                    // it becomes 8; with cSeq = 9 it stays 9.
                    messageSender.cSeq = Math.max(
                        messageSender.cSeq, sequence + 1
                    )
                }
            }
            // Kind 10 combines the headers with their request and hands the result to that
            // request's own callback.
            10->{
                val headers = payload as unidentified.RequestHeaders
                val request = (target as unidentified.Request)
                val result = unidentified.RequestResult(headers, request)
                request.callback.onResult(result)
            }
            11->{
                val sink = target as EventChannel.EventSink
                val event = payload as Map<*, *>
                // Kind 11 forwards the map to the Flutter event sink as a success event.
                sink.success(event)
            }
            12->{
                val sink = target as EventChannel.EventSink
                // Example: an exception with message "closed" gives "Caught IllegalStateException:
                // closed". A null message appears as "null". The details argument is null.
                val message = "Caught IllegalStateException: " + (payload as IllegalStateException).message
                sink.error("IllegalStateException", message, null)
            }
            13->{
                // Kind 13 tolerates a missing method result: a null result only logs a warning,
                // and nothing is sent.
                val result = target as MethodChannel.Result?
                val value = payload
                if (result != null) {
                    result.success(value)
                } else {
                    // %s formats the value with its string form, so a null value is logged as
                    // "null".
                    Log.w(
                        "ffmpeg-kit-flutter",
                        String.format(
                            "ResultHandler can not send successful response %s on a null method call result.",
                            value
                        )
                    )
                }
            }
            14->{
                // Kind 14 follows the same pattern for an event sink: success when the sink
                // exists, otherwise only a warning.
                val sink = target as EventChannel.EventSink?
                val value = payload
                if (sink != null) {
                    sink.success(value)
                } else {
                    Log.w("ffmpeg-kit-flutter", String.format("ResultHandler can not send event %s on a null event sink.", value))
                }
            }
            15->{
                // Kind 15 runs cmd on the current thread. If cmd throws, the exception still
                // propagates after scheduleNext() returns.
                val cmd = payload as Runnable
                val executor = target as unidentified.SerialExecutor
                try {
                    cmd.run()
                } finally {
                    // executor.scheduleNext() runs even when cmd throws.
                    executor.scheduleNext()
                }
            }
            16->{
                // Looper.prepare() gives this thread a looper so the toast below can be created.
                // Looper.prepare() throws if the thread already has one.
                Looper.prepare()
                //保存异常信息的文件
                val path = MainApplication.appContext.applicationInfo.dataDir + "/files/exception.txt"

                // The toast is shown before anything is written, so it appears even when the
                // report below is skipped.
                Toast.makeText(
                    MainApplication.appContext,
                    "\u51fa\u73b0\u672a\u77e5\u5f02\u5e38\uff0c\u5373\u5c06\u9000\u51fa\u7a0b\u5e8f",
                    Toast.LENGTH_SHORT
                ).show()

                // createNewFile() does nothing if the file already exists. It throws IOException
                // if the parent directory is missing, and that exception leaves run().
                val exceptionFile = File(path)
                if (!exceptionFile.exists()) {
                    exceptionFile.createNewFile()
                }
                // The report is written, and the looper started, only when isMounted() returns
                // true. Otherwise the branch ends after making sure the file exists.
                if (com.bumptech.glide.ExternalStorage.isMounted()) {
                    //异常信息的缓冲区
                    val sbBuffer = StringBuffer()
                    val crashHandler = target as CrashHandler

                    // The report opens with the current time, formatted by the crash handler's own
                    // date format.
                    sbBuffer.append("date time: " + crashHandler.dateFormat.format(Date()) + "\n")

                    // Each device info entry becomes one "key: value" line, in the map's iteration
                    // order.
                    for ((key, value) in crashHandler.deviceInfos.entries) {
                        sbBuffer.append("$key: $value\n")
                    }
                    //记录异常的类名和信息
                    val throwable = payload as Throwable
                    // Concatenating the Class object writes its toString form, for example "class
                    // java.lang.RuntimeException".
                    sbBuffer.append("exception class: " + throwable.javaClass + "\n")
                    sbBuffer.append("exception message: " + throwable.message + "\n")

                    //异常的堆栈调用记录，便于定位哪些地方出现异常
                    for (i in throwable.stackTrace.indices) {
                        // Frames are numbered from 1 in the report, although the index i starts at
                        // 0.
                        sbBuffer.append("****stackTrace " + (i + 1) + "\n")
                        sbBuffer.append("className: " + throwable.stackTrace[i].className + "\n")
                        sbBuffer.append("methodName: " + throwable.stackTrace[i].methodName + "\n")
                        sbBuffer.append("fileName: " + throwable.stackTrace[i].fileName + "\n")
                        // StackTraceElement reports a negative line number when none is known, and
                        // that value is written as is.
                        sbBuffer.append("lineNumber: " + throwable.stackTrace[i].lineNumber + "\n")
                    }
                    // trim() drops the trailing newline of the last stack frame line.
                    val writeData: String = sbBuffer.toString().trim()
                    // writeText replaces any earlier contents, so the file holds only the most
                    // recent report.
                    exceptionFile.writeText(writeData, Charsets.UTF_8)
                    // Looper.loop() processes this thread's messages and does not return until the
                    // looper quits, so the branch stays here.
                    Looper.loop()
                }
            }
            // Kind 17 returns a barcode scan result to the capture activity as an Intent and then
            // closes the capture screen.
            17->{
                val captureManager = (target as app.dispatch.DelegateDispatcher).delegate as zxing.CaptureManager
                // When this flag is set, the scanned frame is also saved as a JPEG and its path is
                // added to the intent.
                val flag = captureManager.returnBarcodeImagePath
                val result = payload as zxing.BarcodeResult
                val context = captureManager.activity
                var barcodeImagePath: String? = null

                if (flag) {
                    val sourceData = result.sourceData
                    // sourceData must be present whenever the image is requested. The crop
                    // rectangle below covers the whole frame.
                    val width1 = sourceData!!.data.width
                    val height1 = sourceData.data.height
                    val rect = Rect(0, 0, width1, height1)
                    val img = YuvImage(
                        sourceData.data.data,
                        sourceData.imageFormat,
                        sourceData.data.width,
                        sourceData.data.height,
                        null
                    )
                    val baos = ByteArrayOutputStream()
                    // The frame is compressed to JPEG at quality 90 only so that BitmapFactory can
                    // decode it.
                    img.compressToJpeg(rect, 90, baos)
                    val rawImage = baos.toByteArray()
                    val options = BitmapFactory.Options()
                    // inSampleSize 2 halves both sides of the decoded image. For example, a
                    // 1280x720 frame decodes to 640x360.
                    options.inSampleSize = 2

                    var barcode = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.size, options)
                    val rotationDegrees = sourceData.rotation

                    // A non-zero rotation produces a new, rotated bitmap. A rotation of 90 turns
                    // the 640x360 example into 360x640.
                    if (rotationDegrees != 0) {
                        val transform = Matrix()
                        transform.postRotate(rotationDegrees.toFloat())
                        barcode = Bitmap.createBitmap(
                            barcode,
                            0,
                            0,
                            barcode.width,
                            barcode.height,
                            transform,
                            false
                        )
                    }
                    try {
                        // The temporary file is created in the activity's cache directory, so
                        // context must be non-null on this path.
                        val barcodeFile = File.createTempFile("barcodeimage", ".jpg", context!!.cacheDir)
                        val barcodeFos =  FileOutputStream(barcodeFile)
                        // The bitmap is written again as JPEG, this time at quality 100.
                        barcode.compress(Bitmap.CompressFormat.JPEG, 100, barcodeFos)
                        barcodeFos.close()
                        barcodeImagePath = barcodeFile.absolutePath
                    } catch (e: IOException) {
                        // On failure barcodeImagePath stays null, so the intent gets no image path
                        // but the scan result is still delivered.
                        Log.w("h", "Unable to create temporary file and store bitmap! $e")
                    }
                }

                val intent = Intent("com.google.zxing.client.android.SCAN")
                intent.addFlags(0x00080000)
                // The decoded text and the barcode format name are always added to the intent. The
                // remaining extras are optional.
                intent.putExtra("SCAN_RESULT", result.result.text)
                intent.putExtra("SCAN_RESULT_FORMAT", result.result.barcodeFormat.toString())
                val rawBytes = result.result.rawBytes
                // Raw bytes are added only when the array exists and has at least one byte.
                if (rawBytes != null && rawBytes.isNotEmpty()) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes)
                }
                val metadata = result.result.resultMetadata
                if (metadata != null) {
                    if (metadata.containsKey(zxing.ResultMetadataType.UPC_EAN_EXTENSION)) {
                        intent.putExtra(
                            "SCAN_RESULT_UPC_EAN_EXTENSION",
                            metadata[zxing.ResultMetadataType.UPC_EAN_EXTENSION].toString()
                        )
                    }
                    // Orientation is stored as any Number and converted to Int for the extra.
                    val orientation = metadata[zxing.ResultMetadataType.ORIENTATION] as Number?
                    orientation?.let { intent.putExtra("SCAN_RESULT_ORIENTATION", it.toInt()) }
                    val ec = metadata[zxing.ResultMetadataType.ERROR_CORRECTION_LEVEL] as String?
                    ec?.let { intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", it) }
                    @Suppress("UNCHECKED_CAST")
                    val byteSegments = metadata[zxing.ResultMetadataType.BYTE_SEGMENTS] as Iterable<ByteArray>?
                    if (byteSegments != null) {
                        // Byte segments get numbered keys starting at 0, such as
                        // SCAN_RESULT_BYTE_SEGMENTS_0 and SCAN_RESULT_BYTE_SEGMENTS_1.
                        var i = 0
                        for (byteSegment in byteSegments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_$i", byteSegment)
                            i++
                        }
                    }
                }
                if (barcodeImagePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", barcodeImagePath)
                }
                // The result is set before captureManager.closeAndFinish() runs. context must be
                // non-null here even when flag is false.
                context!!.setResult(Activity.RESULT_OK, intent)
                // closeAndFinish() runs after setResult, so the result is already attached when
                // the activity finishes.
                captureManager.closeAndFinish()
            }
            18->{
                // Kind 18 records 16 kHz mono 16-bit PCM to path, writing only the sample bytes,
                // and reports volume and elapsed time on the main thread after every read.
                val path = payload as String
                val recorder = target as ChatRecorderHolder
                // The platform's minimum buffer size for this format sets both the array size and
                // the number of bytes requested per read.
                val bufferSize = AudioRecord.getMinBufferSize(
                    16000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
                )
                val lineData = ByteArray(bufferSize)
                try {
                    // FileOutputStream truncates an existing file at path, so each recording
                    // starts from an empty file.
                    val outputStream = FileOutputStream(path)
                    try {
                        var size: Long = 0
                        // The loop checks isRecording before each read. Stopping takes effect
                        // after the read in progress returns.
                        while (recorder.isRecording) {
                            // The AudioRecord is read again on every pass and must be non-null
                            // while isRecording is true.
                            val audioRecord = recorder.recorder!!
                            val readSize = audioRecord.read(
                                lineData,
                                0,
                                AudioRecord.getMinBufferSize(
                                    16000,
                                    AudioFormat.CHANNEL_IN_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT
                                )
                            )
                            // Error codes (negative) and empty reads are skipped. Each accepted read
                            // adds readSize to size and writes the readSize bytes it gave.
                            if (readSize > 0) {
                                size += readSize.toLong()
                                outputStream.write(lineData, 0, readSize)
                                // 累加每个 16 位采样的绝对值
                                var amplitudeSum: Long = 0
                                // Bytes are taken in pairs, and pcmSample combines each pair into
                                // one sample value.
                                for (i in 0..bufferSize - 1 step 2) {
                                    val sample = com.bumptech.glide.MetadataLoaderCallback.pcmSample(lineData[i], lineData[i + 1])
                                    amplitudeSum = if(sample<0) amplitudeSum - sample else amplitudeSum + sample
                                }

                                // Example: bufferSize 1280 gives 640 samples. An average absolute
                                // amplitude of 3276.7 gives 0.1 * 500 = 50, and any result above
                                // 100 is capped at 100.
                                val uncappedDb = amplitudeSum / (bufferSize / 2 * 32767.0) * 500.0
                                val db = if (uncappedDb > 100.0) 100.0 else uncappedDb

                                // 采样率 16000，单声道，每个采样 2 字节，换算为微秒
                                val time: Long = (size.toFloat() / 16000 / 1 / 2 * 1000000L).toLong()
                                // Each accepted read launches its own main-thread coroutine. If
                                // onVolumeChanged is null when that coroutine runs, the update is
                                // skipped.
                                GlobalScope.launch(Dispatchers.Main) {
                                    ChatRecorderHolder.onVolumeChanged?.invoke(db, time)
                                }
                            }
                        }
                    } finally {
                        outputStream.close()
                    }
                } catch (e: Exception) {
                    // Any failure, including one from opening the file, is only printed. No
                    // callback is made from this branch.
                    e.printStackTrace()
                }
            }
            19->{
                val path = payload as String
                val recorder = target as Recorder
                // Kind 19 records 8 kHz stereo 16-bit PCM. The buffer is sized to the platform
                // minimum for that format.
                val lineData = ByteArray(
                    AudioRecord.getMinBufferSize(
                        8000,
                        AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT
                    )
                )
                try {
                    val outputStream = FileOutputStream(path)
                    // One averaged value per accepted read accumulates here, in recording order.
                    val spectrumList = ArrayList<Double>()
                    try {
                        while (recorder.recording) {
                            val audioRecord = recorder.recorder!!
                            val bufferSize = AudioRecord.getMinBufferSize(
                                8000,
                                AudioFormat.CHANNEL_IN_STEREO,
                                AudioFormat.ENCODING_PCM_16BIT
                            )
                            // The same minimum buffer size is requested on every read, so a read
                            // never asks for more than the array holds.
                            val readSize = audioRecord.read(lineData, 0, bufferSize)
                            if (readSize > 0) {
                                outputStream.write(lineData, 0, readSize)
                                val spec = SpectrumCache.computeSpectrum(lineData)
                                var bandSum = 0.0
                                // The spectrum returned for each read must contain at least 128
                                // entries.
                                for (i in 0 until 128) {
                                    bandSum += spec[i]
                                }
                                spectrumList.add(bandSum / 128)   // 取前 128 个频段的平均值
                            }
                        }
                    } finally {
                        outputStream.close()
                    }

                    val spectrumCache = SpectrumCache.instance
                    // The spectrum list is cached under the output path only after the stream
                    // closes. onRecordFinished then runs on the main thread; after an exception it
                    // runs from the catch below, with nothing cached.
                    spectrumCache.spectrums.put(path, spectrumList)
                    GlobalScope.launch(Dispatchers.Main) {
                        // The completion callback runs on the main thread only after the spectrum
                        // list has been cached under path.
                        recorder.onRecordFinished()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failed recording still frees the microphone and answers the call that
                    // started it.
                    GlobalScope.launch(Dispatchers.Main) {
                        recorder.onRecordFinished()
                    }
                }
            }
            // Kind 20 decodes one clip's video, from startUs for durationUs, onto the renderer's
            // input surface. Each kept frame is composed with an output timestamp. After the last
            // clip, extra frames pad the output to the total duration.
            20->{
                val clip = target as Video
                val exporter = payload as VideoExporter
                val extractor = MediaExtractor()
                // An unreadable path makes setDataSource throw, and that exception leaves run()
                // before any decoder exists.
                extractor.setDataSource(clip.path)

                var videoTrackIndex = -1
                for (i in 0 until extractor.trackCount) {
                    val format = extractor.getTrackFormat(i)
                    // A track without a MIME string fails the !! here.
                    if (format.getString(MediaFormat.KEY_MIME)!!.startsWith("video/")) {
                        videoTrackIndex = i
                        break
                    }
                }
                // The first track whose MIME type starts with "video/" is used. A file without one
                // throws IllegalArgumentException before any decoder is created.
                if (videoTrackIndex < 0) {
                    throw IllegalArgumentException("缺少视频轨道")
                }
                extractor.selectTrack(videoTrackIndex)

                // 移动到 startTimeUs
                extractor.seekTo(clip.startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)

                val format = extractor.getTrackFormat(videoTrackIndex)
                val surfaceTexture = exporter.renderer.createSurfaceTexture(clip)
                // The decoder renders straight into a Surface backed by the renderer's texture for
                // this clip, so decoded frames reach the renderer without being copied by this
                // code.
                val surface = Surface(surfaceTexture)
                val mime = format.getString(MediaFormat.KEY_MIME)!!
                val decoder = MediaCodec.createDecoderByType(mime)
                decoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT)
                // Because a surface is configured, output buffers are shown with
                // releaseOutputBuffer(id, true) rather than being read here.
                decoder.configure(format, surface, null, 0)
                decoder.start()

                val bufferInfo = MediaCodec.BufferInfo()
                var endOfStream = false
                while (!endOfStream) {
                    // feed input buffer
                    val inputBufferId = decoder.dequeueInputBuffer(0)
                    if (inputBufferId >= 0) {
                        val inputBuffer = decoder.getInputBuffer(inputBufferId)!!
                        val sampleSize = extractor.readSampleData(inputBuffer, 0)
                        // sampleFlags is negative once the extractor has no sample left. Example:
                        // with startUs 2,000,000 and durationUs 3,000,000, the first sample at or
                        // after 5,000,000 ends input instead of being queued.
                        if (extractor.sampleFlags < 0 || extractor.sampleTime >= clip.startUs + clip.durationUs) {
                            decoder.queueInputBuffer(
                                inputBufferId, 0, 0, extractor.sampleTime,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM
                            )
                        } else {
                            decoder.queueInputBuffer(
                                inputBufferId, 0, sampleSize,
                                extractor.sampleTime, extractor.sampleFlags
                            )
                            extractor.advance()
                        }
                    }

                    // dequeue output buffer
                    var outputBufferId = decoder.dequeueOutputBuffer(bufferInfo, 0)
                    while (!endOfStream && outputBufferId >= 0) {
                        // The seek lands on the previous sync frame, so frames earlier than
                        // startUs come out first. They are released without rendering in the else
                        // branch below.
                        endOfStream = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                        if (endOfStream || bufferInfo.presentationTimeUs >= clip.startUs) {
                            // The renderer sets frameAvailable once it has drawn the released
                            // frame. The end-of-stream buffer holds no picture: nothing to wait for.
                            exporter.renderer.frameAvailable = endOfStream
                            decoder.releaseOutputBuffer(outputBufferId, true)
                            // The wait polls about every millisecond, 10,001 times at most. After
                            // that it continues even if no frame was reported.
                            var i = 10000
                            while (!exporter.renderer.frameAvailable) {
                                Thread.sleep(1)
                                if (--i < 0) {
                                    break
                                }
                            }
                            if (!endOfStream) {
                                // Example: a pts of 3,000,000 with startUs 2,000,000 and speed 2
                                // gives an offset of 500,000. With outputTimeUs at 10,000,000,
                                // ptsNs is 10,500,000,000.
                                val ptsOffset = (bufferInfo.presentationTimeUs - clip.startUs) / clip.speed
                                val ptsNs = ((exporter.outputTimeUs + ptsOffset) * 1000).toLong()
                                exporter.renderer.presentationTimeNs = ptsNs
                                // The timestamp is set on the renderer's EGL surface before
                                // composing, so the composed frame carries this presentation time.
                                EGLExt.eglPresentationTimeANDROID(
                                    exporter.renderer.eglDisplay,
                                    exporter.renderer.eglSurface,
                                    ptsNs
                                )
                                val ptsUs = clip.timelineStart + ptsOffset
                                // Example: a timeline position of 5,000,000 with a total duration
                                // of 20,000,000 gives 25. Progress is capped at 99 here.
                                var progress = ((ptsUs / DurationRegistry.totalDuration()) * 100).toInt()
                                if (progress >= 100) {
                                    progress = 99
                                }
                                exporter.updateProgress(progress)
                            }

                            // 合成视频帧
                            exporter.composeFrame(exporter.frameInput)
                        } else {
                            decoder.releaseOutputBuffer(outputBufferId, false)
                        }
                        // The inner loop drains every output buffer that is ready, and stops when
                        // none is left or end of stream is seen.
                        outputBufferId = decoder.dequeueOutputBuffer(bufferInfo, 0)
                    }

                }

                // 多出来的部分
                exporter.outputTimeUs += clip.outputDuration()
                // Padding happens only after the last clip in exporter.clips, and only when the
                // exported time falls short of the total duration.
                if (exporter.clipIndex == exporter.clips.size - 1) {
                    if (exporter.outputTimeUs < DurationRegistry.totalDuration()) {
                        val totalDuration = DurationRegistry.totalDuration()
                        // The integer division gives 33,333 µs per frame.
                        val frameIntervalUs = 1000000 / 30 // 30 帧每秒时每帧的间隔（微秒）
                        // The range includes both ends. Example: from 9,950,000 to 10,000,000 it
                        // produces frames at 9,950,000 and 9,983,333.
                        for (extraUs in exporter.outputTimeUs..totalDuration step frameIntervalUs.toLong()) {
                            // The flag is cleared before drawing, so the wait below reacts only to
                            // this new frame.
                            exporter.renderer.frameAvailable = false
                            exporter.renderer.drawFrame(true)
                            var i = 10000
                            while (!exporter.renderer.frameAvailable) {
                                Thread.sleep(1)
                                if (--i < 0) {
                                    break
                                }
                            }
                            val ptsNs = extraUs * 1000.0
                            exporter.renderer.presentationTimeNs = ptsNs.toLong()
                            EGLExt.eglPresentationTimeANDROID(
                                exporter.renderer.eglDisplay, exporter.renderer.eglSurface,
                                ptsNs.toLong()
                            )
                            // Progress is again capped at 99 for padding frames.
                            var progress = ((extraUs.toDouble() / DurationRegistry.totalDuration()) * 100).toInt()
                            if (progress >= 100) {
                                progress = 99
                            }
                            exporter.updateProgress(progress)

                            exporter.composeFrame(exporter.frameInput)
                        }
                    }
                }

                extractor.release()
                decoder.release()
                surface.release()
                // The completion handler is notified only after the extractor, decoder and surface
                // have been released.
                exporter.completion.handleMergeEvent(3, null)
            }
            21->{
                // Kind 21 reports the job identified by params as finished to JobScheduler.
                val jb = target as JobInfoSchedulerService
                val params = payload as JobParameters
                // 任务已完成，不需要重新调度
                jb.jobFinished(params, false)
            }
            22 -> {
                // Kind 22 installs provider into an OptionalProvider whose delegate has not been
                // set yet.
                val optionalProvider = target as firebase.OptionalProvider
                val provider = payload as firebase.Provider
                // delegate is compared by identity with the sentinel OptionalProvider.EMPTY_PROVIDER.
                // Any second call finds delegate changed and throws.
                if (optionalProvider.delegate !== firebase.OptionalProvider.EMPTY_PROVIDER) {
                    throw java.lang.IllegalStateException("provide() can be called only once.")
                }
                val handler: firebase.DeferredHandler?
                synchronized(optionalProvider) {
                    // Taking the handler, clearing it and setting the delegate all happen under
                    // the provider's lock, so other code that locks the same object sees all three
                    // changes together.
                    handler = optionalProvider.handler
                    optionalProvider.handler = null
                    optionalProvider.delegate = provider
                }
                handler!!
            }
            23->{
                // Kind 23 adds a provider to a LazySet. The check of actualSet and the add happen
                // under one lock on lazySet.
                val lazySet = target as firebase.LazySet
                val provider = payload as firebase.Provider
                var value: Any? = provider
                synchronized(lazySet) {
                    // 尚未初始化时保存提供者本身，否则直接加入其值
                    val set: MutableSet<Any?>
                    @Suppress("UNCHECKED_CAST")
                    if (lazySet.actualSet == null) {
                        set = lazySet.providers as MutableSet<Any?>
                    } else {
                        set = lazySet.actualSet as MutableSet<Any?>
                        // provider.get() is called only once actualSet exists, and it is called
                        // while the lock is held.
                        value = provider.get()
                    }
                    // Adding an element that is already present leaves the set unchanged.
                    set.add(value)
                }
            }
            24 -> {
                val threadConfig = target as firebase.CustomThreadFactory
                // setThreadPriority with one argument and StrictMode.setThreadPolicy both apply to
                // the current thread. Both are set before r runs, so r runs with them.
                android.os.Process.setThreadPriority(threadConfig.priority)
                val strictMode = threadConfig.threadPolicy
                if (strictMode != null) {
                    StrictMode.setThreadPolicy(strictMode)
                }
                val r = payload as Runnable
                r.run()
            }
            25->{
                // Kind 25 runs the callable on the current thread. Throwables that are not
                // Exception, such as Error, are not caught by the handler below.
                val callable = target as Callable<*>
                val completion = payload as gmstasks.CompletionSource
                // Every outcome is delivered through completion's task: a value goes to setResult,
                // an exception to setException. Nothing is rethrown.
                try {
                    val result = callable.call()
                    (completion.task as gmstasks.CompletionTask).setResult(result)
                } catch (exception: Exception) {
                    (completion.task as gmstasks.CompletionTask).setException(exception)
                }
            }
            26 -> {
                // Kind 26 installs a new state on the group, with calls to the state and to the
                // group placed around the assignment.
                val group = target as unidentified.Group
                val state = payload as unidentified.GroupState
                // state.b runs before group.state is assigned, and group.e runs after it.
                state.b.run()
                group.state = state
                group.e.run()
            }
            27 -> {
                val manager = target as unidentified.GroupManager
                val group = payload as unidentified.Group
                // The whole of kind 27 runs while holding the manager's lock.
                synchronized(manager) {
                    @Suppress("UNCHECKED_CAST")
                    val groupCopy: Set<unidentified.Group?> = HashSet(manager.e as HashSet<unidentified.Group?>)
                    @Suppress("UNCHECKED_CAST")
                    (manager.f as HashSet<unidentified.Group?>).remove(group)
                    @Suppress("UNCHECKED_CAST")
                    (manager.e as HashSet<unidentified.Group?>).add(group)
                    // The entry in g is removed only when group.state, its a, or the j() check is
                    // missing or false, and only if group.state.a() is non-null.
                    if (group.state == null || group.state!!.a == null || !(group.state!!.a!!.b as unidentified.GroupCheck).j()) {
                        if (group.state?.a() != null) {
                            @Suppress("UNCHECKED_CAST")
                            (manager.g as HashMap<Any?, Any?>).remove(group.state?.a())
                        }
                    }
                    // manager.e is called for group first, and then for every group in the earlier
                    // copy. A null entry in the copy fails at the !!.
                    manager.e(group)
                    for (copiedGroup in groupCopy) {
                        manager.e(copiedGroup!!)
                    }
                }
            }
            28->{
                // Kind 28 applies a PlaybackInfoUpdate from the internal player to ExoPlayerImpl.
                val player = target as exoplayer.ExoPlayerImpl
                val positionUpdate = payload as PlaybackInfoUpdate
                // pendingOperationAcks counts outstanding operations and is lowered by the update's
                // operationAcks. The timeline work below runs only when it reaches exactly 0, while
                // the pending discontinuity, its reason and the play-when-ready change reason are
                // stored either way so a later update can use them.
                player.pendingOperationAcks = player.pendingOperationAcks - positionUpdate.operationAcks
                // Example: with 2 pending acks and an update carrying 1, the count becomes 1, and
                // the timeline work is skipped until a later update brings it to 0.
                val pendingMediaSourceInfos = player.pendingOperationAcks == 0

                if (positionUpdate.positionDiscontinuity) {
                    player.pendingDiscontinuityReason = positionUpdate.discontinuityReason
                    player.pendingDiscontinuity = true
                }

                if (positionUpdate.hasPlayWhenReadyChangeReason) {
                    player.pendingPlayWhenReadyChangeReason = positionUpdate.playWhenReadyChangeReason
                }

                if (pendingMediaSourceInfos) {
                    val timeline: Timeline = positionUpdate.playbackInfo.timeline
                    // When the timeline goes from non-empty to empty, maskingWindowIndex is reset to
                    // -1 and maskingWindowPositionMs to 0.
                    if (!player.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        player.maskingWindowIndex = -1
                        player.maskingWindowPositionMs = 0
                    }
                    if (!timeline.isEmpty()) {
                        // The non-empty timeline must be a PlaylistTimeline. Each per-source
                        // timeline replaces the one held by the snapshot at the same index.
                        val windowInfos = (timeline as PlaylistTimeline).timelines.asList()
                        // The update must carry exactly one window per entry in
                        // player.mediaSourceHolderSnapshots, and entries are matched by index.
                        Assertions.checkState(windowInfos.size == player.mediaSourceHolderSnapshots.size)
                        for (i in windowInfos.indices) {
                            (player.mediaSourceHolderSnapshots[i] as exoplayer.MediaSourceHolderSnapshot).timeline = windowInfos[i] as Timeline
                        }
                    }
                    var positionDiscontinuity = false
                    var discontinuityPositionMs: Long = C.TIME_UNSET // 未设置
                    if (player.pendingDiscontinuity) {
                        // 存在待处理的位置跳变
                        positionDiscontinuity =
                            positionUpdate.playbackInfo.periodId != player.playbackInfo.periodId ||
                                positionUpdate.playbackInfo.discontinuityStartPositionUs != player.playbackInfo.positionUs
                        // A pending discontinuity is reported only if the period changed, or if
                        // the discontinuity start differs from the current position. Otherwise it
                        // is dropped.
                        if (positionDiscontinuity) {
                            // For an empty timeline, or when the period id isAd(), the
                            // discontinuity start d is used as is. Otherwise the offset
                            // period.positionInWindowUs, filled in by timeline.getPeriodByUid for
                            // the period's uid, is added: with d = 2000 and an offset of 500 the
                            // result is 2500.
                            discontinuityPositionMs =
                                if (timeline.isEmpty() || positionUpdate.playbackInfo.periodId.isAd()) {
                                    positionUpdate.playbackInfo.discontinuityStartPositionUs
                                } else {
                                    val d = positionUpdate.playbackInfo.discontinuityStartPositionUs
                                    // getPeriodByUid fills player.period, which is reused as
                                    // scratch space, before its positionInWindowUs is read.
                                    timeline.getPeriodByUid(positionUpdate.playbackInfo.periodId.periodUid, player.period)
                                    player.period.positionInWindowUs + d
                                }
                        }
                    }

                    // pendingDiscontinuity is cleared after each completed update, so a pending jump
                    // is reported at most once.
                    player.pendingDiscontinuity = false
                    // discontinuityPositionMs stays C.TIME_UNSET whenever no discontinuity is
                    // reported in this call.
                    player.updatePlaybackInfo(
                        positionUpdate.playbackInfo,
                        1,
                        player.pendingPlayWhenReadyChangeReason,
                        positionDiscontinuity,
                        player.pendingDiscontinuityReason,
                        discontinuityPositionMs,
                        -1,
                        false
                    )
                }
            }
            else -> {
                // Any other kind delivers a PlayerMessage on the current thread.
                val message = payload as PlayerMessage
                // This cast only checks that target is an ExoPlayerImplInternal. The value is not
                // used afterwards.
                target as ExoPlayerImplInternal
                try {
                    // The empty synchronized block only acquires and releases the message's
                    // monitor before delivery.
                    synchronized(message) {}
                    try {
                        // The message's own target handles it, with its type and payload.
                        message.target.handleMessage(message.type, message.payload)
                    } finally {
                        // markAsProcessed(true) runs even when delivery throws.
                        message.markAsProcessed(true)
                    }
                } catch (e: ExoPlaybackException) {
                    // Only ExoPlaybackException is logged and wrapped in RuntimeException; any other exception
                    // propagates unchanged.
                    com.google.android.exoplayer2.util.Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                    // The wrapped exception leaves run(), after markAsProcessed(true) has already
                    // run.
                    throw RuntimeException(e)
                }
            }
        }
    }
}

// Kind 20 names a clip's and the export renderer's fields like this.
private val Video.startUs get() = cutStart
/**
 * durationUs, added to startUs, gives the time at which input to the decoder ends.
 */
private val Video.durationUs get() = cutDuration
/**
 * timelineStart is the clip's position on the timeline, and is used only for progress.
 */
private val Video.timelineStart get() = position
/**
 * After each clip, the exporter's output time advances by the clip's playback duration.
 */
private fun Video.outputDuration() = playbackDuration
/**
 * The renderer creates a separate input texture for each clip, and the decoder's Surface wraps it.
 */
private fun VideoFilterRenderer.createSurfaceTexture(clip: Video) = createInputTexture(clip)
/**
 * The export loop polls this flag while the renderer sets it, since both read and write frameReady
 * directly.
 */
private var VideoFilterRenderer.frameAvailable
    get() = frameReady
    set(value) { frameReady = value }
/**
 * Reads and writes the renderer's timeUs field.
 */
private var VideoFilterRenderer.presentationTimeNs
    get() = timeUs
    set(value) { timeUs = value }
