/*
 * Starts the camera or the album for a result under two caller-supplied request codes and turns
 * the returned result into a LocalImgInfo with a path and a rotation. For the album, the path and
 * orientation come from a MediaStore query on the returned uri. For the camera, the picture is
 * written to a fixed temp file in the app gallery dir and renamed to a unique name. Its rotation
 * is then read from EXIF. The host activity must pass its onActivityResult calls through here, and
 * only results with matching codes and RESULT_OK yield an image.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Starts the camera or the photo album and reads back the selected picture
 */
public class PictureDialogController {

	/**
	 * Request codes supplied by the caller; onActivityResult routes results only by these, so they
	 * must differ from each other.
	 */
	final int TAKE_PICTURE_FLAG;
	final int PEEK_PICTURE_FLAG;

	private Activity activity;

	private final String IMAGE_TYPE = "image/*";

	private SystemManagers systemManagers;

	public PictureDialogController(Activity activity, SystemManagers systemManagers,
			int take_picture_flag, int peek_picture_flag) {

		this.activity = activity;
		this.systemManagers = systemManagers;
		TAKE_PICTURE_FLAG = take_picture_flag;
		PEEK_PICTURE_FLAG = peek_picture_flag;
	}

	protected LocalImgInfo onPeekPictueSuccess(Intent data) {
		return onSelectPicture(PEEK_PICTURE_FLAG, data);
	}

	protected LocalImgInfo onCameraSuccess(Intent data) {

		return onSelectPicture(TAKE_PICTURE_FLAG, data);
	}

	public LocalImgInfo onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancel or any other non-OK result gives null, as does an unknown request code, so
		// every result can be passed through safely.
		if (resultCode != Activity.RESULT_OK) {
			return null;
		} else if (requestCode == TAKE_PICTURE_FLAG) {
			return onCameraSuccess(data);
		} else if (requestCode == PEEK_PICTURE_FLAG) {
			return onPeekPictueSuccess(data);
		}
		return null;
	}

	protected void startPhotoAlbumActivity() {

		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType(IMAGE_TYPE);
		ZhiyueEventTrace.selectPicture(activity);
		activity.startActivityForResult(i, PEEK_PICTURE_FLAG);
	}

	/**
	 * A random UUID gives each kept camera picture its own file, so later captures cannot
	 * overwrite it.
	 */
	private String getCameraFileName() {
		return systemManagers.getAppGalleryDir() + File.separator
				+ UUID.randomUUID().toString() + ".jpg";
	}

	/**
	 * A fixed path reused by every capture; it holds a picture only until renameCameraFile moves
	 * it.
	 */
	public String getCameraTempFileName() {
		return systemManagers.getAppGalleryDir() + File.separator
				+ "cutt.camera.temp.jpg";
	}

	private File getCameraTempFile() {
		return new File(getCameraTempFileName());
	}

	/**
	 * Returns null if the source is missing or renameTo fails, for example when moving across file
	 * systems.
	 */
	private String renameCameraFile(String filename) {
		File tempFile = new File(filename);
		if (!tempFile.exists()) {
			return null;
		} else {
			String cameraFilename = getCameraFileName();
			File newFile = new File(cameraFilename);
			if (tempFile.renameTo(newFile)) {
				return cameraFilename;
			} else {
				return null;
			}
		}
	}

	protected void startCameraActivity() {
		final Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		final File file = getCameraTempFile();
		final Uri outputFileUri = Uri.fromFile(file);
		// Deleting any old temp file first means a file found there afterwards was written by this
		// capture.
		file.delete();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		intent.putExtra("orientation", 0);
		ZhiyueEventTrace.takePicture(activity);
		activity.startActivityForResult(intent, TAKE_PICTURE_FLAG);
	}

	protected LocalImgInfo onSelectPicture(int selectType, Intent data) {
		return getImageInfo(selectType, data);
	}

	private LocalImgInfo getImageInfo(final int type, final Intent data) {

		String path = null;

		if (data != null) {
			final Uri uri = data.getData();

			if (uri != null) {
				// Album picks are resolved through the content resolver; a null cursor means the
				// uri could not be queried.
				if (type == PEEK_PICTURE_FLAG) {
					String[] proj = { Images.Media.DATA,
							Images.Media.ORIENTATION };

					Cursor cursor = activity.getContentResolver().query(uri, proj,
							null, null, null);

					if (cursor == null)
						return null;

					// An empty cursor or a missing data column yields null, a missing orientation column
					// rotation 0; the cursor is always closed.
					try {
						if (!cursor.moveToFirst())
							return null;
						int data_index = cursor.getColumnIndex(proj[0]);
						int orientation_index = cursor.getColumnIndex(proj[1]);
						if (data_index < 0)
							return null;

						LocalImgInfo imgInfo = new LocalImgInfo(
								cursor.getString(data_index),
								orientation_index < 0 ? 0 : cursor.getInt(orientation_index));
						return imgInfo;
					} finally {
						cursor.close();
					}
				} else if (type == TAKE_PICTURE_FLAG) {
					// When the camera returns a uri with a path, that file is renamed; if renaming
					// fails, the original path is kept.
					String filename = uri.getPath();
					if (filename != null) {
						path = renameCameraFile(filename);
						if (path == null)
							path = filename;
					} else {
						// With no path on the uri, it falls back to the temp file the camera was
						// told to write.
						path = renameCameraFile(getCameraTempFileName());
					}
				}
			}
		} else if (type == TAKE_PICTURE_FLAG) {
			// the camera wrote to the temp file given as output
			path = renameCameraFile(getCameraTempFileName());
		}
		// Rotation from EXIF applies only to camera paths here; album picks take the MediaStore
		// orientation column above.
		return path != null ? new LocalImgInfo(path, getImageRotation(path))
				: null;
	}

	private int getImageRotation(String path) {
		int rotate = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// EXIF ROTATE_90, ROTATE_180 and ROTATE_270 map to those degrees; normal, flipped,
			// transposed or missing tags give 0, and a read failure is traced and also gives 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			ZhiyueEventTrace.foundCommonReadIOException("rotate " + path);
		}
		return rotate;
	}
}
