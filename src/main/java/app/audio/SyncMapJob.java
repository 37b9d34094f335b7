package app.audio;

import java.util.Map;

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
 * Carries cache, sink, config, key and extras into a coroutine body that passes them on to a
 * VideoSendTask.
 */
public final class SyncMapJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object receiver;
   public final Map cache;
   public final MethodChannel.Result sink;
   public final OssPlugin config;
   public final String key;
   public final Map extras;

   public SyncMapJob(Map cache,
                     MethodChannel.Result resultCallback,
                     OssPlugin ossPlugin,
                     String key,
                     Map extras,
                     Continuation continuation) {
      super(2, continuation);
      this.cache = cache;
      this.sink = resultCallback;
      this.config = ossPlugin;
      this.key = key;
      this.extras = extras;
   }

   /**
    * Builds a fresh job with the same captured values and the new continuation. The receiver is
    * set only here, so invokeSuspend relies on being reached through create.
    */
   public final Continuation create(Object receiver, Continuation continuation) {
      OssPlugin config = this.config;
      MethodChannel.Result sink = (MethodChannel.Result) this.sink;
      SyncMapJob job = new SyncMapJob(this.cache, sink, config, this.key, this.extras, continuation);
      job.receiver = receiver;
      return job;
   }

   public final Object invoke(Object scope, Object completion) {
      SyncMapJob job = (SyncMapJob) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      CoroutineScope scope = (CoroutineScope) this.receiver;
      CoroutineDispatcher context = Dispatchers.getIO();
      String key = this.key;
      // The sink field is only ever assigned an MethodChannel.Result in the constructor, so this cast cannot fail.
      MethodChannel.Result sink = (MethodChannel.Result) this.sink;
      Map cache = this.cache;
      OssPlugin config = this.config;
      Map extras = this.extras;
      // VideoSendTask takes these values in a different order from this constructor's.
      BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, new VideoSendTask(cache, sink, config, key, extras));
      return Unit.INSTANCE;
   }
}
