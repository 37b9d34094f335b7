/*
 * Entry coroutine for a 16 kHz PCM probe. invoke runs a fresh copy made by create, which keeps the
 * scope as receiver, and that copy launches PcmInfo16k on Dispatchers.getIO() in the same scope.
 * It returns as soon as the child is launched, and the reply comes later from PcmInfo16k.
 */
package app.audio;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class Probe16kJob extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Holds the scope from create. The body launches the child into it, so the child shares that
    * scope's lifetime and cancellation.
    */
   public Object receiver;
   public final String filePath;
   public final String tag;
   public final MethodChannel.Result result;

   public Probe16kJob(String filePath,
                      String tag,
                      MethodChannel.Result result,
                      Continuation continuation) {
      super(2, continuation);
      this.filePath = filePath;
      this.tag = tag;
      this.result = result;
   }

   public final Continuation create(Object receiver, Continuation continuation) {
      Probe16kJob job = new Probe16kJob(this.filePath, this.tag, this.result, continuation);
      job.receiver = receiver;
      return job;
   }

   public final Object invoke(Object scope, Object completion) {
      Probe16kJob job = (Probe16kJob) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object value) {
      ResultKt.throwOnFailure(value);
      BuildersKt.launch((CoroutineScope) this.receiver, Dispatchers.getIO(), CoroutineStart.DEFAULT, new PcmInfo16k(this.filePath, this.tag, this.result, null));
      return Unit.INSTANCE;
   }
}
