package com.pribedor.placeapp.activities;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sollatra.mobileintra.R;

/**
 * Takes a photo with the camera app as the background behind a swipeable frame pager, then saves
 * the composed layout as a JPEG in the app's "PostCard" folder, where the postcard pictures screen
 * lists it, and closes. The counterpart of PostCardPickActivity for the camera: it keeps that
 * screen, its main button and its saving, and only gets the photo from the camera instead of the
 * gallery.
 */
public class PostCardCameraActivity extends PostCardPickActivity {

	private static final int REQUEST_CAPTURE = 1002;
	private static final int REQUEST_PERMISSIONS = 1003;
	private static final String STATE_CAPTURE_URI = "capture_uri";

	/** Media store entry the camera app writes the photo into. */
	private Uri mCaptureUri;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_CAPTURE_URI, mCaptureUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCaptureUri = savedInstanceState.getParcelable(STATE_CAPTURE_URI);
	}

	/**
	 * Bound from the layout; v is not read, so onCreate passes null. Opens the camera, which
	 * PostCardPickActivity.onCreate does at once, so the screen starts by asking for a photo.
	 */
	@Override
	public void onReset(View v) {
		isTakedPhoto = false;
		findViewById(R.id.btn_reset).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.btn_take_picture)).setImageResource(R.drawable.ic_camera_144px);

		// The camera app may only be started once the declared camera permission is granted.
		// Before Android 10 the media store entry also needs the storage permission.
		String[] permissions;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
			permissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		else
			permissions = new String[] { Manifest.permission.CAMERA };
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
				return;
			}
		}
		startCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_PERMISSIONS)
			return;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED)
				return;
		}
		if (grantResults.length > 0)
			startCamera();
	}

	private void startCamera() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "postcard_camera_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		mCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_CAPTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CAPTURE || mCaptureUri == null)
			return;

		// The photo is copied out of the media store into a private file, which keeps its EXIF
		// orientation readable for display, and the media store entry is removed again.
		File photo = null;
		if (resultCode == RESULT_OK) {
			photo = new File(getExternalCacheDir(), "postcard_camera.jpg");
			try {
				copy(mCaptureUri, photo);
			} catch (IOException e) {
				photo = null;
			}
		}
		getContentResolver().delete(mCaptureUri, null, null);
		mCaptureUri = null;
		// A cancelled or unreadable photo leaves the preview and buttons unchanged.
		if (photo == null)
			return;

		// The file is shown the way PostCardPickActivity shows a picked one: a file URI has no
		// gallery path, so its own path is displayed, and the main button saves from then on.
		super.onActivityResult(REQUEST_PICK, RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	private void copy(Uri source, File dest) throws IOException {
		InputStream in = getContentResolver().openInputStream(source);
		OutputStream out;
		try {
			out = new FileOutputStream(dest);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
		} finally {
			in.close();
			out.close();
		}
	}
}
