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
import kotlinx.coroutines.Dispatchers;

/**
 * Launches GenerateSizedThumbnailCoroutine as a child of the starting scope and returns without
 * waiting for the thumbnail.
 */
public final class PrepareSizedThumbnailCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result channel;
    public final String folder;
    public final int size;

    public final String videoPath;
    public Object scope;

    public PrepareSizedThumbnailCoroutine(String videoPath, int size, String folder, MethodChannel.Result channel, Continuation continuation) {
        super(2, continuation);
        this.videoPath = videoPath;
        this.size = size;
        this.folder = folder;

        this.channel = channel;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        PrepareSizedThumbnailCoroutine sizedThumbnailCoroutine = new PrepareSizedThumbnailCoroutine(this.videoPath, this.size, this.folder, (MethodChannel.Result) this.channel, continuation);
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
        ResultKt.throwOnFailure(result);
        // folder is passed as the thumbnail path itself with nothing appended, so it must be the
        // full output file path.
        BuildersKt.launch((CoroutineScope) this.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new GenerateSizedThumbnailCoroutine(this.videoPath, this.size, this.folder, (MethodChannel.Result) this.channel, null));
        return Unit.INSTANCE;
    }
}
