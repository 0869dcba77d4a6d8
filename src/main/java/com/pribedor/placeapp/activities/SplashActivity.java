/*
 * Runs at launch to make sure translations and configs are stored locally, then sends the user to
 * an advertisement screen, the dashboard or an unlock-code dialog. loadData starts the chain: a
 * GET_TRANSLATION reply is written by AddTranslationsTask, whose completion requests configs, and
 * the config reply is written by AddConfigsTask, which marks the session loaded and calls stop().
 * stop() reads the lock config and the stored unlock flag to choose between showDialogUnlockApp
 * and startApp, and a correct code from the unlock service also leads to startApp. Web-service
 * replies come back through the listener methods, told apart by WebServiceFlag, and a failed
 * download falls back to stored rows when the table holds any.
 */
package com.pribedor.placeapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.ContentProviderDB;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.ConfigsWSControl;
import com.pribedor.placeapp.controls.ws.TranslationsWSControl;
import com.pribedor.placeapp.controls.ws.UnlockAppWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IPair;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.Configs;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.pribedor.placeapp.services.UpdateService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class SplashActivity extends Activity implements WebServiceCommunicatorListener {

	private TranslationsTableAdapter mTranslationsTableAdapter;
	private AlertDialog mAlertDialog;
	private TranslationsWSControl mWSTranslation;
	private ConfigsWSControl mWSConfig;
	private LoadingDialog mLoadingDialog;
	private ConfigsTableAdapter mConfigsTableAdapter;
	private SessionManager mSessionManager;
	private boolean finishedDownload = false;
	/**
	 * Kept so that a newer reply or onDestroy can cancel the write task that is still running.
	 */
	private AddConfigsTask mASAddConfigs;
	private AddTranslationsTask mASAddTranslations;
	private boolean finishedCount = true;
	private Dialog mUnlockDialog;
	private Thread thread;
	private boolean isStopCall = false;
	/**
	 * Default shared preferences; they hold the PlaceIsUnlocked flag written after a correct code
	 * and read by stop().
	 */
	private SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initUI();
		initAction();
	}

	private void initUI() {
		mLoadingDialog = new LoadingDialog(this);
	}

	/**
	 * Each web-service control is given this activity, which implements the listener interface, so
	 * every reply is handled by onConnectionOpen, onConnectionError or onConnectionDone here.
	 */
	private void initAction() {
		mSessionManager = new SessionManager(this);
		mWSConfig = new ConfigsWSControl(this, this);
		mWSTranslation = new TranslationsWSControl(this, this);
		mPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		mConfigsTableAdapter = new ConfigsTableAdapter(this);
		mTranslationsTableAdapter = new TranslationsTableAdapter(this);

		// If the package lookup or the digest algorithm fails, the error is ignored and loading
		// goes on.
		try {
			// Log the SHA hash of each signing certificate
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.i("PXR", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}

		// Called last because loadData uses the session, controls and adapters created above.
		loadData();
	}

	/**
	 * Online, it downloads again when the session was never marked loaded or either table is
	 * empty, and otherwise waits before calling stop(). Offline, it goes on with stored data only
	 * if the session was loaded, and otherwise shows the retry dialog.
	 */
	private void loadData() {
		if (Configs.isNetworkAvailable(this)) {
			if (!mSessionManager.isLoaded()
					|| mTranslationsTableAdapter.getTranslationCount() == 0
					|| (new ConfigsTableAdapter(this)).getCount() == 0) {
				// Only translations are requested here; configs follow from
				// AddTranslationsTask.onPostExecute, so the two downloads run one after the other.
				mWSTranslation.getTranslation(
						mSessionManager.getLanguage("en"), "US");
			} else {
				// The 2000 ms delay keeps the splash on screen; the isFinishing check skips stop()
				// if the activity is already closing by then.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!isFinishing())
							stop();
					}
				}, 2000);
			}
		} else {
			if (mSessionManager.isLoaded()) {
				// Any exception from stop(), such as one thrown while reading configs or starting
				// the next screen, falls back to the retry dialog.
				try {
					finishedDownload = true;
					stop();
				} catch (Exception e) {
					showWarning("Network DisConnected");
				}
			} else {
				showWarning("Network DisConnected");

			}
		}
	}

	/**
	 * Any earlier dialog is dismissed first, so mAlertDialog holds only one warning. It can't be
	 * cancelled, so the user must either exit or retry, which reruns loadData from the start.
	 */
	private void showWarning(final String message) {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.setMessage(message);
		mAlertDialog.setCancelable(false);
		mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Try Again",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mAlertDialog.dismiss();
						loadData();
					}
				});
		mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Exit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mAlertDialog.dismiss();
						finish();
					}
				});
		mAlertDialog.show();
	}

	/**
	 * The code dialog is shown only when the PlaceIslock config is exactly "true", PlaceIsUnlocked
	 * is not stored, and either the session's app code is not the main-app code or the main app is
	 * not unlocked. Example: lock "true", no stored flag, app code equal to the main-app code and
	 * main app unlocked gives startApp.
	 */
	private void stop() {
		isStopCall = true;
		if ("true".equals(new ConfigsTableAdapter(this)
				.getConfig("PlaceIslock"))
				&& !mPrefs.getBoolean("PlaceIsUnlocked", false)
				&& (!"MAIN_APP_CODE_PLACEHOLDER".equals(mSessionManager
						.getAppCode()) || !mSessionManager.isUnlockedMainApp())) {
			showDialogUnlockApp();
		} else {
			startApp();
		}
	}

	/**
	 * The ad screen is chosen only when PlaceIsPub is "true", now lies within PlacePubDateBegin to
	 * PlacePubDateEnd inclusive, and the stored PlacePubVersion differs from the config's.
	 * Example: stored -1, config 3, inside the range shows the ad and stores 3, so the next launch
	 * goes to the dashboard.
	 */
	private void startApp() {
		if (mUnlockDialog != null && mUnlockDialog.isShowing())
			mUnlockDialog.dismiss();

		Intent intent = new Intent();
		// Any exception while reading or parsing these configs, for example a missing or
		// non-numeric version, sends the user to the dashboard.
		try {
			long now = new java.util.Date().getTime();
			long begin = BaseWSControl.getSOAPDateLong(mConfigsTableAdapter
					.getConfig("PlacePubDateBegin"));
			long end = BaseWSControl.getSOAPDateLong(mConfigsTableAdapter
					.getConfig("PlacePubDateEnd"));

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
			int placePubVersion = pref.getInt("PlacePubVersion", -1);
			int currentPlacePubVersion = Integer.parseInt(mConfigsTableAdapter
					.getConfig("PlacePubVersion"));
			if (mConfigsTableAdapter.getConfig("PlaceIsPub").equals("true")
					&& now >= begin && now <= end
					&& placePubVersion != currentPlacePubVersion) {
				intent.setClass(this, AdvertisementActivity.class);
				pref.edit().putInt("PlacePubVersion", currentPlacePubVersion)
						.commit();
			} else {
				// When no ad is due, the cached image under the PlacePubScreen config is deleted
				// from the disc cache; failures, such as no cached entry, are ignored.
				try {
					ImageLoader
							.getInstance()
							.getDiscCache()
							.get(new ConfigsTableAdapter(
									getApplicationContext())
									.getConfig("PlacePubScreen")).delete();
				} catch (Exception e1) {
				}

				intent.setClass(this, DashboardFragmentActivity.class);
			}
		} catch (Exception e) {
			intent.setClass(this, DashboardFragmentActivity.class);
		}
		startActivity(intent);
		// Finishing removes the splash, so Back from the next screen does not return here.
		finish();

	}

	/**
	 * The dialog is built once and reused; later calls only look up the code field again before
	 * showing it.
	 */
	private void showDialogUnlockApp() {
		final EditText edtCode;
		if (mUnlockDialog == null) {
			mUnlockDialog = new Dialog(this, R.style.UnlockAppDialog);
			mUnlockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mUnlockDialog.setContentView(R.layout.dialog_unlock_app);
			mUnlockDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
			TextView tvTitle = (TextView) mUnlockDialog
					.findViewById(R.id.tv_title);
			// The title comes from the enter_code translation, with the string resource as the
			// fallback value.
			tvTitle.setText(mTranslationsTableAdapter.getTranslation(
					"enter_code", getString(R.string.passcode_enter_password))
					.getValue());

			edtCode = (EditText) mUnlockDialog
					.findViewById(R.id.edt_passcode);
			edtCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handled = false;
					// IME_NULL covers the Enter key and IME_ACTION_DONE the keyboard's done
					// action; both submit the typed code.
					if (actionId == EditorInfo.IME_NULL
							|| actionId == EditorInfo.IME_ACTION_DONE) {
						verify(v.getText().toString());
						handled = true;
					}
					return handled;
				}
			});

			Button btnOk = (Button) mUnlockDialog.findViewById(R.id.btn_ok);
			btnOk.setText(new TranslationsTableAdapter(this).getTranslation(
					"ok", "OK").getValue());
			// Colour configs are stored without the leading '#', which is added here; a missing
			// value gives black.
			String color = mConfigsTableAdapter.getConfig("color_nav_text");
			if (color != null) {
				btnOk.setTextColor(Color.parseColor("#" + color));
			} else {
				btnOk.setTextColor(Color.BLACK);
			}

			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					verify(edtCode.getText().toString());
				}
			});
			TextView tvMainCode = (TextView) mUnlockDialog
					.findViewById(R.id.tv_resettomain);
			// The link back to the main app is shown only when the current app code differs from
			// the main-app code, ignoring case; otherwise it is hidden.
			if (!"MAIN_APP_CODE_PLACEHOLDER"
					.equalsIgnoreCase(mSessionManager.getAppCode())) {
				color = mConfigsTableAdapter.getConfig("color_text");
				if (color != null) {
					tvMainCode.setTextColor(Color.parseColor("#" + color));
				} else {
					tvMainCode.setTextColor(Color.BLACK);
				}
				tvMainCode
						.setText(Html
								.fromHtml("<u>"
										+ mTranslationsTableAdapter
												.getTranslation("main_app",
														"Main App").getValue()
										+ "</u>"));

				color = mConfigsTableAdapter.getConfig("color_nav");
				if (color != null) {
					btnOk.setBackgroundDrawable(Utils.generateStalistButton(Color
							.parseColor("#" + color)));
				}
				tvMainCode
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								AlertDialog dialog = new AlertDialog.Builder(
										SplashActivity.this).create();
								dialog.setMessage(mTranslationsTableAdapter
										.getTranslation("confirm_choose",
												"Confirm your choice?")
										.getValue());
								dialog.setCancelable(false);
								dialog.setButton(DialogInterface.BUTTON_POSITIVE,
										mTranslationsTableAdapter
												.getTranslation(
														"continue",
														"Continue").getValue(),
										new OnClickListener() {
											// Confirming resets every stored content version to 0,
											// switches the session to the main-app code, marks it
											// not loaded and clears the database. It then restarts
											// this activity on a cleared task, so loadData
											// downloads the main app's data again.
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												mSessionManager
														.setStore1Version(0);
												mSessionManager
														.setStore2Version(0);
												mSessionManager
														.setStore3Version(0);
												mSessionManager
														.setAlertVersion(0);
												mSessionManager
														.setAnnonceVersion(0);
												mSessionManager
														.setAppVersion(0);
												mSessionManager
														.setCouponVersion(0);
												mSessionManager
														.setEventVersion(0);
												mSessionManager
														.setGalleryVersion(0);
												mSessionManager
														.setMyContactVersion(0);
												mSessionManager
														.setNewVersion(0);
												mSessionManager.setPlaceVersion(0);
												mSessionManager.setVideoVersion(0);
												mSessionManager
														.setAppCode("MAIN_APP_CODE_PLACEHOLDER");
												mSessionManager
														.setLoaded(false);
												ContentProviderDB
														.clearAllData(getApplicationContext());

												Intent intent = new Intent(
														getApplicationContext(),
														SplashActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
														| Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);
												finish();
											}
										});
								dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
										mTranslationsTableAdapter
												.getTranslation("cancel",
														"Cancel")
												.getValue(),
										new OnClickListener() {
											// Cancel only closes the confirmation, through the
											// dialog's default dismissal on a button press.
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});
								dialog.show();
							}
						});
			} else {
				tvMainCode.setVisibility(View.GONE);
			}

			// This replaces the cancel listener set above. Cancelling the unlock dialog brings up
			// the home screen and closes this activity, so a later start asks for the code again.
			mUnlockDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_MAIN)
									.addCategory(Intent.CATEGORY_HOME)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					});

		} else {
			edtCode = (EditText) mUnlockDialog
					.findViewById(R.id.edt_passcode);
		}
		mUnlockDialog.show();
		// Posting to the field's queue puts off the keyboard request until the dialog's views are
		// laid out; the soft keyboard is then requested implicitly.
		edtCode.post(new Runnable() {

			@Override
			public void run() {
				final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(edtCode,
						InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	/**
	 * The typed code is sent with the main-app code and "US"; the result comes back under the
	 * UNLOCK_APP flag.
	 */
	private void verify(String code) {
		UnlockAppWSControl wsControl = new UnlockAppWSControl(this, this);
		wsControl.unlock("MAIN_APP_CODE_PLACEHOLDER", code, "US");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Cancels pending write tasks, interrupts the thread if one is set and dismisses the warning,
	 * so none of them outlives the activity.
	 */
	@Override
	protected void onDestroy() {
		if (mASAddTranslations != null) {
			mASAddTranslations.cancel(true);
			mASAddTranslations = null;
		}
		if (mASAddConfigs != null) {
			mASAddConfigs.cancel(true);
			mASAddConfigs = null;
		}
		if (thread != null) {
			thread.interrupt();
		}
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Only the unlock request shows the loading dialog; the downloads run behind the splash
	 * layout.
	 */
	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceFlag serviceFlag) {
		if (serviceFlag == WebServiceFlag.UNLOCK_APP) {
			mLoadingDialog.show();
		}
	}

	/**
	 * A failed translation download still goes on to configs when any translations are stored, and
	 * a failed config download goes on to stop() when any configs are stored. Otherwise a blocking
	 * dialog appears, and its retry asks only for configs.
	 */
	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceFlag serviceFlag, String exception) {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		if (serviceFlag == WebServiceFlag.GET_TRANSLATION) {
			if (mTranslationsTableAdapter.getTranslationCount() > 0) {
				getConfigs();
			} else {
				showWarning(exception);
			}
		} else if (serviceFlag == WebServiceFlag.GET_CONFIG
				|| serviceFlag == WebServiceFlag.GET_CONFIG_LANGUAGE) {
			if (mConfigsTableAdapter.getCount() > 0) {
				finishedDownload = true;
				stop();
			} else {
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
				}
				mAlertDialog = new AlertDialog.Builder(this).create();
				mAlertDialog.setMessage(exception);
				mAlertDialog.setCancelable(false);
				mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						"Try Again", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mAlertDialog.dismiss();
								getConfigs();
							}
						});
				mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Exit",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mAlertDialog.dismiss();
								finish();
							}
						});
				mAlertDialog.show();
			}
		}

		// A failed unlock only toasts the error, and the unlock dialog stays open for another try.
		if (serviceFlag == WebServiceFlag.UNLOCK_APP) {
			com.pribedor.placeapp.controls.MessageManager.showToast(
					getApplicationContext(), exception);
		}

	}

	/**
	 * Each download reply starts a new write task; an earlier task of the same kind is cancelled
	 * first.
	 */
	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceFlag serviceFlag, String result) {
		Log.e("RES", result);
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		if (serviceFlag == WebServiceFlag.GET_TRANSLATION) {
			if (mASAddTranslations != null) {
				mASAddTranslations.cancel(true);
				mASAddTranslations = null;
			}
			mASAddTranslations = new AddTranslationsTask();
			mASAddTranslations.execute(result);
		} else if (serviceFlag == WebServiceFlag.GET_CONFIG
				|| serviceFlag == WebServiceFlag.GET_CONFIG_LANGUAGE) {
			if (mASAddConfigs != null) {
				mASAddConfigs.cancel(true);
				mASAddConfigs = null;
			}
			mASAddConfigs = new AddConfigsTask();
			mASAddConfigs.execute(result);
		} else if (serviceFlag == WebServiceFlag.UNLOCK_APP) {
			// A correct code stores PlaceIsUnlocked, so stop() skips the dialog on later launches.
			// A wrong code toasts the wrong_code translation only if that translation exists.
			if (UnlockAppWSControl.isOk(result)) {
				mPrefs.edit().putBoolean("PlaceIsUnlocked", true).commit();
				startApp();
			} else {
				Translation translation = mTranslationsTableAdapter
						.getTranslation("wrong_code");
				if (translation != null)
					Toast.makeText(this, translation.getValue(),
							Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Uses the session's current app code and language, with "en" as the default language.
	 */
	private void getConfigs() {
		mWSConfig.getConfigs(mSessionManager.getAppCode(),
				mSessionManager.getLanguage("en"), "US");
	}

	/**
	 * Parses the config reply and rewrites the config table off the UI thread.
	 */
	public class AddConfigsTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			ArrayList<IPair> lstMainDatas = mWSConfig.parseConfigs(params[0]);
			// The table is cleared before inserting, so it mirrors the reply; a reply that parses
			// to nothing leaves the table empty.
			mConfigsTableAdapter.clearConfig();
			for (IPair item : lstMainDatas) {
				String firstItem = item.getFirstItem().toString();
				String secondItem = item.getSecondItem().toString();
				mConfigsTableAdapter.addConfig(firstItem, secondItem);
				// PlaceMainVersion is also stored as the session's app version; a non-numeric
				// value is skipped, and the config row is still saved.
				if (firstItem.equals("PlaceMainVersion")) {
					try {
						mSessionManager.setAppVersion(Integer
								.parseInt(secondItem));
					} catch (Exception e) {
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs on the UI thread once the configs are written. It marks the session
			// loaded, tells the update service to reload, and then continues to stop().
			mSessionManager.setLoaded(true);
			finishedDownload = true;
			Intent reloadUpdateServiceIntent = new Intent(
					UpdateService.ACTION_UPDATE);
			reloadUpdateServiceIntent.putExtra("type", UpdateService.UpdateType.RELOAD);
			sendBroadcast(reloadUpdateServiceIntent);
			stop();
		}
	}

	/**
	 * Replaces the translation table from the reply; its onPostExecute then requests configs,
	 * which chains the two downloads in order.
	 */
	public class AddTranslationsTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			ArrayList<Translation> lstTranslation = mWSTranslation
					.parseTranslations(params[0]);
			mTranslationsTableAdapter.clearTranslations();
			for (Translation item : lstTranslation) {
				mTranslationsTableAdapter.addTranslation(item.getID(),
						item.getName(), item.getValue());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getConfigs();
		}
	}

}
