/*
 * Lets the user pick a gallery photo, shows it in the preview behind a pager of frame pages, and
 * saves the combined layout as a JPEG. onCreate calls onReset, which opens the system picker.
 * onActivityResult loads the chosen image and sets isTakedPhoto, which turns the main button into
 * a save button. takePicture then either saves through savePicture or reopens the picker, and a
 * successful save finishes the activity.
 */
package com.pribedor.placeapp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pribedor.placeapp.controls.adapters.PostCardFrameAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.AViewPager2;
import com.pribedor.placeapp.views.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.sollatra.mobileintra.R;

public class PostCardPickActivity extends Activity {

	private ImageView mImvPreview, mBtnTakePicture, mBtnReset;
	/**
	 * True once a picked photo is on screen; it decides whether the main button saves or picks
	 * again.
	 */
	protected boolean isTakedPhoto = false;

	/** The request code of the picker, whose photo onActivityResult shows. */
	protected static final int REQUEST_PICK = 1001;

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

		// Calling reset here opens the picker as soon as the screen starts.
		onReset(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void takePicture(View v) {
		if (isTakedPhoto)
			savePicture();
		else
			onReset(v);
	}

	/**
	 * v is never read, so onCreate can pass null.
	 */
	public void onReset(View v) {
		isTakedPhoto = false;
		mBtnReset.setVisibility(View.GONE);
		mBtnTakePicture.setImageResource(R.drawable.ic_camera_144px);

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_PICK);
	}

	/**
	 * Load a view into a Bitmap
	 * 
	 * @param v
	 *            The view to load into a bitmap
	 * @return The view as a bitmap
	 */
	public static Bitmap loadBitmapFromView(View v) {
		// Create a bitmap with the size of the view
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);

		// Get a canvas object to draw into the bitmap
		Canvas c = new Canvas(b);

		// Set the view bounds
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		// Draw the view into the bitmap
		v.draw(c);
		// RGB_565 uses 2 bytes per pixel, so a 1080 by 1920 view needs about 4 MB. The view must
		// already have a nonzero size, since createBitmap rejects a zero width or height.
		return b;
	}

	public void savePicture() {
		// onPreExecute runs on the UI thread and captures the layout into mBitmap. doInBackground
		// writes it to the path given to execute. onPostExecute closes the dialog and then either
		// finishes or shows a toast.
		AsyncTask<String, Void, String> mTaskSave = new AsyncTask<String, Void, String>() {
			private ProgressDialog mSaveDialog;
			private Bitmap mBitmap;

			@Override
			protected String doInBackground(String... params) {
				try {
					// A capture that ran out of memory leaves mBitmap null, and that ends here as
					// a failed save.
					if (mBitmap == null)
						return null;
					FileOutputStream out = new FileOutputStream(new File(params[0]));
					try {
						// Quality 100 is the highest JPEG setting; the finally block closes the
						// stream even if compress throws.
						mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					} finally {
						out.close();
					}
					return params[0];

				} catch (IOException | OutOfMemoryError e) {
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				try {
					// The view is drawn on the UI thread, where view drawing must happen; only the
					// file write moves off it.
					mBitmap = loadBitmapFromView(findViewById(R.id.layout));
				} catch (OutOfMemoryError e) {
				}
				mSaveDialog = new ProgressDialog(PostCardPickActivity.this);
				mSaveDialog.setCancelable(false);
				String loading = new TranslationsTableAdapter(getApplicationContext()).getTranslation(
						"saving", "Saving").getValue();
				mSaveDialog.setMessage(loading);
				mSaveDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				if (mSaveDialog != null)
					mSaveDialog.dismiss();
				if (result != null) {
					finish();
				} else {
					Toast.makeText(PostCardPickActivity.this, "Unable to copy file", Toast.LENGTH_LONG)
							.show();
				}
			}
		};

		// Each save gets a new name, made from the current time in milliseconds, under the app's
		// external PostCard directory.
		mTaskSave.execute(new File(getExternalFilesDir("PostCard"), "postcard_"
				+ System.currentTimeMillis() + ".jpg").getAbsolutePath());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case REQUEST_PICK:
			((TouchImageView) mImvPreview).setScale(1f);
			String s = null;
			// The gallery helper's path is preferred; when it returns null, the URI's own path is
			// used instead.
			if (Utils.getPathFromGallery(this, data.getData()) == null)
				s = data.getData().getPath();
			else
				s = Utils.getPathFromGallery(this, data.getData());

			// considerExifParams makes the loader apply the photo's EXIF orientation.
			ImageLoader.getInstance().displayImage("file://" + s, mImvPreview,
					new DisplayImageOptions.Builder().considerExifParams(true).build());
			mBtnTakePicture.setImageResource(R.drawable.ic_save_picture);
			mBtnReset.setVisibility(View.VISIBLE);
			isTakedPhoto = true;
			break;
		default:
			break;
		}
	}
}
