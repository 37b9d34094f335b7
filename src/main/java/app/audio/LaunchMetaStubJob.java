/*
 * Suspend lambda that moves a file path and tag onto the IO dispatcher. invoke builds a fresh copy
 * through create, which keeps the scope as receiver. The copy's body launches a MetaStubJob in
 * that scope without waiting for it.
 */
package app.audio;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class LaunchMetaStubJob extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Set only by create. A body run on an instance not made by create has no scope to launch in.
    */
   public Object receiver;
   public final String filePath;
   public final String tag;

   public LaunchMetaStubJob(String filePath,
                            String tag,
                            Continuation continuation) {
      super(2, continuation);
      this.filePath = filePath;
      this.tag = tag;
   }

   public final Continuation create(Object receiver, Continuation continuation) {
      // Each start gets its own instance, so the receiver of one launch is not shared with
      // another.
      LaunchMetaStubJob job = new LaunchMetaStubJob(this.filePath, this.tag, continuation);
      job.receiver = receiver;
      return job;
   }

   public final Object invoke(Object scope, Object completion) {
      LaunchMetaStubJob job = (LaunchMetaStubJob) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object value) {
      ResultKt.throwOnFailure(value);
      // Launches a new MetaStubJob, with a null continuation, in the scope on Dispatchers.getIO().
      BuildersKt.launch((CoroutineScope) this.receiver, Dispatchers.getIO(), CoroutineStart.DEFAULT, new MetaStubJob(this.filePath, this.tag, null));
      return Unit.INSTANCE;
   }
}
