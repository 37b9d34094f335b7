/*
 * Starts ProcessorDirectorySetup for the owner on the IO dispatcher, as a child of the scope this
 * lambda is invoked with. create stores that scope on a new instance, and invoke runs its body
 * once. The folder work and the later main-thread notice happen in the launched coroutine, so this
 * lambda returns Unit without waiting.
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

public final class ProcessorSetupLauncher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Filled in by create and cast to CoroutineScope in the body, so it must be set first.
     */
    public Object scope;
    public final NotifierHost owner;

    public ProcessorSetupLauncher(NotifierHost owner, Continuation completion) {
        super(2, completion);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        ProcessorSetupLauncher launcher = new ProcessorSetupLauncher(this.owner, completion);
        launcher.scope = value;
        return launcher;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ProcessorSetupLauncher)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume value is rethrown here, so no setup is launched.
        ResultKt.throwOnFailure(result);
        // The directory setup runs off the caller's thread. Cancelling the parent scope before it
        // starts also stops it.
        BuildersKt.launch((CoroutineScope)this.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new ProcessorDirectorySetup(this.owner, null));
        return Unit.INSTANCE;
    }
}
