package app.media;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.core.AppLog;

import app.permission.ActivityResultListener;

import app.service2.ImageLoader;
import app.service2.ResultListener;

import app.storage.PathUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ImagePicker implements ImageLoader {

	/**
	 * Listener of the most recent request; each takePhoto() or pickImage() call overwrites it.
	 */
	private ResultListener callback;
	/**
	 * Camera output target: a FileProvider URI while the camera runs, then replaced by a plain
	 * file URI in the result listener.
	 */
	private Uri pendingUri;

	/**
	 * When the camera returns an Intent carrying a URI, the path is looked up in the MediaStore
	 * DATA column. Otherwise the photo was written to the EXTRA_OUTPUT file, and that path is
	 * reported. A cancelled capture produces no callback.
	 */
	private void handleCaptureResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the code used by takePhoto() when launching the camera.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			try {
				if(data != null && data.getData() != null){
					Activity activity = (MIDlet) MIDlet.getContext();
					String path = null;
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Uri uri = data.getData();
					Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
					// Query, cursor and column lookups all fall into the catch below, which
					// reports null to the callback; the cursor is closed once it has been read.
					try {
						int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
						cursor.moveToFirst();
						path = cursor.getString(columnIndex);
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					if(callback != null){
						callback.onResult("file://" + path);
					}
				}else if(callback != null){
					// pendingUri here is the file URI set in the result listener, so getPath()
					// yields the temp file's filesystem path.
					String path = "file://" + pendingUri.getPath();
					callback.onResult(path);
				}
			} catch (Exception ex2) {
				if (callback != null) {
					callback.onResult(null);
				}
			}
		}
	}

	private void handlePickResult(int requestCode, int resultCode, Intent data) {
		try {
			Activity activity = (MIDlet) MIDlet.getContext();
			// Request code 3 matches pickImage(); other codes and cancelled results produce no
			// callback at all.
			if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
				String path;
				try {
					cursor.moveToFirst();
					// getColumnIndex() returns -1 for a missing column; getString() then throws,
					// and the outer catch reports null.
					path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				if (callback != null) {
					callback.onResult("file://" + path);
				}
			}
		} catch (Exception ex2) {
			if (callback != null) {
				callback.onResult(null);
			}
		}
	}

	@Override
	public Image createImage(String imagePath, int maxSize) {
		// A null or empty path returns null without touching the file.
		if (imagePath != null && !imagePath.isEmpty()) {
			imagePath = PathUtils.normalizePath(imagePath);
			ExifInterface ei = null;
			try {
				ei = new ExifInterface(imagePath);
			} catch (IOException e) {
				AppLog.writeLog(e.getMessage());
			}
			// If the EXIF read failed, ei is still null here and the orientation is treated as undefined.
			int orientation = ei == null ? ExifInterface.ORIENTATION_UNDEFINED : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

			int angle = 0;

			// Only the three rotation tags map to an angle; flips, transposes and undefined values
			// all leave the image unrotated.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90 :
					angle = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180 :
					angle = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270 :
					angle = 270;
					break;
				default :
					angle = 0;
					break;
			}

			Image src = Image.createHalfSizeImage(imagePath);
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			// Rotation uses filtering; for 90 and 270 degrees the result's width and height are
			// swapped relative to src.
			Bitmap b = Bitmap.createBitmap(src.bitmap, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
			float size = src.getWidth();
			// Example: a 2000 px wide decode with maxSize 500 gives scale 4, so size becomes 500.
			// A 400 px decode gives scale 0.8, so size stays 400.
			float scale = (float) src.getWidth() / maxSize;
			if (scale > 1.0) {
				size = (size / scale);
			}
			// extractThumbnail scales and centre-crops to a size-by-size square, so the result is
			// always square.
			b = ThumbnailUtils.extractThumbnail(b, (int) size, (int) size);
			return new Image(b);
		}
		return null;
	}

	@Override
	public void takePhoto(final ResultListener r, String logPath) throws IOException  {
		try {
			final Activity activity = (MIDlet) MIDlet.getContext();
			final File tempFile;

			this.callback = r;
			this.pendingUri = null;
			// Strips a leading six-character "file:/" scheme so the remainder can be used as a
			// File path.
			final String basePath = logPath.startsWith("file:/") ? logPath.substring(6) : logPath;
			File dir = new File(basePath);
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String imageFileName = "mapvendor_" + timeStamp;
			// createTempFile inserts generated characters between the prefix and ".jpg". It throws
			// IOException if dir is unusable; the catch below rethrows it after clearing callback.
			tempFile = File.createTempFile(imageFileName, ".jpg", dir);
			// A content URI from the FileProvider is what the camera app receives as its output
			// target.
			pendingUri = FileProvider.getUriForFile(activity, "fendelor.apps.navBrowser.fileprovider", tempFile);

			Intent tripImageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			PackageManager pm = activity.getPackageManager();

			// Without a camera no activity starts; the temp file is removed and the listener
			// receives null.
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {

				if(tempFile != null){
					tripImageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingUri);
				}
				// The listener is registered under code 1 before the activity starts, matching the
				// check in handleCaptureResult().
				MIDlet.setActivityResultListener(1, new ActivityResultListener() {
					@Override
					public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
						// Swaps the content URI for a plain file URI so that handleCaptureResult()
						// reports a filesystem path.
						pendingUri = Uri.fromFile(tempFile);
						handleCaptureResult(requestCode, resultCode, data);
					}
				});

				activity.startActivityForResult(tripImageCaptureIntent, 1);
			} else {
				tempFile.delete();
				this.callback = null;
				if (r != null) {
					r.onResult(null);
				}
			}
		} catch (Exception ex) {
			// Cleared so a later activity result cannot reach a listener whose request failed.
			this.callback = null;
			throw ex;
		}
	}

	@Override
	public void pickImage(final ResultListener r, String logPath) {
		try {
			final Activity activity = (MIDlet) MIDlet.getContext();
			this.callback = r;
			// pick the image
			Intent pick = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Registered under code 3 before starting the picker, matching the check in
			// handlePickResult().
			MIDlet.setActivityResultListener(3, new ActivityResultListener(){
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					handlePickResult(requestCode, resultCode, data);
				}
			});
			activity.startActivityForResult(pick, 3);
		} catch (Exception ex) {
			this.callback = null;
			throw ex;
		}
	}
}
