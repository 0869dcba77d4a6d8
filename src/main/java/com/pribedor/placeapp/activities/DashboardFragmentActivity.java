/*
 * Runs the app's main screen: a sliding-pane menu built from configuration flags, and a content
 * frame into which fragments are swapped for each section. A menu tap does not open the section
 * directly. onItemClick records the item ID and closes the pane, and onPanelClosed then opens the
 * page for that ID. On first creation and on each return home, a version request is sent to a web
 * service; onConnectionDone compares each returned version with the one stored in the session and
 * broadcasts update requests for newer ones. Broadcast receivers handle finished updates,
 * configuration refreshes, payment returns and cart opening. Location fixes from Google Play
 * services are written to Commons.currentLocation.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.NavigationMenuAdapter;
import com.pribedor.placeapp.controls.adapters.db.ContentProviderDB;
import com.pribedor.placeapp.controls.adapters.db.PicturesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreSubCategoriesTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.DownloadDataTask;
import com.pribedor.placeapp.controls.ws.GetVersionWSControl;
import com.pribedor.placeapp.controls.ws.PicturesWSControl;
import com.pribedor.placeapp.controls.ws.StoreWSControl;
import com.pribedor.placeapp.fragments.AddNotify2Fragment;
import com.pribedor.placeapp.fragments.AddNotifyFragment;
import com.pribedor.placeapp.fragments.AdsThemesFragment;
import com.pribedor.placeapp.fragments.BeaconScanFragment;
import com.pribedor.placeapp.fragments.ContactFragment;
import com.pribedor.placeapp.fragments.CouponsFragment;
import com.pribedor.placeapp.fragments.DemoFragment;
import com.pribedor.placeapp.fragments.FavoriteFragment2;
import com.pribedor.placeapp.fragments.FormFragment;
import com.pribedor.placeapp.fragments.GalleryCategoryFragment;
import com.pribedor.placeapp.fragments.GalleryFragment;
import com.pribedor.placeapp.fragments.MyContactsFragment;
import com.pribedor.placeapp.fragments.NewsFragment;
import com.pribedor.placeapp.fragments.NewsHomeVerticalFragment;
import com.pribedor.placeapp.fragments.PlaceGroupsFragment;
import com.pribedor.placeapp.fragments.PostCardFragment;
import com.pribedor.placeapp.fragments.QRCodeFragment;
import com.pribedor.placeapp.fragments.RSS1Fragment;
import com.pribedor.placeapp.fragments.RSS1VerticalFragment;
import com.pribedor.placeapp.fragments.RSS2Fragment;
import com.pribedor.placeapp.fragments.RSS2VerticalFragment;
import com.pribedor.placeapp.fragments.RSS3Fragment;
import com.pribedor.placeapp.fragments.RSS3VerticalFragment;
import com.pribedor.placeapp.fragments.RSS4Fragment;
import com.pribedor.placeapp.fragments.RSS4VerticalFragment;
import com.pribedor.placeapp.fragments.RSS5Fragment;
import com.pribedor.placeapp.fragments.RSS6Fragment;
import com.pribedor.placeapp.fragments.SearchFragment;
import com.pribedor.placeapp.fragments.SettingFragment;
import com.pribedor.placeapp.fragments.SiteFragment;
import com.pribedor.placeapp.fragments.SliderFragment;
import com.pribedor.placeapp.fragments.SliderVerticalFragment;
import com.pribedor.placeapp.fragments.SurveyFragment;
import com.pribedor.placeapp.fragments.VideosFragment;
import com.pribedor.placeapp.fragments.carts.CartsFragment;
import com.pribedor.placeapp.fragments.carts.PaymentFragment;
import com.pribedor.placeapp.fragments.events.EventCategoriesFragment;
import com.pribedor.placeapp.fragments.events.EventHomeVerticalFragment;
import com.pribedor.placeapp.fragments.events.EventsFragment;
import com.pribedor.placeapp.fragments.events.MapFragment;
import com.pribedor.placeapp.fragments.profiles.DashboardFragment;
import com.pribedor.placeapp.fragments.profiles.NotConnectFragment;
import com.pribedor.placeapp.fragments.profiles.ProfileLoyaltyFragment;
import com.pribedor.placeapp.fragments.profiles.ProfileMembershipFragment;
import com.pribedor.placeapp.fragments.stores.StoreCategoryFragment;
import com.pribedor.placeapp.fragments.stores.StoreItemFragment;
import com.pribedor.placeapp.fragments.stores.StoreSubCategoryFragment;
import com.pribedor.placeapp.fragments.stores.StoreUnlockFragment;
import com.pribedor.placeapp.fragments.themes.ThemeCategoriesFragment;
import com.pribedor.placeapp.fragments.themes.ThemesFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.objects.StoreCategory;
import com.pribedor.placeapp.receivers.IntentReceiver;
import com.pribedor.placeapp.services.UpdateService;
import com.pribedor.placeapp.utils.Commons;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.ASlidingPaneLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import net.sollatra.mobileintra.R;

/**
 * The activity acts as its own listener for menu list clicks, web-service callbacks, pane slides,
 * Google API connection events, location updates and view clicks, so each of those callbacks below
 * runs on this instance.
 */
public class DashboardFragmentActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, WebServiceCommunicatorListener, SlidingPaneLayout.PanelSlideListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, View.OnClickListener {
	/**
	 * Static so other classes can read it. onHome sets it, and menu selection and search clear it.
	 * The back key, connection errors, configuration refreshes and showRSS all check it to decide
	 * what to do.
	 */
	public static boolean isHome = false;

	private TextView mTvSettings;
	private StoreCategoriesTableAdapter mTAStoreCategories;
	private StoreSubCategoriesTableAdapter mTAStoreSubCategories;
	private StoreItemsTableAdapter mTAStoreItems;
	private PicturesTableAdapter mTAPictures;
	private PicturesWSControl mWSPictures;
	/**
	 * Set by the first back press on the home page and cleared by mCDTDoubleBack; while it is
	 * true, exit() finishes the activity.
	 */
	private boolean backPressedOnce = false;
	private CountDownTimer mCDTDoubleBack;
	private StoreWSControl mWSStores;
	private ImageView mImageBackground;
	private EditText mEdtSearch;
	private GetVersionWSControl mWSGetVersions;
	/**
	 * True only when initAction finds the configured publication window covers the current time.
	 * While true, article_titre is not used as the home title.
	 */
	private boolean isPub = false;
	/**
	 * Two-letter home page code from PlaceHomeTypeId; showHome branches on it, and any unmatched
	 * or null value shows the background image screen.
	 */
	private String homeType = null;
	/**
	 * Chooses between ThemeCategoriesFragment (true) and ThemesFragment in showThemes; read from
	 * PlaceAppIsChooseTheme in initMenu.
	 */
	private boolean isChooseTheme;

	/** Dailymotion, Facebook, Google+, Linkedin, Twitter, Youtube, Instagram, Vine */
	private ImageView mImvDailyMotion, mImvFacebook, mImvGooglePlus, mImvLinked, mImvTwitter, mImvYoutube, mImvInstagram, mImvVine;
	/**
	 * Social link URLs read with a null default; a null URL keeps its icon hidden, and a non-null
	 * one is passed to BrowserActivity by onClick.
	 */
	private String mSDailyMotionURL, mSFacebookURL, mSGooglePlusURL, mSLinkedURL, mSTwitterURL, mSYoutubeURL, mSInstagramURL, mSVineURL;

	private View mLayoutSocial, mLayoutContent;
	/**
	 * mUpdatingDialog is shown through showUpdatingDialog and dismissed by the updateCompleted
	 * receiver; mDownloadDialog covers the "download all" task started from the settings popup.
	 */
	private ProgressDialog mUpdatingDialog, mDownloadDialog;
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	private ImageView mImvSettingLanguage;
	private ImageView mImvMenu;
	private String homeTitle;

