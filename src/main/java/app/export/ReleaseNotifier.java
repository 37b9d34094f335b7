/*
 * A coroutine body tied to a VideoExporter rather than a NotifierHost. Started through invoke, it
 * fetches the exporter's completion callback when it runs, hands it one event and returns Unit
 * without suspending.
 */
package app.export;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Sends event code 4 with an empty map to the exporter's completion callback.
 */
public final class ReleaseNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * getCompletion is called when the body runs, not when the notifier is built.
     */
    public final VideoExporter owner;

    public ReleaseNotifier(VideoExporter owner, Continuation completion) {
        super(2, completion);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The scope value is unused, and the copy keeps the same exporter.
        return new ReleaseNotifier(this.owner, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ReleaseNotifier)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // This runs against VideoExporter, not NotifierHost. A null completion throws
        // NullPointerException here.
        this.owner.getCompletion().handleMergeEvent(4, MapsKt.emptyMap());
        return Unit.INSTANCE;
    }
}
