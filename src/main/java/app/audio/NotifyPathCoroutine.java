/*
 * Last step of the export chain: answers the Flutter method call with the saved file path.
 * ExportAudioFile launches it on the main dispatcher with either the MediaStore path or an empty
 * string.
 */
package app.audio;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class NotifyPathCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result callback;
    /**
     * The path to report, or "" when the export found no stored path.
     */
    public final String message;

    public NotifyPathCoroutine(MethodChannel.Result callback, String message, Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new NotifyPathCoroutine(this.callback, this.message, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((NotifyPathCoroutine) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        // success is called once per run, which completes the pending Flutter result.
        callback.success(message);
        return Unit.INSTANCE;
    }
}
