/*
 * Fills the app's local database tables from its web services in the background, then caches the
 * images and videos those tables point to. doInBackground first calls downloadAll, which, for each
 * enabled part whose table is empty, sends a request or walks the cached category levels to fill
 * gaps, and records the part's UpdateType in mUpdating. Each web service control reports back
 * through onConnectionDone or onConnectionError, which save parsed rows, step the chained cursors
 * through nested category lists and remove a part when it ends. When mUpdating is empty and
 * downloadAll has finished issuing requests, checkToFinishUpdateAll releases mPartsLatch, on which
 * the background thread waits. The thread then gathers image URLs from the tables, saves uncached
 * images and streams missing videos to external storage. onPostExecute notifies the listener,
 * stops the shared executor and resumes the image loader paused in onPreExecute.
 */
package com.pribedor.placeapp.controls.ws;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.AdsImageTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.AdsSubThemesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.AdsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.AdsThemeTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.AlertsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.CouponsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventCategoryTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsHomeTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsNewsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.GalleryCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.LanguagesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.MyContactsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.NewsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.NotifyThemesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.PicturesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.PlaceEventsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.PlacesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreCountriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreSubCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.ThemeCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.ThemesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.VideosTableAdapter;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AdsImage;
import com.pribedor.placeapp.objects.AdsItem;
import com.pribedor.placeapp.objects.AlertSetting;
import com.pribedor.placeapp.objects.Country;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.EventCategory;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.objects.GalleryCategory;
import com.pribedor.placeapp.objects.Language;
import com.pribedor.placeapp.objects.MyContact;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.NotifyTheme;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.objects.StoreCategory;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.StoreSubCategory;
import com.pribedor.placeapp.objects.SubTheme;
import com.pribedor.placeapp.objects.Theme;
import com.pribedor.placeapp.objects.ThemeCategory;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.utils.Configs;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.services.UpdateService.UpdateType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Background task that is also the listener of every web service control it creates, so all
 * responses and failures land in onConnectionDone and onConnectionError. There a switch on the
 * request flag decides which table, which part of mUpdating and which step of a chained walk the
 * data belongs to.
 */
