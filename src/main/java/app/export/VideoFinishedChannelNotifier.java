/*
 * On each invoke, create builds a new instance that shares the same holder and ignores the scope.
 * invokeSuspend then calls the callback once and completes without suspending.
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
 * Reports event code 3 with an empty map through the holder's callback. It differs from
 * MuxerReadyChannelNotifier only in the code.
 */
public final class VideoFinishedChannelNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Its callback field is read in the body, so it must be non-null by the time this runs.
     */
    public final ChatRecorderHolder owner;

    public VideoFinishedChannelNotifier(ChatRecorderHolder owner, Continuation completion) {
        super(2, completion);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new VideoFinishedChannelNotifier(this.owner, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((VideoFinishedChannelNotifier)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume value is rethrown here, so the event is not sent.
        ResultKt.throwOnFailure(result);
        // The callback runs on whatever dispatcher runs this lambda. The empty map means no data
        // goes with code 3.
        this.owner.callback.onAudioEvent(3, MapsKt.emptyMap());
        return Unit.INSTANCE;
    }
}
