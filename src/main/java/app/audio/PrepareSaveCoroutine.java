package app.audio;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.util.Map;
import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Launches ImageUploadTask as a child of the starting scope and returns without waiting. It never
 * answers the channel itself.
 */
public final class PrepareSaveCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result channel;
    public final String extra;
    public final Map arguments;
    public final OssPlugin options;
    public final String name;

    public final String folder;
    public Object scope;

    public PrepareSaveCoroutine(String name, String folder, Map arguments, OssPlugin options, String extra, MethodChannel.Result channel, Continuation continuation) {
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
        PrepareSaveCoroutine saveCoroutine = new PrepareSaveCoroutine(this.name, this.folder, this.arguments, this.options, this.extra, (MethodChannel.Result) this.channel, continuation);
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
        ResultKt.throwOnFailure(result);
        // Values are forwarded unchanged in constructor order, and the channel goes to
        // ImageUploadTask along with them.
        BuildersKt.launch((CoroutineScope) this.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new ImageUploadTask(this.name, this.folder, this.arguments, this.options, this.extra, (MethodChannel.Result) this.channel));
        return Unit.INSTANCE;
    }
}
