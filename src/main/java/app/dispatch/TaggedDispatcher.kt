/*
 * One object, built from a target value and an integer tag, serves as the callback for a dozen
 * unrelated listener interfaces, and each callback casts target to the type it needs. Four methods
 * branch on the tag: execute runs one of four database jobs, invoke pushes a value into a metadata
 * consumer or a session, onFailure reports a camera error, and attach hands a future completer to
 * its target. The other methods ignore the tag and use target directly. A caller must pair each
 * tag with a target of the matching type, or the cast throws ClassCastException.
 */
package app.dispatch

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Base64
import android.util.Log
import android.view.View
import app.audio.CoverUploadListener
import cameraandroid.CameraController
import cameraandroid.CameraEventListener
import cameraandroid.CameraException
import cameraandroid.CameraHolder
import androidxcore.ContentBuilder
import androidxcore.ContentBuilderImpl
import androidx.core.view.ViewCompat
import androidxcore.PlatformContentBuilder
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import exoplayer.Cue
import flutter.ViewVisitor
import datatransport.EventStore
import datatransport.LogEventCounter
import unidentified.FrameTransformer
import unidentified.ResponseFrame
import camerax.CallbackListener
import androidx.camera.core.impl.utils.futures.AsyncFunction
import androidxcore.InputContent
import androidxcore.InputContentInfoImpl
import flutter.ReplyCallback
import datatransport.RowMapper
import exoplayer.MediaFrame
import datatransport.DroppedEventRecord
import flutter.MessageReply
import com.google.common.util.concurrent.ListenableFuture
import exoplayer.ConfigWrapper
import exoplayer.DecoderInfo
import exoplayer.MetadataConsumer
import exoplayer.SessionInfo
import exoplayer.TrackInfo
import concurrentfutures.Resolver
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.android.exoplayer2.util.Util
import exoplayer.PositionProvider
import datatransport.PriorityMapper
import exoplayer.ScoreProvider
import exoplayer.TypeUtil
import exoplayer.RequestInfo
import datatransport.DatabaseHolder
import datatransport.TransportHolder
import exoplayer.Session
import exoplayer.SessionManager
import exoplayer.RequestBuilder
import exoplayer.UploadSource
import datatransport.CriticalSection
import exoplayer.Metrics
import exoplayer.Subtitle
import datatransport.Counter
import camerax.DeferrableSurface
import camerax.TaskHolder
import camerax.CompleterCallback
import com.google.android.exoplayer2.extractor.FlacStreamMetadata as TrackConfig
import exoplayer.TrackListener
import datatransport.TransportContext
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.EventListener
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Shared callback implementation; [tag] selects which behaviour a callback performs on [target].
 */
