/*
 * Starts a gallery save. create stores the scope it is given, and invokeSuspend launches
 * SaveVideoToGalleryCoroutine on Dispatchers.getIO() as a child of that scope, then returns
 * without waiting. The result travels with the source path, and ReportPathCoroutine sends the
 * reply later.
 */
package app.audio;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class StartSaveVideoCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result result;
    public final String path;
    /**
     * Assigned by create and cast to CoroutineScope in invokeSuspend; the child is launched into
     * it, so cancelling that scope stops the save.
     */
    public Object scope;

    public StartSaveVideoCoroutine(MethodChannel.Result result, String path, Continuation continuation) {
        super(2, continuation);
        this.path = path;

        this.result = result;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        StartSaveVideoCoroutine start = new StartSaveVideoCoroutine(this.result, this.path, continuation);
        // The constructor has no scope parameter, so the scope is attached here before invoke runs
        // invokeSuspend.
        start.scope = scope;
        return start;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((StartSaveVideoCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        // The blocking file copy goes to the IO dispatcher so it does not run on the caller's
        // thread.
        BuildersKt.launch((CoroutineScope) this.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new SaveVideoToGalleryCoroutine(this.result, this.path, null));
        return Unit.INSTANCE;
    }
}
