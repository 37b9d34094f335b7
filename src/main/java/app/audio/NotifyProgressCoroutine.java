/*
 * Sends one recording progress sample to the Flutter side. Each instance carries one volume and
 * one recordTime value and copies them in create. When it runs, it builds a two-key map and sends
 * it through the event sink of each listener held in PcmTrackManager.eventChannels.
 */
package app.audio;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import io.flutter.plugin.common.EventChannel;

/**
 * Pushes one volume and recordTime sample to each ItemWrapper in PcmTrackManager.eventChannels.
 */
public final class NotifyProgressCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Level sent under the volume key, boxed as a Double.
     */
    public final double volume;
    /**
     * Time value sent under the recordTime key, boxed as a Long.
     */
    public final long recordTime;

    public NotifyProgressCoroutine(double volume, long recordTime, Continuation completion) {
        super(2, completion);
        this.volume = volume;
        this.recordTime = recordTime;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new NotifyProgressCoroutine(this.volume, this.recordTime, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((NotifyProgressCoroutine) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        // Send the current volume and elapsed time to every registered listener
        for (Object item : PcmTrackManager.eventChannels) {
            ItemWrapper wrapper = (ItemWrapper) item;
            // Entries whose sink is null are skipped.
            EventChannel.EventSink sink = wrapper.plugin.eventSink;
            if (sink != null) {
                // For volume 42.5 and recordTime 1500000, the sink receives the map {volume=42.5,
                // recordTime=1500000}; a new map is built for each listener.
                Pair[] pairs = new Pair[]{new Pair("volume", Double.valueOf(volume)), new Pair("recordTime", Long.valueOf(recordTime))};
                sink.success(MapsKt.mapOf(pairs));
            }
        }
        return Unit.INSTANCE;
    }
}
