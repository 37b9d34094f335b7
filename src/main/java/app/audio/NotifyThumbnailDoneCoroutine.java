/*
 * Sends the final reply of the sized-thumbnail flow. It runs on the main dispatcher, where
 * GenerateSizedThumbnailCoroutine launches it.
 */
package app.audio;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;

/**
 * Answers the result with true. GenerateSizedThumbnailCoroutine launches it after
 * ImageResizer.resize returns, so an exception there sends no reply.
 */
public final class NotifyThumbnailDoneCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result result;

    public NotifyThumbnailDoneCoroutine(MethodChannel.Result result, Continuation continuation) {
        super(2, continuation);
        this.result = result;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Recreated with only the result, since the scope value is unused.
        return new NotifyThumbnailDoneCoroutine(this.result, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((NotifyThumbnailDoneCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        // The reply carries no path. The caller already passed the output path in, and this is the
        // only place the flow answers the result.
        this.result.success(Boolean.TRUE);
        return Unit.INSTANCE;
    }
}
