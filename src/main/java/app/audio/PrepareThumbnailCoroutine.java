/*
 * First step of the fixed-size thumbnail flow, run in the caller's scope. The chain continues
 * through GenerateThumbnailCoroutine on the IO dispatcher and ends with NotifyDoneCoroutine on the
 * main dispatcher.
 */
package app.audio;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Launches GenerateThumbnailCoroutine as a child of the starting scope and returns without
 * waiting. The result is handed to the child.
 */
public final class PrepareThumbnailCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result result;
    public final String imageKey;

    public final String imagePath;
    /**
     * Assigned by create and read by invokeSuspend as the CoroutineScope to launch into.
     * Cancelling that scope cancels the child.
     */
    public Object scope;

    public PrepareThumbnailCoroutine(String imagePath, String imageKey, MethodChannel.Result result, Continuation continuation) {
        super(2, continuation);
        this.imagePath = imagePath;
        this.imageKey = imageKey;

        this.result = result;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        PrepareThumbnailCoroutine thumbnailCoroutine = new PrepareThumbnailCoroutine(this.imagePath, this.imageKey, this.result, continuation);
        // The scope is not a constructor argument, so it is attached here before invoke calls
        // invokeSuspend.
        thumbnailCoroutine.scope = scope;
        return thumbnailCoroutine;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PrepareThumbnailCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        // launch starts the lambda through its create, which builds a fresh instance with a real
        // continuation. The null passed here only sits on the template instance.
        BuildersKt.launch((CoroutineScope) this.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new GenerateThumbnailCoroutine(this.imagePath, this.imageKey, this.result, null));
        return Unit.INSTANCE;
    }
}