	/**
	 * The client is only built here. startLocationUpdate (from onResume) connects it, onConnected
	 * then requests updates, and onDestroy disconnects it.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
	}
	
	/**
	 * Registered in onCreate for the payment action. Missing extras default to order ID 0 and
	 * result true, and the values go straight to openPayment.
	 */
	private BroadcastReceiver openPaymentBroastCast = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String cartOrderNumber = intent.getStringExtra("order_number");
			long orderID = intent.getLongExtra("order_id", 0);
			String paymentReturn = intent.getStringExtra("payment");
			boolean result = intent.getBooleanExtra("result", true);
			openPayment(cartOrderNumber, orderID, paymentReturn, result);
		}
	};

	/**
	 * Registered for the viewCards action; any matching broadcast shows the cart page, reusing a
	 * CartsFragment already on screen.
	 */
	private BroadcastReceiver openCardBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showCarts();
		}
	};
	
	/**
	 * Static store selection set in onPanelClosed for menu IDs 1 to 3. onStore and the
	 * store-category response use it to pick which store's cached data to read or clear.
	 */
	public static int CURRENT_STORE_ID = 0;
	public static boolean IS_LOCKED_CURRENT_STORE = false;
	/**
	 * True when the selected store slot has a non-zero ID from Utils.getStoreId; reset to false on
	 * every menu selection and on search.
	 */
	public static boolean isCard = false;
	/**
	 * Set only when the favourites entry (ID 27) is chosen, and reset on every other menu
	 * selection and on search.
	 */
	public static boolean isFav = false;
	/**
	 * Store IDs and levels for the three store menu slots, parsed from configuration in
	 * initAction; a missing key yields 0.
	 */
	public int mStore1ID, mStore2ID, mStore3ID;
	public int mStore1Level, mStore2Level, mStore3Level;
	/**
	 * Level of the current store, copied from the chosen slot: 2 shows categories, 1
	 * sub-categories, 0 items; showStore shows nothing for any other value.
	 */
	public int mCurrentStoreLevel = 0;

	/**
	 * The updating dialog is dismissed first in every case. A success flag, which defaults to true
	 * when absent, shows a non-cancelable dialog whose OK relaunches this activity so the whole
	 * screen is rebuilt from the new data. The nav progress bar that onConnectionDone turned on
	 * for UPDATE_ALL is hidden whether the update succeeded or not.
	 */
	private BroadcastReceiver updateCompleted = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent data) {
			if (mUpdatingDialog != null && mUpdatingDialog.isShowing()) {
				mUpdatingDialog.dismiss();
			}

			boolean isSuccess = data.getBooleanExtra("is_success", true);
			if (isSuccess) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DashboardFragmentActivity.this);
				builder.setMessage(DashboardFragmentActivity.this.mTATranslations.getTranslation("update_all", "Your app was updated!").getValue());
				builder.setPositiveButton(DashboardFragmentActivity.this.mTATranslations.getTranslation("ok", "OK").getValue(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(DashboardFragmentActivity.this, DashboardFragmentActivity.class);
						// CLEAR_TOP with NEW_TASK makes the relaunch replace this screen rather
						// than stack a second copy; finish() runs before startActivity, and
						// overridePendingTransition(0, 0) removes the switch animation.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						DashboardFragmentActivity.this.finish();
						DashboardFragmentActivity.this.startActivity(intent);
						DashboardFragmentActivity.this.overridePendingTransition(0, 0);
					}
				});
				builder.setCancelable(false);

				AlertDialog dialog = builder.create();
				dialog.show();
			}
			DashboardFragmentActivity.this.showNavProgressBar(false);
		}
	};

	/**
	 * Rebuilds everything that depends on configuration or translations: table adapters,
	 * web-service controls, publication state and home title (initAction), then the menu
	 * (initMenu), then colours. The home page is rebuilt only if it is currently showing.
	 */
	private BroadcastReceiver updateConfigsTranslationsCompleted = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent data) {
			initConfigs();
			initAction();
			initMenu();
			// navBar is looked up again so the colour below is applied to the current title bar
			// view.
			navBar = findViewById(R.id.rl_title_bar);
			String color = mTAConfigs.getConfig("color_bg");
			// Color.parseColor throws for a missing or malformed value (a null config gives
			// "#null"), and the catch then leaves the background unchanged; "FF0000" becomes
			// "#FF0000", red.
			try {
				findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#" + color));
			} catch (Exception e) {
			}
			if (color!=null){ setNavTitleTextColor(mColorNavText); }
			navBar.setBackgroundColor(mColorNav);
			
			if (isHome) {
				onHome();
			}
		}
	};

	public DashboardFragmentActivity() {
	}

	/**
	 * Returns the ID last recorded by onItemClick or onSettings, which may differ from the page on
	 * screen after search or home.
	 */
	public int getCurrentMenuId(){
		return currentMenuID;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the notification badge count whenever the dashboard is created.
		IntentReceiver.resetBadgeCount(this);
		
		buildGoogleApiClient();

		// The update service is started before the receivers register, so its completion
		// broadcasts reach them. Each receiver registered here is unregistered in onDestroy, and
		// the two lists must stay matched.
		startService(new Intent(this, UpdateService.class));
		registerReceiver(openPaymentBroastCast, new IntentFilter("com.pribedor.placeapp.payment"));
		registerReceiver(openCardBroadcastReceiver, new IntentFilter("com.pribedor.placeapp.viewCards"));
		registerReceiver(updateCompleted, new IntentFilter(UpdateService.ACTION_UPDATE_ALL_COMPLETED));
		registerReceiver(updateConfigsTranslationsCompleted, new IntentFilter(UpdateService.ACTION_UPDATE_CONFIGS_TRANSLATION_COMPLETE));

		// The content frame is empty only on a fresh start; after a configuration change the
		// fragment manager restores the previous page, so home and the version check are skipped.
		// mWSGetVersions must already exist here, created by initAction.
		if (getSupportFragmentManager().findFragmentById(R.id.frame_main) == null) {
			onHome();
			mWSGetVersions.getVersions(mSessionManager.getAppCode(), "US");
		}

		// Restores the title stored by onSaveInstanceState, since restored fragments do not set it
		// again.
		if (savedInstanceState != null) {
			setNavTitle(savedInstanceState.getString("nav_title"));
		}

		mDownloadDialog = new ProgressDialog(this);
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.setMessage(mTATranslations.getTranslation("waiting_during_download", "Downloading...").getValue());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the visible title so onCreate can restore it after recreation.
		outState.putString("nav_title", getNavTitle());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_main;
	}

	@Override
	protected void initComponents() {
		mImageBackground = (ImageView) findViewById(R.id.imv_background);
		mLayoutContent = findViewById(R.id.frame_main);

		mUpdatingDialog = new ProgressDialog(this);
		mUpdatingDialog.setCancelable(false);
		mUpdatingDialog.setMessage(mTATranslations.getTranslation("waiting_during_download", "Downloading").getValue() + "...");

		// High accuracy, every 5 s, no faster than 1 s. onLocationChanged removes updates after
		// the first fix, so each request yields a single location.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setInterval(5 * 1000); // 5 seconds, in milliseconds
		mLocationRequest.setFastestInterval(1 * 1000); // 1 second, in milliseconds

		// Fallback lookup when no location has been stored yet by an earlier fix.
		if (Commons.currentLocation == null) {
			Utils.getCurrentLocation(this);
		}

		mTvSettings = (TextView) findViewById(R.id.tv_left_menu_bottom);
		mSplMenu = (ASlidingPaneLayout) findViewById(R.id.sliding);
		mSplMenu.setPanelSlideListener(this);
		mLvMenu = (ListView) findViewById(R.id.lstv_menu);
		mLayoutSocial = findViewById(R.id.layout_social);

		initAction();
		initMenu();

		// Runs 300 ms later, after the window is attached, so the search field does not open the
		// soft keyboard at launch.
		mEdtSearch.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mEdtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
		
		mImvDailyMotion = (ImageView) findViewById(R.id.imv_dailymotion);
		mImvFacebook = (ImageView) findViewById(R.id.imv_facebook);
		mImvGooglePlus = (ImageView) findViewById(R.id.imv_googleplus);
		mImvLinked = (ImageView) findViewById(R.id.imv_linked);
		mImvTwitter = (ImageView) findViewById(R.id.imv_twitter);
		mImvYoutube = (ImageView) findViewById(R.id.imv_youtube);
		mImvInstagram = (ImageView) findViewById(R.id.imv_instagram);
		mImvVine = (ImageView) findViewById(R.id.imv_vine);
		mImvSettingLanguage = (ImageView) findViewById(R.id.imv_setting_language);
		// The language icon starts hidden, but its image is still loaded below when TabLogoLangue
		// is configured.
		mImvSettingLanguage.setVisibility(View.GONE);
		mImvMenu = (ImageView) findViewById(R.id.imv_menu);

		String url = mTAConfigs.getConfig("TabLogoLangue");
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, mImvSettingLanguage, new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).build());
		}
		
		String menuUrl2 = mTAConfigs.getConfig("PlaceTabLogo");
		if (menuUrl2 != null && menuUrl2.length() > 0) {
			// Loading, failure and empty-URL states all fall back to the three-line menu drawable,
			// so the button always shows an icon.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
					.showImageOnLoading(R.drawable.ic_three_line).showImageOnFail(R.drawable.ic_three_line).showImageForEmptyUri(R.drawable.ic_three_line).displayer(new SimpleBitmapDisplayer()).build();
			ImageLoader.getInstance().displayImage(menuUrl2, mImvMenu, options);
		}

		mImvMenu.setOnClickListener(this);

		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

		// Each social icon follows the same rule: hidden when its URL key is absent; otherwise
		// shown, tagged with a translated label that onClick passes as the browser title, and
		// wired to this activity's onClick.
		if (mSFacebookURL == null) {
			mImvFacebook.setVisibility(View.GONE);
		} else {
			mImvFacebook.setVisibility(View.VISIBLE);
			mImvFacebook.setTag(this.mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
			mImvFacebook.setOnClickListener(this);
		}

		if (mSDailyMotionURL == null) {
			mImvDailyMotion.setVisibility(View.GONE);
		} else {
			mImvDailyMotion.setVisibility(View.VISIBLE);
			mImvDailyMotion.setTag(this.mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());
			mImvDailyMotion.setOnClickListener(this);
		}

		if (mSYoutubeURL == null) {
			mImvYoutube.setVisibility(View.GONE);
		} else {
			mImvYoutube.setVisibility(View.VISIBLE);
			mImvYoutube.setTag(this.mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
			mImvYoutube.setOnClickListener(this);
		}

		if (mSTwitterURL == null) {
			mImvTwitter.setVisibility(View.GONE);
		} else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(this.mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
			mImvTwitter.setOnClickListener(this);
		}

		if (mSLinkedURL == null) {
			mImvLinked.setVisibility(View.GONE);
		} else {
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(this.mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
			mImvLinked.setOnClickListener(this);
		}

		if (mSGooglePlusURL == null) {
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(this.mTATranslations.getTranslation("menu_gp", "Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}

		if (mSInstagramURL == null) {
			mImvInstagram.setVisibility(View.GONE);
		} else {
			mImvInstagram.setVisibility(View.VISIBLE);
			mImvInstagram.setTag(this.mTATranslations.getTranslation("menu_ig", "Instagram").getValue());
			mImvInstagram.setOnClickListener(this);
		}

		if (mSVineURL == null) {
			mImvVine.setVisibility(View.GONE);
		} else {
			mImvVine.setVisibility(View.VISIBLE);
			mImvVine.setTag(this.mTATranslations.getTranslation("menu_vine", "Vine").getValue());
			mImvVine.setOnClickListener(this);
		}
		
		String menuUrl = mTAConfigs.getConfig("PlaceTabLogo");
		if (menuUrl != null && menuUrl.length() > 0) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
					.showImageOnLoading(R.drawable.ic_three_line).showImageOnFail(R.drawable.ic_three_line).showImageForEmptyUri(R.drawable.ic_three_line).displayer(new SimpleBitmapDisplayer()).build();
			ImageLoader.getInstance().displayImage(menuUrl, mImvMenu, options);
		}

		mImvMenu.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Either asks for location updates on a connected client or starts the connection, after
		// which onConnected requests them.
		startLocationUpdate();
		super.onResume();
	}

	@Override
	protected void addListener() {

	}
	
	/**
	 * The web-service controls take this activity as their listener, so their results arrive in
	 * onConnectionOpen, onConnectionError and onConnectionDone. Running this again from the
	 * refresh receiver replaces every adapter and control.
	 */
	private void initAction() {
		mTAStoreCategories = new StoreCategoriesTableAdapter(this);
		mTAStoreSubCategories = new StoreSubCategoriesTableAdapter(this);
		mTAStoreItems = new StoreItemsTableAdapter(this);
		mTAPictures = new PicturesTableAdapter(this);
		mWSStores = new StoreWSControl(this, this);
		mWSGetVersions = new GetVersionWSControl(this, this);
		mWSPictures = new PicturesWSControl(this, this);
		// onFinish fires 1000 ms after exit() starts the timer and clears backPressedOnce, so a
		// second back press must come within about one second to close the app.
		mCDTDoubleBack = new CountDownTimer(1000, 3000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				backPressedOnce = false;
			}
		};

		// isPub becomes true only if PlaceIsPub is "true", the start date is positive and already
		// reached, and the end date is either below 1 (no end) or not yet passed. Example: start
		// 1000, end 0, now 5000 gives true; with end 4000 the check 5000 <= 4000 fails and isPub
		// stays false. Nothing here sets it back to false.
		if ("true".equals(mTAConfigs.getConfig("PlaceIsPub"))) {
			long currentDate = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
			
			long startDate = BaseWSControl.getSOAPDateLong(mTAConfigs.getConfig("PlacePubDateBegin", "0"));
			long endDate = BaseWSControl.getSOAPDateLong(mTAConfigs.getConfig("PlacePubDateEnd", "0"));
			
			if (startDate > 0 && currentDate >=  startDate && (endDate < 1 || (endDate > 0 && currentDate <= endDate))) {
				isPub = true;
			}
		}
		
		
		mLvMenu.setOnItemClickListener(this);

		// Parsed with a "0" default; a non-numeric config value makes Integer.parseInt throw
		// NumberFormatException, which is not caught here.
		mStore1ID = Integer.parseInt(mTAConfigs.getConfig("StoreId1", "0"));
		mStore2ID = Integer.parseInt(mTAConfigs.getConfig("StoreId2", "0"));
		mStore3ID = Integer.parseInt(mTAConfigs.getConfig("StoreId3", "0"));
		
		mStore1Level = Integer.parseInt(mTAConfigs.getConfig("StoreLevel", "0"));
		mStore2Level = Integer.parseInt(mTAConfigs.getConfig("StoreLevel2", "0"));
		mStore3Level = Integer.parseInt(mTAConfigs.getConfig("StoreLevel3", "0"));

		// Home title precedence: PlaceAppMessage if present; otherwise article_titre (default
		// "Home") when PlaceIsTitle is "true" and isPub is false; otherwise null, which makes
		// showHome fall back to article_titre.
		homeType = mTAConfigs.getConfig("PlaceHomeTypeId");
		homeTitle = mTAConfigs.getConfig("PlaceAppMessage", null);
		if (homeTitle==null && "true".equals(mTAConfigs.getConfig("PlaceIsTitle")) && !isPub) {			
			homeTitle = mTAConfigs.getConfig("article_titre","Home");	
		}
		
		String menuUrl = mTAConfigs.getConfig("PlaceTabLogo");

		// The left title-bar button toggles the menu pane, showing the configured PlaceTabLogo
		// image or the three-line drawable.
		showNavBtnLeft(menuUrl, R.drawable.ic_three_line, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mSplMenu.isOpen()) {
					mSplMenu.closePane();
				} else {
					mSplMenu.openPane();
				}
			}
		});
	}

	public String getHomeTitle(){
		return homeTitle;
	}
	
	@SuppressLint("NewApi")
	private void initMenu() {
		View layoutLeftMenu = findViewById(R.id.ln_left_menu);
		layoutLeftMenu.setBackgroundColor(getColorNav());
		mEdtSearch = (EditText) findViewById(R.id.edt_search);
		mEdtSearch.setHint(mTATranslations.getTranslation("search", "Search").getValue());
		mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				String text = mEdtSearch.getText().toString().trim();
				// Search runs for IME_ACTION_UNSPECIFIED (such as a hardware enter key) even with
				// empty text, or for the search action when the trimmed text is non-empty. It
				// clears the home, card and favourite flags and sets the highlight to -1 so no
				// menu row stays selected.
				if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || (actionId == EditorInfo.IME_ACTION_SEARCH && text.length() > 0)) {
					isHome = false;
					isCard = false;
					isFav = false;
					mSplMenu.closePane();
					Bundle bundle = new Bundle();
					bundle.putString("key", text);
					SearchFragment fragment = new SearchFragment();
					fragment.setArguments(bundle);
					setNavTitle(mTATranslations.getTranslation("search", "Search").getValue());
					setNewPage(fragment);
					mNMAdapter.setCurrentPos(-1);
					handled = true;
				}

				return handled;
			}
		});

		ArrayList<MenuItem> lstMenu = new ArrayList<MenuItem>();

		// Home always has ID 0; its title comes from HomeTitle, falling back to the menu_home
		// translation.
		MenuItem itemHome = new MenuItem(0, R.drawable.ic_nav_home, mTAConfigs.getConfig("HomeTitle", mTATranslations.getTranslation("menu_home", "Home").getValue()), 
				mTAConfigs.getConfig("TabHomeLogo"));
		lstMenu.add(itemHome);

		if ("true".equals(mTAConfigs.getConfig("PlaceIsFavoris"))) {
			lstMenu.add(new MenuItem(27, R.drawable.menu_favorite, mTAConfigs.getConfig("TabFavori", 
					mTATranslations.getTranslation("menu_favori", "menu_favori").getValue()), mTAConfigs.getConfig("TabLogoFavori")));
		}

		if ("true".equals(mTAConfigs.getConfig("PlaceIsShowMag"))) {
			lstMenu.add(new MenuItem(1, R.drawable.menu_shop, mTAConfigs.getConfig("TabStore", 
					mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()), 
					mTAConfigs.getConfig("TabLogoStore")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsShowMag2"))) {
			lstMenu.add(new MenuItem(2, R.drawable.menu_shop, mTAConfigs.getConfig("TabStore2", 
					mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()), 
					mTAConfigs.getConfig("TabLogoStore2")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsShowMag3"))) {
			lstMenu.add(new MenuItem(3, R.drawable.menu_shop, mTAConfigs.getConfig("TabStore3", 
					mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()), 
					mTAConfigs.getConfig("TabLogoStore3")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsMap"))) {
			lstMenu.add(new MenuItem(4, R.drawable.ic_nav_location, mTAConfigs.getConfig("TabLocation", 
					mTATranslations.getTranslation("menu_location", "menu_location").getValue()), 
					mTAConfigs.getConfig("TabLogoLocation")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsGallery"))) {
			lstMenu.add(new MenuItem(5, R.drawable.ic_nav_gallery, mTAConfigs.getConfig("TabGallery", 
					mTATranslations.getTranslation("menu_galery", "menu_galery").getValue()), 
					mTAConfigs.getConfig("TabLogoGallery")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsShowEvent"))) {
			lstMenu.add(new MenuItem(6, R.drawable.ic_nav_event, mTAConfigs.getConfig("TabEvent", 
					mTATranslations.getTranslation("menu_event", "menu_event").getValue()), 
					mTAConfigs.getConfig("TabLogoEvent")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsShowNews"))) {
			lstMenu.add(new MenuItem(7, R.drawable.menu_news, mTAConfigs.getConfig("TabNews", 
					mTATranslations.getTranslation("menu_news", "menu_news").getValue()), 
					mTAConfigs.getConfig("TabLogoNews")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsContact"))) {
			lstMenu.add(new MenuItem(8, R.drawable.ic_nav_contact, mTAConfigs.getConfig("TabContact", 
					mTATranslations.getTranslation("menu_contact", "menu_contact").getValue()), 
					mTAConfigs.getConfig("TabLogoContact")));
		}

		if ("true".equals(mTAConfigs.getConfig("PlaceIsMyContact"))) {
			lstMenu.add(new MenuItem(28, R.drawable.menu_mes_contacts, mTAConfigs.getConfig("TabMyContact", 
					mTATranslations.getTranslation("menu_my_contact", "menu_my_contact").getValue()), 
					mTAConfigs.getConfig("TabLogoMyContact")));
		}

		if ("true".equals(mTAConfigs.getConfig("PlaceIsShowCoupon"))) {
			lstMenu.add(new MenuItem(9, R.drawable.ic_nav_coupon, mTAConfigs.getConfig("TabCoupon", 
					mTATranslations.getTranslation("menu_discount_coupon", "menu_discount_coupon").getValue()), 
					mTAConfigs.getConfig("TabLogoCoupon")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsShowPlace"))) {
			lstMenu.add(new MenuItem(10, R.drawable.menu_place, mTAConfigs.getConfig("TabPlace", 
					mTATranslations.getTranslation("menu_place", "menu_place").getValue()), 
					mTAConfigs.getConfig("TabLogoPlace")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsShowVideo"))) {
			lstMenu.add(new MenuItem(11, R.drawable.ic_nav_video, mTAConfigs.getConfig("TabVideo", 
					mTATranslations.getTranslation("menu_video", "menu_video").getValue()), 
					mTAConfigs.getConfig("TabLogoVideo")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsShowSite"))) {
			lstMenu.add(new MenuItem(12, R.drawable.menu_web, mTAConfigs.getConfig("TabSite", 
					mTATranslations.getTranslation("menu_site", "menu_site").getValue()), 
					mTAConfigs.getConfig("TabLogoSite")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsShowSite2"))) {
			lstMenu.add(new MenuItem(13, R.drawable.menu_web, mTAConfigs.getConfig("TabSite2", 
					mTATranslations.getTranslation("menu_site", "menu_site").getValue()), 
					mTAConfigs.getConfig("TabLogoSite2")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsShowSite3"))) {
			lstMenu.add(new MenuItem(14, R.drawable.menu_web, mTAConfigs.getConfig("TabSite3", 
					mTATranslations.getTranslation("menu_site", "menu_site").getValue()), 
					mTAConfigs.getConfig("TabLogoSite3")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsRss1"))) {
			lstMenu.add(new MenuItem(19, R.drawable.rss_feed, mTAConfigs.getConfig("TabRssFeed1", 
					mTATranslations.getTranslation("menu_rss", "menu_rss").getValue()), 
					mTAConfigs.getConfig("TabLogoRssFeed1")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsRss2"))) {
			lstMenu.add(new MenuItem(20, R.drawable.rss_feed, mTAConfigs.getConfig("TabRssFeed2", 
					mTATranslations.getTranslation("menu_rss", "menu_rss").getValue()), 
					mTAConfigs.getConfig("TabLogoRssFeed2")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsRss3"))) {
			lstMenu.add(new MenuItem(21, R.drawable.rss_feed, mTAConfigs.getConfig("TabRssFeed3", 
					mTATranslations.getTranslation("menu_rss", "menu_rss").getValue()), 
					mTAConfigs.getConfig("TabLogoRssFeed3")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsShowAnnonce"))) {
			lstMenu.add(new MenuItem(22, R.drawable.menu_annonce, mTAConfigs.getConfig("TabAnnonce", 
					mTATranslations.getTranslation("menu_annonce", "menu_annonce").getValue()), 
					mTAConfigs.getConfig("TabLogoAnnonce")));
		}
		if ("true".equals(mTAConfigs.getConfig("PlaceIsQuestion"))) {
			lstMenu.add(new MenuItem(23, R.drawable.menu_question, mTAConfigs.getConfig("TabQuestion", 
					mTATranslations.getTranslation("menu_question", "menu_question").getValue()), 
					mTAConfigs.getConfig("TabLogoQuestion")));
		}
		
		if ("true".equals(mTAConfigs.getConfig("PlaceIsPostCard"))) {
			lstMenu.add(new MenuItem(31, R.drawable.postcard, mTAConfigs.getConfig("TabPostCard", 
					mTATranslations.getTranslation("menu_postcard", "menu_postcard").getValue()), 
					mTAConfigs.getConfig("TabLogoPostCard")));
		}
		
		if ("true".equals(mTAConfigs.getConfig("PlaceIsForm"))) {
			lstMenu.add(new MenuItem(37, R.drawable.ic_formsection, mTAConfigs.getConfig("TabForm", 
					mTATranslations.getTranslation("menu_form", "menu_form").getValue()), 
					mTAConfigs.getConfig("TabLogoForm")));
		}
		
		if ("true".equals(mTAConfigs.getConfig("PlaceIsSpecific"))) {
			lstMenu.add(new MenuItem(38, R.drawable.fidelity_program, mTAConfigs.getConfig("TabLogoSpecific", 
					mTATranslations.getTranslation("menu_specific", "menu_specific").getValue()), 
					mTAConfigs.getConfig("TabLogoSpecific")));
		}
		
		// Always show the themes entry
		
		lstMenu.add(new MenuItem(15, R.drawable.menu_applications, mTAConfigs.getConfig("TabChoose", 
				mTATranslations.getTranslation("menu_choose", "menu_choose").getValue()), 
				mTAConfigs.getConfig("TabLogoChoose")));
		
		
		if ("true".equals(mTAConfigs.getConfig("PlaceIsMCom"))) {
			// The label key "menu_cart" is the same one showCarts reads, so the menu row and the
			// cart page title match.
			lstMenu.add(new MenuItem(16, R.drawable.menu_cart, mTAConfigs.getConfig("menu_cart", 
					mTATranslations.getTranslation("menu_cart", "menu_cart").getValue()), 
					mTAConfigs.getConfig("TabLogoCart")));
		}

		if ("true".equals(mTAConfigs.getConfig("PlaceIsProfile"))) {
			lstMenu.add(new MenuItem(17, R.drawable.menu_profile, mTAConfigs.getConfig("TabProfile", 
					mTATranslations.getTranslation("menu_profile", "menu_profile").getValue()), 
					mTAConfigs.getConfig("TabLogoProfile")));
		}

		// Add Fidelity MenuItems
		if ("true".equals(mTAConfigs.getConfig("PlaceIsFidel"))) {
			lstMenu.add(new MenuItem(24, R.drawable.fidelity_program, mTAConfigs.getConfig("TabFidel", 
					mTATranslations.getTranslation("menu_loyalty", "menu_loyalty").getValue()), 
					mTAConfigs.getConfig("TabLogoFidel")));
		}

		if ("true".equals(mTAConfigs.getConfig("PlaceIsMember"))) {
			lstMenu.add(new MenuItem(25, R.drawable.ic_nav_choose, mTAConfigs.getConfig("TabMember", 
					mTATranslations.getTranslation("menu_membership", "menu_membership").getValue()), 
					mTAConfigs.getConfig("TabLogoMember")));
		}

		if ("true".equals(mTAConfigs.getConfig("PlaceIsQR"))) {
			lstMenu.add(new MenuItem(26, R.drawable.menu_qrreader, mTAConfigs.getConfig("TabQRReader", 
					mTATranslations.getTranslation("menu_qrreader", "menu_qrreader").getValue()), 
					mTAConfigs.getConfig("TabLogoQRReader")));
		}

		if ("true".equals(mTAConfigs.getConfig("PlaceIsBR"))) {
			lstMenu.add(new MenuItem(34, R.drawable.barcodreader, mTAConfigs.getConfig("TabBRReader", 
					mTATranslations.getTranslation("menu_brreader", "menu_brreader").getValue()), 
					mTAConfigs.getConfig("TabLogoBRReader")));
		}

		// The RFID entry needs the config flag, API level 10 or higher, and a device NFC adapter.
		// Its ID 35 is handled in onItemClick by launching a separate activity, not in
		// onPanelClosed.
		if ("true".equals(mTAConfigs.getConfig("PlaceIsRF")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			if (nfcAdapter != null) {
				lstMenu.add(new MenuItem(35, R.drawable.ic_rfidreader, mTAConfigs.getConfig("TabRFReader", 
						mTATranslations.getTranslation("menu_rfidreader", "menu_rfidreader").getValue()), 
						mTAConfigs.getConfig("TabLogoRFReader")));
			}
		}

		if ("true".equals(mTAConfigs.getConfig("PlaceIsIB"))) {
			lstMenu.add(new MenuItem(36, R.drawable.ic_beaconreader, mTAConfigs.getConfig("TabIBReader", 
					mTATranslations.getTranslation("menu_ibecomreader", "menu_ibecomreader").getValue()), 
					mTAConfigs.getConfig("TabLogoIBReader")));
		}

		if ("true".equals(mTAConfigs.getConfig("PlaceIsNotify"))) {
			lstMenu.add(new MenuItem(29, R.drawable.menu_notify, mTAConfigs.getConfig("TabNotify", 
					mTATranslations.getTranslation("menu_notify", "menu_notify").getValue()), 
					mTAConfigs.getConfig("TabLogoNotify")));
		}

		if ("true".equals(mTAConfigs.getConfig("PlaceIsNotify2"))) {
			lstMenu.add(new MenuItem(33, R.drawable.menu_notify, mTAConfigs.getConfig("TabNotify2", 
					mTATranslations.getTranslation("menu_notify", "menu_notify").getValue()), 
					mTAConfigs.getConfig("TabLogoNotify2")));
		}
		
		isChooseTheme = "true".equals(mTAConfigs.getConfig("PlaceAppIsChooseTheme"));
		mTvSettings.setText(mTATranslations.getTranslation("setting", "Settings").getValue());

		// The highlight starts on Home. The direct onPanelClosed call only hides the keyboard
		// here, because isMenuSelected is false at this point.
		mNMAdapter = new NavigationMenuAdapter(this, lstMenu);
		mNMAdapter.setCurrentPos(0);
		mLvMenu.setAdapter(mNMAdapter);
		onPanelClosed(null);
	}

	/**
	 * Uses the cached categories for CURRENT_STORE_ID when there are any. Otherwise it requests
	 * them in the session language (default "en"), and onConnectionDone caches and shows the
	 * response.
	 */
	public void onStore() {
		ArrayList<StoreCategory> lstStore = mTAStoreCategories.getStoreCategory(CURRENT_STORE_ID);
		if (lstStore == null || lstStore.isEmpty()) {
			mWSStores.getStoreCategory(CURRENT_STORE_ID, mSessionManager.getLanguage("en"), "US");
		} else {
			showStore(lstStore);
		}
	}
	
	/**
	 * The URL is passed as given; callers read it from config with a null default.
	 */
	public void onSite(String url){
		SiteFragment frag = new SiteFragment();
		frag.setUrl(url);
		setNewPage(frag);
	}

	/**
	 * Marks the home page, disables child movement in the pane, and resets the highlight and title
	 * to menu position 0 before showHome, which may replace the title.
	 */
	public void onHome() {
		isHome = true;
		hideKeyBoard();
		setChildMove(false);
		if (mNMAdapter != null) {
			mNMAdapter.setCurrentPos(0);
			setNavTitle(mNMAdapter.getItem(0).getTitle());
		}
		showHome();
	}
	
	public void showHome() {
		// A home title of at least one character wins; otherwise article_titre with a "Home"
		// default.
		if (homeTitle!=null && homeTitle.length()>=1) {
			setNavTitle(homeTitle);
		} else {
			setNavTitle(mTAConfigs.getConfig("article_titre","Home"));
		}
		// The vertical slider is placed first on every call, then the home type branch may put
		// another page over it; for "S2" the same fragment is set again.
		showSliderVerticalHome();
		// "SP", "WE" and the default branch also show the social icon bar. "SP" and the default
		// show the background image screen instead of the content frame, the default using
		// VerticalMainPhoto. RSS codes read their type and feed from PlaceHomeRss* keys.
		if ("NW".equals(homeType)) {
			showNews(true);
		}else if ("SL".equals(homeType)){
			showSliderHome();
		}else if ("EV".equals(homeType)) {
			showEventsHome();
		}else if ("RS".equals(homeType)) {
			showRSS(mTAConfigs.getConfig("PlaceHomeRssType"),mTAConfigs.getConfig("PlaceHomeRssFeed"));
		}else if ("SP".equals(homeType)) {
			mLayoutSocial.setVisibility(View.VISIBLE);
			showHomeScreen(null);
		}else if ("S2".equals(homeType)) {
			showSliderVerticalHome();
		}else if ("E2".equals(homeType)) {
			showEventsVerticalHome();
		}else if ("N2".equals(homeType)) {
			showNewsVerticalHome();
		}else if ("R2".equals(homeType)) {
			showRSSVertical(mTAConfigs.getConfig("PlaceHomeRssType"),mTAConfigs.getConfig("PlaceHomeRssFeed"));
		}else if ("WE".equals(homeType)){
			mLayoutSocial.setVisibility(View.VISIBLE);
			onSite(mTAConfigs.getConfig("PlaceAppUrlHome",null));
		}else{
			mLayoutSocial.setVisibility(View.VISIBLE);
			showHomeScreen(mTAConfigs.getConfig("VerticalMainPhoto"));
		}
		
		// Shows the configured message once per end date: only while now is at or before the end,
		// and only if the stored shown-time is earlier than that end. After showing, the end time
		// is stored. Example: end T and stored 0 → shown, T stored; next visit T < T fails, so it
		// stays hidden.
		String message = mTAConfigs.getConfig("PlaceAppMessage");
		String timeString = mTAConfigs.getConfig("PlaceAppMessageEnd");
		if (!TextUtils.isEmpty(timeString) && !TextUtils.isEmpty(message)) {
			long time = BaseWSControl.getSOAPDateLong(timeString);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			SessionManager sessionManager = new SessionManager(this);
			long showedTime = sessionManager.getShowedAlertTime();
			
			if (showedTime < calendar.getTimeInMillis() && Calendar.getInstance().getTimeInMillis() <= calendar.getTimeInMillis() && !TextUtils.isEmpty(message)) {
				AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(mTATranslations.getTranslation("ok", "OK").getValue(), 
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
				dialog.show();
				sessionManager.setShowedAlertTime(calendar.getTimeInMillis());
			}
		}

	    // Installs the settings button 100 ms later through a view post, after the rest of the
	    // home setup has run.
	    mLayoutSocial.postDelayed(new Runnable() {	
			@Override
			public void run() {
				showNavBtnRight(null, R.drawable.ic_setting_nav_menu, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PopupMenu popupMenu = new PopupMenu(DashboardFragmentActivity.this, v);
						popupMenu.getMenuInflater().inflate(R.menu.popup_settings, popupMenu.getMenu());
						final android.view.MenuItem rebootMenuItem = popupMenu.getMenu().findItem(R.id.menu_reboot);
						final android.view.MenuItem alertMenuItem = popupMenu.getMenu().findItem(R.id.menu_alert);
						final android.view.MenuItem languageMenuItem = popupMenu.getMenu().findItem(R.id.menu_language);
						final android.view.MenuItem downloadMenuItem = popupMenu.getMenu().findItem(R.id.menu_download);

						rebootMenuItem.setTitle(DashboardFragmentActivity.this.mTATranslations.getTranslation("reboot", "Reboot").getValue());
						alertMenuItem.setTitle(DashboardFragmentActivity.this.mTATranslations.getTranslation("manage_alert", "Alert Config").getValue());
						languageMenuItem.setTitle(DashboardFragmentActivity.this.mTATranslations.getTranslation("language_tab", "Languages").getValue());
						downloadMenuItem.setTitle(DashboardFragmentActivity.this.mTATranslations.getTranslation("download_all", "Download all datas").getValue());

						// The alert entry is always visible; the language entry only when
						// PlaceIsLangue is "true".
						alertMenuItem.setVisible(true);
						if ("true".equals(DashboardFragmentActivity.this.mTAConfigs.getConfig("PlaceIsLangue"))) {
							languageMenuItem.setVisible(true);
						}else{
							languageMenuItem.setVisible(false);
						}
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							
							@Override
							public boolean onMenuItemClick(android.view.MenuItem item) {
								switch (item.getItemId()) {
								// Asks for confirmation first. Continue clears the loaded flag and
								// all stored data, opens SplashActivity and finishes this
								// activity; Cancel does nothing.
								case R.id.menu_reboot:
									AlertDialog dialog = new AlertDialog.Builder(DashboardFragmentActivity.this).create();
									String text = DashboardFragmentActivity.this.mTATranslations.getTranslation("reboot", "Reboot").getValue();
									dialog.setMessage(text);
									dialog.setCancelable(false);
									text = DashboardFragmentActivity.this.mTATranslations.getTranslation("continue", "Continue").getValue();
									dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new SessionManager(DashboardFragmentActivity.this).setLoaded(false);
											ContentProviderDB.clearAllData(DashboardFragmentActivity.this);
											Intent intent = new Intent(DashboardFragmentActivity.this, SplashActivity.class);
											DashboardFragmentActivity.this.startActivity(intent);
											DashboardFragmentActivity.this.finish();
										}
									});
									text = DashboardFragmentActivity.this.mTATranslations.getTranslation("cancel", "Cancel").getValue();
									dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											
										}
									});
									
									dialog.show();
									
									break;
								// Request code 1; the result reaches onActivityResult, which
								// forwards it to the fragment on screen.
								case R.id.menu_language: {
									Intent i = new Intent(DashboardFragmentActivity.this, LanguageActivity.class);
									DashboardFragmentActivity.this.startActivityForResult(i, 1);
									overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
								}
									break;
								case R.id.menu_alert: {
									Intent AlertPage = new Intent(DashboardFragmentActivity.this, AlertActivity.class);
									DashboardFragmentActivity.this.startActivity(AlertPage);
								
								}
									break;
								// The non-cancelable download dialog blocks the screen until
								// DownloadDataTask reports finish or error; both callbacks dismiss
								// it, and an error is also shown as a toast.
								case R.id.menu_download: {
									DashboardFragmentActivity.this.mDownloadDialog.show();

									new DownloadDataTask(DashboardFragmentActivity.this, new DownloadDataTask.DowloadDataListener() {
										
										@Override
										public void onFinish() {
											DashboardFragmentActivity.this.mDownloadDialog.dismiss();
										}
										
										@Override
										public void onError(String error) {
											DashboardFragmentActivity.this.mDownloadDialog.dismiss();
											MessageManager.showToast(DashboardFragmentActivity.this, error);
											
										}
									}).execute();
								}
									break;

								default:
									break;
								}
								// Returning false for every item leaves the click reported as not
								// consumed.
								return false;
							}
						});
						
						popupMenu.show();
					}
				});
			}
		}, 100);
		
	}
	
	/**
	 * Switches to the image-only home: the content frame is hidden and the background view shown.
	 * An empty or null URL uses bg_splash, which is also the loading and failure image. RGB_565
	 * uses two bytes per pixel, half of ARGB_8888, for this full-screen picture.
	 */
	private void showHomeScreen(String bgURL) {
		mLayoutContent.setVisibility(View.GONE);
		mImageBackground.setVisibility(View.VISIBLE);
		
		if (TextUtils.isEmpty(bgURL)) {
			mImageBackground.setBackgroundResource(R.drawable.bg_splash);
		} else {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.bg_splash).showImageOnFail(R.drawable.bg_splash).showImageForEmptyUri(R.drawable.bg_splash).displayer(new SimpleBitmapDisplayer()).build();
			ImageLoader.getInstance().displayImage(bgURL, mImageBackground, options);
		}
		
		navBar.setVisibility(View.VISIBLE);
	}

	/**
	 * In theme mode the gallery categories open. Otherwise cached pictures are shown, and if there
	 * are none they are fetched for articleid (default "0"), with onConnectionDone caching and
	 * showing the response.
	 */
	public void onGallery() {
		if ("true".equals(mTAConfigs.getConfig("PlaceIsGalleryTheme"))) {
			Fragment fragment = new GalleryCategoryFragment();
			setNewPage(fragment);
		}else{
			ArrayList<Picture> mList = mTAPictures.getPictures();
			if (mList == null || mList.isEmpty()) {
				mWSPictures.getPictures(mTAConfigs.getConfig("articleid", "0"), "US");
			} else {
				showGallery(mList);
			}
		}
	}

	/**
	 * Does nothing when settings are already on screen, so repeated taps do not stack pages; the
	 * highlight is cleared because settings is not a menu row.
	 */
	public void showSettings() {
		// check if they are already opened Settings fragment.
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);
		if (!(currentFragment instanceof SettingFragment)) {
			SettingFragment fragment = new SettingFragment();
			if (fragment != null) {
				if (mNMAdapter != null) {
					mNMAdapter.setCurrentPos(-1);
				}
				setNewPage(fragment);
			}
		}
	}

	/**
	 * A user counts as signed in only with an ID above 0 and a non-empty user name. The dashboard
	 * or the not-connected page is shown, and a page already on screen is not added again.
	 */
	public void showProfile() {
		// check if they are already opened profile fragment.
		if (mSessionManager.getUserID() > 0 && mSessionManager.getUserName() != null && mSessionManager.getUserName().length() > 0) {
			Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);
			if (!(currentFragment instanceof DashboardFragment)) {
				DashboardFragment fragment = new DashboardFragment();
				if (fragment != null) {
					setNewPage(fragment);
				}
			}

		} else {
			// show not connect fragment.
			Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);
			if (!(currentFragment instanceof NotConnectFragment)) {
				NotConnectFragment fragment = new NotConnectFragment();
				if (fragment != null) {
					setNewPage(fragment);
				}
			}
		}

	}
	
	/**
	 * A gallery already on screen gets the new list, starting at index 0, and reloads in place;
	 * otherwise a new fragment is created with the list.
	 */
	public void showGallery(ArrayList<Picture> lst) {
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);

		if (currentFragment instanceof GalleryFragment) {
			GalleryFragment fragment = (GalleryFragment) currentFragment;
			fragment.setLstGallery(lst, 0);
			fragment.reload();
		} else {
			GalleryFragment fragment = new GalleryFragment();
			fragment.setLstGallery(lst, 0);
			if (fragment != null) {
				setNewPage(fragment);
			}
		}
	}

	/**
	 * Like the other show methods without reload, an existing instance is left as it is and only a
	 * missing one is created.
	 */
	public void showMap() {
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);

		if (currentFragment instanceof MapFragment) {
			MapFragment fragment = (MapFragment) currentFragment;
		} else {
			MapFragment fragment = new MapFragment();
			if (fragment != null) {
				setNewPage(fragment);
			}
		}
	}

	public void showContact() {
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);

		if (currentFragment instanceof ContactFragment) {
			ContactFragment fragment = (ContactFragment) currentFragment;
			fragment.reload();
		} else {
			ContactFragment fragment = new ContactFragment();
			if (fragment != null) {
				setNewPage(fragment);
			}
		}
	}

	public void showEventCategory() {
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);

		if (currentFragment instanceof EventCategoriesFragment) {
			EventCategoriesFragment fragment = (EventCategoriesFragment) currentFragment;
		} else {
			EventCategoriesFragment fragment = new EventCategoriesFragment();
			if (fragment != null) {
				setNewPage(fragment);
			}
		}
	}
	
	
	/**
	 * The title is copied from the title bar at call time, so the caller must set the nav title
	 * first, as showHome does.
	 */
	public void showEventsHome(){
		EventsFragment fragment = new EventsFragment();		
		fragment.setTitle(navTitle.getText().toString());
		fragment.setHome(true);
		
		setNewPage(fragment);	
	}
	
	public void showEventsVerticalHome(){
		EventHomeVerticalFragment fragment = new EventHomeVerticalFragment();
		
		setNewPage(fragment);	
	}
	
	public void showNewsVerticalHome(){
		NewsHomeVerticalFragment fragment = new NewsHomeVerticalFragment();
		
		setNewPage(fragment);	
	}
	
	public void showSliderVerticalHome(){
		SliderVerticalFragment fragment = new SliderVerticalFragment();
		setNewPage(fragment);	
	}

	/**
	 * Sets the app name as the title, overriding the home title that showHome set just before.
	 */
	public void showSliderHome(){
		setNavTitle(R.string.app_name);
		SliderFragment fragment = new SliderFragment();
		setNewPage(fragment);		
	}
	
	public void showVideo() {
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);

		if (currentFragment instanceof VideosFragment) {
			VideosFragment fragment = (VideosFragment) currentFragment;
		} else {
			VideosFragment fragment = new VideosFragment();
			if (fragment != null) {
				setNewPage(fragment);
			}
		}
	}

	public void showPlaceGroups() {
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);

		if (currentFragment instanceof PlaceGroupsFragment) {
			PlaceGroupsFragment fragment = (PlaceGroupsFragment) currentFragment;
		} else {
			PlaceGroupsFragment fragment = new PlaceGroupsFragment();
			if (fragment != null) {
				setNewPage(fragment);
			}
		}
	}

	/**
	 * The flag tells the news fragment whether it is the home page (true from showHome, false from
	 * the menu).
	 */
	public void showNews(boolean isHome) {
		NewsFragment fragment = new NewsFragment();		
		fragment.setHome(isHome);
		setNewPage(fragment);		
	}

	public void showCoupons() {
		CouponsFragment fragment = new CouponsFragment();
		setNewPage(fragment);
	}

	/**
	 * The choose-theme setting selects categories or the full theme list. An existing
	 * ThemesFragment is switched to MODE_LOAD_ALL and reloaded rather than replaced.
	 */
	public void showThemes() {
		if (isChooseTheme) {
			Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);

			if (currentFragment instanceof ThemeCategoriesFragment) {
				ThemeCategoriesFragment fragment = (ThemeCategoriesFragment) currentFragment;
			} else {
				ThemeCategoriesFragment fragment = new ThemeCategoriesFragment();
				if (fragment != null) {
					setNewPage(fragment);
				}
			}
		} else {
			Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);

			if (currentFragment instanceof ThemesFragment) {
				ThemesFragment fragment = (ThemesFragment) currentFragment;
				fragment.setMode(ThemesFragment.MODE_LOAD_ALL);
				fragment.reload();
			} else {
				ThemesFragment fragment = new ThemesFragment();
				fragment.setMode(ThemesFragment.MODE_LOAD_ALL);
				if (fragment != null) {
					setNewPage(fragment);
				}
			}
		}
	}

	/**
	 * Reached from menu ID 16 and from the viewCards broadcast. An existing cart page reloads its
	 * data instead of stacking a second copy.
	 */
	public void showCarts() {
		setNavTitle(mTAConfigs.getConfig("menu_cart", 
				mTATranslations.getTranslation("menu_cart", 
				"menu_cart").getValue()));
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);

		if (currentFragment instanceof CartsFragment) {
			CartsFragment fragment = (CartsFragment) currentFragment;
			fragment.loadData();
		} else {
			CartsFragment fragment = new CartsFragment();
			if (fragment != null) {
				setNewPage(fragment);
			}
		}
	}

	/**
	 * Maps mCurrentStoreLevel to the page type: 2 categories, 1 sub-categories, 0 items. Any other
	 * level shows nothing.
	 */
	public void showStore(ArrayList<StoreCategory> lstStore) {
		if (mCurrentStoreLevel == 2) {
			showStoreCategory(lstStore);
		} else if (mCurrentStoreLevel == 1) {
			showStoreSubCategory(lstStore);
		} else if (mCurrentStoreLevel == 0) {
			showStoreItem(lstStore);
		}
	}

	public void showStoreCategory(ArrayList<StoreCategory> lst) {
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);

		if (currentFragment instanceof StoreCategoryFragment) {
			StoreCategoryFragment fragment = (StoreCategoryFragment) currentFragment;
			fragment.setLstItem(lst);
			fragment.reload();
		} else {
			StoreCategoryFragment fragment = new StoreCategoryFragment();
			fragment.setLstItem(lst);
			if (fragment != null) {
				setNewPage(fragment);
			}
		}
	}

	/**
	 * For both new and existing fragments the list and MODE_LOAD_ALL are set before the page is
	 * shown or reloaded.
	 */
	public void showStoreSubCategory(ArrayList<StoreCategory> lst) {
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);

		if (currentFragment instanceof StoreSubCategoryFragment) {
			StoreSubCategoryFragment fragment = (StoreSubCategoryFragment) currentFragment;
			fragment.setLstStoreCategory(lst);
			fragment.setMode(StoreSubCategoryFragment.MODE_LOAD_ALL);
			fragment.reload();
		} else {
			StoreSubCategoryFragment fragment = new StoreSubCategoryFragment();
			fragment.setMode(StoreSubCategoryFragment.MODE_LOAD_ALL);
			fragment.setLstStoreCategory(lst);
			if (fragment != null) {
				setNewPage(fragment);
			}
		}
	}

	public void showStoreItem(ArrayList<StoreCategory> lst) {
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);

		if (currentFragment instanceof StoreItemFragment) {
			StoreItemFragment fragment = (StoreItemFragment) currentFragment;
			fragment.setLstCategory(lst);
			fragment.setMode(StoreItemFragment.MODE_LOAD_ALL);
			fragment.reload();
		} else {
			StoreItemFragment fragment = new StoreItemFragment();
			fragment.setMode(StoreItemFragment.MODE_LOAD_ALL);
			fragment.setLstCategory(lst);
			if (fragment != null) {
				setNewPage(fragment);
			}
		}
	}


	@Override
	protected void onDestroy() {
		if (mWSGetVersions != null) {
			mWSGetVersions.cancel();
		}

		if (mWSStores != null) {
			mWSStores.cancel();
		}

		mGoogleApiClient.disconnect();
		unregisterReceiver(openPaymentBroastCast);
		unregisterReceiver(openCardBroadcastReceiver);
		unregisterReceiver(updateCompleted);
		unregisterReceiver(updateConfigsTranslationsCompleted);
		
		super.onDestroy();
	}

	public int getCurrentStoreID() {
		return CURRENT_STORE_ID;
	}

	public int getCurrentStoreLevel() {
		return mCurrentStoreLevel;
	}

	/**
	 * The first press shows a toast and starts the one-second timer; a second press before it
	 * finishes closes the activity.
	 */
	private void exit() {
		if (backPressedOnce) {
			finish();
		} else {
			backPressedOnce = true;
			Toast.makeText(getBaseContext(), "Press back again to exit", Toast.LENGTH_LONG).show();
			mCDTDoubleBack.start();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (mSplMenu.isOpen()) {
			mSplMenu.closePane();
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else {
			if (!isHome) {
				mWSGetVersions.getVersions(mSessionManager.getAppCode(), "US");
				onHome();
			} else {
				exit();
			}
		}
	}

	/**
	 * Only records menu ID 18 and closes the pane; onPanelClosed then calls showSettings.
	 */
	public void onSettings(View v) {
		setNavTitle(mTvSettings.getText().toString());
		isMenuSelected = true;
		currentMenuID = 18;
		mSplMenu.closePane();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		if (!isFinishing()) {
			if (flag == WebServiceCommunicator.WebServiceFlag.GET_STORE_CATEGORY) {
				openProgressBar(mTATranslations.getTranslation("waiting_update", "Loading Store...").getValue());
			}else if (flag == WebServiceCommunicator.WebServiceFlag.GET_PICTURE) {
				openProgressBar(mTATranslations.getTranslation("waiting_update", "Loading Store...").getValue());
			}
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		if (!isFinishing()) {
			MessageManager.showToast(this, error);
			if (isHome) {
				onHome();
			}
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		if (!isFinishing()) {
			if (flag == WebServiceCommunicator.WebServiceFlag.GET_VERSION) {
				HashMap<String, Integer> versions = mWSGetVersions.parseStoreVersion(response);
				Integer tmpAppVersion = versions.get("PlaceMainVersion");
				if (tmpAppVersion != null && tmpAppVersion.intValue() > mSessionManager.getAppVersion()) {
					// Only the main-version update turns on the nav progress bar; the
					// updateCompleted receiver turns it off.
					showNavProgressBar(true);
					Intent intent = new Intent(UpdateService.ACTION_UPDATE);
					intent.putExtra("version", tmpAppVersion);
					intent.putExtra("type", UpdateService.UpdateType.UPDATE_ALL);
					sendBroadcast(intent);
				}

				Integer tmpInt = versions.get("PlaceStoreVersion");
				if (tmpInt != null && tmpInt.intValue() > mSessionManager.getStore1Version()) {
					callUpdateService(tmpInt, UpdateService.UpdateType.UPDATE_STORE1);
					// A store whose content changes is locked again, so a store configured as
					// locked asks to be unlocked again.
					mSessionManager.setUnlockedStore1(false);
				}

				tmpInt = versions.get("PlaceStore2Version");
				if (tmpInt != null && tmpInt.intValue() > mSessionManager.getStore2Version()) {
					callUpdateService(tmpInt, UpdateService.UpdateType.UPDATE_STORE2);
					mSessionManager.setUnlockedStore2(false);
				}

				tmpInt = versions.get("PlaceStore3Version");
				if (tmpInt != null && tmpInt.intValue() > mSessionManager.getStore3Version()) {
					callUpdateService(tmpInt, UpdateService.UpdateType.UPDATE_STORE3);
					mSessionManager.setUnlockedStore3(false);
				}

				tmpInt = versions.get("PlaceNewsVersion");
				if (tmpInt != null && tmpInt.intValue() > mSessionManager.getNewVersion()) {
					callUpdateService(tmpInt, UpdateService.UpdateType.UPDATE_NEWS);
				}

				tmpInt = versions.get("PlaceAnnonceVersion");
				if (tmpInt != null && tmpInt.intValue() > mSessionManager.getAnnonceVersion()) {
					callUpdateService(tmpInt, UpdateService.UpdateType.UPDATE_ANNONCEO);
				}

				tmpInt = versions.get("PlaceEventVersion");
				if (tmpInt != null && tmpInt.intValue() > mSessionManager.getEventVersion()) {
					callUpdateService(tmpInt, UpdateService.UpdateType.UPDATE_EVENT);
				}

				tmpInt = versions.get("PlaceGalleryVersion");
				if (tmpInt != null && tmpInt.intValue() > mSessionManager.getGalleryVersion()) {
					callUpdateService(tmpInt, UpdateService.UpdateType.UPDATE_PICTURES);
				}

				tmpInt = versions.get("PlaceCouponVersion");
				if (tmpInt != null && tmpInt.intValue() > mSessionManager.getCouponVersion()) {
					callUpdateService(tmpInt, UpdateService.UpdateType.UPDATE_MYCOUPONS);
				}

				tmpInt = versions.get("PlacePlaceVersion");
				if (tmpInt != null && tmpInt.intValue() > mSessionManager.getPlaceVersion()) {
					callUpdateService(tmpInt, UpdateService.UpdateType.UPDATE_MYPLACES);
				}

				tmpInt = versions.get("PlaceVideoVersion");
				if (tmpInt != null && tmpInt.intValue() > mSessionManager.getVideoVersion()) {
					callUpdateService(tmpInt, UpdateService.UpdateType.UPDATE_MYVIDEOS);
				}
				
				tmpInt = versions.get("PlaceAlertVersion");
				if (tmpInt != null && tmpInt.intValue() > mSessionManager.getAlertVersion()) {
					callUpdateService(tmpInt, UpdateService.UpdateType.UPDATE_ALERT);
				}
				
				tmpInt = versions.get("PlaceMyContactVersion");
				if (tmpInt != null && tmpInt.intValue() > mSessionManager.getMyContactVersion()) {
					callUpdateService(tmpInt, UpdateService.UpdateType.UPDATE_MYCONTACTS);
				}
			} else if (flag == WebServiceCommunicator.WebServiceFlag.GET_STORE_CATEGORY) {
				// The current store's cached categories, sub-categories and items are all cleared
				// before the new top-level list is stored. Sub-categories and items are not
				// refilled here.
				ArrayList<StoreCategory> lstStoreLevel1s = mWSStores.parseStoreCategories(response);
				mTAStoreCategories.clearStoreCategory(CURRENT_STORE_ID);
				mTAStoreSubCategories.clearStoreSubCategory(CURRENT_STORE_ID);
				mTAStoreItems.clearStoreItem(CURRENT_STORE_ID);
				for (StoreCategory item : lstStoreLevel1s) {
					mTAStoreCategories.addStoreCategory(item);
				}
				showStore(lstStoreLevel1s);
			} else if (flag == WebServiceCommunicator.WebServiceFlag.GET_PICTURE) {
				// The picture cache is replaced as a whole: cleared, then filled with the parsed
				// list, which is then shown.
				ArrayList<Picture> lst = mWSPictures.parsePictures(response);
				mTAPictures.clearPictures();
				for (Picture item : lst) {
					mTAPictures.addPicture(item);
				}
				showGallery(lst);
			}
		}
	}

	/**
	 * These two fields pass a menu choice from onItemClick or onSettings to onPanelClosed, which
	 * acts on it once and clears the flag.
	 */
	private int currentMenuID = 0;
	private boolean isMenuSelected = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MenuItem item = mNMAdapter.getItem(position);

		// RFID reader opens its own activity
		if (item.getID() == 35) {
			Intent intent = new Intent(this, RFIDReaderActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			mSplMenu.closePane();
		} else {
			setNavTitle(item.getTitle());
			isMenuSelected = true;
			currentMenuID = item.getID();
			mNMAdapter.setCurrentPos(position);
			mSplMenu.closePane();
		}
	}

	@Override
	public void onPanelClosed(View panel) {
		hideKeyBoard();
		if (isMenuSelected){
			isHome = false;
			setChildMove(true);
			navBar.setVisibility(View.VISIBLE);
			mLayoutSocial.setVisibility(View.GONE);
			mLayoutContent.setVisibility(View.VISIBLE);
			mImageBackground.setVisibility(View.GONE);
			
			isCard = false;
			isFav = false;
			isMenuSelected = false;
			hideNavBtnRight();
			Log.d("MENU",String.valueOf(currentMenuID));
			switch (currentMenuID) {
			// Choosing Home also refreshes versions, the same as going home with the back key.
			case 0:
				mWSGetVersions.getVersions(mSessionManager.getAppCode(), "US");
				onHome();
				break;
			// Store slots set the current store ID and level from their slot. A store configured
			// as locked that the session has not unlocked opens the unlock page instead of the
			// catalogue. Slots 2 and 3 follow the same steps with their own keys.
			case 1:
				CURRENT_STORE_ID = mStore1ID;
				mCurrentStoreLevel = mStore1Level;
				isCard = Utils.getStoreId(this, 1) != 0 ? true : false;
				if ("true".equalsIgnoreCase(mTAConfigs.getConfig("PlaceIsLockMag1")) && !mSessionManager.isUnlockedStore1()) {
					showUnlockStore(CURRENT_STORE_ID, 1);
				} else {
					onStore();
				}
				break;
			case 2:
				CURRENT_STORE_ID = mStore2ID;
				mCurrentStoreLevel = mStore2Level;
				isCard = Utils.getStoreId(this, 2) != 0 ? true : false;
				if ("true".equalsIgnoreCase(mTAConfigs.getConfig("PlaceIsLockMag2")) && !mSessionManager.isUnlockedStore2()) {
					showUnlockStore(CURRENT_STORE_ID, 2);
				} else {
					onStore();
				}
				break;
			case 3:
				CURRENT_STORE_ID = mStore3ID;
				mCurrentStoreLevel = mStore3Level;
				isCard = Utils.getStoreId(this, 3) != 0 ? true : false;
				if ("true".equalsIgnoreCase(mTAConfigs.getConfig("PlaceIsLockMag3")) && !mSessionManager.isUnlockedStore3()) {
					showUnlockStore(CURRENT_STORE_ID, 3);
				} else {
					onStore();
				}
				break;
			case 4:
				showMap();
				break;
			case 5:
				onGallery();
				break;
			case 6:
				showEventCategory();
				break;
			case 7:
				showNews(false);
				break;
			case 8:
				showContact();
				break;
			case 9:
				showCoupons();
				break;
			case 10:
				showPlaceGroups();
				break;
			case 11:
				showVideo();
				break;
			case 12:
				onSite(mTAConfigs.getConfig("PlaceAppSite",null));
				break;
			case 13:
				onSite(mTAConfigs.getConfig("PlaceAppSite2",null));
				break;
			case 14:
				onSite(mTAConfigs.getConfig("PlaceAppSite3",null));
				break;
			case 15:
				showThemes();
				break;
			case 16:
				showCarts();
				break;
			case 17:
				showProfile();
				break;
			case 18:
				showSettings();
				break;
			case 19:
				showRSS(mTAConfigs.getConfig("PlaceRss1Type"),mTAConfigs.getConfig("PlaceRssFeed1"));
				break;
			case 20:
				showRSS(mTAConfigs.getConfig("PlaceRss2Type"),mTAConfigs.getConfig("PlaceRssFeed2"));
				break;
			case 21:
				showRSS(mTAConfigs.getConfig("PlaceRss3Type"),mTAConfigs.getConfig("PlaceRssFeed3"));
				break;
			case 22:
				showAnnonceo();
				break;
			case 23:
				showSurvey();
				break;
			case 24:
				showFidelity();
				break;
			case 25:
				showMembership();
				break;
			case 26:
				showScanQRCode();
				break;
			case 27:
				isFav = true;
				showFavourite();
				break;
			case 28:
				showMyContact();
				break;
			case 29:
				showNotify();
				break;
			case 31:
				showPostcard();
				break;
				
			case 33:
				showNotify2();
				break;
			case 34:
				showScanBarCode();
				break;
				
			case 36:
				showIBeacon();
				break;
			case 37:
				showForm();
				break;
			case 38:
				showDemo();
				break;
			// IDs with no case, such as 30 and 32, leave the prepared screen without a new page;
			// ID 35 never gets here because onItemClick handles it.
			default:
				break;
			}
		}
	}

	@Override
	public void onPanelOpened(View panel) {
		hideKeyBoard();
	}

	/**
	 * All four values are set before the page loads, whether the existing payment page is reused
	 * or a new one is created.
	 */
	public void openPayment(String cartOrderNumber, long orderID, String paypalReturn, boolean status) {
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);

		if (currentFragment instanceof PaymentFragment) {
			PaymentFragment fragment = (PaymentFragment) currentFragment;
			fragment.setCartOrderNumber(cartOrderNumber);
			fragment.setStatus(status);
			fragment.setPaypalReturn(paypalReturn);
			fragment.setOrderID(orderID);
			fragment.loadData();
		} else {
			PaymentFragment fragment = new PaymentFragment();
			fragment.setCartOrderNumber(cartOrderNumber);
			fragment.setStatus(status);
			fragment.setPaypalReturn(paypalReturn);
			fragment.setOrderID(orderID);
			if (fragment != null) {
				setNewPage(fragment);
			}
		}
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {

	}
	
	/**
	 * Same signed-in test as showProfile, but a new page is always created, even when the same one
	 * is already on screen.
	 */
	public void showFidelity(){
		if (mSessionManager.getUserID() > 0 && mSessionManager.getUserName() != null && mSessionManager.getUserName().length() > 0) {
			Fragment fragment = new ProfileLoyaltyFragment();				
			setNewPage(fragment);
		} else {
			Fragment fragment = new NotConnectFragment();
			
			setNewPage(fragment);
		}
	}
	
	public void showMembership(){
		if (mSessionManager.getUserID() > 0 && mSessionManager.getUserName() != null && mSessionManager.getUserName().length() > 0) {
			Fragment fragment = new ProfileMembershipFragment();				
			setNewPage(fragment);
		} else {
			Fragment fragment = new NotConnectFragment();
			
			setNewPage(fragment);
		}
	}	
	
	public void showSurvey() {
		Fragment fragment = new SurveyFragment();
		
		setNewPage(fragment);		
	}
	
	public void showPostcard() {
		Fragment fragment = new PostCardFragment();
		
		setNewPage(fragment);	
	}

	public void showAnnonceo() {
		Fragment fragment = new AdsThemesFragment();
		setNewPage(fragment);
	}
	
	/**
	 * The type must not be null, since equals is called on it. Each known code selects one RSS
	 * fragment; an unknown code shows nothing but still hides the social bar when not on the home
	 * page.
	 */
	public void showRSS(String type, String url) {
		if (type.equals("ITEMS")){
			RSS1Fragment fragment = new RSS1Fragment();		
			fragment.setRss(url);
			setNewPage(fragment);		
		}else if (type.equals("ACTUS")){
			RSS2Fragment fragment = new RSS2Fragment();		
			fragment.setRss(url);
			setNewPage(fragment);	
		}else if (type.equals("EVENT")){
			RSS3Fragment fragment = new RSS3Fragment();		
			fragment.setRss(url);
			setNewPage(fragment);	
		}else if (type.equals("NEWSL")){
			RSS4Fragment fragment = new RSS4Fragment();		
			fragment.setRss(url);
			setNewPage(fragment);	
		}else if (type.equals("TYP05")){
			RSS5Fragment fragment = new RSS5Fragment();		
			fragment.setRss(url);
			setNewPage(fragment);	
		}else if (type.equals("TYP15")){
			RSS6Fragment fragment = new RSS6Fragment();		
			fragment.setRss(url);
			setNewPage(fragment);	
		}
		if (!isHome) mLayoutSocial.setVisibility(View.GONE);
		
	}
	
	/**
	 * Four codes have vertical variants, and "TYP05" maps to RSS4VerticalFragment here but to
	 * RSS5Fragment in showRSS. Any other code falls back to showRSS, returning early because
	 * showRSS already hides the social bar.
	 */
	public void showRSSVertical(String type, String url) {
		if (type.equals("ITEMS")){
			RSS1VerticalFragment fragment = new RSS1VerticalFragment();		
			fragment.setRss(url);
			setNewPage(fragment);		
		}else if (type.equals("ACTUS")){
			RSS2VerticalFragment fragment = new RSS2VerticalFragment();		
			fragment.setRss(url);
			setNewPage(fragment);	
		}else if (type.equals("EVENT")){
			RSS3VerticalFragment fragment = new RSS3VerticalFragment();		
			fragment.setRss(url);
			setNewPage(fragment);
		}else if (type.equals("TYP05")) {
			RSS4VerticalFragment fragment = new RSS4VerticalFragment();		
			fragment.setRss(url);
			setNewPage(fragment);
		}else{
			showRSS(type, url);
			return;
		}
		if (!isHome) mLayoutSocial.setVisibility(View.GONE);		
	}
	
	/**
	 * QR and barcode scanning share QRCodeFragment and differ only in the scan type set before the
	 * page is shown.
	 */
	public void showScanQRCode(){
		QRCodeFragment fragment = new QRCodeFragment();
		
		fragment.setScanType(QRCodeFragment.ScanType.QRCODE);
		
		setNewPage(fragment);
	}
	
	public void showScanBarCode(){
		QRCodeFragment fragment = new QRCodeFragment();
		
		fragment.setScanType(QRCodeFragment.ScanType.BAR_CODE);
		
		setNewPage(fragment);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);
		
		currentFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLocationChanged(Location location) {
		Commons.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (mGoogleApiClient.isConnected()) {
			Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			if (location != null) {
				Commons.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
			}
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		}
	}
	
	public void startLocationUpdate() {
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		} else {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}
	
	/**
	 * onHome passes false here and menu navigation passes true; both go straight to the sliding
	 * pane.
	 */
	public void setChildMove(boolean isChildMove) {
		mSplMenu.setChildMove(isChildMove);
	}

	public void setSlidingEnable(boolean enable) {
		mSplMenu.setSlidingEnable(enable);
	}

	public void showMyContact() {
		setNewPage(new MyContactsFragment());	
	}

	private void showFavourite() {
			FavoriteFragment2 fragment = new FavoriteFragment2();		
			setNewPage(fragment);
	}
	
	private void showNotify() {
		setNewPage(new AddNotifyFragment());		
	}
	
	private void showNotify2() {
		setNewPage(new AddNotify2Fragment());		
	}

	/**
	 * Sends the same broadcast shape as the UPDATE_ALL case in onConnectionDone: ACTION_UPDATE
	 * with "version" and "type" extras.
	 */
	private void callUpdateService(int version, int type) {
		Intent intent = new Intent(UpdateService.ACTION_UPDATE);
		intent.putExtra("version", version);
		intent.putExtra("type", type);
		sendBroadcast(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mSplMenu.isOpen()) {
				mSplMenu.closePane();
			} else {
				mSplMenu.openPane();
			}
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

	/**
	 * Shows the updating dialog; nothing else in this activity calls it, and the updateCompleted
	 * receiver dismisses it.
	 */
	public void showUpdatingDialog() {
		if (mUpdatingDialog != null) {
			mUpdatingDialog.show();
		}
	}
	
	public void showIBeacon() {
		Fragment fragment = new BeaconScanFragment();		
		setNewPage(fragment);
	}
	
	public void showForm() {
		Fragment fragment = new FormFragment();
		
		setNewPage(fragment);		
	}

	@Override
	public void onClick(View v) {
		if (v == mImvFacebook) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSFacebookURL);
		} else if (v == mImvDailyMotion) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSDailyMotionURL);
		} else if (v == mImvGooglePlus) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSGooglePlusURL);
		} else if (v == mImvLinked) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSLinkedURL);
		} else if (v == mImvTwitter) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSTwitterURL);
		} else if (v == mImvYoutube) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSYoutubeURL);
		} else if (v == mImvInstagram) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSInstagramURL);
		} else if (v == mImvVine) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSVineURL);
		} else if (v == mImvSettingLanguage) {
			Intent i = new Intent(this, LanguageActivity.class);
			startActivityForResult(i, 1);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (v == mImvMenu) {
			onNavigation(v);
		}
	}
	
	/**
	 * BrowserActivity receives the title and URL under the "_title" and "_url" extras.
	 */
	private void openBrowser(String title, String link) {
		Intent intent = new Intent(this, BrowserActivity.class);
		intent.putExtra("_title", title);
		intent.putExtra("_url", link);
		startActivity(intent);
	}
	
	public void showDemo() {
		Fragment fragment = new DemoFragment();		
		setNewPage(fragment);
	}

	/**
	 * Passes the store ID and its menu slot (1 to 3) so the unlock page knows which store to
	 * unlock.
	 */
	public void showUnlockStore(long storeId, int storeType) {
		StoreUnlockFragment fragment = new StoreUnlockFragment();
		fragment.setIdAndType(storeId, storeType);
		setNewPage(fragment);
	}
}
