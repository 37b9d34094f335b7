/*
 * Answers the recording listener from the main thread after Recorder.onRecordFinished has released
 * the microphone. The body reports success with true to the owner's listener result.
 */
package app.audio;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class NotifyDoneJob extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * The listener is read from the owner when the body runs, not when the job is made. A listener
    * set or cleared in between is the one that counts.
    */
   public final Recorder owner;

   public NotifyDoneJob(Recorder owner, Continuation continuation) {
      super(2, continuation);
      this.owner = owner;
   }

   public final Continuation create(Object value, Continuation continuation) {
      return new NotifyDoneJob(this.owner, continuation);
   }

   public final Object invoke(Object scope, Object completion) {
      NotifyDoneJob job = (NotifyDoneJob) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object value) {
      ResultKt.throwOnFailure(value);
      com.talralin.flutterlocalnotifications.SpectrumRecordListener listener = this.owner.listener;
      // With no listener set, the job finishes without replying.
      if (listener != null) {
         listener.result.success(Boolean.TRUE);
      }

      return Unit.INSTANCE;
   }
}
