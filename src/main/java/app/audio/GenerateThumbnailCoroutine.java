package app.audio;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.crash.Constants;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.internal.MainDispatcherLoader;

/**
 * Creates a 200 by 200 thumbnail for a video, then launches NotifyDoneCoroutine to answer the
 * channel.
 */
public final class GenerateThumbnailCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result channel;
    public final String videoId;

    public final String videoPath;

    public GenerateThumbnailCoroutine(String videoPath, String videoId, MethodChannel.Result channel, Continuation continuation) {
        super(2, continuation);
        this.videoPath = videoPath;
        this.videoId = videoId;

        this.channel = channel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new GenerateThumbnailCoroutine(this.videoPath, this.videoId, (MethodChannel.Result) this.channel, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((GenerateThumbnailCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;

        ResultKt.throwOnFailure(result);
        String videoPath = this.videoPath;
        // The target is built from Constants.rootDir, a slash, the video id and "/thumbnail".
        String thumbPath = Constants.getRootDir() + '/' + this.videoId + "/thumbnail";

        // Both dimensions are fixed here. GenerateSizedThumbnailCoroutine takes them from its
        // caller instead.
        ImageResizer.resize(videoPath, new Double(200.0), new Double(200.0), new Integer(100), thumbPath);
        return BuildersKt.launch(GlobalScope.INSTANCE, MainDispatcherLoader.dispatcher, CoroutineStart.DEFAULT, new NotifyDoneCoroutine((MethodChannel.Result) this.channel, null));
    }
}
