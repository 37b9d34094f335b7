package app.audio;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Sends the saved gallery path back as the channel's reply. The path is empty when no entry or no
 * readable file path was produced.
 */
public final class ReportPathCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result channel;
    public final String path;

    public ReportPathCoroutine(MethodChannel.Result channel, String path, Continuation continuation) {
        super(2, continuation);
        this.channel = channel;
        this.path = path;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        MethodChannel.Result channel = (MethodChannel.Result) this.channel;

        String path = this.path;
        return new ReportPathCoroutine(channel, path, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ReportPathCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        this.channel.success(this.path);
        return Unit.INSTANCE;
    }
}
