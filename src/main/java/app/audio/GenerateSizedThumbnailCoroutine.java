package app.audio;

import A6.Function2;
import J6.CoroutineScope;
import a.AppRuntime;
import app.jaltenia.Unit;
import r6.Continuation;
import s6.CoroutineSingletons;
import t6.SuspendLambda;

/**
 * Creates a square thumbnail at thumbnailPath, then launches NotifyThumbnailDoneCoroutine to
 * answer the channel.
 */
public final class GenerateSizedThumbnailCoroutine extends SuspendLambda implements Function2 {
    public final M5.o_2 channel;
    public final int size;
    public final String thumbnailPath;

    public final String videoPath;

    public GenerateSizedThumbnailCoroutine(String videoPath, int size, String thumbnailPath, L5.j channel, Continuation continuation) {
        super(2, continuation);
        this.videoPath = videoPath;
        this.size = size;
        this.thumbnailPath = thumbnailPath;

        this.channel = channel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new GenerateSizedThumbnailCoroutine(this.videoPath, this.size, this.thumbnailPath, (L5.j) this.channel, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((GenerateSizedThumbnailCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;

        N3.a_2.X(result);
        // The int size is widened and used for both width and height, e.g. 150 gives 150.0 by
        // 150.0.
        double dimension = this.size;
        String videoPath = this.videoPath;
        AppRuntime.createThumbnail(videoPath, new Double(dimension), new Double(dimension), new Integer(100), this.thumbnailPath);
        return J6.E_2.q(J6.a0_2.a, O6.o_2.a, new NotifyThumbnailDoneCoroutine((L5.j) this.channel, null), 2);
    }
}
