/*
 * Records from the microphone into an AMR narrowband file named after the constructor argument.
 * start builds and prepares a fresh MediaRecorder, and stop stops it and releases it. getAmplitude
 * reports 0 until start has run.
 */
package com.mitenia.utils;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/** 录一段 amr 语音到 /xnlocalstorage/recordaudio/名字.amr */
public class AudioRecorder {
	private final String name;
	private MediaRecorder recorder;

	public AudioRecorder(String name) {
		this.name = name;
	}

	public String sanitizePath(String filename) {
		File dir = new File(Environment.getExternalStorageDirectory(), "/xnlocalstorage/recordaudio/");
		// Creates the folder so the recorder has a directory to write into.
		dir.mkdirs();
		return new File(dir, filename + ".amr").getAbsolutePath();
	}

	public void start() throws IOException {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// MediaRecorder requires the format and encoder to be set in this order, before
		// setOutputFile and prepare.
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(sanitizePath(name));
		recorder.prepare();
		recorder.start();
	}

	public void stop() {
		try {
			recorder.stop();
		} finally {
			// Release runs even when stop throws.
			recorder.release();
		}
	}

	public double getAmplitude() {
		return recorder == null ? 0 : recorder.getMaxAmplitude();
	}
}
