/*
 * Makes sure a "processor" folder exists under the base directory from Constants. It then launches
 * ChannelReadyNotifier for the same host on the main dispatcher in GlobalScope. Errors while
 * building the path or creating the folder are printed and do not stop that launch. Unlike the
 * launchers, invokeSuspend returns the launched Job rather than Unit.
 */
package app.export;

import kotlinx.coroutines.BuildersKt;
import app.crash.Constants;
import host.NotifierHost;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.GlobalScope;

import java.io.File;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.internal.MainDispatcherLoader;

public final class ProcessorDirectorySetup extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NotifierHost $audio;

    public ProcessorDirectorySetup(NotifierHost audio, Continuation completion) {
        super(2, completion);
        this.$audio = audio;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ProcessorDirectorySetup(this.$audio, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ProcessorDirectorySetup)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume value is rethrown here, before either the folder step or the notifier
        // launch.
        ResultKt.throwOnFailure(result);

        try {
            // Make sure the processor working directory exists
            String path = Constants.getBaseDir() + "/processor";
            File folder = new File(path);
            if (!folder.exists()) {
                // mkdirs also creates any missing parent folders on the way.
                folder.mkdirs();
            }

            System.currentTimeMillis();
        } catch (Exception e) {
            // The exception is only printed, so the readiness notice below still goes out.
            e.printStackTrace();
        }

        // Report readiness back on the main dispatcher
        return BuildersKt.launch(GlobalScope.INSTANCE, MainDispatcherLoader.dispatcher, CoroutineStart.DEFAULT, new ChannelReadyNotifier(this.$audio, null));
    }
}
