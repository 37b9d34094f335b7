/*
 * Runs one of nine tasks, picked by kind, against a target that run casts to the type that task
 * needs. The tasks are releasing a Releaser, tearing down a surface and its texture, evicting a
 * cached font, broadcasting a timeline position, delivering a one-shot subscription, emitting an
 * empty event, loading emoji font metadata, advancing a decoder queue, and reporting network
 * types. Kinds 0 through 7 select the named cases, and any other value falls to the network
 * report. Kind and target are fixed at construction, so an instance performs the same task each
 * time it runs.
 */
package app.work;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Trace;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;

import app.audio.PlaybackController;
import app.bridge.MultiHandler;
import unidentified.FontCache;
import unidentified.FontEntry;
import app.dispatch.DelegateDispatcher;
import emoji2.EmojiMetadata;
import emoji2.FontLoadTask;
import emoji2.FontProvider;
import emoji2.MetadataListReader;
import exoplayer.SurfaceListener;
import connectivityplus.NetworkTask;
import app.timeline.PlayState;
import unidentified.Emitter;
import unidentified.Subscription;
import unidentified.SubscriptionListener;
import io.flutter.plugin.common.EventChannel;
import exoplayer.SurfaceState;
import app.videotimeline.VideoTimelineView;
import androidxcore.TraceMarkers;
import unidentified.Releaser;
import app.video.plugin.DecoderQueue;
import app.video.plugin.EditorListener;
import app.video.plugin.PlaybackSession;
import app.video.plugin.VideoDecoder;

public final class TaskRunnable implements Runnable {
    // selects which task run() performs on the target
    public final int kind;
    /**
     * The expected type depends on kind; a target of the wrong type is only detected, as a
     * ClassCastException, when run reaches the cast.
     */
    public final Object target;

