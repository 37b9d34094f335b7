package app.audio;

import android.media.AudioRecord;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import providers.InstanceProvider;

/**
 * Holds recording state for the audio engine, and a listener that NotifyDoneJob reports to.
 */
public final class Recorder {
   public static final Lazy lazyDelegate = LazyKt.lazy(new InstanceProvider(5));
   public AudioRecord recorder;
   public com.talralin.flutterlocalnotifications.SpectrumRecordListener listener;
   public boolean recording;

   /**
    * Runs on the main thread once the spectrum loop has stored the spectra: frees the microphone and
    * has NotifyDoneJob answer the listener.
    */
   public void onRecordFinished() {
      recorder.stop();
      recorder.release();
      recorder = null;
      BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, new NotifyDoneJob(this, null));
   }
}
