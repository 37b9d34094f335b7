package app.audio;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Pair;
import io.flutter.plugin.common.EventChannel;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class PlayEndNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
   public PlayEndNotifier(int arity, Continuation continuation) {
      super(arity, continuation);
   }

   public final Continuation create(Object value, Continuation continuation) {
      return new PlayEndNotifier(2, continuation);
   }

   public final Object invoke(Object scope, Object completion) {
      PlayEndNotifier job = (PlayEndNotifier) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   /**
    * Sends the pair playEnd=true to every audio plugin in PcmTrackManager.eventChannels that has an
    * event sink. Those without one are skipped silently.
    */
   public final Object invokeSuspend(Object value) {
      ResultKt.throwOnFailure(value);
      // Iterates the shared list directly. If another thread changes that list during the
      // loop, the iterator can throw ConcurrentModificationException.
      ArrayList eventChannels = PcmTrackManager.eventChannels;
      Iterator iterator = eventChannels.iterator();

      // Tell every audio plugin's listener that playback has ended
      while(true) {
         if (!iterator.hasNext()) {
            return Unit.INSTANCE;
         }

         ItemWrapper item = (ItemWrapper)iterator.next();
         EventChannel.EventSink eventSink = item.plugin.eventSink;
         if (eventSink != null) {
            eventSink.success(MapsKt.mapOf(new Pair("playEnd", Boolean.TRUE)));
         }
      }
   }
}
