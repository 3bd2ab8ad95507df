/*
 * Gives the one file path shared by recording, reading and deleting voice notes.
 */
package com.seldator.st_apartment.activity.view_voice;

import android.os.Environment;

public class AudioFileFunc {

	/** The one AMR file that voice notes are recorded to and played from. */
	public static String getAMRFilePath() {
		// The path is built fresh on each call from the external storage root;
		// BaiduVoiceViewDialog deletes it before each recording, so only the latest note is kept.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/FinalAudio.amr";
	}
}
