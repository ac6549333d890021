package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.IOUtils;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.http.HttpException;

/**
 * Downloads audio into the app audio dir (one file per audio id, reused once present) and uploads
 * audio comments.
 */
public class AudioProvider {

	private static final String LOG_TAG = AudioProvider.class.getName();

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;

	public AudioProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
	}

	/**
	 * @return the local file of the audio, or null when it could not be downloaded
	 */
	public File getAudioFile(String audioId) throws HttpException {
		// The audio id is the file name, so the same id always maps to the same file and a
		// finished download is reused.
		File f = new File(systemManagers.getAppAudioDir(), audioId);
		// A zero-length file counts as absent and is downloaded again.
		if (f.exists() && f.length() > 0) {
			return f;
		}
		OutputStream out;
		try {
			// Opening the stream creates the file, or truncates a leftover partial one, before the
			// download starts.
			out = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "can not write " + f, e);
			return null;
		}
		boolean ok = false;
		try {
			ok = zhiyueService.getAudioStream(audioId, out);
		} finally {
			// Closed before the length check and delete, so the file is not still open when it is
			// removed.
			IOUtils.closeQuietly(out);
			// A failed or empty download is not kept, so the next call retries.
			if (!ok || f.length() == 0) {
				f.delete();
			}
		}
		// Checks ok as well as the file, so a failed download still returns null even when bytes
		// were written.
		return ok && f.exists() ? f : null;
	}

	public CommentBvo uploadAudioFile(String fileName, String type, String lenSecond, String articleId,
			String commentId, String text) throws HttpException, DataParserException {
		return zhiyueService.uploadAudio(fileName, type, lenSecond, articleId, commentId, text);
	}
}
