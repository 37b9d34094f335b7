/*
 * Launches a VideoDecodeTask for the holder on the IO dispatcher, inside the scope this lambda is
 * invoked with. create records the scope on a new instance that shares the holder. invoke then
 * runs the body once, and it returns as soon as the task is started, without waiting for decoding.
 */
package app.export;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class VideoDecodeLauncher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set only in create. invokeSuspend casts it to CoroutineScope and depends on it being
     * present.
     */
    public Object scope;
    public final ChatRecorderHolder owner;

    public VideoDecodeLauncher(ChatRecorderHolder owner, Continuation completion) {
        super(2, completion);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        VideoDecodeLauncher launcher = new VideoDecodeLauncher(this.owner, completion);
        launcher.scope = value;
        return launcher;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((VideoDecodeLauncher)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume value is rethrown here, before the decode task is started.
        ResultKt.throwOnFailure(result);
        // Decoding runs on IO threads, and the task is a child of the stored scope, so cancelling
        // that scope cancels decoding.
        BuildersKt.launch((CoroutineScope)this.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new VideoDecodeTask(this.owner, null));
        return Unit.INSTANCE;
    }
}
