/*
 * Offers three buttons: take a postcard photo, pick an existing image, or view the saved
 * postcards. The take-picture button opens the camera activity only if the device reports a
 * camera, and otherwise shows a toast. onActivityResult handles two request codes. 1000 only
 * reports a save. 1001 resolves the picked image's file path and copies it into the app's external
 * "PostCard" directory on a background task behind a non-cancelable progress dialog. Button labels
 * and colours come from the translations and configs tables.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.pribedor.placeapp.activities.PostCardCameraActivity;
import com.pribedor.placeapp.activities.PostCardPickActivity;
import com.pribedor.placeapp.activities.PostcardPicturesActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.IStateListDrawable;

import java.io.File;
import java.io.IOException;

import net.sollatra.mobileintra.R;

@SuppressLint("NewApi") public class PostCardFragment extends BaseFragment implements View.OnClickListener{

	private Button mBtnTakePicture, mBtnChoosePicture,mBtnViewFunyPicture;

	private File mDirectory;
	private TranslationsTableAdapter mTATranslations;
	private ConfigsTableAdapter mTAConfigs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same "PostCard" folder is the one PostcardPictureFragment lists, so files copied
		// here appear in that gallery.
		mDirectory = getActivity().getExternalFilesDir("PostCard");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_postcard, container, false);
		return v;
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBtnTakePicture) {
			// A count of zero means no camera; the user gets a toast instead of the camera screen.
			if (Camera.getNumberOfCameras() > 0) {
				Intent intent = new Intent(getActivity(),PostCardCameraActivity.class);
				startActivity(intent);
			}else {
			    Toast.makeText(getActivity(), "No camera avaiable", Toast.LENGTH_LONG).show();
			}
		}else if(v == mBtnChoosePicture) {
			Intent intent = new Intent(getActivity(),PostCardPickActivity.class);
			startActivity(intent);
		}else if(v == mBtnViewFunyPicture) {
			Intent intent = new Intent(getActivity(),PostcardPicturesActivity.class);
			// The cast requires the host activity to be a BaseActivity; its navigation title
			// becomes the gallery screen's title.
			intent.putExtra("title", ((BaseActivity)getActivity()).getNavTitle());
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1000:
				Toast.makeText(getActivity(), "File saved", Toast.LENGTH_LONG).show();
				break;
			case 1001:
				// getPath tries the MediaStore DATA column first; if that yields null, the URI's
				// own path is used instead.
				Uri uri = data.getData();
				String filePath = getPath(uri);
				if(filePath == null) {
					filePath = data.getData().getPath();
				}
				if(filePath != null) {
					// params[0] is the source path and params[1] the destination. The destination
					// is named postcard_ plus the current time in milliseconds and ".jpg", so each
					// copy gets its own file.
					new AsyncTask<String, Void, String>() {
						
						@Override
						protected String doInBackground(String... params) {
							String saveFile = null;
							try {
								// An IOException leaves saveFile null, which onPostExecute reports
								// as "Unable to copy file".
								Utils.copyFileUsingFileStreams(new File(params[0]), new File(params[1]));
								saveFile = params[1];
							} catch (IOException e) {
							}
							return saveFile;
						}
						
						protected void onPreExecute() {
							// The dialog is created in initComponents, so this relies on that
							// having run.
							mSaveDialog.show();
						};
						
						protected void onPostExecute(String result) {
							// Skips toasts when the fragment has been detached while the copy ran.
							if(getActivity() == null) return;
							if(mSaveDialog != null) mSaveDialog.dismiss();
							if(result != null) {
								Toast.makeText(getActivity(), "File saved", Toast.LENGTH_LONG).show();
							}else {
								Toast.makeText(getActivity(), "Unable to copy file", Toast.LENGTH_LONG).show();
							}
						};
						
					}.execute(filePath,new File(mDirectory,"postcard_" + System.currentTimeMillis() + ".jpg").getAbsolutePath());
				}
				break;
			default:
				break;
			}
		} 
	}

	/**
	 * Queries the content resolver for the DATA column of the URI and returns the first row's
	 * value. A null cursor gives null. The cursor is closed in the finally block even if the
	 * column lookup throws.
	 */
	public String getPath(Uri uri) {
		String result = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			try {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    	cursor.moveToFirst();
		    	result = cursor.getString(column_index);
			} finally {
				cursor.close();
			}
		}
	    return result;
	}
	
	/**
	 * Built in initComponents as non-cancelable, so the user cannot dismiss it while a copy is
	 * running.
	 */
	private ProgressDialog mSaveDialog;
	
	@Override
	protected void initComponents() {
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mBtnTakePicture = (Button) getView().findViewById(R.id.btn_take_picture);
		mBtnChoosePicture = (Button) getView().findViewById(R.id.btn_choose_picture);
		mBtnViewFunyPicture = (Button) getView().findViewById(R.id.btn_view);
		mSaveDialog = new ProgressDialog(getActivity());
		mSaveDialog.setCancelable(false);
		mSaveDialog.setMessage(mTATranslations.getTranslation("saving", "Saving").getValue());
	}

	@Override
	protected void addListener() {
		// Each button's current layout text is the fallback when no translation is stored.
		mBtnTakePicture.setText(mTATranslations.getTranslation("take_picture", mBtnTakePicture.getText().toString()).getValue());
		mBtnChoosePicture.setText(mTATranslations.getTranslation("choose_picture", mBtnChoosePicture.getText().toString()).getValue());
		mBtnViewFunyPicture.setText(mTATranslations.getTranslation("view_funny", mBtnViewFunyPicture.getText().toString()).getValue());
		
		String colorNormal = mTAConfigs.getConfig("color_nav", null);  
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		// Both colours are needed to build the pressed/normal drawable. API 16 and later use
		// setBackground, older versions use setBackgroundDrawable. Each button gets its own
		// drawable instance because a drawable keeps its own state and bounds.
		if(colorNormal != null && colorPressed != null) {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				mBtnTakePicture.setBackground(new IStateListDrawable(colorNormal, colorPressed));  
				mBtnChoosePicture.setBackground(new IStateListDrawable(colorNormal, colorPressed));  
				mBtnViewFunyPicture.setBackground(new IStateListDrawable(colorNormal, colorPressed));  
			}else {
				mBtnTakePicture.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));  
				mBtnChoosePicture.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));  
				mBtnViewFunyPicture.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));  
			}  
		}
		
		String value = mTAConfigs.getConfig("color_nav_text", null);
		if(value != null) {
			// The config holds the hex digits without the leading '#', e.g. "FF0000" becomes
			// "#FF0000". Color.parseColor throws IllegalArgumentException on text it cannot parse.
			int color = Color.parseColor("#"+value);
			mBtnTakePicture.setTextColor(color);  
			mBtnChoosePicture.setTextColor(color);  
			mBtnViewFunyPicture.setTextColor(color);
		}
		
		// Clicks are wired last, after labels and styling are applied.
		mBtnTakePicture.setOnClickListener(this);
		mBtnChoosePicture.setOnClickListener(this);
		mBtnViewFunyPicture.setOnClickListener(this);
	}
	
}
