/*
 * Wraps one MediaRecorder: start sets up AMR narrowband recording from the microphone into
 * filePath, and stop ends and releases it. isRecording reports whether a recorder exists, and
 * getLevel scales the peak since the last read to the range 0..13.
 */
package com.talverio.frontiermedic.module.im;

import android.media.MediaRecorder;

/** Records a voice message into a file with the microphone. */
class VoiceRecorder {
  private MediaRecorder recorder;
  private String filePath;

  void start(String filePath) {
    this.filePath = filePath;
    recorder = new MediaRecorder();
    try {
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
      recorder.setOutputFile(filePath);
      recorder.prepare();
      recorder.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void stop() {
    if (recorder != null) {
      try {
        recorder.stop();
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
      recorder.release();
      recorder = null;
    }
  }

  boolean isRecording() {
    return recorder != null;
  }

  String getFilePath() {
    return filePath;
  }

  /** The voice level from 0 to 13. */
  double getLevel() {
    // For example, a peak of 16384 gives about 6.5.
    return recorder == null ? 0 : recorder.getMaxAmplitude() * 13.0 / 32767;
  }
}
