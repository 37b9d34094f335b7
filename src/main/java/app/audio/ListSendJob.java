package app.audio;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;

/**
 * Coroutine body that delivers a list to the result unchanged.
 */
public final class ListSendJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MethodChannel.Result result;
   public final List items;

   public ListSendJob(MethodChannel.Result result, ArrayList list, Continuation continuation) {
      super(2, continuation);
      this.result = result;
      this.items = list;
   }

   public final Continuation create(Object value, Continuation continuation) {
      // The same list object is reused, not copied, so later changes to it show in what the result
      // receives.
      return new ListSendJob(this.result, (ArrayList) this.items, continuation);
   }

   public final Object invoke(Object scope, Object completion) {
      ListSendJob job = (ListSendJob) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object value) {
      ResultKt.throwOnFailure(value);
      // Runs without suspending. The list goes straight through with no checks for null or empty.
      this.result.success(this.items);
      return Unit.INSTANCE;
   }
}
