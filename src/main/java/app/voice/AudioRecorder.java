/*
 * Records microphone audio to an AMR-NB file in the configured audio directory. start() checks
 * external storage, creates the parent directory and launches a thread that configures and starts
 * the shared MediaRecorder, returning the file path at once. stop() computes elapsed seconds from
 * startTime, stops the recorder and schedules its reset and release two seconds later. Because
 * that release sets recorder to null, an instance serves a single recording.
 */
package app.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import app.chat.util.SdkUtils;

import java.io.File;

public class AudioRecorder
{
  public String filePath;
  public MediaRecorder recorder = new MediaRecorder();
  public long startTime = 0L;
  public Thread recordThread = null;
  public Context context;

  public AudioRecorder(String fileName, Context context) {
    // A name with no dot gets ".amr"; the directory setting is concatenated directly, so it has to
    // end with a separator for the file to land inside it.
    if (!fileName.contains(".")) {
      fileName = fileName + ".amr";
    }
    this.filePath = (String)SdkUtils.getSettings().get("xn_audio_dir") + fileName;
    this.context = context;
  }

  public String start() {
    try {
      this.recordThread = null;
      String state = Environment.getExternalStorageState();
      // Music is paused before the storage check, so it stays paused even when start returns null.
      SdkUtils.pauseMusic(this.context);
      if (!state.equals(Environment.MEDIA_MOUNTED)) {
        return null;
      }

      File file = new File(this.filePath);
      file = file.getParentFile();
      if (!file.exists())
      {
        boolean created = file.mkdirs();
        if (!created) {
          return null;
        }
      }
      this.recordThread = new Thread(this.startTask);
      this.recordThread.start();
      // The path is returned before startTask has prepared or started the recorder, so a non-null
      // result does not prove recording began.
      return this.filePath;
    } catch (Exception e) {
      e.printStackTrace();
    }return null;
  }

  public Runnable startTask = new Runnable()
  {
    public void run() {
      try {
        AudioRecorder.this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        AudioRecorder.this.recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        AudioRecorder.this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        AudioRecorder.this.recorder.setAudioSamplingRate(8000);
        AudioRecorder.this.recorder.setOutputFile(AudioRecorder.this.filePath);
        AudioRecorder.this.recorder.prepare();

        // If setup or prepare throws, startTime stays 0 and the recorder never starts.
        AudioRecorder.this.startTime = System.currentTimeMillis();
        AudioRecorder.this.recorder.start();
      }catch (Exception e){

          e.printStackTrace();
      }
    }
  };

  public float stop() {
    try {
      // After the delayed release has run, recorder is null and any further stop returns 0.
      if (this.recorder == null) {
        return 0.0F;
      }
      // The elapsed time is measured from the point where start() was called.
      float seconds = (float)(System.currentTimeMillis() - this.startTime) / 1000.0F;

      // release the recorder a little later, also when stop throws below (prepare or start failed)
      new Handler().postDelayed(new Runnable()
      {
        // Runs on the looper of the thread that called stop(), two seconds later; it also runs
        // when recorder.stop() below throws.
        public void run() {
          try {
            AudioRecorder.this.recorder.reset();
            AudioRecorder.this.recorder.release();
            AudioRecorder.this.recorder = null;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }, 2000L);
      // MediaRecorder.stop() throws IllegalStateException on a recorder that never started, which
      // the catch turns into a result of 0; for example startTime 1000 and now 4500 otherwise give
      // 3.5 seconds.
      this.recorder.stop();
      if ((seconds < 0.0F) && (this.startTime <= 0L)) {
        return 0.0F;
      }
      return seconds;
    } catch (Exception e) {
      e.printStackTrace();
    }return 0.0F;
  }
}
