package app.audio;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;

/**
 * Replies true on the channel. GenerateSizedThumbnailCoroutine launches it after createThumbnail
 * returns, so an exception there sends no reply.
 */
public final class NotifyThumbnailDoneCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result channel;

    public NotifyThumbnailDoneCoroutine(MethodChannel.Result channel, Continuation continuation) {
        super(2, continuation);
        this.channel = channel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new NotifyThumbnailDoneCoroutine((MethodChannel.Result) this.channel, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((NotifyThumbnailDoneCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        this.channel.success(Boolean.TRUE);
        return Unit.INSTANCE;
    }
}
