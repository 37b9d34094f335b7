/*
 * Starts an AudioEncodeJob for the owner on the IO dispatcher, as a child of the coroutine scope
 * this lambda is run in. invoke gets a fresh instance from create, which stores that scope, and
 * then runs invokeSuspend once. The launch does not wait for the job, so this lambda returns Unit
 * right away while the encoding goes on separately.
 */
package app.export;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import host.NotifierHost;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class AudioEncodeLauncher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Receiver scope stored by create. invokeSuspend casts it to CoroutineScope, so it must be set
     * before the body runs.
     */
    public Object scope;
    public final NotifierHost owner;

    public AudioEncodeLauncher(NotifierHost owner, Continuation completion) {
        super(2, completion);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        AudioEncodeLauncher launcher = new AudioEncodeLauncher(this.owner, completion);
        launcher.scope = value;
        return launcher;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((AudioEncodeLauncher)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the resume value carries a failure, so no job is started after an error.
        ResultKt.throwOnFailure(result);
        // Since the job is a child of the stored scope, cancelling that scope also cancels the
        // encode job.
        BuildersKt.launch((CoroutineScope)this.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new AudioEncodeJob(this.owner, null));
        return Unit.INSTANCE;
    }
}
