/*
 * First step of an export chain: a short coroutine that moves the work off its starting thread by
 * launching ExportAudioFile as a child of its own scope. create must run before invokeSuspend
 * because only create stores the scope, and invoke calls the two in that order.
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

/**
 * Takes the scope it was started in and launches a new ExportAudioFile for filePath in it on
 * Dispatchers.getIO().
 */
public final class ExportAudioLauncher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the CoroutineScope received in create; it is typed Object and cast back in
     * invokeSuspend.
     */
    public Object scope;
    public final String filePath;
    public final MethodChannel.Result callback;

    public ExportAudioLauncher(MethodChannel.Result callback, String path, Continuation completion) {
        super(2, completion);
        this.filePath = path;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        ExportAudioLauncher launcher = new ExportAudioLauncher(this.callback, this.filePath, completion);
        launcher.scope = value;
        return launcher;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((ExportAudioLauncher) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        // Launching inside the given scope makes the export a child of that scope's job, so
        // cancelling the scope also cancels the export.
        BuildersKt.launch(coroutineScope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new ExportAudioFile(callback, filePath, null));
        // This method does not suspend, and the Job that launch returns is not used.
        return Unit.INSTANCE;
    }
}
