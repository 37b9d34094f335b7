package app.audio;

import java.util.List;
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
 * Carries seven captured values into a coroutine body that passes them unchanged to a
 * MediaBatchUploadTask.
 */
public final class MapListSyncJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object receiver;
   public final Map cache;
   public final OssPlugin config;
   public final Map extras;
   public final String key;
   public final List items;
   public final Map metadata;
   public final MethodChannel.Result sink;

   public MapListSyncJob(Map cache,
                         OssPlugin ossPlugin,
                         Map extras,
                         String key,
                         List items,
                         Map metadata,
                         MethodChannel.Result resultCallback,
                         Continuation continuation) {
      super(2, continuation);
      this.cache = cache;
      this.config = ossPlugin;
      this.extras = extras;
      this.key = key;
      this.items = items;
      this.metadata = metadata;
      this.sink = resultCallback;
   }

   /**
    * The values are passed in constructor order, not field order. Swapping extras and metadata,
    * both Maps, would still compile but mix them up. The receiver is set only here.
    */
   public final Continuation create(Object receiver, Continuation continuation) {
      List items = this.items;
      MethodChannel.Result sink = (MethodChannel.Result) this.sink;
      MapListSyncJob job = new MapListSyncJob(this.cache,
         this.config,
         this.extras,
         this.key,
         items,
         this.metadata,
         sink,
         continuation
      );
      job.receiver = receiver;
      return job;
   }

   public final Object invoke(Object scope, Object completion) {
      MapListSyncJob job = (MapListSyncJob) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      CoroutineScope scope = (CoroutineScope) this.receiver;
      CoroutineDispatcher context = Dispatchers.getIO();
      Map metadata = this.metadata;
      // The sink is only assigned from a MethodChannel.Result in the constructor, so the cast cannot fail.
      MethodChannel.Result sink = (MethodChannel.Result) this.sink;
      Map cache = this.cache;
      OssPlugin config = this.config;
      Map extras = this.extras;
      String key = this.key;
      List items = this.items;
      // MediaBatchUploadTask receives the same order as this constructor.
      BuildersKt.launch(scope,
         context,
         CoroutineStart.DEFAULT, new MediaBatchUploadTask(cache, config, extras, key, items, metadata, sink)
      );
      return Unit.INSTANCE;
   }
}
