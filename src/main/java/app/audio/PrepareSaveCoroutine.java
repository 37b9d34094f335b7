package app.audio;

import A6.Function2;
import J6.CoroutineScope;
import app.jaltenia.Unit;
import r6.Continuation;
import s6.CoroutineSingletons;
import t6.SuspendLambda;

import java.util.Map;

/**
 * Launches ImageUploadTask as a child of the starting scope and returns without waiting. It never
 * answers the channel itself.
 */
public final class PrepareSaveCoroutine extends SuspendLambda implements Function2 {
    public final M5.o_2 channel;
    public final String extra;
    public final Map arguments;
    public final OssPlugin options;
    public final String name;

    public final String folder;
    public Object scope;

    public PrepareSaveCoroutine(String name, String folder, Map arguments, OssPlugin options, String extra, L5.j channel, Continuation continuation) {
        super(2, continuation);
        this.name = name;
        this.folder = folder;
        this.arguments = arguments;

        this.options = options;
        this.extra = extra;

        this.channel = channel;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        PrepareSaveCoroutine saveCoroutine = new PrepareSaveCoroutine(this.name, this.folder, this.arguments, this.options, this.extra, (L5.j) this.channel, continuation);
        // Saved so invokeSuspend can launch the child in the scope passed to create.
        saveCoroutine.scope = scope;
        return saveCoroutine;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PrepareSaveCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        N3.a_2.X(result);
        // Values are forwarded unchanged in constructor order, and the channel goes to
        // ImageUploadTask along with them.
        J6.E_2.c((CoroutineScope) this.scope, J6.M_2.b, new ImageUploadTask(this.name, this.folder, this.arguments, this.options, this.extra, (L5.j) this.channel, null), 2);
        return Unit.INSTANCE;
    }
}
