/*
 * Resizes an image into a square of the requested side, writes it to a path the caller gives, then
 * hands the reply to the main thread. PrepareSizedThumbnailCoroutine launches it on the IO
 * dispatcher, so the blocking resize runs off the main thread. It then launches
 * NotifyThumbnailDoneCoroutine on Dispatchers.getMain() in GlobalScope, which makes that reply
 * step independent of the caller's scope.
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
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Dispatchers;

/**
 * Creates a square thumbnail at thumbnailPath, then launches NotifyThumbnailDoneCoroutine to
 * answer the result.
 */
public final class GenerateSizedThumbnailCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result result;
    public final int size;
    public final String thumbnailPath;

    public final String imagePath;

    public GenerateSizedThumbnailCoroutine(String imagePath, int size, String thumbnailPath, MethodChannel.Result result, Continuation continuation) {
        super(2, continuation);
        this.imagePath = imagePath;
        this.size = size;
        this.thumbnailPath = thumbnailPath;

        this.result = result;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Copies every captured value into a fresh instance bound to the new continuation. The
        // incoming value is ignored because this lambda never reads its scope.
        return new GenerateSizedThumbnailCoroutine(this.imagePath, this.size, this.thumbnailPath, this.result, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((GenerateSizedThumbnailCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        // Rethrows before any work if the coroutine was resumed with a failure.
        ResultKt.throwOnFailure(value);
        // The int size is widened to double and used for both width and height, so a size of 128
        // requests a 128 by 128 image.
        double dimension = this.size;
        String imagePath = this.imagePath;
        ImageResizer.resize(imagePath, dimension, dimension, 100, this.thumbnailPath);
        // Runs only after resize returns, so the reply step starts only once the output file has
        // been written.
        return BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, new NotifyThumbnailDoneCoroutine(this.result, null));
    }
}
