package app.audio;

import android.media.AudioRecord;

import kotlin.Lazy;

/**
 * Holds recording state for the audio engine, and a listener that NotifyDoneJob reports to.
 */
public final class Recorder {
   public static final Lazy lazyDelegate = D.g_2.y(new B5.b_2(5));
   public AudioRecord recorder;
   public com.talralin.flutterlocalnotifications.e_2 listener;
   public boolean recording;
}
