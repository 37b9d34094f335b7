/*
 * Writes a fixed 200 by 200 thumbnail of an image into a per-key folder under the app root
 * directory, then replies on the main thread. PrepareThumbnailCoroutine launches it on the IO
 * dispatcher, so the blocking resize stays off the main thread. The reply is handed to
 * NotifyDoneCoroutine in GlobalScope on Dispatchers.getMain().
 */
package app.audio;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.crash.Constants;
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
 * Creates a 200 by 200 thumbnail of an image, then launches NotifyDoneCoroutine to answer the
 * result.
 */
public final class GenerateThumbnailCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result result;
    public final String imageKey;

    public final String imagePath;

    public GenerateThumbnailCoroutine(String imagePath, String imageKey, MethodChannel.Result result, Continuation continuation) {
        super(2, continuation);
        this.imagePath = imagePath;
        this.imageKey = imageKey;

        this.result = result;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Rebuilds the lambda from its captured values for the new continuation; the scope value
        // is not needed here.
        return new GenerateThumbnailCoroutine(this.imagePath, this.imageKey, this.result, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((GenerateThumbnailCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        // Rethrows at once if the coroutine was resumed with a failure.
        ResultKt.throwOnFailure(value);
        String imagePath = this.imagePath;
        // The target is built from Constants.rootDir, a slash, the image key and "/thumbnail".
        String thumbPath = Constants.getRootDir() + '/' + this.imageKey + "/thumbnail";

        // For a root dir of /r and an imageKey of k, the output goes to /r/k/thumbnail and the
        // source is read from imagePath.
        ImageResizer.resize(imagePath, 200.0, 200.0, 100, thumbPath);
        return BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, new NotifyDoneCoroutine(this.result, null));
    }
}
