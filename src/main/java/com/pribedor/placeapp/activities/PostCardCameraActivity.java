package com.pribedor.placeapp.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pribedor.placeapp.controls.adapters.PostCardFrameAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.views.AViewPager2;
import com.pribedor.placeapp.views.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sollatra.mobileintra.R;

/**
 * Takes a photo with the camera app as the background behind a swipeable frame pager, then saves
 * the composed layout as a JPEG in the app's "PostCard" folder, where the postcard pictures screen
 * lists it, and closes. The counterpart of PostCardPickActivity for the camera.
 */
public class PostCardCameraActivity extends Activity {

	private static final int REQUEST_CAPTURE = 1002;
	private static final int REQUEST_PERMISSIONS = 1003;

	private ImageView mImvPreview, mBtnTakePicture, mBtnReset;
	/**
	 * Set only when a photo comes back. It decides whether the main button saves or takes a new
	 * photo.
	 */
	private boolean isTakedPhoto = false;
	/** Media store entry the camera app writes the photo into. */
	private Uri mCaptureUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postcard_pickphoto);

		mImvPreview = (ImageView) findViewById(R.id.imv);
		mBtnTakePicture = (ImageView) findViewById(R.id.btn_take_picture);
		mBtnReset = (ImageView) findViewById(R.id.btn_reset);

		AViewPager2 pager = (AViewPager2) findViewById(R.id.viewpager);
		pager.setBackGroundView(mImvPreview);
		pager.setAdapter(new PostCardFrameAdapter(this));

		// The camera opens at once, so the screen starts by asking for a photo.
		onReset(null);
	}

	/**
	 * Bound from the layout: saves once a photo is shown, otherwise opens the camera again.
	 */
	public void takePicture(View v) {
		if (isTakedPhoto)
			savePicture();
		else
			onReset(v);
	}

	/**
	 * Bound from the layout; v is not read, so onCreate passes null.
	 */
	public void onReset(View v) {
		mBtnReset.setVisibility(View.GONE);
		mBtnTakePicture.setImageResource(R.drawable.ic_camera_144px);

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

	/**
	 * Load a view into a Bitmap
	 */
	public static Bitmap loadBitmapFromView(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		v.draw(c);
		return b;
	}

	/**
	 * Writes R.id.layout to a new JPEG under the app's external "PostCard" directory. On success
	 * the activity finishes; on failure it shows a toast and stays open.
	 */
	public void savePicture() {
		AsyncTask<String, Void, String> mTaskSave = new AsyncTask<String, Void, String>() {
			private ProgressDialog mSaveDialog;

			@Override
			protected String doInBackground(String... params) {
				try {
					Bitmap bitmap = loadBitmapFromView(findViewById(R.id.layout));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(params[0])));
					return params[0];
				} catch (IOException | OutOfMemoryError e) {
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				mSaveDialog = new ProgressDialog(PostCardCameraActivity.this);
				mSaveDialog.setCancelable(false);
				mSaveDialog.setMessage(new TranslationsTableAdapter(getApplicationContext()).getTranslation(
						"saving", "Saving").getValue());
				mSaveDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				if (mSaveDialog != null)
					mSaveDialog.dismiss();
				if (result != null) {
					finish();
				} else {
					Toast.makeText(PostCardCameraActivity.this, "Unable to copy file", Toast.LENGTH_LONG)
							.show();
				}
			}
		};

		mTaskSave.execute(new File(getExternalFilesDir("PostCard"), "postcard_"
				+ System.currentTimeMillis() + ".jpg").getAbsolutePath());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CAPTURE)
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

		((TouchImageView) mImvPreview).setScale(1f);
		ImageLoader.getInstance().displayImage("file://" + photo.getAbsolutePath(), mImvPreview,
				new DisplayImageOptions.Builder().considerExifParams(true).build());
		mBtnTakePicture.setImageResource(R.drawable.ic_save_picture);
		mBtnReset.setVisibility(View.VISIBLE);
		isTakedPhoto = true;
	}

	private void copy(Uri source, File dest) throws IOException {
		InputStream in = getContentResolver().openInputStream(source);
		OutputStream out = new FileOutputStream(dest);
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
