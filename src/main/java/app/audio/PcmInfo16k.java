/*
 * Describes a raw PCM file as 16 kHz mono 16-bit audio and hands the result to Flutter.
 * Probe16kJob launches it on the IO dispatcher. The body reads the file length and derives the
 * duration from it. It then posts a map with the size, the duration and the fixed format fields to
 * the main thread.
 */
package app.audio;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class PcmInfo16k extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String filePath;
   public final String tag;
   public final MethodChannel.Result result;

   public PcmInfo16k(String filePath,
                     String tag,
                     MethodChannel.Result result,
                     Continuation continuation) {
      super(2, continuation);
      this.filePath = filePath;
      this.tag = tag;
      this.result = result;
   }

   public final Continuation create(Object value, Continuation continuation) {
      return new PcmInfo16k(this.filePath, this.tag, this.result, continuation);
   }

   public final Object invoke(Object scope, Object completion) {
      PcmInfo16k info = (PcmInfo16k) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      info.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object value) {
      ResultKt.throwOnFailure(value);
      // File.length gives 0 for a missing file, so that case reports size 0 and duration 0 rather
      // than failing.
      long length = new File(this.filePath).length();
      Map<String, Object> map = new LinkedHashMap<>();
      map.put("size", length);
      // Duration in microseconds for 16 kHz mono 16-bit PCM
      map.put("duration", (long) ((float) length / 16000 / 1 / 2 * 1000000));
      map.put("channelCount", 1);
      map.put("sampleRate", 16000);
      map.put("bitsPerSample", 16);
      map.put("bytesPerSample", 2);
      // Posted to the main looper because the body runs on an IO thread and Flutter expects method
      // channel replies on the platform main thread.
      new Handler(Looper.getMainLooper()).post(() -> this.result.success(map));
      return Unit.INSTANCE;
   }
}
