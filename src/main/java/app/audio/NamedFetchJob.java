package app.audio;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Carries two strings and a result callback into a coroutine body that passes them on to a
 * MediaBatchUploadTask.
 */
public final class NamedFetchJob extends SuspendLambda implements Function2 {
   public Object receiver;
   public final String first;
   public final String second;
   public final M5.o_2 dispatcher;

   public NamedFetchJob(String first,
                        String second,
                        L5.j resultCallback,
                        Continuation continuation) {
      this.first = first;
      this.second = second;
      this.dispatcher = resultCallback;
      super(2, continuation);
   }

   /**
    * Creates a copy bound to the new continuation. The receiver is assigned only here, so
    * invokeSuspend's scope exists only through create.
    */
   public final Continuation create(Object receiver, Continuation continuation) {
      String first = this.first;
      L5.j dispatcher = (L5.j) this.dispatcher;
      NamedFetchJob job = new NamedFetchJob(first, this.second, dispatcher, continuation);
      job.receiver = receiver;
      return job;
   }

   public final Object invoke(Object scope, Object completion) {
      NamedFetchJob job = (NamedFetchJob) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      N3.a_2.X(result);
      CoroutineScope scope = (CoroutineScope) this.receiver;
      Q6.c_2 context = J6.M_2.b;
      String second = this.second;
      // The callback field is only ever assigned an L5.j, so the cast holds.
      L5.j dispatcher = (L5.j) this.dispatcher;
      String first = this.first;
      // MediaBatchUploadTask takes first and second in that order.
      J6.E_2.c(scope, context, new MediaBatchUploadTask(first, second, dispatcher, null), 2);
      return Unit.INSTANCE;
   }
}
