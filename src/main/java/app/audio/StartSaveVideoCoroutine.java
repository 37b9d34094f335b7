package app.audio;

import A6.Function2;
import J6.CoroutineScope;
import app.jaltenia.Unit;
import r6.Continuation;
import s6.CoroutineSingletons;
import t6.SuspendLambda;

/**
 * Entry point for a gallery save. It launches SaveVideoToGalleryCoroutine as a child of the
 * calling scope and returns at once.
 */
public final class StartSaveVideoCoroutine extends SuspendLambda implements Function2 {
    public final M5.o_2 channel;
    public final String path;
    public Object scope;

    public StartSaveVideoCoroutine(L5.j channel, String path, Continuation continuation) {
        super(2, continuation);
        this.path = path;

        this.channel = channel;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        StartSaveVideoCoroutine start = new StartSaveVideoCoroutine((L5.j) this.channel, this.path, continuation);
        // Kept so invokeSuspend can launch the child in the scope this coroutine was started with.
        start.scope = scope;
        return start;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((StartSaveVideoCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        N3.a_2.X(result);
        J6.E_2.c((CoroutineScope) this.scope, J6.M_2.b, new SaveVideoToGalleryCoroutine((L5.j) this.channel, this.path, null), 2);
        return Unit.INSTANCE;
    }
}
