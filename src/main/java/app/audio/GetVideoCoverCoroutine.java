/*
 * Wraps a video cover request in a Kotlin suspend lambda so it can be launched in a coroutine
 * scope. create copies the three values into a fresh instance and stores the scope as receiver.
 * invoke runs that copy's invokeSuspend at once. The body starts a VideoCoverTask on
 * Dispatchers.getIO() in the same scope and returns without waiting for it.
 */
package app.audio;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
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
public final class GetVideoCoverCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Holds the scope passed to create. invokeSuspend needs it to launch the child, so the body
    * must run on an instance made by create.
    */
   public Object receiver;
   public final String videoPath;
   public final String coverPath;
   public final MethodChannel.Result result;

   public GetVideoCoverCoroutine(String videoPath,
                                 String coverPath,
                                 MethodChannel.Result result,
                                 Continuation continuation) {
      super(2, continuation);
      this.videoPath = videoPath;
      this.coverPath = coverPath;
      this.result = result;
   }

   public final Continuation create(Object receiver, Continuation continuation) {
      String videoPath = this.videoPath;
      MethodChannel.Result result = this.result;
      GetVideoCoverCoroutine job = new GetVideoCoverCoroutine(videoPath, this.coverPath, result, continuation);
      job.receiver = receiver;
      return job;
   }

   public final Object invoke(Object scope, Object completion) {
      GetVideoCoverCoroutine job = (GetVideoCoverCoroutine) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object value) {
      // Rethrows if the value passed in carries a failure, so no task starts in that case.
      ResultKt.throwOnFailure(value);
      CoroutineScope scope = (CoroutineScope) this.receiver;
      CoroutineDispatcher context = Dispatchers.getIO();
      String coverPath = this.coverPath;
      MethodChannel.Result result = this.result;
      String videoPath = this.videoPath;
      // VideoCoverTask takes videoPath and coverPath in that order.
      BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, new VideoCoverTask(videoPath, coverPath, result, null));
      return Unit.INSTANCE;
   }
}
