package app.audio;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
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
 * Creates a square thumbnail at thumbnailPath, then launches NotifyThumbnailDoneCoroutine to
 * answer the channel.
 */
public final class GenerateSizedThumbnailCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result channel;
    public final int size;
    public final String thumbnailPath;

    public final String videoPath;

    public GenerateSizedThumbnailCoroutine(String videoPath, int size, String thumbnailPath, MethodChannel.Result channel, Continuation continuation) {
        super(2, continuation);
        this.videoPath = videoPath;
        this.size = size;
        this.thumbnailPath = thumbnailPath;

        this.channel = channel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new GenerateSizedThumbnailCoroutine(this.videoPath, this.size, this.thumbnailPath, (MethodChannel.Result) this.channel, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((GenerateSizedThumbnailCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;

        ResultKt.throwOnFailure(result);
        // The int size is widened and used for both width and height, e.g. 150 gives 150.0 by
        // 150.0.
        double dimension = this.size;
        String videoPath = this.videoPath;
        ImageResizer.resize(videoPath, new Double(dimension), new Double(dimension), new Integer(100), this.thumbnailPath);
        return BuildersKt.launch(GlobalScope.INSTANCE, MainDispatcherLoader.dispatcher, CoroutineStart.DEFAULT, new NotifyThumbnailDoneCoroutine((MethodChannel.Result) this.channel, null));
    }
}
