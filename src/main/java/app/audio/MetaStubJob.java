/*
 * Coroutine body that LaunchMetaStubJob starts on the IO dispatcher with a file path and tag.
 * create and invoke make and run a fresh copy for each start, and invokeSuspend rethrows any
 * failure passed in before finishing with Unit.
 */
package app.audio;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class MetaStubJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String filePath;
   public final String tag;

   public MetaStubJob(String filePath,
                      String tag,
                      Continuation continuation) {
      super(2, continuation);
      this.filePath = filePath;
      this.tag = tag;
   }

   public final Continuation create(Object value, Continuation continuation) {
      // The incoming value is ignored; only the path and tag carry over.
      return new MetaStubJob(this.filePath, this.tag, continuation);
   }

   public final Object invoke(Object scope, Object completion) {
      MetaStubJob job = (MetaStubJob) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object value) {
      ResultKt.throwOnFailure(value);
      Lazy recorderLazy = ChatRecorderHolder.lazyInstance;
      return Unit.INSTANCE;
   }
}
