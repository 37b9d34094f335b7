/*
 * Entry step of the stop chain: moves the stop work from the caller's thread to
 * Dispatchers.getIO(). Its own invokeSuspend finishes at once with Unit, and
 * NotifyStoppedCoroutine answers the Flutter callback later.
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
 * Takes the scope it was started in and launches a new StopRecordingCoroutine in it on
 * Dispatchers.getIO(), carrying keepFile, filePath and the callback.
 */
public final class StopRecordingLauncher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * CoroutineScope captured by create and used as the parent of the launched
     * StopRecordingCoroutine; invokeSuspend needs create to have run first, which invoke ensures.
     */
    public Object scope;
    /**
     * Passed on unchanged; false makes StopRecordingCoroutine delete the file.
     */
    public final boolean keepFile;
    public final String filePath;
    public final MethodChannel.Result callback;

    public StopRecordingLauncher(boolean keep, String path, MethodChannel.Result callback, Continuation completion) {
        super(2, completion);
        this.keepFile = keep;
        this.filePath = path;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        StopRecordingLauncher launcher = new StopRecordingLauncher(this.keepFile, this.filePath, this.callback, completion);
        // Only the instance built here carries the scope, so the instance returned from create is
        // the one that must run.
        launcher.scope = value;
        return launcher;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((StopRecordingLauncher) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        // This method does not suspend, and the Job that launch returns is not used.
        BuildersKt.launch(coroutineScope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new StopRecordingCoroutine(keepFile, filePath, callback, null));
        return Unit.INSTANCE;
    }
}
