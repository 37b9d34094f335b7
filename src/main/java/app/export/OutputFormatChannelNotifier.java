/*
 * Reads the codec's current output format and passes it to the owner's adapter as event 1, under
 * the key "audioFormat". invoke makes a fresh instance with the same owner and codec and runs
 * invokeSuspend once. That run does not suspend and returns Unit.
 */
package app.export;

import android.media.MediaCodec;
import android.media.MediaFormat;
import app.adapter.CallbackAdapter;
import host.NotifierHost;
import java.util.Map;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class OutputFormatChannelNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NotifierHost owner;
    /**
     * The codec is queried only when the body runs, so the format reported is the one in effect
     * then, not at construction.
     */
    public final MediaCodec $codec;

    public OutputFormatChannelNotifier(NotifierHost owner, MediaCodec codec, Continuation completion) {
        super(2, completion);
        this.owner = owner;
        this.$codec = codec;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new OutputFormatChannelNotifier(this.owner, this.$codec, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((OutputFormatChannelNotifier)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The owner's adapter must be an app.adapter CallbackAdapter, or this cast throws
        // ClassCastException.
        CallbackAdapter callbackAdapter = (CallbackAdapter)this.owner.adapter;
        // MediaCodec throws IllegalStateException if the codec is not in a state that allows
        // getOutputFormat.
        MediaFormat outputFormat = this.$codec.getOutputFormat();
        // A single pair gives a read-only map with one entry, from "audioFormat" to the format.
        Map<String, MediaFormat> payload = MapsKt.mapOf(new Pair<>("audioFormat", outputFormat));
        callbackAdapter.onAudioEvent(1, payload);
        return Unit.INSTANCE;
    }
}
