/*
 * Suspend lambda that starts an image upload on the IO dispatcher. invoke runs a fresh copy made
 * by create, which stores the scope as receiver. That copy launches an ImageSetUploadTask in the
 * same scope with the image path, object name, token map and result, and returns without waiting
 * for it.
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
 * Carries imagePath, objectName, tokenJson and result into a coroutine body that passes them on to an
 * ImageSetUploadTask.
 */
public final class PutImageCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Scope set by create and read by invokeSuspend. It stays null on an instance built directly
    * with the constructor.
    */
   public Object receiver;
   public final String imagePath;
   public final String objectName;
   public final Map tokenJson;
   public final MethodChannel.Result result;

   public PutImageCoroutine(String imagePath,
                            String objectName,
                            Map tokenJson,
                            MethodChannel.Result result,
                            Continuation continuation) {
      super(2, continuation);
      this.imagePath = imagePath;
      this.objectName = objectName;
      this.tokenJson = tokenJson;
      this.result = result;
   }

   public final Continuation create(Object receiver, Continuation continuation) {
      String objectName = this.objectName;
      MethodChannel.Result result = this.result;
      // The constructor order is image path, object name, token map, result. Both strings have the
      // same type, so swapping them would still compile.
      PutImageCoroutine job = new PutImageCoroutine(this.imagePath, objectName, this.tokenJson, result, continuation);
      job.receiver = receiver;
      return job;
   }

   public final Object invoke(Object scope, Object completion) {
      PutImageCoroutine job = (PutImageCoroutine) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object value) {
      ResultKt.throwOnFailure(value);
      CoroutineScope scope = (CoroutineScope) this.receiver;
      CoroutineDispatcher context = Dispatchers.getIO();
      Map tokenJson = this.tokenJson;
      MethodChannel.Result result = this.result;
      String imagePath = this.imagePath;
      String objectName = this.objectName;
      // launch returns at once; this body does not wait for the upload to finish.
      BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, new ImageSetUploadTask(imagePath, objectName, tokenJson, result));
      return Unit.INSTANCE;
   }
}
