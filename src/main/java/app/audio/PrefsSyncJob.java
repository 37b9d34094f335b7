package app.audio;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Carries path, key, extras and sink into a coroutine body that passes them on to an
 * ImageSetUploadTask.
 */
public final class PrefsSyncJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object receiver;
   public final String path;
   public final String key;
   public final Map extras;
   public final MethodChannel.Result sink;

   public PrefsSyncJob(String path,
                       String key,
                       Map extras,
                       MethodChannel.Result resultCallback,
                       Continuation continuation) {
      super(2, continuation);
      this.path = path;
      this.key = key;
      this.extras = extras;
      this.sink = resultCallback;
   }

   /**
    * Copies the captured values into a new job for the given continuation. The receiver is stored
    * only here, so the scope read in invokeSuspend exists only when the job is reached through
    * create.
    */
   public final Continuation create(Object receiver, Continuation continuation) {
      String key = this.key;
      MethodChannel.Result sink = (MethodChannel.Result) this.sink;
      PrefsSyncJob job = new PrefsSyncJob(this.path, key, this.extras, sink, continuation);
      job.receiver = receiver;
      return job;
   }

   public final Object invoke(Object scope, Object completion) {
      PrefsSyncJob job = (PrefsSyncJob) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      CoroutineScope scope = (CoroutineScope) this.receiver;
      CoroutineDispatcher context = Dispatchers.getIO();
      Map extras = this.extras;
      // The sink is only assigned from a MethodChannel.Result, so this cast always holds.
      MethodChannel.Result sink = (MethodChannel.Result) this.sink;
      String path = this.path;
      String key = this.key;
      BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, new ImageSetUploadTask(path, key, extras, sink));
      return Unit.INSTANCE;
   }
}
