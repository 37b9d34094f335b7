/*
 * Delivers the gallery path found by SaveVideoToGalleryCoroutine. That coroutine launches this one
 * in GlobalScope on the main dispatcher, so the reply goes out from the main thread.
 */
package app.audio;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Sends the saved gallery path back as the reply. The path is empty when no entry or no
 * readable file path was produced.
 */
public final class ReportPathCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result result;
    public final String path;

    public ReportPathCoroutine(MethodChannel.Result result, String path, Continuation continuation) {
        super(2, continuation);
        this.result = result;
        this.path = path;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Copies both captured values into an instance bound to the new continuation; the scope
        // value is ignored.
        MethodChannel.Result result = this.result;

        String path = this.path;
        return new ReportPathCoroutine(result, path, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ReportPathCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        // Success is sent even when path is empty, so callers must treat an empty string as the
        // failure case rather than expect an error reply.
        this.result.success(this.path);
        return Unit.INSTANCE;
    }
}