    public TaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Moves playback to the next track. With a track count of 3 the last index is 2. Decode index
     * 1 rotates the decoder queue's head to its tail, becomes 2 and is reported; decode index 2
     * with current index 1 rotates and reports 0 instead. Separately, a current index below 2 is
     * incremented and the current decoder is sent message 1, while a current index of 2 sets the
     * controller state to End.
     */
    private final void advanceDecodeIndex() {
        VideoDecoder decoder = (VideoDecoder) target;
        MultiHandler handler = decoder.eventListener;
        int index = decoder.state.queueSize;

        PlaybackSession session = (PlaybackSession) handler.target;
        int current = session.getDecodeIndex();

        // With zero tracks this is -1, so non-negative indexes skip both advance branches and the
        // state becomes End.
        int lastIndex = PlaybackController.Companion.getInstance().getTrackCount() - 1;
        DecoderQueue queue = session.getDecoders();
        if (current < lastIndex) {
            // Polling the head and re-adding it under the queue's monitor rotates the queue as one
            // step for any other code that locks the same queue.
            synchronized(queue) {
                queue.add(queue.poll());
            }
            current = session.getDecodeIndex() + 1;
            session.setDecodeIndex(current);
            // This notifies the value the session holds after the set, not the locally computed
            // one.
            current = session.getDecodeIndex();
            session.notifyDecodeIndex(current);
        } else {
            if (session.getCurrentIndex() < PlaybackController.Companion.getInstance().getTrackCount() - 1) {
                synchronized(queue) {
                    queue.add(queue.poll());

                    index = 0;
                }

                session.notifyDecodeIndex(index);
            }
        }
        if (session.getCurrentIndex() < PlaybackController.Companion.getInstance().getTrackCount() - 1) {
            session.setCurrentIndex(session.getCurrentIndex() + 1);
            // Sent after the rotation, so it reaches whichever decoder the queue reports as
            // current at this point; a decoder with no handler is skipped.
            Handler decoderHandler = queue.currentDecoder().messageHandler;
            if (decoderHandler != null) {
                decoderHandler.sendEmptyMessage(1);
            }
        } else {
            PlaybackController.Companion.getInstance().setState(PlayState.End);
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Releaser.release((Releaser) target);
                return;
            case 1: {
                // Listeners are asked to clear their surface only when a surface exists, and this
                // happens before the texture and surface are released.
                SurfaceState state = (SurfaceState) target;
                Surface surface = state.surface;
                if (surface != null) {
                    CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) state.listeners;
                    Iterator it = listeners.iterator();
                    while (it.hasNext()) {
                        SurfaceListener wrapper = (SurfaceListener) it.next();
                        wrapper.owner.clearSurface(null);
                    }
                }
                SurfaceTexture texture = state.texture;
                if (texture != null) {
                    texture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                // Nulling both fields makes a repeated run find nothing to clear or release.
                state.texture = null;
                state.surface = null;
                return;
            }
            case 2:
                // Evicts the font held by the entry from FontCache.
                FontCache.evict(((FontEntry) target).font);
                return;
            case 3: {
                // The timeline position is read again for every listener; an empty listener list
                // does nothing.
                ArrayList listeners = PlaybackController.listeners;
                Iterator iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    EditorListener listener = (EditorListener) iterator.next();
                    VideoTimelineView timeline = (VideoTimelineView) target;
                    listener.onPosition(timeline.getVideoPosition().getPosition());
                }
                return;
            }
            case 4: {
                // The done flag limits delivery to once. The payload goes to the listener if one
                // is set, then the subscription leaves its owner's collection and is marked done,
                // even when no listener was present.
                Subscription sub = (Subscription) target;
                if (!sub.done) {
                    SubscriptionListener listener = sub.listener;
                    if (listener != null) {
                        listener.dispatch(sub.payload);
                    }
                    sub.owner.subscriptions.remove(sub);
                    sub.done = true;
                }
                return;
            }
            case 5: {
                Emitter emitter = (Emitter) target;
                // The emitted value is always null; nothing from this runnable is passed along.
                emitter.emit(null);
                return;
            }
            case 6: {
                // Loads emoji font metadata and reports it once to the task's callback: onLoaded
                // on success, or onFailed with the throwable on any failure, with cleanup
                // afterwards in both cases.
                FontLoadTask task = (FontLoadTask) target;
                Object lock = task.lock;
                synchronized (lock) {
                    Object callback = task.callback;
                    // A callback already cleared under the lock skips the whole load, including
                    // the font request and cleanup.
                    if (callback == null) {
                        return;
                    }
                }
                try {
                    FontsContractCompat.FontInfo fontResult = task.requestFonts();
                    int code = fontResult.getResultCode();
                    if (code == FontsContractCompat.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        Object lockB = task.lock;
                        synchronized (lockB) {
                        }
                    }
                    // Any result code other than 0 becomes a RuntimeException carrying the code,
                    // which the outer catch reports through onFailed.
                    if (fontResult.getResultCode() != 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("fetchFonts result is not OK. (");
                        sb.append(fontResult.getResultCode());
                        sb.append(")");
                        throw new RuntimeException(sb.toString());
                    }
                    EmojiMetadata metadata;
                    try {
                        int depth = TraceMarkers.level;
                        String section = "EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface";
                        // The buildTypeface section opened here encloses the MetadataRepo.create
                        // section. On success the inner section ends first and the outer one after
                        // the block. Each catch ends its own section before rethrowing, so begin
                        // and end calls stay paired on every failure path.
                        Trace.beginSection(section);
                        FontProvider provider = task.provider;
                        Context context = task.context;
                        provider.getClass();
                        final FontsContractCompat.FontInfo[] arr = new FontsContractCompat.FontInfo[1];
                        arr[0] = fontResult;
                        Typeface typeface = TypefaceCompat.createFromFontInfo(context, null, arr, 0);
                        ByteBuffer buffer = TypefaceCompatUtil.mmap(task.context, null, fontResult.getUri());
                        // Both the Typeface and the memory-mapped font file are needed, so a null
                        // from either aborts the load.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            section = "EmojiCompat.MetadataRepo.create";
                            Trace.beginSection(section);
                            metadata = new EmojiMetadata(typeface, MetadataListReader.read(buffer));
                        } catch (Throwable inner) {
                            int finallyDepth = TraceMarkers.level;
                            Trace.endSection();
                            throw inner;
                        }
                        Trace.endSection();
                    } catch (Throwable outer) {
                        int depth = TraceMarkers.level;
                        Trace.endSection();
                        throw outer;
                    }
                    Trace.endSection();
                    Object lockC = task.lock;
                    synchronized (lockC) {
                        // The callback is read under the lock at delivery time rather than reused
                        // from the earlier check, so a callback cleared meanwhile receives
                        // nothing.
                        com.bumptech.glide.MetadataLoaderCallback callback = task.callback;
                        if (callback != null) {
                            callback.onLoaded(metadata);
                        }
                    }
                    task.cleanup();
                } catch (Throwable throwable) {
                    Object lockD = task.lock;
                    synchronized (lockD) {
                        com.bumptech.glide.MetadataLoaderCallback callback = task.callback;
                        if (callback != null) {
                            callback.onFailed(throwable);
                        }
                    }
                    task.cleanup();
                }
                return;
            }
            case 7:
                advanceDecodeIndex();
                return;
            default: {
                // Sends the list of network types derived from the active network's capabilities
                // to the Flutter event sink as a success event.
                NetworkTask task = (NetworkTask) target;
                EventChannel.EventSink emitter = task.target;
                ConnectivityManager monitor = (ConnectivityManager) task.environment.connectivityManager;
                Network active = monitor.getActiveNetwork();
                NetworkCapabilities cap = monitor.getNetworkCapabilities(active);
                emitter.success(DelegateDispatcher.getNetworkTypes(cap));
                return;
            }
        }
    }
}
