/*
 * Hands a stored name to a method channel result from inside a coroutine. create copies the result
 * and name into a fresh instance for each start, and invoke runs that copy's body at once.
 */
package app.audio;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;

/**
 * Coroutine body that delivers a single name string to the result.
 */
public final class SendNameJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MethodChannel.Result result;
   public final String name;

   public SendNameJob(MethodChannel.Result result, String name, Continuation continuation) {
      super(2, continuation);
      this.result = result;
      this.name = name;
   }

   /**
    * The incoming value is ignored; the result and name carry over to the fresh copy.
    */
   public final Continuation create(Object value, Continuation continuation) {
      String name = this.name;
      return new SendNameJob(this.result, name, continuation);
   }

   public final Object invoke(Object scope, Object completion) {
      SendNameJob job = (SendNameJob) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object value) {
      ResultKt.throwOnFailure(value);
      // success runs on whichever dispatcher launched this job; nothing here switches to the main
      // thread.
      this.result.success(this.name);
      return Unit.INSTANCE;
   }
}
