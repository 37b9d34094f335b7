package app.audio;

import A6.Function2;
import J6.CoroutineScope;
import app.jaltenia.Unit;
import r6.Continuation;
import t6.SuspendLambda;

/**
 * Sends the saved gallery path back as the channel's reply. The path is empty when no entry or no
 * readable file path was produced.
 */
public final class ReportPathCoroutine extends SuspendLambda implements Function2 {
    public final M5.o_2 channel;
    public final String path;

    public ReportPathCoroutine(L5.j channel, String path, Continuation continuation) {
        super(2, continuation);
        this.channel = channel;
        this.path = path;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        L5.j channel = (L5.j) this.channel;

        String path = this.path;
        return new ReportPathCoroutine(channel, path, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ReportPathCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        N3.a_2.X(result);
        this.channel.c(this.path);
        return Unit.INSTANCE;
    }
}
