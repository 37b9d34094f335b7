package app.audio;

import A6.Function2;
import J6.CoroutineScope;
import app.jaltenia.Unit;
import r6.Continuation;
import s6.CoroutineSingletons;
import t6.SuspendLambda;

/**
 * Launches GenerateThumbnailCoroutine as a child of the starting scope and returns without
 * waiting. The channel is handed to the child.
 */
public final class PrepareThumbnailCoroutine extends SuspendLambda implements Function2 {
    public final M5.o_2 channel;
    public final String videoId;

    public final String videoPath;
    public Object scope;

    public PrepareThumbnailCoroutine(String videoPath, String videoId, L5.j channel, Continuation continuation) {
        super(2, continuation);
        this.videoPath = videoPath;
        this.videoId = videoId;

        this.channel = channel;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        PrepareThumbnailCoroutine thumbnailCoroutine = new PrepareThumbnailCoroutine(this.videoPath, this.videoId, (L5.j) this.channel, continuation);
        // Saved so invokeSuspend can launch the child in the scope passed to create.
        thumbnailCoroutine.scope = scope;
        return thumbnailCoroutine;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PrepareThumbnailCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        N3.a_2.X(result);
        J6.E_2.c((CoroutineScope) this.scope, J6.M_2.b, new GenerateThumbnailCoroutine(this.videoPath, this.videoId, (L5.j) this.channel, null), 2);
        return Unit.INSTANCE;
    }
}
