package app.audio;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Carries cache, sink, config, key and extras into a coroutine body that passes them on to a
 * VideoSendTask.
 */
public final class SyncMapJob extends SuspendLambda implements Function2 {
   public Object receiver;
   public final Map cache;
   public final M5.o_2 sink;
   public final OssPlugin config;
   public final String key;
   public final Map extras;

   public SyncMapJob(Map cache,
                     L5.j resultCallback,
                     OssPlugin ossPlugin,
                     String key,
                     Map extras,
                     Continuation continuation) {
      this.cache = cache;
      this.sink = resultCallback;
      this.config = ossPlugin;
      this.key = key;
      this.extras = extras;
      super(2, continuation);
   }

   /**
    * Builds a fresh job with the same captured values and the new continuation. The receiver is
    * set only here, so invokeSuspend relies on being reached through create.
    */
   public final Continuation create(Object receiver, Continuation continuation) {
      OssPlugin config = this.config;
      L5.j sink = (L5.j) this.sink;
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
      N3.a_2.X(result);
      CoroutineScope scope = (CoroutineScope) this.receiver;
      Q6.c_2 context = J6.M_2.b;
      String key = this.key;
      // The sink field is only ever assigned an L5.j in the constructor, so this cast cannot fail.
      L5.j sink = (L5.j) this.sink;
      Map cache = this.cache;
      OssPlugin config = this.config;
      Map extras = this.extras;
      // VideoSendTask takes these values in a different order from this constructor's.
      J6.E_2.c(scope, context, new VideoSendTask(cache, sink, config, key, extras, null), 2);
      return Unit.INSTANCE;
   }
}
