/*
 * Runs one of five UI or audio actions on a stored target, chosen by an integer kind. Kind 0
 * brings PcmTrackManager's players in line with the music elements in ElementStore. It drops
 * players whose path no element holds, then queues a segment for each music element whose path is
 * not pending. Kinds 1 to 3 redraw timeline lists, and any other kind stops a PlaybackSession. The
 * target must have the type its kind casts to, or dispatch throws ClassCastException.
 */
package app.audio;

import java.util.ArrayList;

import app.timeline.AudioSegment;
import app.timeline.ElementType;
import app.timeline.OverlayItem;
import app.video.plugin.PlaybackSession;
import androidx.recyclerview.widget.RecyclerView;
import app.editortimeline.TimelineView;
import app.export.AudioType;
import app.videotimeline.VideoTimelineView;

public final class ActionRunner {
   /**
    * Selects the branch in dispatch. 0, 1, 2 and 3 have their own cases, and every other value
    * falls through to the stop case.
    */
   public final int kind;
   public final Object target;

   /**
    * Takes the target first and the kind second.
    */
   public ActionRunner(Object target, int kind) {
      super();
      this.kind = kind;
      this.target = target;
   }

   public final void dispatch() {
      switch(this.kind) {
         case 0:
            PcmTrackManager manager = (PcmTrackManager)target;
            // Music taken off the timeline goes silent, and its path may be queued again.
            manager.drop(manager.getAudioPcmTracks(), player ->
               ElementStore.Companion.getAudioElements().stream().noneMatch(item -> item.getAudioPath().equals(player.track.getAudioPath())));

            // Queue every music element whose audio is not pending yet
            for (OverlayItem item : ElementStore.Companion.getAudioElements()) {
               // Only Music elements are queued; other element types in the same list are passed
               // over.
               if (item.getType() == ElementType.Music) {
                  AudioType audioType = AudioType.MUSIC;
                  long start = item.getStart();
                  long cutStart = item.getCutStart();
                  long cutDuration = item.getCutDuration();
                  double volume = item.getVolume();
                  double speed = item.getSpeed();
                  String audioPath = item.getAudioPath();
                  AudioSegment segment = new AudioSegment(audioType, audioPath, start, cutStart, cutDuration, cutStart, cutDuration, volume, speed);
                  if (!manager.getPendingPaths().containsKey(audioPath)) {
                     manager.enqueue(segment);
                  }
               }
            }

            return;
         case 1:
            TimelineView timelineView = (TimelineView)target;
            timelineView.updateRecyclerViewWidth();
            timelineView.getAdapter().notifyDataSetChanged();
            return;
         case 2:
            RecyclerView.Adapter elementAdapter = ((RecyclerView)target).getAdapter();
            if (elementAdapter != null) {
               elementAdapter.notifyDataSetChanged();
            }

            return;
         case 3:
            RecyclerView.Adapter videoAdapter = ((VideoTimelineView)target).getAdapter();
            if (videoAdapter != null) {
               videoAdapter.notifyDataSetChanged();
            }

            return;
         default:
            ((PlaybackSession)target).stop();
      }
   }
}
