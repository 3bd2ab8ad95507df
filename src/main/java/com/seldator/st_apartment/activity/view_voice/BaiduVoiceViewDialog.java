/*
 * Runs a non-cancelable dialog that records the microphone to the shared AMR file. startListening
 * starts the recorder and a once-a-second timer that runs on the main looper. The finish button
 * stops recording, reads the file, Base64-encodes it and hands it to the listener with the length
 * in milliseconds. The cancel button stops and deletes the file. createAudioTrack is a separate
 * helper that builds an 8 kHz mono PCM track for playback.
 */
package com.seldator.st_apartment.activity.view_voice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import com.seldator.st_apartment.R;
import com.seldator.st_apartment.alipay.Base64;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Records a voice note to the AMR file, showing the elapsed time; 完成 hands it on as Base64.
 */
public class BaiduVoiceViewDialog extends Dialog {

	private static final String TAG = "BaiduVoiceViewDialog";
	private static final int SAMPLE_RATE = 8000;

	public interface OnVoiceListener {
		void onFinish(String voice_base64, long time);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private TextView mTimer, mStatus;
	private MediaRecorder mRecorder;
	private long mStartTime;
	private OnVoiceListener mListener;

	/**
	 * Reposts itself every second until stopRecording removes it; for example, 75 s elapsed shows
	 * 75/60 = 1 and 75%60 = 15, so "01:15".
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			long s = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
			mTimer.setText(String.format(Locale.US, "%02d:%02d", s / 60, s % 60));
			mHandler.postDelayed(this, 1000);
		}
	};

	public BaiduVoiceViewDialog(Context context, Bundle params) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_voice);
		// Not cancelable, so only the two buttons close the dialog, and both stop the recorder
		// first.
		setCancelable(false);
		mTimer = (TextView) findViewById(R.id.voice_timer);
		mStatus = (TextView) findViewById(R.id.voice_status);
		findViewById(R.id.voice_btn_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long time = stopRecording();
				// Stays empty when the file is missing or cannot be read, so the listener may get
				// "" together with a nonzero time.
				String base64 = "";
				File file = new File(AudioFileFunc.getAMRFilePath());
				if (file.exists()) {
					try {
						base64 = Base64.encode(readFile(file));
					} catch (IOException e) {
						Log.e(TAG, "read voice failed", e);
					}
				}
				if (mListener != null) {
					mListener.onFinish(base64, time);
				}
				dismiss();
			}
		});
		findViewById(R.id.voice_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRecording();
				// Removes the partial recording so a cancelled note cannot be sent later.
				new File(AudioFileFunc.getAMRFilePath()).delete();
				dismiss();
			}
		});
	}

	public void setOnVoiceListener(OnVoiceListener listener) {
		mListener = listener;
	}

	/**
	 * Deletes the previous note first, then sets up MediaRecorder in the order its state machine
	 * requires: source, format, encoder, output file, prepare, start.
	 */
	public void startListening() {
		new File(AudioFileFunc.getAMRFilePath()).delete();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(AudioFileFunc.getAMRFilePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.e(TAG, "record failed", e);
			// On any setup failure the recorder is released and set to null, so stopRecording
			// later returns 0 and finish sends an empty note.
			mRecorder.release();
			mRecorder = null;
			mStatus.setText("录音失败");
			return;
		}
		// The timer and the returned length both count from here, after start succeeded.
		mStartTime = SystemClock.elapsedRealtime();
		mStatus.setText("正在录音…");
		mHandler.post(mTick);
	}

	/** Stops the recorder and returns the recorded milliseconds. */
	private long stopRecording() {
		mHandler.removeCallbacks(mTick);
		if (mRecorder == null) {
			return 0;
		}
		try {
			// MediaRecorder.stop throws a RuntimeException when almost nothing was recorded; the
			// error is only logged, and the recorder is still released below.
			mRecorder.stop();
		} catch (RuntimeException e) {
			Log.e(TAG, "stop failed", e);
		}
		mRecorder.release();
		mRecorder = null;
		return SystemClock.elapsedRealtime() - mStartTime;
	}

	private static byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4096-byte chunks until read returns -1 at end of file.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** A mono 8 kHz PCM track for playing voice notes. */
	public static AudioTrack createAudioTrack() {
		// Takes the smallest buffer the platform allows for this format; in MODE_STREAM the caller
		// must write the PCM data and call play.
		int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		return new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
	}
}
