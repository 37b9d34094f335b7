package app.audio;

import A6.Function2;
import J6.CoroutineScope;
import app.crash.Constants;
import a.AppRuntime;
import app.jaltenia.Unit;
import r6.Continuation;
import s6.CoroutineSingletons;
import t6.SuspendLambda;

/**
 * Creates a 200 by 200 thumbnail for a video, then launches NotifyDoneCoroutine to answer the
 * channel.
 */
public final class GenerateThumbnailCoroutine extends SuspendLambda implements Function2 {
    public final M5.o_2 channel;
    public final String videoId;

    public final String videoPath;

    public GenerateThumbnailCoroutine(String videoPath, String videoId, L5.j channel, Continuation continuation) {
        super(2, continuation);
        this.videoPath = videoPath;
        this.videoId = videoId;

        this.channel = channel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new GenerateThumbnailCoroutine(this.videoPath, this.videoId, (L5.j) this.channel, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((GenerateThumbnailCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;

        N3.a_2.X(result);
        String videoPath = this.videoPath;
        // The target is built from Constants.rootDir, a slash, the video id and "/thumbnail".
        String thumbPath = A.d_2.j(new StringBuilder().append(Constants.rootDir).append('/'), this.videoId, "/thumbnail");

        // Both dimensions are fixed here. GenerateSizedThumbnailCoroutine takes them from its
        // caller instead.
        AppRuntime.createThumbnail(videoPath, new Double(200.0), new Double(200.0), new Integer(100), thumbPath);
        return J6.E_2.q(J6.a0_2.a, O6.o_2.a, new NotifyDoneCoroutine((L5.j) this.channel, null), 2);
    }
}
