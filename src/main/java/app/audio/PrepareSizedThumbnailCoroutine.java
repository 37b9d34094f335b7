/*
 * Starts the sized-thumbnail flow. create captures the scope it is given, and invokeSuspend
 * launches GenerateSizedThumbnailCoroutine on Dispatchers.getIO() as a child of that scope, then
 * returns without waiting. The result, size and output path pass through unchanged, so
 * NotifyThumbnailDoneCoroutine sends the reply later on the main thread.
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

public final class PrepareSizedThumbnailCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result result;
    public final String outputPath;
    public final int size;

    public final String imagePath;
    /**
     * Holds the invoking scope. create assigns it, and invokeSuspend casts it to CoroutineScope to
     * launch the child.
     */
    public Object scope;

    public PrepareSizedThumbnailCoroutine(String imagePath, int size, String outputPath, MethodChannel.Result result, Continuation continuation) {
        super(2, continuation);
        this.imagePath = imagePath;
        this.size = size;
        this.outputPath = outputPath;

        this.result = result;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        PrepareSizedThumbnailCoroutine sizedThumbnailCoroutine = new PrepareSizedThumbnailCoroutine(this.imagePath, this.size, this.outputPath, this.result, continuation);
        // Needed because the constructor does not take the scope, and invokeSuspend launches into
        // it.
        sizedThumbnailCoroutine.scope = scope;
        return sizedThumbnailCoroutine;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PrepareSizedThumbnailCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        // outputPath is passed as the thumbnail path itself with nothing appended, so it must be the
        // full output file path.
        BuildersKt.launch((CoroutineScope) this.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new GenerateSizedThumbnailCoroutine(this.imagePath, this.size, this.outputPath, this.result, null));
        // Returns immediately, so an exception in the child does not surface here and the reply
        // depends on the child finishing.
        return Unit.INSTANCE;
    }
}
