/*
 * Builds a coroutine body that, when started, delivers one event to the host's adapter through
 * handleMergeEvent. It finishes at once, since the body has no suspension point.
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
 * Reports event code 2 with an empty payload to the owner's adapter. It matches ReadyNotifier
 * except for the integer code.
 */
public final class CompletionNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NotifierHost owner;

    public CompletionNotifier(NotifierHost owner, Continuation completion) {
        super(2, completion);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The value argument is dropped and only the host carries over, so separate runs share no
        // state except the host.
        return new CompletionNotifier(this.owner, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CompletionNotifier)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The Unit passed in by invoke goes straight through, while a failure Result throws
        // instead. The adapter cast fails if the host holds a different adapter class.
        ResultKt.throwOnFailure(result);
        ((com.talralin.flutterlocalnotifications.CallbackAdapter)this.owner.adapter).handleMergeEvent(2, MapsKt.emptyMap());
        return Unit.INSTANCE;
    }
}
