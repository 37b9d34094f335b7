/*
 * Carries a batch upload's values (video, audio, album key, images, token map, plugin and result
 * callback) into a coroutine that starts a MediaBatchUploadTask on the IO dispatcher. invoke first
 * builds a copy through create, which binds the scope, then runs that copy's invokeSuspend at
 * once. invokeSuspend only launches the task and returns, so the upload runs apart from the caller
 * and the result callback is passed along untouched.
 */
package app.audio;

import java.util.List;
import java.util.Map;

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
 * Carries seven captured values into a coroutine body that passes them unchanged to a
 * MediaBatchUploadTask.
 */
public final class PutMediaCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Holds the CoroutineScope passed to invoke; it stays null on an instance built directly by the
    * constructor.
    */
   public Object receiver;
   public final Map video;
   public final OssPlugin plugin;
   public final Map audio;
   public final String albumKey;
   public final List images;
   public final Map tokenJson;
   public final MethodChannel.Result result;

   public PutMediaCoroutine(Map video,
                            OssPlugin plugin,
                            Map audio,
                            String albumKey,
                            List images,
                            Map tokenJson,
                            MethodChannel.Result result,
                            Continuation continuation) {
      // Arity 2 matches Function2: the scope and the completion continuation.
      super(2, continuation);
      this.video = video;
      this.plugin = plugin;
      this.audio = audio;
      this.albumKey = albumKey;
      this.images = images;
      this.tokenJson = tokenJson;
      this.result = result;
   }

   /**
    * The values are passed in constructor order, not field order. Swapping audio and tokenJson,
    * both Maps, would still compile but mix them up. The receiver is set only here.
    */
   public final Continuation create(Object receiver, Continuation continuation) {
      List images = this.images;
      MethodChannel.Result result = this.result;
      PutMediaCoroutine job = new PutMediaCoroutine(this.video,
         this.plugin,
         this.audio,
         this.albumKey,
         images,
         this.tokenJson,
         result,
         continuation
      );
      job.receiver = receiver;
      return job;
   }

   public final Object invoke(Object scope, Object completion) {
      PutMediaCoroutine job = (PutMediaCoroutine) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      // Runs synchronously; nothing here suspends, because launch does not wait for the task.
      job.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object value) {
      // Rethrows when resumed with a failed Result; invoke passes Unit, so this passes.
      ResultKt.throwOnFailure(value);
      // Yields null unless this instance came from create.
      CoroutineScope scope = (CoroutineScope) this.receiver;
      // The upload work runs on the IO pool, off the calling thread.
      CoroutineDispatcher context = Dispatchers.getIO();
      Map tokenJson = this.tokenJson;
      MethodChannel.Result result = this.result;
      Map video = this.video;
      OssPlugin plugin = this.plugin;
      Map audio = this.audio;
      String albumKey = this.albumKey;
      List images = this.images;
      // MediaBatchUploadTask receives the same order as this constructor.
      BuildersKt.launch(scope,
         context,
         CoroutineStart.DEFAULT, new MediaBatchUploadTask(video, plugin, audio, albumKey, images, tokenJson, result)
      );
      // Returns before the launched task finishes, so the upload's outcome is not seen here.
      return Unit.INSTANCE;
   }
}
