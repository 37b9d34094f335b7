/*
 * Answers the Flutter stop-recording call with true once the recorder has been handled.
 * StopRecordingCoroutine launches it on the main dispatcher after stopping the recorder and either
 * deleting or keeping the file.
 */
package app.audio;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class NotifyStoppedCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result callback;

    public NotifyStoppedCoroutine(MethodChannel.Result callback, Continuation completion) {
        super(2, completion);
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new NotifyStoppedCoroutine(this.callback, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((NotifyStoppedCoroutine) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        // The reply is always true; this coroutine sends no failure value.
        callback.success(Boolean.TRUE);
        return Unit.INSTANCE;
    }
}
