package app.audio;

import A6.Function2;
import J6.CoroutineScope;
import app.jaltenia.Unit;
import r6.Continuation;
import s6.CoroutineSingletons;
import t6.SuspendLambda;

/**
 * Replies true on the channel. GenerateSizedThumbnailCoroutine launches it after createThumbnail
 * returns, so an exception there sends no reply.
 */
public final class NotifyThumbnailDoneCoroutine extends SuspendLambda implements Function2 {
    public final M5.o_2 channel;

    public NotifyThumbnailDoneCoroutine(L5.j channel, Continuation continuation) {
        super(2, continuation);
        this.channel = channel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new NotifyThumbnailDoneCoroutine((L5.j) this.channel, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((NotifyThumbnailDoneCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        N3.a_2.X(result);
        this.channel.c(Boolean.TRUE);
        return Unit.INSTANCE;
    }
}
