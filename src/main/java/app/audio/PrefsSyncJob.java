package app.audio;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Carries path, key, extras and sink into a coroutine body that passes them on to an
 * ImageSetUploadTask.
 */
public final class PrefsSyncJob extends SuspendLambda implements Function2 {
   public Object receiver;
   public final String path;
   public final String key;
   public final Map extras;
   public final M5.o_2 sink;

   public PrefsSyncJob(String path,
                       String key,
                       Map extras,
                       L5.j resultCallback,
                       Continuation continuation) {
      this.path = path;
      this.key = key;
      this.extras = extras;
      this.sink = resultCallback;
      super(2, continuation);
   }

   /**
    * Copies the captured values into a new job for the given continuation. The receiver is stored
    * only here, so the scope read in invokeSuspend exists only when the job is reached through
    * create.
    */
   public final Continuation create(Object receiver, Continuation continuation) {
      String key = this.key;
      L5.j sink = (L5.j) this.sink;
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
      N3.a_2.X(result);
      CoroutineScope scope = (CoroutineScope) this.receiver;
      Q6.c_2 context = J6.M_2.b;
      Map extras = this.extras;
      // The sink is only assigned from an L5.j, so this cast always holds.
      L5.j sink = (L5.j) this.sink;
      String path = this.path;
      String key = this.key;
      J6.E_2.c(scope, context, new ImageSetUploadTask(path, key, extras, sink, null), 2);
      return Unit.INSTANCE;
   }
}
