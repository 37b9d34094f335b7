/*
 * Delivers one state code and message to each listener in PlaybackController's shared list.
 * Delivery is direct and in order, on whatever dispatcher runs this lambda. invoke rebuilds the
 * lambda from the captured state and message, ignores the scope, and runs the loop once.
 */
package app.export;

import app.audio.PlaybackController;
import app.video.plugin.EditorListener;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;
import java.util.Iterator;

public final class ListenerBroadcaster extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int $state;
    /**
     * The only constructor sets this to false, so listeners always receive false from this class.
     */
    public final boolean $error;
    public final String $message;

    public ListenerBroadcaster(int state, String message, Continuation completion) {
        super(2, completion);
        this.$state = state;
        this.$error = false;
        this.$message = message;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The scope is not needed because the body uses only the captured values.
        return new ListenerBroadcaster(this.$state, this.$message, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ListenerBroadcaster)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The list is read when the body runs, not when the lambda is built, so listeners added in
        // between are included.
        ArrayList listeners = PlaybackController.listeners;
        Iterator iterator = listeners.iterator();

        // Forward the state change to every registered listener
        while (iterator.hasNext()) {
            // Each entry is cast to EditorListener, so any other type in the list throws
            // ClassCastException. Because ArrayList's iterator is fail-fast, a listener that adds
            // or removes entries during delivery makes this loop throw.
            EditorListener listener = (EditorListener)iterator.next();
            listener.onEvent(this.$state, this.$message, this.$error);
        }

        return Unit.INSTANCE;
    }
}