class TaggedDispatcher(
    val target: Any?,
    val tag: Int,
) :
    OSSProgressCallback<PutObjectRequest>,
    TrackListener,
    CriticalSection,
    Resolver,
    AsyncFunction<Any?, Any?>,
    ScoreProvider,
    MessageReply,
    CameraEventListener,
    EventListener.Factory,
    FrameTransformer,
    ViewVisitor,
    PositionProvider {

    // Always tag 27, so invoke() copies the upload source's data into the session.
    constructor(
        manager: SessionManager?,
        builder: RequestBuilder?,
        source: UploadSource?,
        error: IOException?,
        flag: Boolean,
    ) : this(source, 27)

    /**
     * The manager argument is dropped; only target and tag are kept, so this behaves exactly like
     * the primary constructor.
     */
    constructor(manager: SessionManager?, target: Any?, tag: Int) : this(target, tag)

    /**
     * Target must be an array of classes; the view matches if it is an instance of any of them, so
     * an empty array or a null view yields false.
     */
    override fun matches(view: View?): Boolean {
        for (c in target as Array<out Class<*>>) {
            if (c.isInstance(view)) {
                return true
            }
        }
        return false
    }

    /**
     * The input is ignored, so every input maps to the same pending future held by the TaskHolder
     * target.
     */
    override fun apply(input: Any?): ListenableFuture<Any?> {
        return (target as TaskHolder).pending
    }

    /**
     * Every call gets the same EventListener instance, the target itself, so all calls share one
     * listener and its state.
     */
    override fun create(call: Call): EventListener {
        return target as EventListener
    }

    /**
     * Tags 16, 17 and 18 pick a job on an event store; any other tag treats target as a
     * TransportHolder and reschedules its contexts.
     */
    override fun execute(): Any? {
        val target = target
        return when (tag) {
            16 -> {
                val logEventStore = target as EventStore
                val counter = Counter(11)
                // The map starts empty and is handed, with the counter, to the row mapper that
                // reads each row of the dropped-event table.
                val droppedBySource = HashMap<Any?, Any?>()
                val db = logEventStore.getDatabase()
                // setTransactionSuccessful is reached only if reading and the cast succeed;
                // otherwise endTransaction in the finally block rolls the transaction back.
                db.beginTransaction()
                try {
                    val record = EventStore.readCursor(
                        db.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            emptyArray<String>()
                        ),
                        RowMapper(logEventStore, droppedBySource, counter, 3)
                    ) as DroppedEventRecord
                    db.setTransactionSuccessful()
                    record
                } finally {
                    db.endTransaction()
                }
            }

            17 -> {
                val es = target as EventStore
                // The cutoff is the current clock time minus the cleanup age; for example
                // 100,000,000 minus 86,400,000 gives 13,600,000, which LogEventCounter receives.
                val window = es.clock.getTime() - es.config.cleanupAgeMs
                es.inTransaction(LogEventCounter(es, window)) as Int
            }

            18 -> {
                val evStore = (target as DatabaseHolder).store
                val db = evStore.getDatabase()
                // Both statements share one transaction, so clearing the dropped counts and
                // stamping the upload time commit together or not at all.
                db.beginTransaction()
                try {
                    db.compileStatement("DELETE FROM log_event_dropped").execute()
                    // The timestamp is a number from the store's clock, concatenated straight into
                    // the SQL text.
                    db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + evStore.clock.getTime())
                        .execute()
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                null
            }

            else -> {
                // The join returns each transport context that has at least one event, once per
                // context thanks to distinct.
                val h = target as TransportHolder
                val events = mutableListOf<TransportContext>()
                val db = (h.store as EventStore).getDatabase()
                db.beginTransaction()
                try {
                    db.rawQuery(
                        "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        emptyArray<String>()
                    ).use { cursor ->
                        while (cursor.moveToNext()) {
                            val builder = TransportContext.builder()
                            // Column 0 (_id) is read but unused; name, priority and extras come
                            // from columns 1 to 3.
                            builder.setName(cursor.getString(1))
                            builder.priority = PriorityMapper.valueOf(cursor.getInt(2))
                            val blob = cursor.getString(3)
                            // Extras are stored as Base64 text and decoded with flag 0
                            // (Base64.DEFAULT); a null column stays null.
                            builder.extras = if (blob == null) null else Base64.decode(blob, 0)
                            events.add(builder.build())
                        }
                    }
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                // Scheduling happens only after the transaction has ended, so no scheduler work
                // runs inside it; each context is passed the same arguments 1 and false.
                for (ev in events) {
                    h.scheduler.schedule(ev, 1, false)
                }
                null
            }
        }
    }

    override fun score(info: Any?): Int {
        val x = info as RequestInfo
        val si = target as SessionInfo
        // Returns 1 only when the request type equals the session type or its alternate type and
        // the request also supports the session; otherwise 0.
        return if ((x.type == si.type || x.type == TypeUtil.alternateType(si)) && x.supports(si, false)) 1 else 0
    }

    /**
     * Tag 8 ignores the message and reports a fixed exposure-offset exception; every other tag
     * forwards the message as-is to the holder's camera events.
     */
    override fun onFailure(message: String?) {
        when (tag) {
            8 -> {
                val e = CameraException(
                    null,
                    "setExposureOffsetFailed",
                    "Could not set exposure offset."
                )
                (target as CameraController).reportError(e)
            }

            else -> {
                val holder = target as CameraHolder
                holder.camera.events.sendError(message)
            }
        }
    }

    override fun onReply(any: Any?) {
        // handled stays false for a null reply, and also when the JSON lacks a boolean "handled"
        // key, since getBoolean then throws JSONException, which is logged here.
        var handled = false
        if (any != null) {
            try {
                // The result goes to a ReplyCallback reached through two targets: this target is
                // itself a TaggedDispatcher whose own target is the callback.
                handled = (any as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                Log.e(
                    "KeyEventChannel",
                    "Unable to unpack JSON message: $e"
                )
            }
        }
        ((target as TaggedDispatcher).target as ReplyCallback).reply(handled)
    }

    fun commitContent(content: InputContent, flags: Int, options: Bundle?): Boolean {
        val sdk = Build.VERSION.SDK_INT
        var extras = options
        // On API 25 and above with flag bit 1 set, permission must be granted before the content
        // is offered; a failed request aborts with false.
        if (sdk >= 25 && (flags and 1) != 0) {
            try {
                (content.impl as InputContentInfoImpl).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val info = (content.impl as InputContentInfoImpl).getInputContentInfo() as Parcelable
            // The info is added to a copy of options, so the caller's bundle is never modified.
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info)
        }
        val holder = content.impl as InputContentInfoImpl
        val clip = ClipData(holder.getDescription(), ClipData.Item(holder.getContentUri()))
        val builder: ContentBuilder
        // API 31 and above uses the platform builder; older versions set clip and source on the
        // compat builder directly, and both use source 2.
        if (sdk >= 31) {
            builder = PlatformContentBuilder(clip, 2)
        } else {
            val compat = ContentBuilderImpl(0)
            builder = compat
            compat.clip = clip
            compat.source = 2
        }
        builder.setLinkUri(holder.getLinkUri())
        builder.setExtras(extras)
        val payload = builder.build()
        // performReceiveContent returns what the view did not consume, so true means the view
        // consumed everything.
        return ViewCompat.performReceiveContent(target as View, payload) == null
    }

    override fun indexAt(timestamp: Long): Long {
        val cfg = target as TrackConfig
        // Converts microseconds to a sample index, clamped to 0 through totalSamples - 1; at
        // 44,100 Hz, 1,500,000 µs gives 66,150, which becomes 49,999 if totalSamples is 50,000,
        // and negative timestamps give 0.
        return Util.constrainValue(timestamp * cfg.sampleRate / 1000000L, 0L, cfg.totalSamples - 1L)
    }

    override fun invoke(t: Any?) {
        // Tags 22 to 26 feed a MetadataConsumer, tags 27 and 28 set one field on a Session, and
        // any other tag adds metrics to session totals.
        when (tag) {
            22 -> {
                (t as MetadataConsumer).onTrackInfo(target as TrackInfo)
            }

            23 -> {
                (t as MetadataConsumer).onMediaFrame(target as MediaFrame)
            }

            24 -> {
                (t as MetadataConsumer).onCue(target as Cue)
            }

            // Unlike tag 22, the track info is taken from the wrapper's owner when this runs, not
            // fixed when the dispatcher is built.
            25 -> {
                (t as MetadataConsumer).onTrackInfo((target as ConfigWrapper).owner.trackInfo)
            }

            26 -> {
                (t as MetadataConsumer).onSubtitle(target as Subtitle)
            }

            27 -> {
                val session = t as Session
                session.uploadData = (target as UploadSource).data
            }

            28 -> {
                (t as Session).decoderInfo = target as DecoderInfo
            }

            else -> {
                val prev = t as Session
                val met = target as Metrics
                // Totals accumulate across calls; 100 frames plus a frameCount of 20 gives 120,
                // and samples add the same way.
                prev.totalFrames = prev.totalFrames + met.frameCount
                prev.totalSamples = prev.totalSamples + met.sampleCount
            }
        }
    }

    override fun attach(executionContext: CallbackToFutureAdapter.Completer<Any?>): String {
        when (tag) {
            // The completer is stored under the surface's lock so code that synchronizes on that
            // lock sees it; the returned string is only a label.
            1 -> {
                val defer = target as DeferrableSurface
                synchronized(defer.lock) {
                    defer.terminationCompleter = executionContext
                }
                return "DeferrableSurface-termination($defer)"
            }

            else -> {
                val io = CameraXExecutors.directExecutor()
                // Target must be a ListenableFuture; the completer is wrapped in a
                // CompleterCallback before being attached as a listener.
                val p = target as ListenableFuture<*>
                val pr = CompleterCallback(executionContext)
                // The listener runs on CameraX's direct executor and forwards to the wrapped result.
                p.addListener(CallbackListener(0, p, pr), io)
                return "nonCancellationPropagating[$p]"
            }
        }
    }

    override fun onProgress(req: PutObjectRequest?, written: Long, total: Long) {
        // The request argument is ignored; written and total are captured per call, so each
        // coroutine reports its own pair.
        val listener = target as CoverUploadListener
        // Progress is reported on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            listener.onProgress(written, total)
        }
    }

    override fun transform(t: ResponseFrame?): ResponseFrame? {
        // The frame passes through unchanged, and a null frame stays null.
        return t
    }
}
