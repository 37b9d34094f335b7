/*
 * Wraps a host reference in a two-argument suspend lambda whose only work is one handleMergeEvent
 * call on the host's adapter. create and invoke let the coroutine runtime make a fresh copy for
 * each start and run it with Unit.
 */
package app.export;

import host.NotifierHost;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that reports event code 0 with an empty payload to the owner's adapter. It never
 * suspends, so it completes in a single step.
 */
public final class ReadyNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Read only inside invokeSuspend, so its adapter field is looked up when the body runs, not
     * captured at construction.
     */
    public final NotifierHost owner;

    public ReadyNotifier(NotifierHost owner, Continuation completion) {
        super(2, completion);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ReadyNotifier(this.owner, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ReadyNotifier)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows when the coroutine is resumed with a failed Result.
        ResultKt.throwOnFailure(result);
        ((com.talralin.flutterlocalnotifications.CallbackAdapter)this.owner.adapter).handleMergeEvent(0, MapsKt.emptyMap());
        return Unit.INSTANCE;
    }
}
