/*
 * Reads the codec's current output format and hands it to the owner's adapter as merge event 1,
 * under the key "audioFormat". invoke builds a fresh instance with the same owner and codec and
 * runs its invokeSuspend once, without suspending. The structure matches
 * OutputFormatChannelNotifier, but the adapter type and method differ.
 */
package app.export;

import android.media.MediaCodec;
import android.media.MediaFormat;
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

public final class OutputFormatNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NotifierHost owner;
    /**
     * The codec is read when the body runs, so the format sent is whatever the codec reports at
     * that moment.
     */
    public final MediaCodec $codec;

    public OutputFormatNotifier(NotifierHost owner, MediaCodec codec, Continuation completion) {
        super(2, completion);
        this.owner = owner;
        this.$codec = codec;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new OutputFormatNotifier(this.owner, this.$codec, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((OutputFormatNotifier)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The adapter must be of the fully qualified CallbackAdapter type named here, not the
        // app.adapter one, or the cast throws ClassCastException.
        com.talralin.flutterlocalnotifications.CallbackAdapter callbackAdapter = (com.talralin.flutterlocalnotifications.CallbackAdapter)this.owner.adapter;
        // This throws IllegalStateException if the codec's state does not allow reading its output
        // format.
        MediaFormat outputFormat = this.$codec.getOutputFormat();
        Map<String, MediaFormat> payload = MapsKt.mapOf(new Pair<>("audioFormat", outputFormat));
        // The payload has one entry. For example, a format read here arrives as the single value
        // under "audioFormat" with code 1.
        callbackAdapter.handleMergeEvent(1, payload);
        return Unit.INSTANCE;
    }
}
