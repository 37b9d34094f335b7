/*
 * A coroutine body that ProcessorDirectorySetup launches on the main dispatcher once the processor
 * directory step has run. It pushes one event to the host's adapter and finishes without
 * suspending.
 */
package app.export;

import app.adapter.CallbackAdapter;
import host.NotifierHost;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Sends event code 0 with an empty map through CallbackAdapter.onAudioEvent, unlike ReadyNotifier,
 * which uses a different adapter type.
 */
public final class ChannelReadyNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NotifierHost owner;

    public ChannelReadyNotifier(NotifierHost owner, Continuation completion) {
        // Arity 2 matches Function2, whose two arguments are the receiving scope and the
        // continuation.
        super(2, completion);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The scope argument is ignored, so each start gets a fresh instance that shares the same
        // host.
        return new ChannelReadyNotifier(this.owner, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ChannelReadyNotifier)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // This rethrows if the coroutine was resumed with a failed Result. The adapter cast below
        // throws ClassCastException when the host holds another adapter type.
        ResultKt.throwOnFailure(result);
        ((CallbackAdapter)this.owner.adapter).onAudioEvent(0, MapsKt.emptyMap());
        return Unit.INSTANCE;
    }
}
