package app.audio;

import A6.Function2;
import J6.CoroutineScope;
import app.jaltenia.Unit;
import r6.Continuation;
import s6.CoroutineSingletons;
import t6.SuspendLambda;

/**
 * Launches GenerateSizedThumbnailCoroutine as a child of the starting scope and returns without
 * waiting for the thumbnail.
 */
public final class PrepareSizedThumbnailCoroutine extends SuspendLambda implements Function2 {
    public final M5.o_2 channel;
    public final String folder;
    public final int size;

    public final String videoPath;
    public Object scope;

    public PrepareSizedThumbnailCoroutine(String videoPath, int size, String folder, L5.j channel, Continuation continuation) {
        super(2, continuation);
        this.videoPath = videoPath;
        this.size = size;
        this.folder = folder;

        this.channel = channel;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        PrepareSizedThumbnailCoroutine sizedThumbnailCoroutine = new PrepareSizedThumbnailCoroutine(this.videoPath, this.size, this.folder, (L5.j) this.channel, continuation);
        sizedThumbnailCoroutine.scope = scope;
        return sizedThumbnailCoroutine;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PrepareSizedThumbnailCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        N3.a_2.X(result);
        // folder is passed as the thumbnail path itself with nothing appended, so it must be the
        // full output file path.
        J6.E_2.c((CoroutineScope) this.scope, J6.M_2.b, new GenerateSizedThumbnailCoroutine(this.videoPath, this.size, this.folder, (L5.j) this.channel, null), 2);
        return Unit.INSTANCE;
    }
}
