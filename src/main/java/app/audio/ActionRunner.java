package app.audio;

import java.util.ArrayList;

import app.timeline.AudioSegment;
import app.timeline.ElementType;
import app.timeline.OverlayItem;
import app.video.plugin.PlaybackSession;
import timeline.ElementView;
import app.valvono.TimelineView;
import app.audio2.AudioType;
import app.timeline2.VideoTimelineView;

/**
 * Runs one of five actions. The kind selects both the action and the type the target is cast to. A
 * mismatched target throws ClassCastException.
 */
public final class ActionRunner {
   public final int kind;
   public final Object target;

   public ActionRunner(Object target, int kind) {
      super();
      this.kind = kind;
      this.target = target;
   }

   public final void dispatch() {
      Object target = this.target;
      switch(this.kind) {
         case 0:
            PcmTrackManager manager = (PcmTrackManager)target;
            D.g_2.l();

            // Queue every music element whose audio is not pending yet
            for (OverlayItem item : (ArrayList<OverlayItem>) ElementStore.getElements()) {
               if (item.type == ElementType.Music) {
                  AudioType audioType = AudioType.MUSIC;
                  long start = item.getStart();
                  long cutStart = item.cutStart;
                  long cutDuration = item.cutDuration;
                  double volume = item.volume;
                  double speed = item.speed;
                  String audioPath = item.audioPath;
                  // cutStart and cutDuration are passed twice, once for each pair of segment
                  // bounds.
                  AudioSegment segment = new AudioSegment(audioType, audioPath, start, cutStart, cutDuration, cutStart, cutDuration, volume, speed);
                  if (!manager.pendingPaths.containsKey(audioPath)) {
                     manager.enqueue(segment);
                  }
               }
            }

            return;
         case 1:
            TimelineView timelineView = (TimelineView)target;
            timelineView.updateMinWidth();
            timelineView.adapter.f();
            return;
         case 2:
            M0.E_2 elementAdapter = ((ElementView)target).getAdapter();
            if (elementAdapter != null) {
               elementAdapter.c();
            }

            return;
         case 3:
            M0.E_2 videoAdapter = ((VideoTimelineView)target).getAdapter();
            if (videoAdapter != null) {
               videoAdapter.c();
            }

            return;
         // Any kind outside 0 to 3 treats the target as a PlaybackSession.
         default:
            ((PlaybackSession)target).stop();
      }
   }
}
