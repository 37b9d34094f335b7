/*
 * Suspend lambda that starts a chat video upload off the caller's thread. invoke runs a fresh copy
 * made by create, which stores the scope as receiver. That copy launches a VideoSendTask on
 * Dispatchers.getIO() in the same scope, with the video map, result, OssPlugin, chat id and token
 * map. The body returns once the task is launched, so any reply to result comes from
 * VideoSendTask.
 */
package app.audio;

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
 * Carries video, result, plugin, chatId and tokenJson into a coroutine body that passes them on to a
 * VideoSendTask.
 */
public final class PutChatVideoCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Scope set by create and read by invokeSuspend to launch the task. It stays null on an
    * instance built directly with the constructor.
    */
   public Object receiver;
   public final Map video;
   public final MethodChannel.Result result;
   public final OssPlugin plugin;
   public final String chatId;
   public final Map tokenJson;

   public PutChatVideoCoroutine(Map video,
                                MethodChannel.Result result,
                                OssPlugin plugin,
                                String chatId,
                                Map tokenJson,
                                Continuation continuation) {
      super(2, continuation);
      this.video = video;
      this.result = result;
      this.plugin = plugin;
      this.chatId = chatId;
      this.tokenJson = tokenJson;
   }

   public final Continuation create(Object receiver, Continuation continuation) {
      OssPlugin plugin = this.plugin;
      MethodChannel.Result result = this.result;
      // The maps are passed by reference, not copied. Changes made to them before the task reads
      // them show up there.
      PutChatVideoCoroutine job = new PutChatVideoCoroutine(this.video, result, plugin, this.chatId, this.tokenJson, continuation);
      job.receiver = receiver;
      return job;
   }

   public final Object invoke(Object scope, Object completion) {
      PutChatVideoCoroutine job = (PutChatVideoCoroutine) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object value) {
      // Rethrows a failure carried by the incoming value, in which case no upload is launched.
      ResultKt.throwOnFailure(value);
      CoroutineScope scope = (CoroutineScope) this.receiver;
      CoroutineDispatcher context = Dispatchers.getIO();
      String chatId = this.chatId;
      MethodChannel.Result result = this.result;
      Map video = this.video;
      OssPlugin plugin = this.plugin;
      Map tokenJson = this.tokenJson;
      // VideoSendTask takes these values in this constructor's order.
      BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, new VideoSendTask(video, result, plugin, chatId, tokenJson));
      return Unit.INSTANCE;
   }
}
