/*
 * start creates and starts one MediaRecorder writing AMR narrowband audio from the microphone to
 * the given file; a second start while recording is ignored. stop ends and frees the recorder.
 * getAmplitude reads the peak since the last read while recording, and 0 otherwise.
 */
package com.talverio.frontiermedic.module.im;

import android.media.MediaRecorder;

import java.io.IOException;

/** Records a voice message to an AMR file and reports its loudness while recording. */
public class SoundMeter {
	private MediaRecorder mRecorder;

	public void start(String name) {
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(name);
			try {
				mRecorder.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mRecorder.start();
		}
	}

	public void stop() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** The loudest level since the last call, scaled to the 0..12 steps of the volume picture. */
	public double getAmplitude() {
		if (mRecorder != null) {
			// 2700 per step: a peak of 13500 gives 5.0, and the top peak of 32767 gives about
			// 12.1.
			return mRecorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}
}
