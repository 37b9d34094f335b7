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
 * Launches GenerateThumbnailCoroutine as a child of the starting scope and returns without
 * waiting. The channel is handed to the child.
 */
public final class PrepareThumbnailCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result channel;
    public final String videoId;

    public final String videoPath;
    public Object scope;

    public PrepareThumbnailCoroutine(String videoPath, String videoId, MethodChannel.Result channel, Continuation continuation) {
        super(2, continuation);
        this.videoPath = videoPath;
        this.videoId = videoId;

        this.channel = channel;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        PrepareThumbnailCoroutine thumbnailCoroutine = new PrepareThumbnailCoroutine(this.videoPath, this.videoId, (MethodChannel.Result) this.channel, continuation);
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
        ResultKt.throwOnFailure(result);
        BuildersKt.launch((CoroutineScope) this.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new GenerateThumbnailCoroutine(this.videoPath, this.videoId, (MethodChannel.Result) this.channel, null));
        return Unit.INSTANCE;
    }
}
