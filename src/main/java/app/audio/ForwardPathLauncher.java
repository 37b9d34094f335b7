/*
 * Starts the export chain the same way as ExportAudioLauncher. invoke calls create, which records
 * the coroutine scope, and then runs invokeSuspend, which hands filePath and the Flutter callback
 * to a new ExportAudioFile. The reply to the callback comes later from NotifyPathCoroutine, not
 * from here.
 */
package app.audio;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ForwardPathLauncher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Scope set in create and read once in invokeSuspend; it stays null on an instance built only
     * by the constructor.
     */
    public Object scope;
    public final String filePath;
    public final MethodChannel.Result callback;

    public ForwardPathLauncher(MethodChannel.Result callback, String path, Continuation completion) {
        super(2, completion);
        this.filePath = path;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        ForwardPathLauncher launcher = new ForwardPathLauncher(this.callback, this.filePath, completion);
        launcher.scope = value;
        return launcher;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((ForwardPathLauncher) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Launches a new ExportAudioFile for filePath on Dispatchers.getIO(). It returns Unit
     * without suspending and without using the Job that launch returns.
     */
    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        // The child coroutine inherits this scope's job, so cancelling the scope cancels the
        // export too.
        BuildersKt.launch(coroutineScope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new ExportAudioFile(callback, filePath, null));
        return Unit.INSTANCE;
    }
}
