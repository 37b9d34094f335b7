/*
 * Streams part of one PCM file to an 8 kHz stereo 16-bit AudioTrack on a separate thread. seekTo
 * turns a timeline position into startTime and endTime and starts a Thread on this object. run
 * then skips to the start byte and writes 1024-byte chunks until the end byte, a stop or a pause.
 * When it reaches the end, it sends the play-end event on the main thread. stop sets the volatile
 * stopped flag that run polls and releases the track. Nothing resets that flag, so a stopped
 * player never seeks again.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.io.RandomAccessFile;

import app.export.AudioType;
import app.timeline.AudioSegment;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class AudioTrackPlayer implements Runnable {
   public final AudioSegment track;
   /**
    * Volatile because run reads it on the playback thread while stop can null it from another
    * thread. Each use copies it to a local first.
    */
   public volatile AudioTrack audioTrack;
   public volatile boolean stopped;
   public long startTime;
   public long endTime;

   public AudioTrackPlayer(AudioSegment track) {
      this.track = track;
      int minBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
      this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
   }

   public final void stop() {
      try {
         // Set before anything else, so a running loop in run ends at its next check even if the
         // release below fails.
         this.stopped = true;
         this.pauseTrack();
         if (this.audioTrack == null || this.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            AudioTrack current = this.audioTrack;
            if (current != null) {
               current.stop();
            }
         }

         AudioTrack toRelease = this.audioTrack;
         if (toRelease != null) {
            toRelease.release();
         }

         this.audioTrack = null;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // Byte offsets are kept even so they stay aligned to 16-bit samples
   public final long getEndBytes() {
      // startTime and endTime hold positions in the track's time units. They are scaled to file
      // offsets by their share of duration. For example, 500 of 1000 over a 1002-byte file gives
      // 501, which becomes 500.
      long bytes = (long) ((float) this.endTime / this.track.duration * new File(this.track.pcmFilePath).length());
      return bytes % 2L != 0L ? bytes - 1L : bytes;
   }

   public final long getStartBytes() {
      // Applies the same scaling as getEndBytes to startTime. A negative startTime gives a
      // negative offset, and run then skips nothing.
      long bytes = (long) ((float) this.startTime / this.track.duration * new File(this.track.pcmFilePath).length());
      return bytes % 2L != 0L ? bytes - 1L : bytes;
   }

   public final void seekTo(long position) {
      // Only acts while not stopped, with a non-empty path, and when the track is not already
      // playing.
      if (!this.stopped && this.track.pcmFilePath.length() != 0 && (this.audioTrack == null || this.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)) {
         AudioSegment segment = this.track;
         // Example: start 1000, position 3000, speed 1.0, cutStart 500, cutDuration 10000. The
         // offset is 2000, so startTime becomes 2500 and endTime 8000.
         double offset = (double)(position - segment.start) * segment.speed;
         this.startTime = (long)(segment.cutStart + offset);
         // endTime is the cut length left after the offset. run compares its byte count with the
         // bytes read since the start offset, so it acts as a length past startTime rather than an
         // absolute end.
         this.endTime = (long)((double)segment.cutDuration - offset);
         (new Thread(this)).start();
      }

   }

   public final void pauseTrack() {
      if (this.audioTrack != null && this.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
         AudioTrack current = this.audioTrack;
         if (current != null) {
            current.stop();
         }
      }

   }

   public void run() {
      try {
         AudioTrack player = this.audioTrack;
         if (player != null) {
            player.play();
         }

         player = this.audioTrack;
         AudioSegment segment = this.track;

         try {
            if (player != null) {
               // FILM segments play silent while PlaybackController reports muted; every other
               // type uses the segment's volume.
               player.setVolume(segment.audioType == AudioType.FILM && PlaybackController.Companion.getInstance().getMuted() ? 0f : (float)segment.volume);
            }

            RandomAccessFile file = new RandomAccessFile(new File(segment.pcmFilePath), "rw");
            if (this.getStartBytes() >= 0L) {
               file.skipBytes((int)this.getStartBytes());
            }

            byte[] buffer = new byte[1024];
            int total = 0;

            while (!this.stopped) {
               int read = file.read(buffer);
               if (read == -1) {
                  break;
               }

               // Output is written only when speed is exactly 1.0. At other speeds, chunks are
               // read and counted but not played.
               if (segment.speed == 1.0D) {
                  if (total + read < this.getEndBytes()) {
                     AudioTrack output = this.audioTrack;
                     if (output != null) {
                        output.write(buffer, 0, read);
                     }
                  } else {
                     AudioTrack output = this.audioTrack;
                     if (output != null) {
                        // Writes just the bytes up to the end. Example: total 9216, read 1024 and
                        // end 10000 give 784 bytes. total then reaches 10240 and the loop ends.
                        int remaining = (int)(this.getEndBytes() - total);
                        output.write(buffer, 0, remaining);
                     }
                  }
               }

               total += read;
               if (total >= this.getEndBytes()) {
                  break;
               }

               AudioTrack current = this.audioTrack;
               // A pause from pauseTrack stops the track, which ends the loop here without the
               // play-end event below.
               if (current == null || current.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                  break;
               }
            }

            file.close();
            player = this.audioTrack;
            // Still playing here means the loop ran to the end byte or end of file rather than
            // being paused, so listeners are told playback ended.
            if (player != null && player.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
               BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, new PlayEndNotifier(2, null));
            }

            this.stop();
         } catch (Exception e) {
            e.printStackTrace();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