public class DownloadDataTask extends AsyncTask<Void, String, Void>
		implements WebServiceCommunicatorListener {

	/**
	 * Callback for the code that started the task; onFinish is called from onPostExecute, which
	 * AsyncTask runs on the main thread after doInBackground returns.
	 */
	public interface DowloadDataListener {
		public void onError(String ex);

		public void onFinish();
	}

	private final String TAG = "Download All";

	private SessionManager mSessionManager;

	private ConfigsWSControl mWSConfigs;
	private TranslationsWSControl mWSTranslations;

	/**
	 * Videos that loadVideoThumbnails found with no local file on disk; the video loop at the end
	 * of doInBackground downloads them, so the list must be filled before that loop runs.
	 */
	private List<Video> mDownloadingVideos = new ArrayList<Video>();

	private GetNewsWSControl mWSGetNewsHome;
	private HomeEventNewsWSControl mWSGetEventsNewsHome;
	private MyContactsWSControl mWSGetContacts;
	private PicturesWSControl mWSGetPictures;
	private GetVideosWSControl mWSGetVideos;
	private GetCouponsWSControl mWSGetCoupons;
	private GetPlaceWSControl mWSGetPlaces;
	private GetPlaceEventsWSControl mWSGetPlaceEvent;
	private GetThemesWSControl mWSGetThemes;
	private GetAlertDeviceWSControl mWsGetAlertDevice;
	private GetLanguageDeviceWSControl mWSGetLanguage;
	private GetThemeCategoriesWSControl mWSGetThemeCates;
	private GetEventCategoriesWSControl mWSGetEventCategories;
	private GetEventsLanguageWSControl mWSGetEvents;
	private GetNewsWSControl mWSGetNews;
	private GetVersionWSControl mWSGetVersion;
	private AnnonceoWSControl mWSGetAds;
	private NotifyWSControl mWSGetNotify;
	private GetEventsHomeWSControl mWSGetEventsHome;

	private ConfigsTableAdapter mTAConfigs;

	private NewsTableAdapter mTANewsHome;
	private EventsHomeTableAdapter mTAEventsHome;
	private EventsNewsTableAdapter mTASliderHome;
	private GalleryCategoriesTableAdapter mTAGalleryCategories;
	private MyContactsTableAdapter mTAMyContacts;
	private PicturesTableAdapter mTAPictures;
	private VideosTableAdapter mTAMyVideos;
	private PlacesTableAdapter mTAMyPlaces;
	private CouponsTableAdapter mTACoupons;
	private ThemeCategoriesTableAdapter mTAThemeCategories;
	private ThemesTableAdapter mTAThemes;
	private EventCategoryTableAdapter mTAEventCategories;
	private EventsTableAdapter mTAEvents;
	private AdsThemeTableAdapter mTAAdsTheme;
	private AdsSubThemesTableAdapter mTAAdsSubTheme;
	private AdsTableAdapter mTAAds;
	private LanguagesTableAdapter mTALanguage;
	private AlertsTableAdapter mTAAlert;
	private NotifyThemesTableAdapter mTANotify;
	private PlaceEventsTableAdapter mTAPlaceEvent;
	private AdsImageTableAdapter mTAImageAds;

	/**
	 * Three store controls, each bound to one store id; when a store response or failure arrives,
	 * getStoreId on the answering control tells which store it is for. mCartWSControl is a fourth,
	 * separate control used only for the country request.
	 */
	private StoreWSControl mWSStore1, mWSStore2, mWSStore3;
	private StoreCategoriesTableAdapter mTACategories;
	private StoreSubCategoriesTableAdapter mTASubCategories;
	private StoreItemsTableAdapter mTAItems;
	private StoreWSControl mCartWSControl;
	private StoreCountriesTableAdapter mTAStoreCountries;
	/**
	 * Lists currently being walked for each store. A store's subcategory list is replaced whenever
	 * its walk moves to a new category, so mLoadingSubCategoryN indexes the subcategories of the
	 * category at mLoadingCategoryN.
	 */
	private List<StoreCategory> mStoreCategories1, mStoreCategories2, mStoreCategories3;
	private List<StoreSubCategory> mStoreSubCategories1, mStoreSubCategories2, mStoreSubCategories3;

	private ArrayList<ThemeCategory> mListThemeCate;
	private List<EventCategory> mListEventCate;
	private List<SubTheme> mListThemeAds;
	private List<SubTheme> mListSubThemeAds;
	private List<AdsItem> mListAds;
	private ArrayList<GalleryCategory> mListGalleryCate;
	/**
	 * Store ids read from the StoreId1, StoreId2 and StoreId3 configs, with 0 when a config is
	 * missing.
	 */
	private int mStore1ID, mStore2ID, mStore3ID;
	/**
	 * Cursors into the lists walked by the loadNext methods. -1 means the walk has not started:
	 * each loadNext method increments its cursor before reading, so the first step reads index 0,
	 * and reaching the list size ends that level and returns to the level above.
	 */
	private int mLoadingCategory1 = -1, mLoadingSubCategory1 = -1, mLoadingCategory2 = -1, mLoadingSubCategory2 = -1;
	private int mLoadingCategory3 = -1, mLoadingSubCategory3 = -1, mLoadingGalleryCate = -1, mLoadingEventCate = -1;
	private int mLoadingThemeCate = -1, mLoadingListThemeAds = -1, mLoadingListSubThemeAds = -1, mLoadingListAds = -1;
	/**
	 * Section switches read from configs by reloadIsShowParam; downloadAll skips every part whose
	 * switch is false.
	 */
	private boolean isShowStore1, isShowStore2, isShowStore3, isShowNews, isShowEvent, isShowPicture;
	private boolean isShowMyContact, isShowMyVideo, isShowCart, isShowMyCoupon, isShowMyPlace, isShowMyApps;
	private boolean isShowNotify, isShowAnnonceo;
	/**
	 * Both come from the articleid config. mFunSpotId is null when the config is missing, while
	 * mArticleID falls back to "0" and is passed through Long.parseLong by several requests.
	 */
	private String mFunSpotId, mArticleID;
	/**
	 * True while downloadAll is still queuing requests. A response that arrives in that window can
	 * empty mUpdating before later parts have been added; this flag keeps checkToFinishUpdateAll
	 * from releasing mPartsLatch until the last request has been issued.
	 */
	private boolean isLoadData = true;
	private DowloadDataListener mListener;
	private Context mContext;

	// Parts still being updated, by UpdateService's types: UPDATE_ALL stands for the configs and
	// translations, UPDATE_SETTINGS for the languages.
	private Set<Integer> mUpdating = new LinkedHashSet<Integer>();

	/**
	 * One pool shared by every web service control, set on each of them in
	 * createWebServiceController.
	 */
	private Executor mExecutor;
	/**
	 * Both start at a count of 1, so a single countDown opens each. mPartsLatch is released by
	 * checkToFinishUpdateAll and awaited in doInBackground; mImagesLatch is counted down by
	 * performDownloadImage when its pending URL set becomes empty.
	 */
	private CountDownLatch mImagesLatch, mPartsLatch;
	/**
	 * Pool sizing from the processor count: with 4 processors the pool keeps 5 core threads and
	 * may grow to 9. Because the queue is bounded at 1000, ThreadPoolExecutor starts threads
	 * beyond the core size only once 1000 tasks are waiting, and with the pool at its maximum and
	 * the queue full a further submission is rejected.
	 */
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final int MAXSIZE_OF_QUEUE = 1000;
	private int numberDownloading;
	/**
	 * Image URLs gathered by the load methods; a LinkedHashSet keeps first insertion order and
	 * holds each URL once, so an image referenced by several rows is fetched once.
	 */
	private Set<String> mDowloadingURLs = new LinkedHashSet<String>();
	/**
	 * Created in the constructor if missing; videos are saved into a subfolder of it named after
	 * the article id.
	 */
	private File mDownloadFolder;
	/**
	 * Article id parsed once at construction, 0 when the config is missing or not a number. It
	 * names the video subfolder, appears in gallery image paths and selects the coupons whose
	 * images are collected.
	 */
	private long funsportId;

	/**
	 * Order matters here: createTableAdapter must run first because reloadIsShowParam and
	 * reloadSomeParam read configs through mTAConfigs, and reloadSomeParam must come before
	 * createWebServiceController, which hands the store ids to the store controls. The executor is
	 * built before the controls because each control receives it.
	 */
	public DownloadDataTask(Context context, DowloadDataListener listener) {
		super();
		mContext = context;
		mImagesLatch = new CountDownLatch(1);
		mPartsLatch = new CountDownLatch(1);
		mDownloadFolder = context.getExternalFilesDir("videos");
		if (!mDownloadFolder.exists()) {
			mDownloadFolder.mkdirs();
		}
		mListener = listener;
		try {
			// Long.parseLong throws on a null (missing) config as well as on non-numeric text;
			// either case is caught below and leaves funsportId at 0.
			funsportId = Long.parseLong(new ConfigsTableAdapter(mContext).getConfig("articleid"));
		} catch (Exception e) {
			funsportId = 0;
		}
		mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30 * 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(MAXSIZE_OF_QUEUE));
		createTableAdapter();
		reloadIsShowParam();
		reloadSomeParam();
		createWebServiceController();
	}

	/**
	 * Streams the body of the URL produced by Configs.contentUrl into filename, overwriting any
	 * existing file. Exceptions reach the caller; both streams are closed in finally whether the
	 * copy finished or failed, so a failed call can leave a partial file that the caller has not
	 * recorded.
	 */
	@SuppressLint("HandlerLeak")
	public void saveUrl(final String filename, final String urlString)
			throws MalformedURLException, IOException {
		BufferedInputStream in = null;
		FileOutputStream fout = null;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(Configs.contentUrl(urlString))
					.openConnection();
			in = new BufferedInputStream(con.getInputStream());
			Log.d("Download", "Downloading video:" + urlString);
			// getContentLength is -1 when the server sends no length, so this log line may show
			// -1.
			Log.d("Download", "Downloading video:" + con.getContentLength());
			fout = new FileOutputStream(filename);
			final byte data[] = new byte[1024];
			int count;
			// read returns -1 at end of stream and may fill fewer than 1024 bytes, so only count
			// bytes are written each time; for a 2500-byte body the writes are 1024, 1024 and 452.
			while ((count = in.read(data, 0, 1024)) != -1) {
				fout.write(data, 0, count);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (fout != null) {
				fout.close();
			}
		}
	}
	/**
	 * Integer.parseInt throws NumberFormatException on a store id config that is present but not
	 * numeric, which aborts the constructor; a missing one falls back to "0".
	 */
	private void reloadSomeParam() {
		mStore1ID = Integer.parseInt(mTAConfigs.getConfig("StoreId1", "0"));
		mStore2ID = Integer.parseInt(mTAConfigs.getConfig("StoreId2", "0"));
		mStore3ID = Integer.parseInt(mTAConfigs.getConfig("StoreId3", "0"));
		mFunSpotId = mTAConfigs.getConfig("articleid");
		mArticleID = mTAConfigs.getConfig("articleid", "0");
	}

	/**
	 * One adapter per table, built once and used by downloadAll and the response handlers; the
	 * image collectors called from downloadImage create their own fresh adapters.
	 */
	private void createTableAdapter() {
		mSessionManager = new SessionManager(mContext);
		mTAConfigs = new ConfigsTableAdapter(mContext);

		mTACategories = new StoreCategoriesTableAdapter(mContext);
		mTASubCategories = new StoreSubCategoriesTableAdapter(mContext);
		mTAItems = new StoreItemsTableAdapter(mContext);
		mTANewsHome = new NewsTableAdapter(mContext);
		mTASliderHome = new EventsNewsTableAdapter(mContext);
		mTAEventsHome = new EventsHomeTableAdapter(mContext);
		mTAEventCategories = new EventCategoryTableAdapter(mContext);
		mTAGalleryCategories = new GalleryCategoriesTableAdapter(mContext);
		mTAMyContacts = new MyContactsTableAdapter(mContext);
		mTAPictures = new PicturesTableAdapter(mContext);
		mTAMyVideos = new VideosTableAdapter(mContext);
		mTAMyPlaces = new PlacesTableAdapter(mContext);
		mTACoupons = new CouponsTableAdapter(mContext);
		mTAThemeCategories = new ThemeCategoriesTableAdapter(mContext);
		mTAThemes = new ThemesTableAdapter(mContext);
		mTAStoreCountries = new StoreCountriesTableAdapter(mContext);
		mTANotify = new NotifyThemesTableAdapter(mContext);
		mTAAdsSubTheme = new AdsSubThemesTableAdapter(mContext);
		mTAAdsTheme = new AdsThemeTableAdapter(mContext);
		mTAAds = new AdsTableAdapter(mContext);
		mTAAlert = new AlertsTableAdapter(mContext);
		mTALanguage = new LanguagesTableAdapter(mContext);

		mTAEvents = new EventsTableAdapter(mContext);
		mTAPlaceEvent = new PlaceEventsTableAdapter(mContext);
		mTAImageAds = new AdsImageTableAdapter(mContext);
	}

	/**
	 * Every control created here receives this task as its listener and the shared executor. The
	 * store ids set now come from reloadSomeParam; downloadAll sets them again just before a store
	 * category request.
	 */
	private void createWebServiceController() {
		mWSStore1 = new StoreWSControl(mContext, this);
		mWSStore1.setStoreId(mStore1ID);
		mWSStore1.setExecutor(mExecutor);
		mCartWSControl = new StoreWSControl(mContext, this);// used to get the
															// country list for
															// the cart
		mCartWSControl.setExecutor(mExecutor);
		// --------------------------------------
		mWSStore2 = new StoreWSControl(mContext, this);
		mWSStore2.setStoreId(mStore2ID);
		mWSStore2.setExecutor(mExecutor);
		// --------------------------------------
		mWSStore3 = new StoreWSControl(mContext, this);
		mWSStore3.setStoreId(mStore3ID);
		mWSStore3.setExecutor(mExecutor);
		// --------------------------------------
		mWSConfigs = new ConfigsWSControl(mContext, this);
		mWSConfigs.setExecutor(mExecutor);
		// --------------------------------------
		mWSTranslations = new TranslationsWSControl(mContext, this);
		mWSTranslations.setExecutor(mExecutor);
		// ---------------------------------------
		mWSGetNews = new GetNewsWSControl(mContext, this);
		mWSGetNews.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetNewsHome = new GetNewsWSControl(mContext, this);
		mWSGetNewsHome.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetEventsNewsHome = new HomeEventNewsWSControl(mContext, this);
		mWSGetEventsNewsHome.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetEventsHome = new GetEventsHomeWSControl(mContext, this);
		mWSGetEventsHome.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetEventCategories = new GetEventCategoriesWSControl(mContext, this);
		mWSGetEventCategories.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetContacts = new MyContactsWSControl(mContext, this);
		mWSGetContacts.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetPictures = new PicturesWSControl(mContext, this);
		mWSGetPictures.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetVideos = new GetVideosWSControl(mContext, this);
		mWSGetVideos.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetPlaces = new GetPlaceWSControl(mContext, this);
		mWSGetPlaces.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetCoupons = new GetCouponsWSControl(mContext, this);
		mWSGetCoupons.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetThemeCates = new GetThemeCategoriesWSControl(mContext, this);
		mWSGetThemeCates.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetThemes = new GetThemesWSControl(mContext, this);
		mWSGetThemes.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetNotify = new NotifyWSControl(mContext, this);
		mWSGetNotify.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetAds = new AnnonceoWSControl(mContext, this);
		mWSGetAds.setExecutor(mExecutor);
		// --------------------------------------
		mWsGetAlertDevice = new GetAlertDeviceWSControl(mContext, this);
		mWsGetAlertDevice.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetLanguage = new GetLanguageDeviceWSControl(mContext, this);
		mWSGetLanguage.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetEvents = new GetEventsLanguageWSControl(mContext, this);
		mWSGetEvents.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetPlaceEvent = new GetPlaceEventsWSControl(mContext, this);
		mWSGetPlaceEvent.setExecutor(mExecutor);
		// --------------------------------------
		mWSGetVersion = new GetVersionWSControl(mContext, this);
		mWSGetVersion.setExecutor(mExecutor);
		// --------------------------------------
	}

	/**
	 * Only the exact text "true" turns a section on; a missing config or any other spelling leaves
	 * it off. isShowMyApps is set to true whatever the configs say.
	 */
	private void reloadIsShowParam() {
		isShowStore1 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag"));
		isShowStore2 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag2"));
		isShowStore3 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag3"));
		isShowEvent = "true".equals(mTAConfigs.getConfig("PlaceIsShowEvent"));
		isShowNews = "true".equals(mTAConfigs.getConfig("PlaceIsShowNews"));
		isShowPicture = "true".equals(mTAConfigs.getConfig("PlaceIsGallery"));
		isShowMyContact = "true".equals(mTAConfigs.getConfig("PlaceIsMyContact"));
		isShowMyVideo = "true".equals(mTAConfigs.getConfig("PlaceIsShowVideo"));
		isShowMyCoupon = "true".equals(mTAConfigs.getConfig("PlaceIsShowCoupon"));
		isShowMyPlace = "true".equals(mTAConfigs.getConfig("PlaceIsShowPlace"));
		isShowAnnonceo = "true".equals(mTAConfigs.getConfig("PlaceIsShowAnnonce"));
		isShowMyApps = true;
		isShowCart = "true".equals(mTAConfigs.getConfig("PlaceIsMCom"));
		isShowNotify = "true".equals(mTAConfigs.getConfig("PlaceIsNotify"));
	}

	/**
	 * Runs three phases in order. downloadAll queues the data requests, and the wait on
	 * mPartsLatch is entered only if some part is still pending, since otherwise
	 * checkToFinishUpdateAll already counted the latch down at the end of downloadAll. An
	 * interrupted wait prints its stack trace and the task carries on with whatever data has
	 * arrived. downloadImage must come after the wait because it reads the freshly filled tables.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		Log.d("Download", "Download started");
		downloadAll();
		if (mUpdating.size() > 0) {
			try {
				mPartsLatch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		downloadImage();
		// Videos go into a subfolder named after the article id, for example videos/12 when
		// funsportId is 12, or videos/0 when the config was unusable.
		File dir = new File(mContext.getExternalFilesDir("videos"), String.valueOf(funsportId));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A video whose recorded local file still exists is skipped. The local path is stored on
		// the object and in the table only after saveUrl returns without an exception, so a failed
		// download stays unrecorded and is tried again on the next run; each failure is logged and
		// the loop moves to the next video.
		for (Video video : mDownloadingVideos) {
			if (!TextUtils.isEmpty(video.getLocalPath()) && new File(video.getLocalPath()).exists())
				continue;
			String url = "http://US.content.example/upload/videos/" + video.getArticleID() + "/" + video.getVideo();
			File file = new File(dir, video.getVideo());
			try {
				// The file name comes from the server, so the resolved path is checked before
				// writing; a name that resolves outside dir is logged and skipped.
				if (!isInsideFolder(dir, file)) {
					Log.e("Download", "Invalid video file name: " + video.getVideo());
					continue;
				}
				saveUrl(file.getAbsolutePath(), url);
				video.setLocalPath(file.getAbsolutePath());
				mTAMyVideos.updateLocalPath(video.getID(), file.getAbsolutePath());
				Log.d("Download", "Downloaded video:" + video);
			} catch (MalformedURLException e) {
				Log.e("Download", e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("Download", e.getMessage());
				e.printStackTrace();
			}
		}
		Log.d("Download", "Download completed");
		return null;
	}

	/**
	 * Compares canonical paths, which resolve ".." segments and links. With folder
	 * /data/videos/12, a name of "../x.mp4" resolves to /data/videos/x.mp4, which does not start
	 * with "/data/videos/12/" and is rejected. Appending the separator keeps a sibling such as
	 * /data/videos/123/a.mp4 from passing the prefix test.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Each collector reads one table and adds image URLs to mDowloadingURLs; performDownloadImage
	 * runs last so it sees them all. loadVideoThumbnails comes first and also fills
	 * mDownloadingVideos, which the video loop in doInBackground depends on.
	 */
	private void downloadImage() {
		loadVideoThumbnails();
		loadStoreCategory();
		loadStoreSubCategory();
		loadStore();
		loadGalleryCategory();
		loadGallery();
		loadEventCategory();
		loadEvent();
		loadEventHome();
		loadNews();
		loadCoupon();
		loadPlaceGroup();
		loadPlace();
		loadAnnonceoCategory();
		loadAnnonceoSubCategory();
		loadAnnonceo();
		loadAnnonceoImage();
		performDownloadImage();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ImageLoader.getInstance().pause();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * Keeps each URL once; because the set is insertion-ordered, images are visited in the order
	 * the collectors found them.
	 */
	private void addImage(String imageUrl) {
		if (!mDowloadingURLs.contains(imageUrl))
			mDowloadingURLs.add(imageUrl);
	}

	/**
	 * The set is copied to an array before the loop because URLs are removed from mDowloadingURLs
	 * inside it, and removing from a LinkedHashSet while iterating over it would throw
	 * ConcurrentModificationException. A failure on one image prints its stack trace and the loop
	 * goes on to the next; only URLs already present in the cache are removed from the set.
	 */
	@SuppressLint("NewApi")
	private void performDownloadImage() {

		String[] imageUrls = new String[mDowloadingURLs.size()];
		mDowloadingURLs.toArray(imageUrls);
		for (String imageUrl : imageUrls) {
			if (numberDownloading >= 3)
				break;
			// The disc cache maps the URL to its cache file; the same file is the target path when
			// the image still has to be saved.
			File file = ImageLoader.getInstance().getDiscCache().get(imageUrl);
			// A URL already in the image cache is dropped from the pending set. Emptying the set
			// counts mImagesLatch down.
			if (file != null && file.exists()) {
				Log.d("Download", "Image exist: " + imageUrl);
				mDowloadingURLs.remove(imageUrl);
				if (mDowloadingURLs.size() == 0) {
					mImagesLatch.countDown();
				}
			} else {
				try {
					DownloadImageTask.saveImageFromUrl(file.getAbsolutePath(), imageUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if (mListener != null)
			mListener.onFinish();
		((ThreadPoolExecutor) mExecutor).shutdown();
		super.onPostExecute(result);
		System.gc();
		ImageLoader.getInstance().resume();
	}

	/**
	 * Store category logos are grouped by store id. The URL is built for every row but added only
	 * when the logo name is non-empty, so rows without a logo add nothing.
	 */
	private void loadStoreCategory() {
		StoreCategoriesTableAdapter tableAdapter = new StoreCategoriesTableAdapter(mContext);
		List<StoreCategory> items = tableAdapter.getAllStoreCategory();
		for (StoreCategory item : items) {
			String photo = "http://US.content.example/upload/itemstore/" + item.getStoreID() + "/" + item.getLogo();
			if (item.getLogo() != null && item.getLogo().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Store item logos use the same store-id folder as categories and subcategories.
	 */
	private void loadStore() {
		StoreItemsTableAdapter tableAdapter = new StoreItemsTableAdapter(mContext);
		List<StoreItem> items = tableAdapter.getAllStoreItems();
		for (StoreItem item : items) {
			String photo = "http://US.content.example/upload/itemstore/" + item.getStoreID() + "/" + item.getLogo();
			if (item.getLogo() != null && item.getLogo().length() > 0)
				addImage(photo);
		}
	}

	private void loadStoreSubCategory() {
		StoreSubCategoriesTableAdapter tableAdapter = new StoreSubCategoriesTableAdapter(mContext);
		List<StoreSubCategory> items = tableAdapter.getAllStoreSubCategories();
		for (StoreSubCategory item : items) {
			String photo = "http://US.content.example/upload/itemstore/" + item.getStoreID() + "/" + item.getLogo();
			if (item.getLogo() != null && item.getLogo().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Event category logos are keyed by the category's own id.
	 */
	private void loadEventCategory() {
		EventCategoryTableAdapter tableAdapter = new EventCategoryTableAdapter(mContext);
		List<EventCategory> items = tableAdapter.getEventCategories();
		for (EventCategory item : items) {
			String photo = "http://US.content.example/upload/EventCategory/" + item.getId() + "/" + item.getLogo();
			if (item.getLogo() != null && item.getLogo().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Photos of all event groups; loadEventHome reads the home events table into the same folder
	 * layout, and a URL found by both is kept once by addImage.
	 */
	private void loadEvent() {
		EventsTableAdapter tableAdapter = new EventsTableAdapter(mContext);
		List<Event> items = tableAdapter.getAllEvents();
		for (Event item : items) {
			String photo = "http://US.content.example/upload/EventGroup/" + item.getID() + "/" + item.getPhoto();
			if (item.getPhoto() != null && item.getPhoto().length() > 0)
				addImage(photo);
		}
	}

	private void loadEventHome() {
		EventsHomeTableAdapter tableAdapter = new EventsHomeTableAdapter(mContext);
		List<Event> items = tableAdapter.getEvents();
		for (Event item : items) {
			String photo = "http://US.content.example/upload/EventGroup/" + item.getID() + "/" + item.getPhoto();
			if (item.getPhoto() != null && item.getPhoto().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Gallery logos and pictures use funsportId rather than an id stored on each row, so they
	 * resolve under the article read at construction.
	 */
	private void loadGalleryCategory() {
		GalleryCategoriesTableAdapter tableAdapter = new GalleryCategoriesTableAdapter(mContext);
		List<GalleryCategory> items = tableAdapter.getAll();
		for (GalleryCategory item : items) {
			String photo = "http://content.example/upload/location/" + funsportId + "/" + item.getLogo();
			if (item.getLogo() != null && item.getLogo().length() > 0)
				addImage(photo);
		}
	}

	private void loadGallery() {
		PicturesTableAdapter tableAdapter = new PicturesTableAdapter(mContext);
		List<Picture> items = tableAdapter.getPictures();
		for (Picture item : items) {
			String photo = "http://content.example/upload/location/" + funsportId + "/" + item.getUrl();
			if (item.getUrl() != null && item.getUrl().length() > 0)
				addImage(photo);
		}
	}

	private void loadNews() {
		NewsTableAdapter tableAdapter = new NewsTableAdapter(mContext);
		List<News> items = tableAdapter.getAll();
		for (News item : items) {
			String photo = "http://US.content.example/upload/news/" + item.getID() + "/" + item.getPhoto();
			if (item.getPhoto() != null && item.getPhoto().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Only the coupons stored for funsportId are collected; coupons saved under another article id
	 * are ignored.
	 */
	private void loadCoupon() {
		CouponsTableAdapter tableAdapter = new CouponsTableAdapter(mContext);
		List<Coupon> items = tableAdapter.getCoupons(funsportId);
		for (Coupon item : items) {
			String photo = "http://US.content.example/upload/coupon/" + item.getID() + "/" + item.getPhoto();
			if (item.getPhoto() != null && item.getPhoto().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Reads the group rows of the places table and keys their logos by place category id;
	 * loadPlace reads the places themselves and keys their images by article id.
	 */
	private void loadPlaceGroup() {
		PlacesTableAdapter tableAdapter = new PlacesTableAdapter(mContext);
		List<Place> items = tableAdapter.getGroupPlaces();
		for (Place item : items) {
			String photo = "http://US.content.example/upload/placeactivity/" + item.getPlaceCatelogyID() + "/"
					+ item.getGroupLogo();
			if (item.getGroupLogo() != null && item.getGroupLogo().length() > 0)
				addImage(photo);
		}
	}

	private void loadPlace() {
		PlacesTableAdapter tableAdapter = new PlacesTableAdapter(mContext);
		List<Place> items = tableAdapter.getPlaces();
		for (Place item : items) {
			String photo = "http://US.content.example/upload/location/" + item.getArticleID() + "/" + item.getImage();
			if (item.getImage() != null && item.getImage().length() > 0)
				addImage(photo);
		}
	}

	private void loadAnnonceoCategory() {
		AdsThemeTableAdapter tableAdapter = new AdsThemeTableAdapter(mContext);
		List<SubTheme> items = tableAdapter.getThemes();
		for (SubTheme item : items) {
			String photo = "http://US.content.example/upload/typeannonce/" + item.getID() + "/" + item.getLogo();
			if (item.getLogo() != null && item.getLogo().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Subtheme logos are stored under the parent theme's id, so they share the folder of the theme
	 * logos collected just before.
	 */
	private void loadAnnonceoSubCategory() {
		AdsSubThemesTableAdapter tableAdapter = new AdsSubThemesTableAdapter(mContext);
		List<SubTheme> items = tableAdapter.getAll();
		for (SubTheme item : items) {
			String photo = "http://US.content.example/upload/typeannonce/" + item.getThemeID() + "/" + item.getLogo();
			if (item.getLogo() != null && item.getLogo().length() > 0)
				addImage(photo);
		}
	}

	private void loadAnnonceo() {
		AdsTableAdapter tableAdapter = new AdsTableAdapter(mContext);
		List<AdsItem> items = tableAdapter.getAll();
		for (AdsItem item : items) {
			String photo = "http://US.content.example/upload/annonce/" + item.getId() + "/" + item.getImage();
			if (item.getImage() != null && item.getImage().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Extra ad images are keyed by the ad they belong to, the same folder loadAnnonceo uses for
	 * the ad's main image.
	 */
	private void loadAnnonceoImage() {
		AdsImageTableAdapter tableAdapter = new AdsImageTableAdapter(mContext);
		List<AdsImage> items = tableAdapter.getAll();
		for (AdsImage item : items) {
			String photo = "http://US.content.example/upload/annonce/" + item.getAdsId() + "/" + item.getName();
			if (item.getName() != null && item.getName().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Besides queuing thumbnails, each video whose local path is empty or points to a missing file
	 * is queued in mDownloadingVideos for the download loop in doInBackground.
	 */
	private void loadVideoThumbnails() {
		VideosTableAdapter tableAdapter = new VideosTableAdapter(mContext);
		List<Video> items = tableAdapter.getVideos();
		for (Video item : items) {
			String photo = "http://US.content.example/upload/videos/" + item.getArticleID() + "/" + item.getThumbnail();
			if (item.getThumbnail() != null && item.getThumbnail().length() > 0)
				addImage(photo);
			// video
			if (!(item.getLocalPath() != null && item.getLocalPath().length() != 0
					&& new File(item.getLocalPath()).exists()))
				mDownloadingVideos.add(item);
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {

	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		Log.d(TAG, wsControl.toString() + " - " + flag);
		switch (flag) {
		// Configs and translations share UPDATE_ALL, so failure of either ends that part.
		case GET_CONFIG:
		case GET_TRANSLATION:
			mUpdating.remove(UpdateType.UPDATE_ALL);
			Log.i(TAG, "Fail UpdateAll");
			break;
		case GET_MY_CONTACTS:// -----------------------contact
			mUpdating.remove(UpdateType.UPDATE_MYCONTACTS);
			break;

		case GET_EVENT_LANGUAGE: // -----------------Event-Language
		case GET_EVENT_CATEGORY:// -----------------Event-Category
			mUpdating.remove(UpdateType.UPDATE_EVENT);
			Log.i(TAG, "Fail Update Event");
			break;

		case GET_NEWS:
			mUpdating.remove(UpdateType.UPDATE_NEWS);
			Log.i(TAG, "Fail Update New");
			break;

		// Places and place events share UPDATE_MYPLACES because a finished place request chains
		// straight into the place event request.
		case GET_PLACE:
		case GET_EVENT:
			mUpdating.remove(UpdateType.UPDATE_MYPLACES);
			Log.i(TAG, "Fail Update Place");
			break;

		case GET_COUPON:
			mUpdating.remove(UpdateType.UPDATE_MYCOUPONS);
			Log.i(TAG, "Fail Update Coupon");
			break;

		case GET_NEWS_HOME:
		case GET_EVENT_HOME:
		case GET_EVENT_NEWS_HOME:
			mUpdating.remove(UpdateType.UPDATE_HOME);
			Log.i(TAG, "Fail Update Home");
			break;

		case GET_ALL_THEME:
		case GET_THEME:
		case GET_THEME_CATEGORY:
			mUpdating.remove(UpdateType.UPDATE_MYAPPS);
			Log.i(TAG, "Fail Update MyApps");
			break;

		case GET_ALERT_SETTINGS:
			mUpdating.remove(UpdateType.UPDATE_ALERT);
			Log.i(TAG, "Fail Update Alert");
			break;

		case GET_LANGUAGE:
			mUpdating.remove(UpdateType.UPDATE_SETTINGS);
			Log.i(TAG, "Fail Update Setting");
			break;

		case GET_VIDEO:
			mUpdating.remove(UpdateType.UPDATE_MYVIDEOS);
			Log.i(TAG, "Fail Update Videos");
			break;

		case GET_PICTURE:
		case GET_GALLERY_ITEMS:
		case GET_GALLERY_CATS:
			mUpdating.remove(UpdateType.UPDATE_PICTURES);
			Log.i(TAG, "Fail Update Picture");
			break;
		case GET_STORE_CATEGORY:
		case GET_STORE_SUB_CATEGORY:
		case GET_STORE_ITEM:
			// The store is found by comparing the control's id with the three configured ids in
			// order, and the first match wins. With mStore1ID 5 and mStore2ID 5, a failure from
			// store 2 removes UPDATE_STORE1 and leaves UPDATE_STORE2 pending. An id matching none
			// of them removes nothing.
			int storeId = ((StoreWSControl) wsControl).getStoreId();
			if (storeId == mStore1ID) {
				mUpdating.remove(UpdateType.UPDATE_STORE1);
				Log.i(TAG, "Fail Update Store1");
			} else if (storeId == mStore2ID) {
				mUpdating.remove(UpdateType.UPDATE_STORE2);
				Log.i(TAG, "Fail Update Store2");
			} else if (storeId == mStore3ID) {
				mUpdating.remove(UpdateType.UPDATE_STORE3);
				Log.i(TAG, "Fail Update Store3");
			}
			break;
		case GET_NOTIFY_THEMES:
			mUpdating.remove(UpdateType.UPDATE_NOTIFY);
			Log.i(TAG, "Fail Update Notify");
			break;
		case GET_COUNTRY:
			mUpdating.remove(UpdateType.UPDATE_CART);
			Log.i(TAG, "Fail Update Cart");
			break;
		case GET_ADS_THEMS:
		case GET_ADS_SUBTHEMES:
		case GET_ADS_LIST:
		case GET_ADS_IMAGES:
			mUpdating.remove(UpdateType.UPDATE_ANNONCEO);
			Log.i(TAG, "Fail Update Annonceo");
			break;
		// Flags not tied to a part fall through here and only trigger the completion check.
		default:
			break;
		}
		checkToFinishUpdateAll();

	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String response) {
		switch (flag) {
		case GET_THEME_CATEGORY:
			// After saving the categories, the cursor is reset to -1 so loadNextThemeCategory
			// starts at index 0 and requests the first category's themes.
			mListThemeCate = mWSGetThemeCates.parseThemeCategories(response);
			mTAThemeCategories.clearThemeCategories();
			for (int i = 0; i < mListThemeCate.size(); i++) {
				mTAThemeCategories.addThemeCategory(mListThemeCate.get(i), i);
			}
			mLoadingThemeCate = -1;
			loadNextThemeCategory();
			break;

		case GET_THEME:
			// The response belongs to the category at mLoadingThemeCate. The order counter
			// advances only when addTheme succeeds, so failed rows leave no gaps: of three themes
			// where the second add throws, the other two get orders 0 and 1.
			ThemeCategory curThemeCategory = mListThemeCate
					.get(mLoadingThemeCate);
			mTAThemes.clearThemes(curThemeCategory.getID());
			if (curThemeCategory != null) {
				ArrayList<Theme> listTheme = mWSGetThemes.parseTheme(response);
				int orderapp = 0;
				for (Theme item : listTheme) {
					item.setThemeCategoryID(curThemeCategory.getID());
					item.setOrder(orderapp);
					try {
						mTAThemes.addTheme(item);
						orderapp++;
					} catch (Exception e) {
						continue;
					}
				}
			}
			loadNextThemeCategory();
			break;
		case GET_ALL_THEME:
			ArrayList<Theme> lstTheme = mWSGetThemes.parseTheme(response);
			int orderAllTheme = 0;
			mTAThemes.clearThemes();
			for (Theme item : lstTheme) {
				// The flat theme list is stored with category id 0 and ends the UPDATE_MYAPPS part
				// at once, since no per-category walk follows.
				item.setThemeCategoryID(0);
				item.setOrder(orderAllTheme);
				try {
					mTAThemes.addTheme(item);
					orderAllTheme++;
				} catch (Exception e) {
					continue;
				}
			}
			mUpdating.remove(UpdateType.UPDATE_MYAPPS);
			Log.i(TAG, "Finish Update MyApps");
			checkToFinishUpdateAll();
			break;
		case GET_PLACE:
			ArrayList<Place> mLst = mWSGetPlaces.parsePlaces(response);
			mTAMyPlaces.clearPlace();
			for (int i = 0; i < mLst.size(); i++) {
				Place item = mLst.get(i);
				mTAMyPlaces.addPlace(item, i);
			}
			// UPDATE_MYPLACES stays pending after the places are saved; it is removed only when
			// the place events requested here come back as GET_EVENT or fail.
			mWSGetPlaceEvent.getEvents(Long.parseLong(mArticleID), "US");
			break;

		case GET_COUPON:
			ArrayList<Coupon> listCoupon = mWSGetCoupons.parseCoupons(response);
			// Coupons are cleared and inserted under the same article id, so coupons of other
			// articles stay in the table.
			mTACoupons.clearCoupons(Long.parseLong(mArticleID));
			for (int i = 0; i < listCoupon.size(); i++) {
				Coupon item = listCoupon.get(i);
				mTACoupons.addCoupon(item, Long.parseLong(mArticleID), i);
			}
			mUpdating.remove(UpdateType.UPDATE_MYCOUPONS);
			checkToFinishUpdateAll();
			Log.i(TAG, "Finish Update Coupon");
			break;

		case GET_STORE_CATEGORY:
			int storeId = ((StoreWSControl) wsControl).getStoreId();
			// All categories of the answering store are cleared before branching; the branch then
			// fills that store's list, resets its category cursor to -1 and starts the walk, which
			// requests or reuses subcategories one category at a time.
			mTACategories.clearStoreCategory(storeId);
			// store1------------------
			if (storeId == mStore1ID) {
				mStoreCategories1 = mWSStore1.parseStoreCategories(response);
				for (StoreCategory category : mStoreCategories1) {
					mTACategories.addStoreCategory(category);
				}
				mLoadingCategory1 = -1;
				loadNextStore1Category();
			}
			// store2------------------
			else if (storeId == mStore2ID) {
				mLoadingCategory2 = -1;
				mStoreCategories2 = mWSStore2.parseStoreCategories(response);
				for (StoreCategory category : mStoreCategories2) {
					mTACategories.addStoreCategory(category);
				}
				loadNextStore2Category();

			}
			// store3------------------
			else if (storeId == mStore3ID) {
				mStoreCategories3 = mWSStore3.parseStoreCategories(response);
				for (StoreCategory category : mStoreCategories3) {
					mTACategories.addStoreCategory(category);
				}
				mLoadingCategory3 = -1;
				loadNextStore3Category();
			}
			break;

		case GET_STORE_SUB_CATEGORY:
			int _storeId = ((StoreWSControl) wsControl).getStoreId();
			// The subcategories belong to the category at this store's mLoadingCategoryN; only
			// that category's rows are cleared before insert, and the subcategory cursor restarts
			// at -1 for the item walk.
			if (_storeId == mStore1ID) {
				mStoreSubCategories1 = mWSStore1.parseStoreSubCategories(response);
				mTASubCategories.clearStoreSubCategory(mStore1ID, mStoreCategories1
						.get(mLoadingCategory1).getID());
				for (StoreSubCategory subCategory : mStoreSubCategories1) {
					mTASubCategories.addStoreSubCategory(subCategory);
				}
				mLoadingSubCategory1 = -1;
				loadNextStore1SubCategory();
			} else if (_storeId == mStore2ID) {
				mStoreSubCategories2 = mWSStore2.parseStoreSubCategories(response);
				mTASubCategories.clearStoreSubCategory(mStore2ID, mStoreCategories2
						.get(mLoadingCategory2).getID());
				for (StoreSubCategory subCategory : mStoreSubCategories2) {
					mTASubCategories.addStoreSubCategory(subCategory);
				}
				mLoadingSubCategory2 = -1;
				loadNextStore2SubCategory();
			} else if (_storeId == mStore3ID) {
				mStoreSubCategories3 = mWSStore3.parseStoreSubCategories(response);
				mTASubCategories.clearStoreSubCategory(mStore3ID, mStoreCategories3
						.get(mLoadingCategory3).getID());
				for (StoreSubCategory subCategory : mStoreSubCategories3) {
					mTASubCategories.addStoreSubCategory(subCategory);
				}
				mLoadingSubCategory3 = -1;
				loadNextStore3SubCategory();
			}
			break;

		case GET_STORE_ITEM:
			int __storeId = ((StoreWSControl) wsControl).getStoreId();
			if (__storeId == mStore1ID) {
				// The items belong to the subcategory at this store's mLoadingSubCategoryN. Each
				// parsed item is given that subcategory id and the store id before it is saved,
				// and the following loadNext call advances the cursor to the next subcategory.
				mTAItems.clearStoreItem(__storeId, mStoreSubCategories1.get(
						mLoadingSubCategory1).getID());
				long subCatId = mStoreSubCategories1.get(mLoadingSubCategory1)
						.getID();
				for (StoreItem storeItem : mWSStore1.parseStoreItem(response)) {
					storeItem.setSubCategoryID(subCatId);
					storeItem.setStoreID(mStore1ID);
					mTAItems.addStoreItem(storeItem);
				}
				loadNextStore1SubCategory();
			} else if (__storeId == mStore2ID) {
				mTAItems.clearStoreItem(__storeId, mStoreSubCategories2.get(
						mLoadingSubCategory2).getID());
				long subCatId = mStoreSubCategories2.get(mLoadingSubCategory2)
						.getID();
				for (StoreItem storeItem : mWSStore2.parseStoreItem(response)) {
					storeItem.setSubCategoryID(subCatId);
					storeItem.setStoreID(mStore2ID);
					mTAItems.addStoreItem(storeItem);
				}
				loadNextStore2SubCategory();
			} else if (__storeId == mStore3ID) {
				mTAItems.clearStoreItem(__storeId, mStoreSubCategories3.get(
						mLoadingSubCategory3).getID());
				long subCatId = mStoreSubCategories3.get(mLoadingSubCategory3)
						.getID();
				for (StoreItem storeItem : mWSStore3.parseStoreItem(response)) {
					storeItem.setSubCategoryID(subCatId);
					storeItem.setStoreID(mStore3ID);
					mTAItems.addStoreItem(storeItem);
				}
				loadNextStore3SubCategory();
			}
			break;

		case GET_PICTURE:
			ArrayList<Picture> lst = mWSGetPictures.parsePictures(response);
			// Flat picture list, used when gallery themes are off; the whole pictures table is
			// replaced.
			mTAPictures.clearPictures();
			for (Picture item : lst) {
				mTAPictures.addPicture(item);
			}
			mUpdating.remove(UpdateType.UPDATE_PICTURES);
			checkToFinishUpdateAll();
			Log.i(TAG, "Finish Update Picture");
			break;

		case GET_VIDEO:
			ArrayList<Video> mLstVideo = mWSGetVideos.parseVideos(response);
			mTAMyVideos.clearVideos();
			for (int i = 0; i < mLstVideo.size(); i++) {
				mTAMyVideos.addVideo(mLstVideo.get(i), i);
			}
			mUpdating.remove(UpdateType.UPDATE_MYVIDEOS);
			checkToFinishUpdateAll();
			Log.i(TAG, "Finish Update Videos");
			break;

		case GET_EVENT:
			ArrayList<Event> listEvent = mWSGetEvents.parseEvents(response);
			mTAPlaceEvent.clearEvents();
			for (int i = 0; i < listEvent.size(); i++) {
				mTAPlaceEvent.addEvent(listEvent.get(i), i);
			}
			mUpdating.remove(UpdateType.UPDATE_MYPLACES);
			checkToFinishUpdateAll();
			Log.i(TAG, "Finish Update Place");
			break;

		case GET_ALERT_SETTINGS:
			// A null parse result leaves the stored alerts untouched, yet the part is still marked
			// done so the run can finish.
			ArrayList<AlertSetting> settings = GetAlertDeviceWSControl.parseAlertSettings(response);
			if (settings != null) {
				mTAAlert.clearAlerts();
				for (int i = 0; i < settings.size(); i++) {
					mTAAlert.addAlert(settings.get(i), i);
				}
			}
			mUpdating.remove(UpdateType.UPDATE_ALERT);
			checkToFinishUpdateAll();
			Log.i(TAG, "Finish Update Alert");
			break;

		case GET_LANGUAGE:
			// Same handling as alerts: the language table is replaced only when parsing returns a
			// list, and UPDATE_SETTINGS is removed either way.
			ArrayList<Language> languages = mWSGetLanguage.parseAlertSettings(response);
			if (languages != null) {
				mTALanguage.clearLanguages();
				for (int i = 0; i < languages.size(); i++) {
					Language language = languages.get(i);
					mTALanguage.addLanguage(language, i);
				}
			}
			mUpdating.remove(UpdateType.UPDATE_SETTINGS);
			Log.i(TAG, "Finish Update Setting");
			checkToFinishUpdateAll();
			break;

		case GET_EVENT_CATEGORY:
			// The cursor is reset to -1 so loadNextEventCategory begins with the first category.
			mListEventCate = mWSGetEventCategories.parseEventCategories(response);
			mTAEventCategories.clearEventCategories();
			for (int i = 0; i < mListEventCate.size(); i++) {
				mTAEventCategories.addEventCategory(mListEventCate.get(i), i);
			}
			mLoadingEventCate = -1;
			loadNextEventCategory();
			break;

		case GET_EVENT_LANGUAGE:
			// The events belong to the category at mLoadingEventCate; only that category's events
			// are cleared before insert.
			EventCategory curEventCategory = mListEventCate
					.get(mLoadingEventCate);
			List<Event> events = mWSGetEvents.parseEvents(response);
			mTAEvents.clearEvents(curEventCategory.getId());
			for (int i = 0; i < events.size(); i++) {
				mTAEvents
						.addEvent(events.get(i), curEventCategory.getId(), i);
			}
			loadNextEventCategory();
			break;

		case GET_EVENT_HOME:
			// GET_EVENT_HOME, GET_NEWS_HOME and GET_EVENT_NEWS_HOME all end UPDATE_HOME;
			// downloadAll requests at most one of them per run, picked by the home type config.
			List<Event> mEvents = mWSGetEventsHome.parseEvents(response, true);
			mTAEventsHome.clearEvents();
			for (int i = 0; i < mEvents.size(); i++) {
				mTAEventsHome.addEvent(mEvents.get(i), i);
			}
			mUpdating.remove(UpdateType.UPDATE_HOME);
			Log.i(TAG, "Finish Update Home");
			checkToFinishUpdateAll();
			break;

		case GET_NEWS:
			List<News> mNewsList = mWSGetNews.parseNews(response);
			// The boolean separates the news list from the home news list within the same table,
			// matching getNews(false) and getNews(true) in downloadAll, so clearing one leaves the
			// other.
			mTANewsHome.clearNews(false);
			for (int i = 0; i < mNewsList.size(); i++) {
				mTANewsHome.addNew(mNewsList.get(i), i, false);
			}
			mUpdating.remove(UpdateType.UPDATE_NEWS);
			checkToFinishUpdateAll();
			Log.i(TAG, "Finish Update New");
			break;

		case GET_NEWS_HOME:
			List<News> newList = mWSGetNewsHome.parseNews(response);
			mTANewsHome.clearNews(true);
			for (int i = 0; i < newList.size(); i++) {
				mTANewsHome.addNew(newList.get(i), i, true);
			}

			mUpdating.remove(UpdateType.UPDATE_HOME);
			checkToFinishUpdateAll();
			Log.i(TAG, "Finish Update Home");
			break;

		case GET_MY_CONTACTS:
			// Contacts get consecutive orders starting at 0 in the order parsed.
			mTAMyContacts.clear();
			int order = 0;
			for (MyContact item : mWSGetContacts.parseContacts(response)) {
				mTAMyContacts.add(item, order);
				order++;
			}
			Log.i(TAG, "Finish Update Contacts");
			mUpdating.remove(UpdateType.UPDATE_MYCONTACTS);
			checkToFinishUpdateAll();
			break;

		case GET_EVENT_NEWS_HOME:
			List<EventNews> mItems = mWSGetEventsNewsHome
					.parseEventNews(response);
			mTASliderHome.clear();
			for (int i = 0; i < mItems.size(); i++) {
				mTASliderHome.addEvent(mItems.get(i), i);
			}
			mUpdating.remove(UpdateType.UPDATE_HOME);
			Log.i(TAG, "Finish Update Home");
			checkToFinishUpdateAll();
			break;

		case GET_COUNTRY:
			// The countries are parsed with mWSStore1's parser although mCartWSControl fetched
			// them, and are saved under getStoreId(), which is read again from configs on each
			// call.
			ArrayList<Country> lstCountry = mWSStore1.parseStoreCountries(response);
			mTAStoreCountries.clearStoreCountries(getStoreId());
			int orderCart = 0;
			for (Country country : lstCountry) {
				mTAStoreCountries.addCountry(country, getStoreId(),
						orderCart);
				orderCart++;
			}
			mUpdating.remove(UpdateType.UPDATE_CART);
			Log.i(TAG, "Finish Update Cart");
			checkToFinishUpdateAll();
			break;

		case GET_NOTIFY_THEMES:
			List<NotifyTheme> themes = mWSGetNotify.parseTheme(response);
			mTANotify.clear();
			for (NotifyTheme item : themes) {
				mTANotify.addTheme(item);
			}
			mUpdating.remove(UpdateType.UPDATE_NOTIFY);
			Log.i(TAG, "Finish Update Notify");
			checkToFinishUpdateAll();
			break;

		case GET_ADS_THEMS:
			// First of four levels in the ad walk: themes, subthemes, ads and ad images. After the
			// themes are saved, the theme cursor restarts at -1.
			mListThemeAds = AnnonceoWSControl.parseThemes(response);

			mTAAdsTheme.clear();
			int orderThemeAds = 0;
			for (SubTheme t : mListThemeAds) {
				mTAAdsTheme.addTheme(t, orderThemeAds);
				orderThemeAds++;
			}
			mLoadingListThemeAds = -1;
			loadNextThemeAds();
			break;
		case GET_ADS_SUBTHEMES:
			// The subthemes belong to the theme at mLoadingListThemeAds; they are saved under that
			// theme's id and the subtheme cursor restarts at -1.
			mListSubThemeAds = AnnonceoWSControl.parseSubThemes(response);

			// Save to db
			mTAAdsSubTheme.clear(mListThemeAds.get(mLoadingListThemeAds).getID());
			int orderSubThemeAds = 0;
			for (SubTheme t : mListSubThemeAds) {
				mTAAdsSubTheme.addSubTheme(t, mListThemeAds.get(mLoadingListThemeAds).getID(), orderSubThemeAds);
				orderSubThemeAds++;
			}

			mLoadingListSubThemeAds = -1;
			loadNextSubThemeAds();
			break;
		case GET_ADS_LIST:
			// The ads belong to the subtheme at mLoadingListSubThemeAds and replace only that
			// subtheme's ads; the ad cursor restarts at -1.
			mListAds = AnnonceoWSControl.pareAdsList(response);

			// Save to db
			mTAAds.clear(mListSubThemeAds.get(mLoadingListSubThemeAds).getID());
			int orderAds = 0;
			for (AdsItem item : mListAds) {
				mTAAds.add(item,
						mListSubThemeAds.get(mLoadingListSubThemeAds).getID(), orderAds);
				orderAds++;
			}

			mLoadingListAds = -1;
			loadNextAds();
			break;

		case GET_ADS_IMAGES:
			// The images belong to the ad at mLoadingListAds; after saving, loadNextAds moves on
			// to the next ad without resetting the cursor.
			List<AdsImage> images = AnnonceoWSControl.parseImage(response);

			// Save to db
			AdsItem curAdsItem = mListAds.get(mLoadingListAds);
			mTAImageAds.clear(curAdsItem.getId());
			for (AdsImage image : images) {
				mTAImageAds.add(image, curAdsItem.getId());
			}
			loadNextAds();
			break;

		case GET_GALLERY_CATS:
			// Gallery categories replace the stored ones and the cursor restarts at -1 to walk
			// their items.
			mListGalleryCate = mWSGetPictures.parseCategories(response);
			mTAGalleryCategories.clear();
			for (GalleryCategory item : mListGalleryCate) {
				mTAGalleryCategories.add(item);
			}

			mLoadingGalleryCate = -1;
			loadNextGalleryItem();
			break;

		case GET_GALLERY_ITEMS:
			// The pictures belong to the gallery category at mLoadingGalleryCate; only that
			// category's pictures are cleared.
			ArrayList<Picture> _mItems = mWSGetPictures.parsePicturesGallery(response);
			GalleryCategory category = mListGalleryCate.get(mLoadingGalleryCate);
			mTAPictures.clearPictures(category.getId());
			for (Picture item : _mItems) {
				item.setCatId(category.getId());
				// The article id parsed at construction is used, which is 0 when the config is missing.
				item.setArticleID(funsportId);
				mTAPictures.addPicture(item);
			}
			loadNextGalleryItem();
			break;

		default:
			break;
		}
	}

	/**
	 * Picks the store used for the cart: the first of MagasinTypeId1, 2 and 3 whose value is 10 or
	 * 11 selects that slot's StoreId. With type1 3 and type2 10, StoreId2 is returned. Missing
	 * types default to "1" and never match; if none match the result is 0. Non-numeric values
	 * throw NumberFormatException.
	 */
	private long getStoreId() {
		long id = 0;
		int magasin = Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId1", "1"));
		if (magasin == 10 || magasin == 11) {
			id = Long.parseLong(mTAConfigs.getConfig("StoreId1", "0"));
		} else {
			magasin = Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId2", "1"));
			if (magasin == 10 || magasin == 11) {
				id = Long.parseLong(mTAConfigs.getConfig("StoreId2", "0"));
			} else {
				magasin = Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId3", "1"));
				if (magasin == 10 || magasin == 11) {
					id = Long.parseLong(mTAConfigs.getConfig("StoreId3", "0"));
				} else {
					return 0;
				}
			}
		}
		return id;
	}

	/**
	 * Advances store 1's category cursor. For a category whose subcategories are not yet stored,
	 * it requests them and returns, and the walk resumes in the GET_STORE_SUB_CATEGORY handler;
	 * otherwise it walks the stored subcategories at once. These calls recurse within the same
	 * thread, so a fully cached store is walked in one call. Past the last category, UPDATE_STORE1
	 * is removed only if it is still pending.
	 */
	private void loadNextStore1Category() {
		mLoadingCategory1++;
		if (mLoadingCategory1 < mStoreCategories1.size()) {
			Log.i(TAG, "Updating store1 cat: " + mLoadingCategory1 + " of " + mStoreCategories1.size());
			mStoreSubCategories1 = mTASubCategories.getStoreSubCategories(mStore1ID, mStoreCategories1.get(
					mLoadingCategory1).getID());
			if (mStoreSubCategories1.size() == 0)
				mWSStore1.getStoreSubCategory(mStore1ID, mStoreCategories1
						.get(mLoadingCategory1).getID(), mSessionManager
						.getLanguage("en"), "US");
			else {
				mLoadingSubCategory1 = -1;
				loadNextStore1SubCategory();
			}
		} else {
			Log.i(TAG, "Finish update store1");
			if (mUpdating.contains(UpdateType.UPDATE_STORE1)) {
				mUpdating.remove(UpdateType.UPDATE_STORE1);
				checkToFinishUpdateAll();
			}
		}

	}

	/**
	 * Same walk as for store 1, using store 2's list, cursors and control.
	 */
	private void loadNextStore2Category() {
		mLoadingCategory2++;
		if (mLoadingCategory2 < mStoreCategories2.size()) {
			Log.i(TAG, "Update store2 cat: " + mLoadingCategory2 + " of " + mStoreCategories2.size());
			mStoreSubCategories2 = mTASubCategories.getStoreSubCategories(mStore2ID, mStoreCategories2.get(
					mLoadingCategory2).getID());
			if (mStoreSubCategories2.size() == 0)
				mWSStore2.getStoreSubCategory(mStore2ID, mStoreCategories2
						.get(mLoadingCategory2).getID(), mSessionManager
						.getLanguage("en"), "US");
			else {
				mLoadingSubCategory2 = -1;
				loadNextStore2SubCategory();
			}
		} else {
			Log.i(TAG, "Finish update store2");
			if (mUpdating.contains(UpdateType.UPDATE_STORE2)) {
				mUpdating.remove(UpdateType.UPDATE_STORE2);
				checkToFinishUpdateAll();
			}
		}
	}

	/**
	 * Same walk as for store 1, using store 3's list, cursors and control.
	 */
	private void loadNextStore3Category() {
		mLoadingCategory3++;
		if (mLoadingCategory3 < mStoreCategories3.size()) {
			Log.i(TAG, "Updating store3 cat: " + mLoadingCategory3 + " of " + mStoreCategories3.size());
			mStoreSubCategories3 = mTASubCategories.getStoreSubCategories(mStore3ID, mStoreCategories3.get(
					mLoadingCategory3).getID());
			if (mStoreSubCategories3.size() == 0)
				mWSStore3.getStoreSubCategory(mStore3ID, mStoreCategories3
						.get(mLoadingCategory3).getID(), mSessionManager
						.getLanguage("en"), "US");
			else {
				mLoadingSubCategory3 = -1;
				loadNextStore3SubCategory();
			}
		} else {
			Log.i(TAG, "Finish update store3");
			if (mUpdating.contains(UpdateType.UPDATE_STORE3)) {
				mUpdating.remove(UpdateType.UPDATE_STORE3);
				checkToFinishUpdateAll();
			}
		}
	}

	/**
	 * Advances store 1's subcategory cursor and requests items only for a subcategory with none
	 * stored; stored ones are skipped by recursing straight to the next. Past the last
	 * subcategory, control returns to the category level, which moves to the next category.
	 */
	private void loadNextStore1SubCategory() {
		mLoadingSubCategory1++;
		if (mLoadingSubCategory1 < mStoreSubCategories1.size()) {
			Log.i(TAG, "Updating store1 subcat: " + mLoadingSubCategory1 + " of " + mStoreSubCategories1.size());
			if (mTAItems.getStoreItems(mStore1ID, mStoreSubCategories1.get(
					mLoadingSubCategory1).getID()).size() == 0)
				mWSStore1.getStoreItems(mStore1ID, mStoreSubCategories1.get(
						mLoadingSubCategory1).getID(), mSessionManager
						.getLanguage("en"), "US");
			else
				loadNextStore1SubCategory();
		} else {
			loadNextStore1Category();
		}
	}

	/**
	 * Same item walk as for store 1, for store 2.
	 */
	private void loadNextStore2SubCategory() {
		mLoadingSubCategory2++;
		if (mLoadingSubCategory2 < mStoreSubCategories2.size()) {
			Log.i(TAG, "Updating store2 subcat: " + mLoadingSubCategory2 + " of " + mStoreSubCategories2.size());
			if (mTAItems.getStoreItems(mStore2ID, mStoreSubCategories2.get(
					mLoadingSubCategory2).getID()).size() == 0)
				mWSStore2.getStoreItems(mStore2ID, mStoreSubCategories2.get(
						mLoadingSubCategory2).getID(), mSessionManager
						.getLanguage("en"), "US");
			else
				loadNextStore2SubCategory();
		} else {
			loadNextStore2Category();
		}
	}

	/**
	 * Same item walk as for store 1, for store 3.
	 */
	private void loadNextStore3SubCategory() {
		mLoadingSubCategory3++;
		if (mLoadingSubCategory3 < mStoreSubCategories3.size()) {
			Log.i(TAG, "Updating store3 subcat: " + mLoadingSubCategory3 + " of " + mStoreSubCategories3.size());
			if (mTAItems.getStoreItems(mStore3ID, mStoreSubCategories3.get(
					mLoadingSubCategory3).getID()).size() == 0)
				mWSStore3.getStoreItems(mStore3ID, mStoreSubCategories3.get(
						mLoadingSubCategory3).getID(), mSessionManager
						.getLanguage("en"), "US");
			else
				loadNextStore3SubCategory();
		} else {
			loadNextStore3Category();
		}
	}

	/**
	 * Requests events only for categories that have none stored and skips the rest by recursion;
	 * past the last category, UPDATE_EVENT is removed.
	 */
	private void loadNextEventCategory() {
		mLoadingEventCate++;
		if (mLoadingEventCate < mListEventCate.size()) {
			if (mTAEvents.getEvents(mListEventCate.get(mLoadingEventCate).getId())
					.size() == 0)
				mWSGetEvents.getEvents(Long.parseLong(mArticleID), mListEventCate
						.get(mLoadingEventCate).getId(), "US", mSessionManager
						.getLanguage("en"));
			else
				loadNextEventCategory();
		} else {
			Log.i(TAG, "Finish Update Event");
			mUpdating.remove(UpdateType.UPDATE_EVENT);
			checkToFinishUpdateAll();
		}
	}

	/**
	 * Requests pictures only for gallery categories that have none stored. Past the end,
	 * UPDATE_PICTURES is removed only if still pending, so a second call at the end does not
	 * repeat the completion log.
	 */
	private void loadNextGalleryItem() {
		mLoadingGalleryCate++;
		if (mLoadingGalleryCate < mListGalleryCate.size()) {
			if (mTAPictures.getPictures(mListGalleryCate.get(mLoadingGalleryCate).getId()).size() == 0) {
				mWSGetPictures.getPicturesGallery(mListGalleryCate.get(
						mLoadingGalleryCate).getId(), "US");
			} else {
				loadNextGalleryItem();
			}

		} else {
			if (mUpdating.contains(UpdateType.UPDATE_PICTURES)) {
				mUpdating.remove(UpdateType.UPDATE_PICTURES);
				checkToFinishUpdateAll();
				Log.i(TAG, "Finish Update Picture");
			}
		}
	}

	/**
	 * Unlike the other walks, there is no check for stored themes: every category's themes are
	 * requested, one at a time, each response calling back into this method.
	 */
	private void loadNextThemeCategory() {
		mLoadingThemeCate++;
		if (mLoadingThemeCate < mListThemeCate.size()) {
			mWSGetThemes.getThemes("YOUR_API_KEY",
					mListThemeCate.get(mLoadingThemeCate).getID(),
					mSessionManager.getLanguage("en"));
		} else {
			mUpdating.remove(UpdateType.UPDATE_MYAPPS);
			checkToFinishUpdateAll();
		}
	}

	/**
	 * Theme level of the ad walk. For a theme with no stored subthemes it requests them and
	 * returns; otherwise it walks the stored subthemes at once. Past the last theme the whole ad
	 * part ends.
	 */
	private void loadNextThemeAds() {
		mLoadingListThemeAds++;
		if (mLoadingListThemeAds < mListThemeAds.size()) {
			mListSubThemeAds = mTAAdsSubTheme.getSubThemes(mListThemeAds.get(mLoadingListThemeAds).getID());
			if (mListSubThemeAds.size() == 0) {
				mWSGetAds.getSubThemeList("YOUR_API_KEY",
						mListThemeAds.get(mLoadingListThemeAds).getID(), mSessionManager.getLanguage("en"), "US");
			} else {
				mLoadingListSubThemeAds = -1;
				loadNextSubThemeAds();
			}
		} else {
			Log.i(TAG, "Finish Update Announceo");
			mUpdating.remove(UpdateType.UPDATE_ANNONCEO);
			checkToFinishUpdateAll();
		}
	}

	/**
	 * Subtheme level: requests the ad list for a subtheme with no stored ads, otherwise walks the
	 * stored ads; past the last subtheme control returns to the theme level.
	 */
	private void loadNextSubThemeAds() {
		mLoadingListSubThemeAds++;
		if (mLoadingListSubThemeAds < mListSubThemeAds.size()) {
			mListAds = mTAAds.get(mListSubThemeAds.get(mLoadingListSubThemeAds).getID());
			if (mListAds.size() == 0)
				mWSGetAds.getAdsList("YOUR_API_KEY", mListSubThemeAds
						.get(mLoadingListSubThemeAds).getID(), "US");
			else {
				mLoadingListAds = -1;
				loadNextAds();
			}
		} else {
			loadNextThemeAds();
		}
	}

	/**
	 * Ad level: images are requested only for an ad with a non-empty main image and no stored
	 * images; others are skipped by recursion. Past the last ad, control returns to the subtheme
	 * level.
	 */
	private void loadNextAds() {
		mLoadingListAds++;
		if (mLoadingListAds >= mListAds.size())
			loadNextSubThemeAds();
		else if (!TextUtils.isEmpty(mListAds.get(mLoadingListAds).getImage())
				&& mTAImageAds.get(mListAds.get(mLoadingListAds).getId()).size() == 0)
			mWSGetAds.getImages(mListAds.get(mLoadingListAds).getId(), "US");
		else
			loadNextAds();
	}

	/**
	 * Issues the data requests for this run. Each enabled part is added to mUpdating and either
	 * requested from the server when its table is empty or, for parts with nested categories,
	 * walked from the stored levels to fill what is missing. Every part added here must later be
	 * removed by a done or error callback or a finished walk, or doInBackground waits on
	 * mPartsLatch for good.
	 */
	private void downloadAll() {
		isLoadData = true;

		// A store with stored categories skips the category request and goes straight to the walk,
		// which fetches only missing subcategories and items.
		if (isShowStore1) {
			mStoreCategories1 = mTACategories.getStoreCategory(mStore1ID);
			if(mStoreCategories1.size() == 0){
				mWSStore1.setStoreId(mStore1ID);
				mUpdating.add(UpdateType.UPDATE_STORE1);
				mWSStore1.getStoreCategory(mStore1ID,
						mSessionManager.getLanguage("en"), "US");
			}else{
				mUpdating.add(UpdateType.UPDATE_STORE1);
				loadNextStore1Category();
			}
		}	
		if (isShowStore2) {
			mStoreCategories2 = mTACategories.getStoreCategory(mStore2ID);
			if(mStoreCategories2.size() == 0){
				mWSStore2.setStoreId(mStore2ID);
				mUpdating.add(UpdateType.UPDATE_STORE2);
				mWSStore2.getStoreCategory(mStore2ID,
						mSessionManager.getLanguage("en"), "US");
			}else{
				mUpdating.add(UpdateType.UPDATE_STORE2);
				loadNextStore2Category();
			}
		}
		if (isShowStore3) {
			mStoreCategories3 = mTACategories.getStoreCategory(mStore3ID);
			if(mStoreCategories3.size() == 0){
				mWSStore3.setStoreId(mStore3ID);
				mUpdating.add(UpdateType.UPDATE_STORE3);
				mWSStore3.getStoreCategory(mStore3ID, mSessionManager.getLanguage("en"), "US");
			}else{
				mUpdating.add(UpdateType.UPDATE_STORE3);
				loadNextStore3Category();
			}
		}
		// -----------------------------------
		String homeType = mTAConfigs.getConfig("PlaceHomeTypeId");
		if ("SP".equals(homeType)) {
			// nothing to load for this home type
		} else if ("NW".equals(homeType) || "N2".equals(homeType)) {
			if (mTANewsHome.getNews(true).size() == 0) {
				mUpdating.add(UpdateType.UPDATE_HOME);
				mWSGetNewsHome.getNewsHome(mArticleID,
						mSessionManager.getLanguage("en"), 40);
			}
		} else if ("SL".equals(homeType) || "S2".equals(homeType)) {
			if (mTASliderHome.getAll().size() == 0) {
				mWSGetEventsNewsHome.getEventNews(mArticleID,
						mSessionManager.getLanguage("en"), "US");
				mUpdating.add(UpdateType.UPDATE_HOME);
			}
		} else if ("EV".equals(homeType) || "E2".equals(homeType)) {
			if (mTAEventsHome.getEvents().size() == 0) {
				mWSGetEventsHome.getEvents(Long.parseLong(mArticleID),
						mSessionManager.getLanguage("en"), 40);
				mUpdating.add(UpdateType.UPDATE_HOME);
			}
		}
		// With stored event categories, the walk fetches events only for categories that have
		// none.
		if (isShowEvent) {
			mListEventCate = mTAEventCategories.getEventCategories();
			if (mListEventCate.size() == 0) {
				mWSGetEventCategories.getEventCategories(Long
						.parseLong(mArticleID), "US",
						mSessionManager.getLanguage("en"));
				mUpdating.add(UpdateType.UPDATE_EVENT);
			} else {
				mUpdating.add(UpdateType.UPDATE_EVENT);
				loadNextEventCategory();
			}
		}

		// News is requested only when the article id config exists and no non-home news is stored.
		if (isShowNews && mFunSpotId != null) {
			if (mTANewsHome.getNews(false).size() == 0) {
				mUpdating.add(UpdateType.UPDATE_NEWS);
				mWSGetNews.getNews(mFunSpotId, "US", mSessionManager
						.getLanguage("en"));
			}
		}
		// With gallery themes on, pictures are loaded per gallery category through the category
		// walk; otherwise one flat picture list is requested.
		if (isShowPicture) {
			if ("true".equals(mTAConfigs.getConfig("PlaceIsGalleryTheme"))) {
				mListGalleryCate = mTAGalleryCategories.getAll();
				if (mListGalleryCate.size() == 0) {
					mUpdating.add(UpdateType.UPDATE_PICTURES);
					mWSGetPictures.getCategories(mFunSpotId, "US");
				} else {
					mUpdating.add(UpdateType.UPDATE_PICTURES);
					loadNextGalleryItem();
				}
			} else {
				if (mTAPictures.getPictures().size() == 0) {
					mUpdating.add(UpdateType.UPDATE_PICTURES);
					mWSGetPictures.getPictures(mArticleID, "US");
				}
			}
		}
		// -------------------contact---------------------
		if (isShowMyContact) {
			if (mTAMyContacts.getAll().size() == 0) {
				mUpdating.add(UpdateType.UPDATE_MYCONTACTS);
				mWSGetContacts.getContacts(mFunSpotId,
						mSessionManager.getAppCode(), "US");
			}
		}
		if (isShowMyVideo) {
			if (mTAMyVideos.getVideos().size() == 0) {
				mUpdating.add(UpdateType.UPDATE_MYVIDEOS);
				mWSGetVideos.getVideos(mFunSpotId, "US");
			}
		}
		// With places stored but no place events, only the event request is sent; it still reports
		// under UPDATE_MYPLACES.
		if (isShowMyPlace) {
			if (mTAMyPlaces.getPlaces().size() == 0) {
				mUpdating.add(UpdateType.UPDATE_MYPLACES);
				mWSGetPlaces.getPlace(mSessionManager.getAppCode(),
						mSessionManager.getLanguage("en"), "US");
			} else if (mTAPlaceEvent.getEvents().size() == 0) {
				mUpdating.add(UpdateType.UPDATE_MYPLACES);
				mWSGetPlaceEvent.getEvents(Long.parseLong(mArticleID), "US");
			}
		}
		// The null check uses mFunSpotId while the requests use mArticleID, both read from the
		// same config.
		if (isShowMyCoupon) {
			if (mFunSpotId != null) {
				if (mTACoupons.getCoupons(Long.parseLong(mArticleID)).size() == 0) {
					mUpdating.add(UpdateType.UPDATE_MYCOUPONS);
					mWSGetCoupons.getCoupons(Long.parseLong(mArticleID), "US");
				}
			}
		}
		// -------------------------------------------

		// ----------------- Annonceo data ---------------------------
		mListThemeAds = mTAAdsTheme.getThemes();
		if (isShowAnnonceo) {
			if (mListThemeAds.size() == 0) {
				mUpdating.add(UpdateType.UPDATE_ANNONCEO);
				mWSGetAds.getThemeList("YOUR_API_KEY",
						mSessionManager.getLanguage("en"), "US");
			} else {
				mLoadingListAds = -1;
				mUpdating.add(UpdateType.UPDATE_ANNONCEO);
				loadNextThemeAds();
			}
		}

		// In choose-theme mode only the theme categories are requested, and only when none are
		// stored; each category's themes then follow through loadNextThemeCategory. Otherwise the
		// flat theme list is requested when the theme table is empty.
		if (isShowMyApps) {
			if ("true".equals(mTAConfigs.getConfig("PlaceAppIsChooseTheme"))) {
				if (mTAThemeCategories.getThemeCategories().size() == 0) {
					mUpdating.add(UpdateType.UPDATE_MYAPPS);
					mWSGetThemeCates.getThemeCategories(
							"YOUR_API_KEY",
							mSessionManager.getLanguage("en"), "US");
				}
			} else {
				if (mTAThemes.getThemes().size() == 0) {
					mUpdating.add(UpdateType.UPDATE_MYAPPS);
					mWSGetThemes.getThemes(mSessionManager.getAppCode(),
							"YOUR_API_KEY", "US");
				}
			}
		}
		// Countries are looked up and requested for the store getStoreId selects, which is 0 when
		// no store has a cart type.
		if (isShowCart) {
			if (mTAStoreCountries.getStoreCountries(getStoreId()).size() == 0) {
				mUpdating.add(UpdateType.UPDATE_CART);
				mCartWSControl.getCountries(
						"YOUR_API_KEY", getStoreId(),
						mSessionManager.getLanguage("en"), "US");
			}
		}
		if (isShowNotify) {
			if (mTANotify.getAll().size() == 0) {
				mUpdating.add(UpdateType.UPDATE_NOTIFY);
				mWSGetNotify.getThemeList(mArticleID,
						mSessionManager.getLanguage("en"), "en");
			}
		}

		// Languages are fetched whenever the table is empty, regardless of the section switches.
		if (mTALanguage.getLanguages().size() == 0) {
			mUpdating.add(UpdateType.UPDATE_SETTINGS);
			mWSGetLanguage.getLanguage(mSessionManager.getAppCode(), "US");
		}
		// Alert settings need a device id, so without one they are not requested at all.
		String mDeviceId = mSessionManager.getDeviceID();
		if (mDeviceId != null && mDeviceId.length() > 0) {
			if (mTAAlert.getAlerts().size() == 0) {
				mUpdating.add(UpdateType.UPDATE_ALERT);
				mWsGetAlertDevice.getAlertDevice(
						mSessionManager.getAppCode(), mDeviceId, "US",
						mSessionManager.getLanguage("en"));
			}
		}
		// From here on, the callback that empties mUpdating releases the latch; the call below
		// covers the case where every part already finished, or none was started.
		isLoadData = false;
		checkToFinishUpdateAll();
	}

	/**
	 * Releases mPartsLatch once no part is pending and downloadAll is done queuing. The latch
	 * starts at 1, so later calls after it is open have no effect.
	 */
	private void checkToFinishUpdateAll() {
		if (mUpdating.size() == 0 && !isLoadData) {
			mPartsLatch.countDown();
			Log.i(TAG, "Finish Update All");
		}

	}
}
