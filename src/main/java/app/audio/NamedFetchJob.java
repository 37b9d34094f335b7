package app.audio;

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
 * Carries two strings and a result callback into a coroutine body that passes them on to a
 * VideoCoverTask.
 */
public final class NamedFetchJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object receiver;
   public final String first;
   public final String second;
   public final MethodChannel.Result dispatcher;

   public NamedFetchJob(String first,
                        String second,
                        MethodChannel.Result resultCallback,
                        Continuation continuation) {
      super(2, continuation);
      this.first = first;
      this.second = second;
      this.dispatcher = resultCallback;
   }

   /**
    * Creates a copy bound to the new continuation. The receiver is assigned only here, so
    * invokeSuspend's scope exists only through create.
    */
   public final Continuation create(Object receiver, Continuation continuation) {
      String first = this.first;
      MethodChannel.Result dispatcher = (MethodChannel.Result) this.dispatcher;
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
      ResultKt.throwOnFailure(result);
      CoroutineScope scope = (CoroutineScope) this.receiver;
      CoroutineDispatcher context = Dispatchers.getIO();
      String second = this.second;
      // The callback field is only ever assigned an MethodChannel.Result, so the cast holds.
      MethodChannel.Result dispatcher = (MethodChannel.Result) this.dispatcher;
      String first = this.first;
      // VideoCoverTask takes first and second in that order.
      BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, new VideoCoverTask(first, second, dispatcher, null));
      return Unit.INSTANCE;
   }
}
