/*
 * Keeps the local database in step with the web services. Each ACTION_UPDATE broadcast names one
 * content type; the receiver starts that type's request, and each response is parsed and written
 * to its tables by an AsyncTask on a shared thread pool. Nested content (stores, gallery, events,
 * theme categories, ads) is fetched as a chain, one request at a time, driven by index cursors
 * that advance in onPostExecute. mUpdating maps a type to its pending version, and mUpdateAll
 * holds the types a round still waits on. A full refresh runs configs, then translations, then
 * updateMain's types, and checkToFinishUpdateAll broadcasts the result.
 */
package com.pribedor.placeapp.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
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
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.VideosTableAdapter;
import com.pribedor.placeapp.controls.ws.AnnonceoWSControl;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.ConfigsWSControl;
import com.pribedor.placeapp.controls.ws.GetAlertDeviceWSControl;
import com.pribedor.placeapp.controls.ws.GetCouponsWSControl;
import com.pribedor.placeapp.controls.ws.GetEventCategoriesWSControl;
import com.pribedor.placeapp.controls.ws.GetEventsHomeWSControl;
import com.pribedor.placeapp.controls.ws.GetEventsLanguageWSControl;
import com.pribedor.placeapp.controls.ws.GetLanguageDeviceWSControl;
import com.pribedor.placeapp.controls.ws.GetNewsWSControl;
import com.pribedor.placeapp.controls.ws.GetPlaceEventsWSControl;
import com.pribedor.placeapp.controls.ws.GetPlaceWSControl;
import com.pribedor.placeapp.controls.ws.GetThemeCategoriesWSControl;
import com.pribedor.placeapp.controls.ws.GetThemesWSControl;
import com.pribedor.placeapp.controls.ws.GetVersionWSControl;
import com.pribedor.placeapp.controls.ws.GetVideosWSControl;
import com.pribedor.placeapp.controls.ws.HomeEventNewsWSControl;
import com.pribedor.placeapp.controls.ws.MyContactsWSControl;
import com.pribedor.placeapp.controls.ws.NotifyWSControl;
import com.pribedor.placeapp.controls.ws.PicturesWSControl;
import com.pribedor.placeapp.controls.ws.StoreWSControl;
import com.pribedor.placeapp.controls.ws.TranslationsWSControl;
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
import com.pribedor.placeapp.objects.IPair;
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
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Nothing binds to it (onBind returns null) and start commands carry no work: every request
 * arrives as an ACTION_UPDATE broadcast to its own receiver. Every web control reports back here
 * through the WebServiceCommunicatorListener callbacks, which onConnectionDone and
 * onConnectionError dispatch by flag.
 */
public class UpdateService extends Service implements WebServiceCommunicatorListener {

    /**
     * The action the receiver listens for. Senders put the int extras "type" (an UpdateType value)
     * and "version", the boolean "is_update_all", and for stores an optional "reload" extra, which
     * the receiver only checks for presence.
     */
    public static final String ACTION_UPDATE = "net.sollatra.mobileintra.sevices.UpdateService";

    public static final String TAG = "UPDATE_SERVICE";

    // Sent when update all finishes; carries is_success=false when it failed
    public static final String ACTION_UPDATE_ALL_COMPLETED = "net.sollatra.mobileintra.sevices.UpdateService.UpdateAllCompleted";

    // Sent when configs and translations have been updated
    public static final String ACTION_UPDATE_CONFIGS_TRANSLATION_COMPLETE = "net.sollatra.mobileintra.sevices.UpdateConfigsTranslationComplete";

    // App code sent to the web services for themes, ads and cart
    private static final String SERVICE_APP_CODE = "YOUR_API_KEY";

    /**
     * Values of the "type" extra. The same ints are used as keys in mUpdating and mUpdateAll, so
     * each value must stay distinct. UPDATE_ALL is also the key that marks a running update-all
     * round.
     */
    public class UpdateType {
        public static final int RELOAD = -1;
        public static final int UPDATE_ALL = 0;
        public static final int UPDATE_STORE1 = 1;
        public static final int UPDATE_STORE2 = 2;
        public static final int UPDATE_STORE3 = 3;
        public static final int UPDATE_HOME = 4;
        public static final int UPDATE_EVENT = 5;
        public static final int UPDATE_NEWS = 6;
        public static final int UPDATE_PICTURES = 7;
        public static final int UPDATE_MYCONTACTS = 8;
        public static final int UPDATE_MYVIDEOS = 9;
        public static final int UPDATE_MYPLACES = 10;
        public static final int UPDATE_MYCOUPONS = 11;
        public static final int UPDATE_ANNONCEO = 12;
        public static final int UPDATE_MYAPPS = 13;
        public static final int UPDATE_CART = 14;
        public static final int UPDATE_NOTIFY = 15;
        public static final int UPDATE_SETTINGS = 16;
        public static final int UPDATE_ALERT = 17;
    }

    /**
     * One pending request: its type and the version sent with the broadcast that started it. On
     * success, a version above 0 is passed to that type's SessionManager setter before the entry
     * is removed from mUpdating.
     */
    private class UpdateBean {
        int version;
        int type;

        public UpdateBean(int type, int version) {
            this.type = type;
            this.version = version;
        }
    }

    HashMap<String, Integer> mAllVersion;

    /**
     * Set by the update-all failure paths and cleared only by updateMain and updateAll. It starts
     * true, so checkToFinishUpdateAll cannot report success until one of those two has run.
     */
    private boolean isFail = true;
    /**
     * Maps a type to its pending request for the types tracked per request (see
     * isTrackedInUpdating), plus UPDATE_ALL and UPDATE_ALERT. A present key makes the receiver
     * skip further requests of that type until the success or error handler removes it.
     */
    private Map<Integer, UpdateBean> mUpdating;
    /**
     * Types the current round still waits on. For HOME, MYAPPS, CART, NOTIFY and SETTINGS this set
     * is the only in-flight marker. Tracked types are added by updateAll and pruned by
     * checkToFinishUpdateAll once they have left mUpdating.
     */
    private Set<Integer> mUpdateAll;
    /**
     * Overwritten by every received broadcast from its "is_update_all" extra, and false when the
     * extra is absent. The success handlers of tracked types call checkToFinishUpdateAll only
     * while it is true.
     */
    private boolean isUpdateAll = false;

    /**
     * Per-feature switches read from configs by reloadIsShowParam. When a switch is false, the
     * receiver ignores broadcasts for that type.
     */
    private boolean isShowStore1, isShowStore2, isShowStore3, isShowEvent, isShowNews, isShowPicture, isShowMyContact, isShowMyVideo, isShowMyPlace, isShowMyApps, isShowMyCoupon, isShowAnnonceo, isShowCart, isShowNotify;

    /**
     * Pool sizing example: with 4 processors the core is 5 threads and the maximum 9. A
     * ThreadPoolExecutor only adds threads past its core once its queue is full. So up to 1000
     * waiting tasks share the core threads, and past both limits the default policy throws
     * RejectedExecutionException.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int MAXSIZE_OF_QUEUE = 1000;
    /**
     * One pool shared by every web control (through setExecutor) and by the parse-and-store
     * AsyncTasks that onConnectionDone starts.
     */
    private Executor mExecutor;

    /**
     * Store IDs from configs. The success and error handlers tell the three store controls apart
     * only by comparing the control's current store ID with these, and the first match wins.
     */
    private int mStore1ID, mStore2ID, mStore3ID;
    /**
     * Both are read from the "articleid" config: mFunSpotId without a default, mArticleID with
     * "0". Several requests pass mArticleID to Long.parseLong, which throws NumberFormatException
     * on a non-numeric value.
     */
    private String mFunSpotId, mArticleID;
    /**
     * Category and sub-category lists of each store's running chain. They are filled in
     * doInBackground and read on the main thread through the mLoadingCategoryN and
     * mLoadingSubCategoryN cursors. A new sub-category list replaces the old one each time the
     * category cursor moves.
     */
    private List<StoreCategory> mStoreCategories1, mStoreCategories2, mStoreCategories3;
    private List<StoreSubCategory> mStoreSubCategories1, mStoreSubCategories2, mStoreSubCategories3;

    /**
     * Parsed lists kept between chained requests, so that the next response's handler can find the
     * parent item through its cursor (mLoadingThemeCate, mLoadingEventCate, mLoadingGalleryCate).
     */
    private ArrayList<ThemeCategory> mListThemeCate;
    private List<EventCategory> mListEventCate;
    private ArrayList<GalleryCategory> mListGalleryCate;
    /**
     * The three levels of the ads chain: themes, the sub-themes of the current theme, and the ads
     * of the current sub-theme. Each lower list is replaced whenever its parent cursor advances.
     */
    private List<SubTheme> mListThemeAds;
    private List<SubTheme> mListSubThemeAds;
    private List<AdsItem> mListAds;

    /**
     * Supplies the app code, the language (with "en" as the default passed here) and the device
     * ID, and keeps the per-type versions written after successful updates.
     */
    private SessionManager         mSessionManager;
    // Configs table
    //
    private ConfigsTableAdapter    mTAConfigs;
    private LanguagesTableAdapter  mTALanguage;
    private AlertsTableAdapter     mTAAlert;

    // Translations table
    //
    private TranslationsTableAdapter mTAtranslations;

    // Store category table, subcat table, item table
    //
    private StoreCategoriesTableAdapter      mTACategories;
    private StoreSubCategoriesTableAdapter   mTASubCategories;
    private StoreItemsTableAdapter           mTAItems;

    // Home News, Slider, Event table
    //
    private NewsTableAdapter               mTANewsHome;
    /**
     * Home and place tables. The slider, home events and home news are refreshed by the
     * UPDATE_HOME variants; place events are refreshed after places.
     */
    private EventsNewsTableAdapter         mTASliderHome;
    private EventsHomeTableAdapter         mTAEventsHome;
    private PlaceEventsTableAdapter        mTAPlaceEvent;

    // Events table
    //
    private EventCategoryTableAdapter mTAEventCategories;
    private EventsTableAdapter        mTAEvents;

    // Pictures table
    //
    private GalleryCategoriesTableAdapter mTAGalleryCategories;
    private PicturesTableAdapter          mTAPictures;

    // MyContacts table
    //
    private MyContactsTableAdapter        mTAMyContacts;

    // MyVideos table
    //
    private VideosTableAdapter            mTAMyVideos;

    // MyPlaces table
    //
    private PlacesTableAdapter            mTAMyPlaces;

    // MyCoupons table
    //
    private CouponsTableAdapter           mTACoupons;

    // MyApps table
    //
    private ThemeCategoriesTableAdapter   mTAThemeCategories;
    private ThemesTableAdapter            mTAThemes;

    // Cart table
    //
    private StoreCountriesTableAdapter    mTAStoreCountries;

    // Notify table
    //
    private NotifyThemesTableAdapter      mTANotify;

    // Annoceo table
    //
    private AdsSubThemesTableAdapter   mTAAdsSubTheme;
    private AdsThemeTableAdapter       mTAAdsTheme;
    private AdsTableAdapter            mTAAds;
    private AdsImageTableAdapter       mTAImageAds;


    // Web services
    //
    private StoreWSControl                mWSStore1, mWSStore2, mWSStore3, mCartWSControl;
    private ConfigsWSControl              mWSConfigs;
    private TranslationsWSControl         mWSTranslations;
    /**
     * Two separate controls are used, one for the news tab and one for the home news list, so each
     * request goes through its own control.
     */
    private GetNewsWSControl              mWSGetNews, mWSGetNewsHome;
    private GetEventsHomeWSControl        mWSGetEventsHome;
    private HomeEventNewsWSControl        mWSGetEventsNewsHome;
    private GetEventCategoriesWSControl   mWSGetEventCategories;
    private GetThemeCategoriesWSControl   mWSGetThemeCates;
    private GetThemesWSControl            mWSGetThemes;
    private PicturesWSControl             mWSGetPictures;
    private MyContactsWSControl           mWSGetContacts;
    private GetCouponsWSControl           mWSGetCoupons;
    private NotifyWSControl               mWSGetNotify;
    private AnnonceoWSControl             mWSGetAds;
    private GetAlertDeviceWSControl       mWsGetAlertDevice;
    private GetLanguageDeviceWSControl mWSGetLanguage;

    private GetVersionWSControl mWSGetVersion;
    private GetVideosWSControl            mWSGetVideos;
    private GetEventsLanguageWSControl    mWSGetEvents;
    private GetPlaceEventsWSControl       mWSGetPlaceEvent;
    private GetPlaceWSControl             mWSGetPlaces;

    /**
     * The steps must run in this order. The table adapters must exist before configs are read, and
     * reloadSomeParam must run before createWebServiceController, which passes the store IDs to
     * the store controls.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Idle threads above the core count end after 30 * 60 seconds, which is 30 minutes. The
        // work queue is bounded at MAXSIZE_OF_QUEUE.
        mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30 * 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(MAXSIZE_OF_QUEUE));
        // The linked implementations keep insertion order, so checkToFinishUpdateAll walks types
        // in the order they were added.
        mUpdating = new LinkedHashMap<>();
        mUpdateAll = new LinkedHashSet<>();
        IntentFilter updateFilter = new IntentFilter(UpdateService.ACTION_UPDATE);
        // From API 33 a receiver registered at runtime must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app; older releases take no
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, updateFilter);
        createTableAdapter();
        reloadIsShowParam();
        reloadSomeParam();
        createWebServiceController();
    }

    /**
     * Missing store IDs become 0. Integer.parseInt throws NumberFormatException on a non-numeric
     * config value, which would abort onCreate or the RELOAD branch.
     */
    private void reloadSomeParam() {
        mStore1ID = Integer.parseInt(mTAConfigs.getConfig("StoreId1", "0"));
        mStore2ID = Integer.parseInt(mTAConfigs.getConfig("StoreId2", "0"));
        mStore3ID = Integer.parseInt(mTAConfigs.getConfig("StoreId3", "0"));
        mFunSpotId = mTAConfigs.getConfig("articleid");
        mArticleID = mTAConfigs.getConfig("articleid", "0");
    }

    /**
     * Every adapter gets this service as its Context. The SessionManager is created here as well,
     * so it exists before the receiver reads the language, app code or device ID from it.
     */
    private void createTableAdapter() {
        mSessionManager = new SessionManager(this);
        mTAConfigs     = new ConfigsTableAdapter(this);
        mTAtranslations = new TranslationsTableAdapter(this);

        mTACategories = new StoreCategoriesTableAdapter(this);
        mTASubCategories = new StoreSubCategoriesTableAdapter(this);
        mTAItems = new StoreItemsTableAdapter(this);

        mTANewsHome = new NewsTableAdapter(this);
        mTASliderHome = new EventsNewsTableAdapter(this);
        mTAEventsHome = new EventsHomeTableAdapter(this);

        mTAEventCategories = new EventCategoryTableAdapter(this);
        mTAGalleryCategories = new GalleryCategoriesTableAdapter(this);

        mTAMyContacts = new MyContactsTableAdapter(this);
        mTAPictures = new PicturesTableAdapter(this);
        mTAMyVideos = new VideosTableAdapter(this);
        mTAMyPlaces = new PlacesTableAdapter(this);
        mTACoupons = new CouponsTableAdapter(this);

        mTAThemeCategories = new ThemeCategoriesTableAdapter(this);
        mTAThemes = new ThemesTableAdapter(this);
        mTAStoreCountries = new StoreCountriesTableAdapter(this);
        mTANotify = new NotifyThemesTableAdapter(this);

        mTAAdsSubTheme = new AdsSubThemesTableAdapter(this);
        mTAAdsTheme = new AdsThemeTableAdapter(this);
        mTAAds = new AdsTableAdapter(this);
        mTAAlert = new AlertsTableAdapter(this);
        mTALanguage = new LanguagesTableAdapter(this);
        mTAEvents   = new EventsTableAdapter(this);
        mTAPlaceEvent = new PlaceEventsTableAdapter(this);
        mTAImageAds = new AdsImageTableAdapter(this);
    }

    /**
     * Each control gets this service twice: once as its Context and once as the listener for
     * onConnectionDone and onConnectionError. The receiver sets the store IDs again before each
     * store request, so IDs changed by RELOAD take effect. mCartWSControl gets no store ID; its
     * country request passes one directly.
     */
    private void createWebServiceController() {
        mWSStore1 = new StoreWSControl(this, this);
        mWSStore1.setStoreId(mStore1ID);
        mWSStore1.setExecutor(mExecutor);
        mCartWSControl = new StoreWSControl(this, this);
        mCartWSControl.setExecutor(mExecutor);

        mWSStore2 = new StoreWSControl(this, this);
        mWSStore2.setStoreId(mStore2ID);
        mWSStore2.setExecutor(mExecutor);

        mWSStore3 = new StoreWSControl(this, this);
        mWSStore3.setStoreId(mStore3ID);
        mWSStore3.setExecutor(mExecutor);

        mWSConfigs = new ConfigsWSControl(this, this);
        mWSConfigs.setExecutor(mExecutor);
        mWSTranslations = new TranslationsWSControl(this, this);
        mWSTranslations.setExecutor(mExecutor);
        mWSGetNews = new GetNewsWSControl(this, this);
        mWSGetNews.setExecutor(mExecutor);
        mWSGetNewsHome = new GetNewsWSControl(this, this);
        mWSGetNewsHome.setExecutor(mExecutor);
        mWSGetEventsNewsHome = new HomeEventNewsWSControl(this, this);
        mWSGetEventsNewsHome.setExecutor(mExecutor);
        mWSGetEventsHome = new GetEventsHomeWSControl(this, this);
        mWSGetEventsHome.setExecutor(mExecutor);
        mWSGetEventCategories = new GetEventCategoriesWSControl(this, this);
        mWSGetEventCategories.setExecutor(mExecutor);
        mWSGetContacts = new MyContactsWSControl(this, this);
        mWSGetContacts.setExecutor(mExecutor);
        mWSGetPictures = new PicturesWSControl(this, this);
        mWSGetPictures.setExecutor(mExecutor);
        mWSGetVideos = new GetVideosWSControl(this, this);
        mWSGetVideos.setExecutor(mExecutor);
        mWSGetPlaces = new GetPlaceWSControl(this, this);
        mWSGetPlaces.setExecutor(mExecutor);
        mWSGetCoupons = new GetCouponsWSControl(this, this);
        mWSGetCoupons.setExecutor(mExecutor);
        mWSGetThemeCates = new GetThemeCategoriesWSControl(this, this);
        mWSGetThemeCates.setExecutor(mExecutor);
        mWSGetThemes = new GetThemesWSControl(this, this);
        mWSGetThemes.setExecutor(mExecutor);
        mWSGetNotify = new NotifyWSControl(this, this);
        mWSGetNotify.setExecutor(mExecutor);
        mWSGetAds = new AnnonceoWSControl(this, this);
        mWSGetAds.setExecutor(mExecutor);

        mWsGetAlertDevice = new GetAlertDeviceWSControl(this, this);
        mWsGetAlertDevice.setExecutor(mExecutor);
        mWSGetLanguage    = new GetLanguageDeviceWSControl(this, this);

        mWSGetLanguage.setExecutor(mExecutor);
        mWSGetEvents = new GetEventsLanguageWSControl(this, this);
        mWSGetEvents.setExecutor(mExecutor);
        mWSGetPlaceEvent = new GetPlaceEventsWSControl(this, this);
        mWSGetPlaceEvent.setExecutor(mExecutor);

        mWSGetVersion = new GetVersionWSControl(this, this);
        mWSGetVersion.setExecutor(mExecutor);

    }

    /**
     * Runs on the main thread for each ACTION_UPDATE. It starts at most one request per type. A
     * type already in mUpdating, or in mUpdateAll for HOME, MYAPPS, CART, NOTIFY and SETTINGS, is
     * skipped until its handler removes it. Most types also need their isShow switch to be on.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // With no "version" extra the version is 0. Every completion stores a version only
            // when it is above 0, so 0 leaves the stored version unchanged. With no "type" extra
            // the type is RELOAD: an untyped broadcast reloads the flags and cancels every
            // request.
            int version = intent.getIntExtra("version", 0);
            int type = intent.getIntExtra("type", UpdateType.RELOAD);
            // Read before the switch, so updateAll's own broadcasts set this to true and every
            // other broadcast resets it to false.
            isUpdateAll = intent.getBooleanExtra("is_update_all", false);

            switch (type) {
                // Reads the switches and IDs from configs again, then cancels the controls.
                // Because mUpdating is then empty, any type tracked there can be requested again
                // straight away.
                case UpdateType.RELOAD: {
                    reloadIsShowParam();
                    reloadSomeParam();
                    cancelAll();
                    break;
                }
                // With is_update_all set, the full round runs at once. Otherwise the round starts
                // with the configs request: its success requests translations, and their success
                // runs updateMain. The UPDATE_ALL entry blocks a second start until a config or
                // translation error, or checkToFinishUpdateAll, removes it.
                case UpdateType.UPDATE_ALL: {
                    if (isUpdateAll)
                        updateAll();
                    else if (!mUpdating.containsKey(UpdateType.UPDATE_ALL)) {
                        mWSConfigs.getConfigs(mSessionManager.getAppCode(), mSessionManager.getLanguage("en"), "US");
                        // The bean keeps this broadcast's version. checkToFinishUpdateAll stores
                        // it as the app version, but only when the round succeeds and the version
                        // is above 0.
                        mUpdating.put(UpdateType.UPDATE_ALL, new UpdateBean(UpdateType.UPDATE_ALL, version));
                    }
                    break;
                }
                case UpdateType.UPDATE_STORE1: {
                    // && binds tighter than ||, so a "reload" extra requests the store even when
                    // it is hidden or already in mUpdating. The put then replaces the old entry,
                    // and the cursors restart when the new categories arrive.
                    if (!mUpdating.containsKey(UpdateType.UPDATE_STORE1) && isShowStore1 || intent.hasExtra("reload")) {
                        // Gives the control the current mStore1ID, which RELOAD may have changed
                        // since the control was created.
                        mWSStore1.setStoreId(mStore1ID);
                        mWSStore1.getStoreCategory(mStore1ID, mSessionManager.getLanguage("en"), "US");
                        mUpdating.put(UpdateType.UPDATE_STORE1, new UpdateBean(UpdateType.UPDATE_STORE1, version));
                    }
                    break;
                }
                case UpdateType.UPDATE_STORE2: {
                    // Same condition as for store 1: a "reload" extra forces the request whatever
                    // the switch or the pending entry.
                    if (!mUpdating.containsKey(UpdateType.UPDATE_STORE2) && isShowStore2 || intent.hasExtra("reload")) {
                        mWSStore2.setStoreId(mStore2ID);
                        mWSStore2.getStoreCategory(mStore2ID, mSessionManager.getLanguage("en"), "US");
                        mUpdating.put(UpdateType.UPDATE_STORE2, new UpdateBean(UpdateType.UPDATE_STORE2, version));
                    }
                    break;
                }
                case UpdateType.UPDATE_STORE3: {
                    // Same condition as for store 1, applied to store 3's switch, ID and control.
                    if (!mUpdating.containsKey(UpdateType.UPDATE_STORE3) && isShowStore3 || intent.hasExtra("reload")) {
                        mWSStore3.setStoreId(mStore3ID);
                        mWSStore3.getStoreCategory(mStore3ID, mSessionManager.getLanguage("en"), "US");
                        mUpdating.put(UpdateType.UPDATE_STORE3, new UpdateBean(UpdateType.UPDATE_STORE3, version));
                    }
                    break;
                }
                case UpdateType.UPDATE_HOME: {
                    // Home is tracked only in mUpdateAll. The PlaceHomeTypeId config picks the
                    // request: NW/N2 fetch the home news, SL/S2 the slider items, and EV/E2 the
                    // home events. For SP or any other value nothing is sent and home is not
                    // added, so a round does not wait for it.
                    if (!mUpdateAll.contains(UpdateType.UPDATE_HOME)) {
                        String homeType = mTAConfigs.getConfig("PlaceHomeTypeId");
                        // nothing to load for this home type
                        if ("SP".equals(homeType));
                        else if ("NW".equals(homeType) || "N2".equals(homeType)) {
                            mWSGetNewsHome.getNewsHome(mArticleID, mSessionManager.getLanguage("en"), 40);
                            mUpdateAll.add(UpdateType.UPDATE_HOME);
                        }
                        else if ("SL".equals(homeType) || "S2".equals(homeType)) {
                            mWSGetEventsNewsHome.getEventNews(mArticleID, mSessionManager.getLanguage("en"), "US");
                            mUpdateAll.add(UpdateType.UPDATE_HOME);
                        }
                        else if ("EV".equals(homeType) || "E2".equals(homeType)) {
                            mWSGetEventsHome.getEvents(Long.parseLong(mArticleID), mSessionManager.getLanguage("en"), 40);
                            mUpdateAll.add(UpdateType.UPDATE_HOME);
                        }
                    }
                    break;
                }
                case UpdateType.UPDATE_EVENT: {
                    // Fetches the event categories. The GET_EVENT_CATEGORY handler then walks them
                    // one at a time for their events, and the entry is removed only after the last
                    // category, or on an error.
                    if (!mUpdating.containsKey(UpdateType.UPDATE_EVENT) && isShowEvent) {
                        mWSGetEventCategories.getEventCategories(Long.parseLong(mArticleID), "US", mSessionManager.getLanguage("en"));
                        mUpdating.put(UpdateType.UPDATE_EVENT, new UpdateBean(UpdateType.UPDATE_EVENT, version));
                    }
                    break;
                }
                case UpdateType.UPDATE_NEWS: {
                    if (!mUpdating.containsKey(UpdateType.UPDATE_NEWS) && isShowNews) {
                        if (mFunSpotId != null)
                            mWSGetNews.getNews(mFunSpotId, "US", mSessionManager.getLanguage("en"));
                        mUpdating.put(UpdateType.UPDATE_NEWS, new UpdateBean(UpdateType.UPDATE_NEWS, version));
                    }
                    break;
                }
                case UpdateType.UPDATE_PICTURES: {
                    // A "true" PlaceIsGalleryTheme selects the two-level gallery: categories by
                    // mFunSpotId, then pictures per category. Otherwise a single flat picture list
                    // is fetched by mArticleID. Both paths release UPDATE_PICTURES when they end.
                    if (!mUpdating.containsKey(UpdateType.UPDATE_PICTURES) && isShowPicture) {
                        if ("true".equals(mTAConfigs.getConfig("PlaceIsGalleryTheme")))
                            mWSGetPictures.getCategories(mFunSpotId, "US");
                        else
                            mWSGetPictures.getPictures(mArticleID, "US");
                        mUpdating.put(UpdateType.UPDATE_PICTURES, new UpdateBean(UpdateType.UPDATE_PICTURES, version));
                    }
                    break;
                }
                case UpdateType.UPDATE_MYCONTACTS: {
                    // Contacts are fetched by mFunSpotId and the app code. Success or error on
                    // GET_MY_CONTACTS removes the entry.
                    if (!mUpdating.containsKey(UpdateType.UPDATE_MYCONTACTS) && isShowMyContact) {
                        mWSGetContacts.getContacts(mFunSpotId, mSessionManager.getAppCode(), "US");
                        mUpdating.put(UpdateType.UPDATE_MYCONTACTS, new UpdateBean(UpdateType.UPDATE_MYCONTACTS, version));
                    }
                    break;
                }
                case UpdateType.UPDATE_MYVIDEOS: {
                    if (!mUpdating.containsKey(UpdateType.UPDATE_MYVIDEOS) && isShowMyVideo) {
                        mWSGetVideos.getVideos(mFunSpotId, "US");
                        mUpdating.put(UpdateType.UPDATE_MYVIDEOS, new UpdateBean(UpdateType.UPDATE_MYVIDEOS, version));
                    }
                    break;
                }
                case UpdateType.UPDATE_MYPLACES: {
                    // Places are fetched first, and their success handler then requests the place
                    // events. The entry stays until those events are stored, or until either step
                    // fails.
                    if (!mUpdating.containsKey(UpdateType.UPDATE_MYPLACES) && isShowMyPlace) {
                        mWSGetPlaces.getPlace(mSessionManager.getAppCode(), mSessionManager.getLanguage("en"), "US");
                        mUpdating.put(UpdateType.UPDATE_MYPLACES, new UpdateBean(UpdateType.UPDATE_MYPLACES, version));
                    }
                    break;
                }
                case UpdateType.UPDATE_MYCOUPONS: {
                    if (!mUpdating.containsKey(UpdateType.UPDATE_MYCOUPONS) && isShowMyCoupon) {
                        if (mFunSpotId != null)
                            mWSGetCoupons.getCoupons(Long.parseLong(mArticleID), "US");
                        mUpdating.put(UpdateType.UPDATE_MYCOUPONS, new UpdateBean(UpdateType.UPDATE_MYCOUPONS, version));
                    }
                    break;
                }
                case UpdateType.UPDATE_ANNONCEO: {
                    // Starts the four-level ads chain: themes, sub-themes, ads, then images. The
                    // entry is removed only when loadNextThemeAds passes the last theme, or when
                    // any level fails.
                    if (!mUpdating.containsKey(UpdateType.UPDATE_ANNONCEO) && isShowAnnonceo) {
                        mWSGetAds.getThemeList(SERVICE_APP_CODE, mSessionManager.getLanguage("en"), "US");
                        mUpdating.put(UpdateType.UPDATE_ANNONCEO, new UpdateBean(UpdateType.UPDATE_ANNONCEO, version));
                    }
                    break;
                }
                case UpdateType.UPDATE_MYAPPS: {
                    // A "true" PlaceAppIsChooseTheme fetches theme categories, then the themes of
                    // each category in turn. Otherwise one theme list is fetched for the app code.
                    // MyApps is added to mUpdateAll in both cases, and it stays there until its
                    // chain ends or fails.
                    if (!mUpdateAll.contains(UpdateType.UPDATE_MYAPPS) && isShowMyApps) {
                        if ("true".equals(mTAConfigs.getConfig("PlaceAppIsChooseTheme"))) {
                            mWSGetThemeCates.getThemeCategories(SERVICE_APP_CODE, mSessionManager.getLanguage("en"), "US");
                        }
                        else {
                            mWSGetThemes.getThemes(mSessionManager.getAppCode(), SERVICE_APP_CODE, "US");
                        }
                        mUpdateAll.add(UpdateType.UPDATE_MYAPPS);
                    }
                    break;
                }
                case UpdateType.UPDATE_CART: {
                    if (!mUpdateAll.contains(UpdateType.UPDATE_CART) && isShowCart) {
                        // getStoreId picks the store: the first one whose type is 10 or 11, or 0
                        // if none is.
                        mCartWSControl.getCountries(SERVICE_APP_CODE, getStoreId(), mSessionManager.getLanguage("en"), "US");
                        mUpdateAll.add(UpdateType.UPDATE_CART);
                    }
                    break;
                }
                case UpdateType.UPDATE_NOTIFY: {
                    if (!mUpdateAll.contains(UpdateType.UPDATE_NOTIFY) && isShowNotify) {
                        mWSGetNotify.getThemeList(mArticleID, mSessionManager.getLanguage("en"), "en");
                        mUpdateAll.add(UpdateType.UPDATE_NOTIFY);
                    }
                    break;
                }
                case UpdateType.UPDATE_SETTINGS: {
                    if (!mUpdateAll.contains(UpdateType.UPDATE_SETTINGS)) {
                        // No isShow switch gates this type. It fetches the device languages, and
                        // GET_LANGUAGE success or error takes it out of mUpdateAll.
                        mWSGetLanguage.getLanguage(mSessionManager.getAppCode(), "US");
                        mUpdateAll.add(UpdateType.UPDATE_SETTINGS);
                    }
                    break;
                }
                case UpdateType.UPDATE_ALERT: {
                    // Alert is kept in mUpdating but never in mUpdateAll, so an update-all round
                    // neither waits for it nor fails because of it. The request is only sent when
                    // the device ID is non-empty.
                    if (!mUpdating.containsKey(UpdateType.UPDATE_ALERT)) {
                        String mDeviceId = mSessionManager.getDeviceID();
                        if (mDeviceId != null && mDeviceId.length() > 0)
                            mWsGetAlertDevice.getAlertDevice(mSessionManager.getAppCode(), mDeviceId,  "US", mSessionManager.getLanguage("en"));
                        mUpdating.put(UpdateType.UPDATE_ALERT, new UpdateBean(UpdateType.UPDATE_ALERT, version));
                    }
                }
            }
        }
    };

    /**
     * START_NOT_STICKY: if the system kills the process, the service is not recreated until
     * something starts it again. The start intent is not read, since work arrives by broadcast.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    /**
     * The receiver is unregistered first, so no broadcast can start a new request while the pool
     * winds down.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        // Idle pool threads, core ones included, end after the keep-alive time.
        ((ThreadPoolExecutor) mExecutor).allowCoreThreadTimeOut(true);
        super.onDestroy();
    }

    @Override
    public void onConnectionOpen(BaseWSControl baseWSControl, WebServiceCommunicator.WebServiceFlag webServiceFlag) {

    }

    @Override
    public void onConnectionError(BaseWSControl baseWSControl, WebServiceCommunicator.WebServiceFlag action, String messError) {
        // On failure, the types that take part in an update-all round (home, my apps, settings,
        // cart, notify) set isFail and end the round. The other types only release their
        // mUpdating entry, so a later broadcast can retry them.
        Log.d(TAG, baseWSControl.toString() + " - " + action);
        switch (action) {
            // A failure at any step of the MyApps chain (categories, one category's themes, or the
            // flat list) ends MyApps. A later loadNextThemeCategory then finds MYAPPS absent and
            // does nothing.
            case GET_THEME_CATEGORY:
            case GET_THEME:
            case GET_ALL_THEME: {
                mUpdateAll.remove(UpdateType.UPDATE_MYAPPS);
                isFail = true;
                checkToFinishUpdateAll();
                Log.i(TAG, "Fail Update MyApps");
                break;
            }
            // A config or translation failure only frees the UPDATE_ALL entry. isFail is not set
            // and no completion broadcast is sent, and a later UPDATE_ALL broadcast can run the
            // config step again.
            case GET_CONFIG:
            case GET_TRANSLATION: {
                mUpdating.remove(UpdateType.UPDATE_ALL);
                Log.i(TAG, "Fail UpdateAll");
                break;
            }
            // The store is identified by the failing control's current ID. Example: with IDs 5, 8
            // and 9, a failure on the control holding 8 releases UPDATE_STORE2. A failure at any
            // level of a store chain releases the whole store.
            case GET_STORE_CATEGORY:
            case GET_STORE_SUB_CATEGORY:
            case GET_STORE_ITEM: {
                int storeID = ((StoreWSControl)baseWSControl).getStoreId();
                if (storeID == mStore1ID) {
                    mUpdating.remove(UpdateType.UPDATE_STORE1);
                    Log.i(TAG, "Fail Update Store1");
                }
                else if (storeID == mStore2ID) {
                    mUpdating.remove(UpdateType.UPDATE_STORE2);
                    Log.i(TAG, "Fail Update Store2");
                }
                else if (storeID == mStore3ID) {
                    mUpdating.remove(UpdateType.UPDATE_STORE3);
                    Log.i(TAG, "Fail Update Store3");
                }
                break;
            }
            case GET_LANGUAGE: {
                mUpdateAll.remove(UpdateType.UPDATE_SETTINGS);
                isFail = true;
                Log.i(TAG, "Fail Update Setting");
                checkToFinishUpdateAll();
                break;
            }
            // Places and place events form one chain under UPDATE_MYPLACES, so a failure at either
            // step frees it.
            case GET_PLACE:
            case GET_EVENT:  {
                mUpdating.remove(UpdateType.UPDATE_MYPLACES);
                Log.i(TAG, "Fail Update Place");
                break;
            }
            case GET_COUPON: {
                mUpdating.remove(UpdateType.UPDATE_MYCOUPONS);
                Log.i(TAG, "Fail Update Coupon");
                break;
            }
            case GET_VIDEO: {
                mUpdating.remove(UpdateType.UPDATE_MYVIDEOS);
                Log.i(TAG, "Fail Update Videos");
                break;
            }
            // Flat pictures, gallery categories and per-category gallery items all share
            // UPDATE_PICTURES.
            case GET_PICTURE:
            case GET_GALLERY_CATS:
            case GET_GALLERY_ITEMS: {
                mUpdating.remove(UpdateType.UPDATE_PICTURES);
                Log.i(TAG, "Fail Update Picture");
                break;
            }
            case GET_COUNTRY: {
                mUpdateAll.remove(UpdateType.UPDATE_CART);
                isFail = true;
                checkToFinishUpdateAll();
                Log.i(TAG, "Fail Update Cart");
                break;
            }
            case GET_NOTIFY_THEMES: {
                mUpdateAll.remove(UpdateType.UPDATE_NOTIFY);
                isFail = true;
                Log.i(TAG, "Fail Update Notify");
                checkToFinishUpdateAll();
                break;
            }
            case GET_ALERT_SETTINGS: {
                mUpdating.remove(UpdateType.UPDATE_ALERT);
                Log.i(TAG, "Fail Update Alert");
                break;
            }
            // A failure at any of the four ad levels frees UPDATE_ANNONCEO. The ad cursors are set
            // again when the next chain's themes arrive.
            case GET_ADS_IMAGES:
            case GET_ADS_LIST:
            case GET_ADS_SUBTHEMES:
            case GET_ADS_THEMS: {
                mUpdating.remove(UpdateType.UPDATE_ANNONCEO);
                Log.i(TAG, "Fail Update Annonceo");
                break;
            }
            case GET_EVENT_CATEGORY:
            case GET_EVENT_LANGUAGE: {
                mUpdating.remove(UpdateType.UPDATE_EVENT);
                Log.i(TAG, "Fail Update Event");
                break;
            }
            case GET_NEWS_HOME:
            case GET_EVENT_HOME:
            case GET_EVENT_NEWS_HOME: {
                mUpdateAll.remove(UpdateType.UPDATE_HOME);
                isFail = true;
                Log.i(TAG, "Fail Update Home");
                checkToFinishUpdateAll();
                break;
            }
            case GET_NEWS: {
                mUpdating.remove(UpdateType.UPDATE_NEWS);
                Log.i(TAG, "Fail Update New");
                break;
            }
            case GET_MY_CONTACTS: {
                mUpdating.remove(UpdateType.UPDATE_MYCONTACTS);
                break;
            }
        }
    }

    /**
     * Each flag builds one AsyncTask. doInBackground parses the response and rewrites its table
     * off the main thread; onPostExecute, on the main thread, requests the chain's next item or
     * updates mUpdating, mUpdateAll and the stored version. A flag with no case leaves task null
     * and the response is dropped. The lint suppression covers executeOnExecutor, an API 11 call.
     */
    @SuppressLint("NewApi")
    @Override
    public void onConnectionDone(BaseWSControl baseWSControl, WebServiceCommunicator.WebServiceFlag webServiceFlag, String string) {
        AsyncTask<String, Void, Void> task = null;
        switch (webServiceFlag) {
            // Categories are stored with their list index as order, and the list is kept for the
            // chain. The cursor is set to -1 so that loadNextThemeCategory's pre-increment starts
            // at category 0.
            case GET_THEME_CATEGORY: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... strings) {
                        mListThemeCate = mWSGetThemeCates.parseThemeCategories(strings[0]);
                        mTAThemeCategories.clearThemeCategories();
                        for (int i = 0; i < mListThemeCate.size(); i++)
                            mTAThemeCategories.addThemeCategory(mListThemeCate.get(i), i);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        mLoadingThemeCate = -1;
                        loadNextThemeCategory();
                    }
                };
                break;
            }
            case GET_THEME: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... strings) {
                        // This is the category the cursor pointed at when its themes were
                        // requested. The cursor only moves in onPostExecute, after this has run.
                        ThemeCategory item = mListThemeCate.get(mLoadingThemeCate);
                        mTAThemes.clearThemes(item.getID());
                        if (item != null) {
                            ArrayList<Theme> listTheme = mWSGetThemes.parseTheme(strings[0]);
                            // order counts successful inserts only, and failed inserts are dropped
                            // without a log. Example: for themes A, B and C where adding B throws,
                            // A gets 0 and C gets 1.
                            int orderapp = 0;
                            for (Theme e : listTheme) {
                                e.setThemeCategoryID(item.getID());
                                e.setOrder(orderapp);
                                try {
                                    mTAThemes.addTheme(e);
                                    orderapp++;
                                }
                                catch (Exception ex) {
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        loadNextThemeCategory();
                    }
                };
                break;
            }
            case GET_ALL_THEME: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... strings) {
                        // Replaces every stored theme with this list, each one under category ID
                        // 0, with the same skip-on-failure ordering as the per-category handler.
                        ArrayList<Theme> lstTheme = mWSGetThemes.parseTheme(strings[0]);
                        int orderAllTheme = 0;
                        mTAThemes.clearThemes();
                        for (Theme e : lstTheme) {
                            e.setThemeCategoryID(0);
                            e.setOrder(orderAllTheme);
                            try {
                                mTAThemes.addTheme(e);
                                orderAllTheme++;
                            }
                            catch (Exception ex) {
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // This list is a single request, so MyApps ends as soon as it is stored.
                        mUpdateAll.remove(UpdateType.UPDATE_MYAPPS);
                        Log.i(TAG, "Finish Update MyApps");
                        checkToFinishUpdateAll();
                    }
                };
                break;
            }
            case GET_CONFIG_LANGUAGE: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        // Runs before the new configs are written, because it finds the cached
                        // images through the URLs still held in the old config values.
                        clearCacheMainData();
                        ArrayList<IPair<String, String>> data = mWSConfigs.parseConfigs(res[0]);
                        for (IPair<String, String> pair : data) {
                            mTAConfigs.addConfig(pair.getFirstItem(), pair.getSecondItem());
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Translations come after configs; their success handler sends the
                        // completion broadcast and then calls updateMain.
                        mWSTranslations.getTranslation(mSessionManager.getLanguage("en"), "US");
                        Log.i(TAG, "Finish Update Config");
                    }
                };
                break;
            }
            case GET_LANGUAGE: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        // A null result leaves the stored languages untouched. Otherwise the table
                        // is replaced, with each language's list index as its order.
                        ArrayList<Language> languages = mWSGetLanguage.parseAlertSettings(res[0]);

                        if (languages != null) {
                            mTALanguage.clearLanguages();
                            for (int i = 0; i < languages.size(); i++) {
                                Language e = languages.get(i);
                                mTALanguage.addLanguage(e, i);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        mUpdateAll.remove(UpdateType.UPDATE_SETTINGS);
                        Log.i(TAG, "Finish Update Setting");
                        checkToFinishUpdateAll();
                    }
                };
                break;
            }
            case GET_TRANSLATION: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        ArrayList<Translation> data = mWSTranslations.parseTranslations(res[0]);
                        mTAtranslations.clearTranslations();
                        for (Translation pair : data) {
                            mTAtranslations.addTranslation(pair.getID(), pair.getName(), pair.getValue());
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Tells listeners that configs and translations are ready, then starts the
                        // main types through updateMain.
                        Log.i(TAG, "Finish Update Translation");
                        sendBroadcast(new Intent(ACTION_UPDATE_CONFIGS_TRANSLATION_COMPLETE));
                        updateMain();
                    }
                };
                break;
            }
            case GET_STORE_CATEGORY : {
                // The store's old categories are cleared here, before the task is built and
                // outside doInBackground. If the ID matches none of the three stores, task stays
                // null and nothing more runs for this response.
                final int storeID = ((StoreWSControl)baseWSControl).getStoreId();
                mTACategories.clearStoreCategory(storeID);
                if (storeID == mStore1ID) {
                    task = new AsyncTask<String, Void, Void>() {
                        @Override
                        protected Void doInBackground(String... res) {
                            mStoreCategories1 = mWSStore1.parseStoreCategories(res[0]);
                            for (StoreCategory e : mStoreCategories1)
                                mTACategories.addStoreCategory(e);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // Cursor -1 lets loadNextStore1Category's pre-increment start at index
                            // 0. An empty category list ends the store at once.
                            mLoadingCategory1 = -1;
                            loadNextStore1Category();
                        }
                    };
                }
                else if (storeID == mStore2ID) {
                    task = new AsyncTask<String, Void, Void>() {
                        @Override
                        protected Void doInBackground(String... res) {
                            mStoreCategories2 = mWSStore2.parseStoreCategories(res[0]);
                            for (StoreCategory e : mStoreCategories2)
                                mTACategories.addStoreCategory(e);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            mLoadingCategory2 = -1;
                            loadNextStore2Category();
                        }
                    };
                }
                else if (storeID == mStore3ID) {
                    task = new AsyncTask<String, Void, Void>() {
                        @Override
                        protected Void doInBackground(String... res) {
                            mStoreCategories3 = mWSStore3.parseStoreCategories(res[0]);
                            for (StoreCategory e : mStoreCategories3)
                                mTACategories.addStoreCategory(e);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            mLoadingCategory3 = -1;
                            loadNextStore3Category();
                        }
                    };
                }
                break;
            }
            case GET_STORE_SUB_CATEGORY : {
                final int storeID = ((StoreWSControl)baseWSControl).getStoreId();
                if (storeID == mStore1ID) {
                    task = new AsyncTask<String, Void, Void>() {
                        @Override
                        protected Void doInBackground(String... res) {
                            mStoreSubCategories1 = mWSStore1.parseStoreSubCategories(res[0]);
                            // Clears only the sub-categories of the category the cursor points at,
                            // which is the one whose sub-categories were just requested.
                            mTASubCategories.clearStoreSubCategory(mStore1ID, mStoreCategories1.get(mLoadingCategory1).getID());
                            for (StoreSubCategory e : mStoreSubCategories1)
                                mTASubCategories.addStoreSubCategory(e);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // Restarts the sub-category walk for this category. An empty list
                            // passes straight on to the next category.
                            mLoadingSubCategory1 = -1;
                            loadNextStore1SubCategory();
                        }
                    };
                }
                else if (storeID == mStore2ID) {
                    task = new AsyncTask<String, Void, Void>() {
                        @Override
                        protected Void doInBackground(String... res) {
                            mStoreSubCategories2 = mWSStore2.parseStoreSubCategories(res[0]);
                            mTASubCategories.clearStoreSubCategory(mStore2ID, mStoreCategories2.get(mLoadingCategory2).getID());
                            for (StoreSubCategory e : mStoreSubCategories2)
                                mTASubCategories.addStoreSubCategory(e);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            mLoadingSubCategory2 = -1;
                            loadNextStore2SubCategory();
                        }
                    };
                }
                else if (storeID == mStore3ID) {
                    task = new AsyncTask<String, Void, Void>() {
                        @Override
                        protected Void doInBackground(String... res) {
                            mStoreSubCategories3 = mWSStore3.parseStoreSubCategories(res[0]);
                            mTASubCategories.clearStoreSubCategory(mStore3ID, mStoreCategories3.get(mLoadingCategory3).getID());
                            for (StoreSubCategory e : mStoreSubCategories3)
                                mTASubCategories.addStoreSubCategory(e);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            mLoadingSubCategory3 = -1;
                            loadNextStore3SubCategory();
                        }
                    };
                }
                break;
            }
            case GET_STORE_ITEM : {
                final int storeID = ((StoreWSControl)baseWSControl).getStoreId();
                if (storeID == mStore1ID) {
                    task = new AsyncTask<String, Void, Void>() {
                        @Override
                        protected Void doInBackground(String... res) {
                            // The items of the current sub-category are replaced. Each new item
                            // gets that sub-category's ID and the store ID set on it here.
                            mTAItems.clearStoreItem(storeID, mStoreSubCategories1.get(mLoadingSubCategory1).getID());
                            long subCatId = mStoreSubCategories1.get(mLoadingSubCategory1).getID();
                            ArrayList<StoreItem> subCateLst = mWSStore1.parseStoreItem(res[0]);
                            for (StoreItem si : subCateLst) {
                                si.setSubCategoryID(subCatId);
                                si.setStoreID(mStore1ID);
                                mTAItems.addStoreItem(si);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // Moves to the next sub-category, or, past the last one, to the next
                            // category.
                            loadNextStore1SubCategory();
                        }
                    };
                }
                else if (storeID == mStore2ID) {
                    task = new AsyncTask<String, Void, Void>() {
                        @Override
                        protected Void doInBackground(String... res) {
                            mTAItems.clearStoreItem(storeID, mStoreSubCategories2.get(mLoadingSubCategory2).getID());
                            long subCatId = mStoreSubCategories2.get(mLoadingSubCategory2).getID();
                            ArrayList<StoreItem> subCateLst = mWSStore2.parseStoreItem(res[0]);
                            for (StoreItem si : subCateLst) {
                                si.setSubCategoryID(subCatId);
                                si.setStoreID(mStore2ID);
                                mTAItems.addStoreItem(si);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            loadNextStore2SubCategory();
                        }
                    };
                }
                else if (storeID == mStore3ID) {
                    task = new AsyncTask<String, Void, Void>() {
                        @Override
                        protected Void doInBackground(String... res) {
                            mTAItems.clearStoreItem(storeID, mStoreSubCategories3.get(mLoadingSubCategory3).getID());
                            long subCatId = mStoreSubCategories3.get(mLoadingSubCategory3).getID();
                            ArrayList<StoreItem> subCateLst = mWSStore3.parseStoreItem(res[0]);
                            for (StoreItem si : subCateLst) {
                                si.setSubCategoryID(subCatId);
                                si.setStoreID(mStore3ID);
                                mTAItems.addStoreItem(si);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            loadNextStore3SubCategory();
                        }
                    };
                }
                break;
            }
            case GET_NEWS_HOME: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        List<News> newList = mWSGetNewsHome.parseNews(res[0]);
                        // Passes true where GET_NEWS passes false to the same adapter, so the two
                        // lists are cleared and written separately.
                        mTANewsHome.clearNews(true);
                        for (int i = 0; i < newList.size(); i++) {
                            News nw = newList.get(i);
                            mTANewsHome.addNew(nw, i, true);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Each of the three home variants ends the home type, since only one of
                        // them is requested per round.
                        mUpdateAll.remove(UpdateType.UPDATE_HOME);
                        checkToFinishUpdateAll();
                        Log.i(TAG, "Finish Update Home");
                    }
                };
                break;
            }
            case GET_EVENT_NEWS_HOME: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        List<EventNews> mItems = mWSGetEventsNewsHome.parseEventNews(res[0]);
                        mTASliderHome.clear();
                        for (int i = 0; i < mItems.size(); i++) {
                            mTASliderHome.addEvent(mItems.get(i), i);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        mUpdateAll.remove(UpdateType.UPDATE_HOME);
                        Log.i(TAG, "Finish Update Home");
                        checkToFinishUpdateAll();
                    }
                };
                break;
            }
            case GET_EVENT_HOME: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        List<Event> mEvents = mWSGetEventsHome.parseEvents(res[0], true);
                        mTAEventsHome.clearEvents();
                        for (int i = 0; i < mEvents.size(); i++) {
                            Event event = mEvents.get(i);
                            mTAEventsHome.addEvent(event, i);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        mUpdateAll.remove(UpdateType.UPDATE_HOME);
                        Log.i(TAG, "Finish Update Home");
                        checkToFinishUpdateAll();
                    }
                };
                break;
            }
            case GET_PICTURE: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        ArrayList<Picture> lst = mWSGetPictures.parsePictures(res[0]);
                        mTAPictures.clearPictures();
                        for (Picture p : lst)
                            mTAPictures.addPicture(p);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Rule shared by the single-request handlers: a broadcast with "version" 7
                        // stores 7 through the matching setter, while one without the extra leaves
                        // the stored version unchanged because the bean holds 0. The entry is then
                        // removed, and the round is checked only while isUpdateAll is set.
                        if (mUpdating.containsKey(UpdateType.UPDATE_PICTURES) && mUpdating.get(UpdateType.UPDATE_PICTURES).version > 0)
                            mSessionManager.setGalleryVersion(mUpdating.get(UpdateType.UPDATE_PICTURES).version);
                        mUpdating.remove(UpdateType.UPDATE_PICTURES);
                        if (isUpdateAll)
                            checkToFinishUpdateAll();
                        Log.i(TAG, "Finish Update Picture");
                    }
                };
                break;
            }
            case GET_VIDEO: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        ArrayList<Video> mLstVideo = mWSGetVideos.parseVideos(res[0]);
                        mTAMyVideos.clearVideos();
                        for (int i = 0; i < mLstVideo.size(); i++)
                            mTAMyVideos.addVideo(mLstVideo.get(i), i);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (mUpdating.containsKey(UpdateType.UPDATE_MYVIDEOS) && mUpdating.get(UpdateType.UPDATE_MYVIDEOS).version > 0)
                            mSessionManager.setVideoVersion(mUpdating.get(UpdateType.UPDATE_MYVIDEOS).version);
                        mUpdating.remove(UpdateType.UPDATE_MYVIDEOS);
                        if (isUpdateAll)
                            checkToFinishUpdateAll();
                        Log.i(TAG, "Finish Update Videos");
                    }
                };
                break;
            }
            case GET_GALLERY_CATS: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        mListGalleryCate = mWSGetPictures.parseCategories(res[0]);
                        mTAGalleryCategories.clear();
                        for (GalleryCategory item : mListGalleryCate)
                            mTAGalleryCategories.add(item);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Starts the walk over gallery categories, one request at a time.
                        // loadNextGalleryItem ends the pictures type after the last category.
                        mLoadingGalleryCate = -1;
                        loadNextGalleryItem();
                    }
                };
                break;
            }
            case GET_GALLERY_ITEMS: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        ArrayList<Picture> items = mWSGetPictures.parsePicturesGallery(res[0]);
                        GalleryCategory category = mListGalleryCate.get(mLoadingGalleryCate);
                        // Replaces only this category's pictures. Each item gets the category ID
                        // and an article ID parsed from mFunSpotId, which throws
                        // NumberFormatException if that value is not numeric.
                        mTAPictures.clearPictures(category.getId());
                        for (Picture item : items) {
                            item.setCatId(category.getId());
                            item.setArticleID(Long.parseLong(mFunSpotId));
                            mTAPictures.addPicture(item);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        loadNextGalleryItem();
                    }
                };
                break;
            }
            case GET_MY_CONTACTS: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        mTAMyContacts.clear();
                        // Contacts keep the response's order, starting at 0, after the table is
                        // emptied.
                        int order = 0;
                        for (MyContact contact : mWSGetContacts.parseContacts(res[0])) {
                            mTAMyContacts.add(contact, order++);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        Log.i(TAG, "Finish Update Contacts");
                        if (mUpdating.containsKey(UpdateType.UPDATE_MYCONTACTS) && mUpdating.get(UpdateType.UPDATE_MYCONTACTS).version > 0)
                            mSessionManager.setMyContactVersion(mUpdating.get(UpdateType.UPDATE_MYCONTACTS).version);
                        mUpdating.remove(UpdateType.UPDATE_MYCONTACTS);
                        if (isUpdateAll)
                            checkToFinishUpdateAll();
                    }
                };
                break;
            }
            case GET_NEWS: {
                task = new AsyncTask<String, Void, Void>() {

                    @Override
                    protected Void doInBackground(String... res) {
                        List<News> mNewsList = mWSGetNews.parseNews(res[0]);
                        mTANewsHome.clearNews(false);
                        for (int i = 0; i < mNewsList.size(); i++) {
                            News news = mNewsList.get(i);
                            mTANewsHome.addNew(news, i, false);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (mUpdating.containsKey(UpdateType.UPDATE_NEWS) && mUpdating.get(UpdateType.UPDATE_NEWS).version > 0)
                            mSessionManager.setNewVersion(mUpdating.get(UpdateType.UPDATE_NEWS).version);
                        mUpdating.remove(UpdateType.UPDATE_NEWS);
                        if (isUpdateAll)
                            checkToFinishUpdateAll();
                        Log.i(TAG, "Finish Update New");
                    }
                };
                break;
            }
            case GET_EVENT_CATEGORY: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        // Categories are stored with their list index as order. The cursor reset
                        // lets loadNextEventCategory start at index 0.
                        mListEventCate = mWSGetEventCategories.parseEventCategories(res[0]);
                        mTAEventCategories.clearEventCategories();
                        for (int i = 0 ; i < mListEventCate.size(); i++)
                            mTAEventCategories.addEventCategory(mListEventCate.get(i), i);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        mLoadingEventCate = -1;
                        loadNextEventCategory();
                    }
                };
                break;
            }
            case GET_EVENT_LANGUAGE: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        EventCategory item = mListEventCate.get(mLoadingEventCate);

                        List<Event> events = mWSGetEvents.parseEvents(res[0]);
                        // The events of the current category are replaced under its ID, each with
                        // its index in the response as its order.
                        mTAEvents.clearEvents(item.getId());
                        for (int i = 0; i < events.size(); i++)
                            mTAEvents.addEvent(events.get(i), item.getId(), i);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        loadNextEventCategory();
                    }
                };
                break;
            }
            case GET_PLACE: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        ArrayList<Place> mLst = mWSGetPlaces.parsePlaces(res[0]);
                        mTAMyPlaces.clearPlace();
                        for (int i = 0; i < mLst.size(); i++) {
                            Place place = mLst.get(i);
                            mTAMyPlaces.addPlace(place, i);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Places are now stored, but the type stays pending until the place events
                        // response has been stored by the GET_EVENT handler.
                        mWSGetPlaceEvent.getEvents(Long.parseLong(mArticleID), "US");
                    }
                };
                break;
            }
            case GET_EVENT: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        ArrayList<Event> listEvent = mWSGetEvents.parseEvents(res[0]);
                        mTAPlaceEvent.clearEvents();
                        for (int i = 0; i < listEvent.size(); i++)
                            mTAPlaceEvent.addEvent(listEvent.get(i), i);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (mUpdating.containsKey(UpdateType.UPDATE_MYPLACES) && mUpdating.get(UpdateType.UPDATE_MYPLACES).version > 0)
                            mSessionManager.setPlaceVersion(mUpdating.get(UpdateType.UPDATE_MYPLACES).version);
                        mUpdating.remove(UpdateType.UPDATE_MYPLACES);
                        if (isUpdateAll)
                            checkToFinishUpdateAll();
                        Log.i(TAG, "Finish Update Place");
                    }
                };
                break;
            }
            case GET_COUPON: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        ArrayList<Coupon> listCoupon = mWSGetCoupons.parseCoupons(res[0]);
                        // Coupons are scoped to the article ID when they are cleared and when they
                        // are added, each with its list index as order.
                        mTACoupons.clearCoupons(Long.parseLong(mArticleID));
                        for (int i = 0; i < listCoupon.size(); i++) {
                            Coupon coupon = listCoupon.get(i);
                            mTACoupons.addCoupon(coupon, Long.parseLong(mArticleID), i);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (mUpdating.containsKey(UpdateType.UPDATE_MYCOUPONS) && mUpdating.get(UpdateType.UPDATE_MYCOUPONS).version > 0)
                            mSessionManager.setCouponVersion(mUpdating.get(UpdateType.UPDATE_MYCOUPONS).version);
                        mUpdating.remove(UpdateType.UPDATE_MYCOUPONS);
                        if (isUpdateAll)
                            checkToFinishUpdateAll();
                        Log.i(TAG, "Finish Update Coupon");
                    }
                };
                break;
            }
            case GET_COUNTRY: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        // Countries are parsed through the store 1 control. getStoreId reads the
                        // configs again on each call, once for the clear and once for each
                        // country.
                        ArrayList<Country> lstCountry = mWSStore1.parseStoreCountries(res[0]);
                        mTAStoreCountries.clearStoreCountries(getStoreId());
                        int orderCart = 0;
                        for (Country e : lstCountry) {
                            mTAStoreCountries.addCountry(e, getStoreId(), orderCart++);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        mUpdateAll.remove(UpdateType.UPDATE_CART);
                        Log.i(TAG, "Finish Update Cart");
                        checkToFinishUpdateAll();
                    }
                };
                break;
            }
            case GET_NOTIFY_THEMES: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        List<NotifyTheme> themes = mWSGetNotify.parseTheme(res[0]);
                        mTANotify.clear();
                        for (NotifyTheme theme : themes)
                            mTANotify.addTheme(theme);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        mUpdateAll.remove(UpdateType.UPDATE_NOTIFY);
                        Log.i(TAG, "Finish Update Notify");
                        checkToFinishUpdateAll();
                    }
                };
                break;
            }
            case GET_ALERT_SETTINGS: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        // A null parse result leaves the stored alerts untouched. Alert is not
                        // part of any round, so this handler does not call checkToFinishUpdateAll.
                        ArrayList<AlertSetting> settings = GetAlertDeviceWSControl.parseAlertSettings(res[0]);
                        if (settings != null) {
                            mTAAlert.clearAlerts();
                            for (int i = 0; i < settings.size(); i++) {
                                AlertSetting setting = settings.get(i);
                                mTAAlert.addAlert(setting, i);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (mUpdating.containsKey(UpdateType.UPDATE_ALERT) && mUpdating.get(UpdateType.UPDATE_ALERT).version > 0)
                            mSessionManager.setAlertVersion(mUpdating.get(UpdateType.UPDATE_ALERT).version);
                        mUpdating.remove(UpdateType.UPDATE_ALERT);
                        Log.i(TAG, "Finish Update Alert");
                    }
                };
                break;
            }
            case GET_ADS_THEMS: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        mListThemeAds = AnnonceoWSControl.parseThemes(res[0]);
                        mTAAdsTheme.clear();
                        int orderThemeAds = 0;
                        for (SubTheme t : mListThemeAds) {
                            mTAAdsTheme.addTheme(t, orderThemeAds++);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Starts the ads walk: each theme's sub-themes, then each sub-theme's ads,
                        // then each ad's images, all fetched in turn.
                        mLoadingListThemeAds = -1;
                        loadNextThemeAds();
                    }
                };
                break;
            }
            case GET_ADS_SUBTHEMES: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        mListSubThemeAds = AnnonceoWSControl.parseSubThemes(res[0]);
                        // Rows are keyed by the ID of the theme the cursor points at. That cursor
                        // does not move until the sub-theme walk has finished.
                        mTAAdsSubTheme.clear(mListThemeAds.get(mLoadingListThemeAds).getID());
                        int orderSubThemeAds = 0;
                        for (SubTheme st : mListSubThemeAds) {
                            mTAAdsSubTheme.addSubTheme(st, mListThemeAds.get(mLoadingListThemeAds).getID(), orderSubThemeAds++);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        mLoadingListSubThemeAds = -1;
                        loadNextSubThemeAds();
                    }
                };
                break;
            }
            case GET_ADS_LIST: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        mListAds = AnnonceoWSControl.pareAdsList(res[0]);
                        mTAAds.clear(mListSubThemeAds.get(mLoadingListSubThemeAds).getID());
                        int orderAds = 0;
                        for (AdsItem ads : mListAds) {
                            mTAAds.add(ads, mListSubThemeAds.get(mLoadingListSubThemeAds).getID(), orderAds++);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        mLoadingListAds = -1;
                        loadNextAds();
                    }
                };
                break;
            }
            case GET_ADS_IMAGES: {
                task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... res) {
                        List<AdsImage> images = AnnonceoWSControl.parseImage(res[0]);
                        // The images belong to the ad the cursor points at, and only that ad's
                        // stored images are replaced.
                        AdsItem curAdsItem = mListAds.get(mLoadingListAds);
                        mTAImageAds.clear(curAdsItem.getId());
                        for (AdsImage image : images) {
                            mTAImageAds.add(image, curAdsItem.getId());
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        loadNextAds();
                    }
                };
                break;
            }
        }

        // On API 11 and later, tasks run in parallel on the shared pool, so the parse-and-store
        // work of different types can overlap. execute() is used when the executor is missing.
        if (task != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mExecutor != null)
                task.executeOnExecutor(mExecutor, string);
            else
                task.execute(string);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Chain cursors. -1 means before the first item. Each loadNext method increments first, then
     * requests the item at the new index, or past the end goes back up a level or finishes the
     * type.
     */
    private int mLoadingCategory1 = -1;
    private int mLoadingSubCategory1 = -1;

    private int mLoadingCategory2 = -1;
    private int mLoadingSubCategory2 = -1;

    private int mLoadingCategory3 = -1;
    private int mLoadingSubCategory3 = -1;

    private int mLoadingGalleryCate = -1;

    private int mLoadingThemeCate = -1;

    private int mLoadingEventCate = -1;

    private int mLoadingListThemeAds = -1;
    private int mLoadingListSubThemeAds = -1;
    private int mLoadingListAds = -1;

    /**
     * Example with 2 categories. The handler sets -1, and this call makes it 0 and requests that
     * category's events. The GET_EVENT_LANGUAGE handler calls again (1, the second category), then
     * again (2, past the end), which stores the version if above 0, removes UPDATE_EVENT and
     * checks the round.
     */
    private void loadNextEventCategory() {
        mLoadingEventCate++;
        if (mLoadingEventCate < mListEventCate.size()) {
            EventCategory item = mListEventCate.get(mLoadingEventCate);
            mWSGetEvents.getEvents(Long.parseLong(mArticleID), item.getId(), "US", mSessionManager.getLanguage("en"));
        }
        else {
            Log.i(TAG, "Finish Update Event");
            if (mUpdating.containsKey(UpdateType.UPDATE_EVENT) && mUpdating.get(UpdateType.UPDATE_EVENT).version > 0)
                mSessionManager.setEventVersion(mUpdating.get(UpdateType.UPDATE_EVENT).version);
            mUpdating.remove(UpdateType.UPDATE_EVENT);
            if (isUpdateAll)
                checkToFinishUpdateAll();
        }
    }

    /**
     * Example with 1 theme holding 1 sub-theme that has 2 ads. Theme 0's sub-theme 0 gets its ads,
     * then the images of ad 0 and ad 1. loadNextAds reaches 2 and calls loadNextSubThemeAds, which
     * reaches 1 and calls this method, which reaches 1 and ends the type.
     */
    private void loadNextThemeAds() {
        mLoadingListThemeAds++;
        if (mLoadingListThemeAds < mListThemeAds.size()) {
            SubTheme st = mListThemeAds.get(mLoadingListThemeAds);
            mWSGetAds.getSubThemeList(SERVICE_APP_CODE, st.getID(), mSessionManager.getLanguage("en"), "US");
        }
        else {
            Log.i(TAG, "Finish Update Announceo");
            if (mUpdating.containsKey(UpdateType.UPDATE_ANNONCEO) && mUpdating.get(UpdateType.UPDATE_ANNONCEO).version > 0)
                mSessionManager.setAnnonceVersion(mUpdating.get(UpdateType.UPDATE_ANNONCEO).version);
            mUpdating.remove(UpdateType.UPDATE_ANNONCEO);
            if (isUpdateAll)
                checkToFinishUpdateAll();
        }
    }

    /**
     * Middle level of the ads chain: past the last sub-theme it returns to the next theme.
     */
    private void loadNextSubThemeAds() {
        mLoadingListSubThemeAds++;
        if (mLoadingListSubThemeAds < mListSubThemeAds.size()) {
            SubTheme subTheme = mListSubThemeAds.get(mLoadingListSubThemeAds);
            mWSGetAds.getAdsList(SERVICE_APP_CODE, subTheme.getID(), "US");
        }
        else loadNextThemeAds();
    }

    /**
     * Bottom level of the ads chain: past the last ad it returns to the next sub-theme.
     */
    private void loadNextAds() {
        mLoadingListAds++;
        if (mLoadingListAds < mListAds.size()) {
            AdsItem item = mListAds.get(mLoadingListAds);
            mWSGetAds.getImages(item.getId(), "US");
        }
        else loadNextSubThemeAds();
    }

    /**
     * Past the last category, MyApps ends only if it is still in mUpdateAll. A chain whose type an
     * error has already removed therefore does nothing more.
     */
    private void loadNextThemeCategory() {
        mLoadingThemeCate++;
        if (mLoadingThemeCate < mListThemeCate.size()) {
            ThemeCategory item = mListThemeCate.get(mLoadingThemeCate);
            mWSGetThemes.getThemes(SERVICE_APP_CODE, item.getID(), mSessionManager.getLanguage("en"));
        }
        else if (mUpdateAll.contains(UpdateType.UPDATE_MYAPPS)) {
            mUpdateAll.remove(UpdateType.UPDATE_MYAPPS);
            Log.i(TAG, "Finish Update MyApps");
            checkToFinishUpdateAll();
        }
    }

    /**
     * Past the last category, the pictures type ends only if its entry is still in mUpdating; the
     * version is stored only if above 0.
     */
    private void loadNextGalleryItem() {
        mLoadingGalleryCate++;
        if (mLoadingGalleryCate < mListGalleryCate.size()) {
            GalleryCategory item = mListGalleryCate.get(mLoadingGalleryCate);
            mWSGetPictures.getPicturesGallery(item.getId(), "US");
        } else if (mUpdating.containsKey(UpdateType.UPDATE_PICTURES)) {
            if (mUpdating.get(UpdateType.UPDATE_PICTURES).version > 0)
                mSessionManager.setGalleryVersion(mUpdating.get(UpdateType.UPDATE_PICTURES).version);
            mUpdating.remove(UpdateType.UPDATE_PICTURES);
            if (isUpdateAll)
                checkToFinishUpdateAll();
            Log.i(TAG, "Finish Update Picture");
        }
    }

    // Store1
    private void loadNextStore1Category() {
        // Example with categories [A, B], where A has two sub-categories and B none. A's
        // sub-categories come first, then the items of each. loadNextStore1SubCategory passes the
        // end and calls here, and index 1 requests B's sub-categories. The empty list falls
        // through, and index 2 passes the end, so store 1 ends.
        mLoadingCategory1++;
        if (mLoadingCategory1 < mStoreCategories1.size()) {
            Log.i(TAG, "Updating store1 cat: " + mLoadingCategory1 + " of " + mStoreCategories1.size());
            mWSStore1.getStoreSubCategory(mStore1ID, this.mStoreCategories1.get(mLoadingCategory1).getID(), mSessionManager.getLanguage("en"), "US");
        } else {
            Log.i(TAG, "Finish update store1");
            if (mUpdating.containsKey(UpdateType.UPDATE_STORE1)) {
                if (mUpdating.get(UpdateType.UPDATE_STORE1).version > 0)
                    mSessionManager.setStore1Version(mUpdating.get(UpdateType.UPDATE_STORE1).version);
                mUpdating.remove(UpdateType.UPDATE_STORE1);
                if (isUpdateAll)
                    checkToFinishUpdateAll();
            }
        }
    }

    /**
     * Requests items for each sub-category of the current category; past the last one it moves on
     * to the next category.
     */
    private void loadNextStore1SubCategory() {
        mLoadingSubCategory1++;
        if (mLoadingSubCategory1 < mStoreSubCategories1.size()) {
            Log.i(TAG, "Updating store1 subcat: " + mLoadingSubCategory1 + " of " + mStoreSubCategories1.size());
            mWSStore1.getStoreItems(mStore1ID, mStoreSubCategories1.get(mLoadingSubCategory1).getID(), mSessionManager.getLanguage("en"), "US");
        } else
            loadNextStore1Category();
    }

    // Store2
    private void loadNextStore2Category() {
        // Same walk as store 1, over store 2's lists, cursors and control.
        mLoadingCategory2++;
        if (mLoadingCategory2 < mStoreCategories2.size()) {
            Log.i(TAG, "Update store2 cat: " + mLoadingCategory2 + " of " + mStoreCategories2.size());
            mWSStore2.getStoreSubCategory(mStore2ID, this.mStoreCategories2.get(mLoadingCategory2).getID(), mSessionManager.getLanguage("en"), "US");
        } else {
            Log.i(TAG, "Finish update store2");
            if (mUpdating.containsKey(UpdateType.UPDATE_STORE2)) {
                if (mUpdating.get(UpdateType.UPDATE_STORE2).version > 0)
                    mSessionManager.setStore2Version(mUpdating.get(UpdateType.UPDATE_STORE2).version);
                mUpdating.remove(UpdateType.UPDATE_STORE2);
                if (isUpdateAll)
                    checkToFinishUpdateAll();
            }
        }
    }

    private void loadNextStore2SubCategory() {
        mLoadingSubCategory2++;
        if (mLoadingSubCategory2 < mStoreSubCategories2.size()) {
            Log.i(TAG, "Updating store2 subcat: " + mLoadingSubCategory2 + " of " + mStoreSubCategories2.size());
            mWSStore2.getStoreItems(mStore2ID, mStoreSubCategories2.get(mLoadingSubCategory2).getID(), mSessionManager.getLanguage("en"), "US");
        } else
            loadNextStore2Category();
    }

    // Store3
    private void loadNextStore3Category() {
        // Same walk as store 1, over store 3's lists, cursors and control.
        mLoadingCategory3++;
        if (mLoadingCategory3 < mStoreCategories3.size()) {
            Log.i(TAG, "Updating store3 cat: " + mLoadingCategory3 + " of " + mStoreCategories3.size());
            mWSStore3.getStoreSubCategory(mStore3ID, this.mStoreCategories3.get(mLoadingCategory3).getID(), mSessionManager.getLanguage("en"), "US");
        } else {
            Log.i(TAG, "Finish update store3");
            if (mUpdating.containsKey(UpdateType.UPDATE_STORE3)) {
                if (mUpdating.get(UpdateType.UPDATE_STORE3).version > 0)
                    mSessionManager.setStore3Version(mUpdating.get(UpdateType.UPDATE_STORE3).version);
                mUpdating.remove(UpdateType.UPDATE_STORE3);
                if (isUpdateAll)
                    checkToFinishUpdateAll();
            }
        }
    }

    private void loadNextStore3SubCategory() {
        mLoadingSubCategory3++;
        if (mLoadingSubCategory3 < mStoreSubCategories3.size()) {
            Log.i(TAG, "Updating store3 subcat: " + mLoadingSubCategory3 + " of " + mStoreSubCategories3.size());
            mWSStore3.getStoreItems(mStore3ID, mStoreSubCategories3.get(mLoadingSubCategory3).getID(), mSessionManager.getLanguage("en"), "US");
        } else
            loadNextStore3Category();
    }

    private long getStoreId() {
        // Returns the ID of the first store whose MagasinTypeId is 10 or 11, checking stores 1 to
        // 3 in order. Example: types 1, 11 and 10 give StoreId2. A missing type reads as "1",
        // which matches nothing; with no match the result is 0.
        int magasin = Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId1", "1"));
        if (magasin == 10 || magasin == 11) {
            return Long.parseLong(mTAConfigs.getConfig("StoreId1", "0"));
        }
        else {
            magasin = Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId2", "1"));
            if (magasin == 10 || magasin == 11) {
                return Long.parseLong(mTAConfigs.getConfig("StoreId2", "0"));
            }
            else {
                magasin = Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId3", "1"));
                if (magasin == 10 || magasin == 11) {
                    return Long.parseLong(mTAConfigs.getConfig("StoreId3", "0"));
                }
            }
        }
        return 0;
    }

    private void reloadIsShowParam() {
        // A switch is true only when its config is exactly "true"; a missing value or any other
        // value gives false. MyApps has no config and is always on.
        isShowStore1      = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag"));
        isShowStore2      = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag2"));
        isShowStore3      = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag3"));
        isShowEvent       = "true".equals(mTAConfigs.getConfig("PlaceIsShowEvent"));
        isShowNews        = "true".equals(mTAConfigs.getConfig("PlaceIsShowNews"));
        isShowPicture     = "true".equals(mTAConfigs.getConfig("PlaceIsGallery"));
        isShowMyContact   = "true".equals(mTAConfigs.getConfig("PlaceIsMyContact"));
        isShowMyVideo     = "true".equals(mTAConfigs.getConfig("PlaceIsShowVideo"));
        isShowMyCoupon    = "true".equals(mTAConfigs.getConfig("PlaceIsShowCoupon"));
        isShowMyPlace     = "true".equals(mTAConfigs.getConfig("PlaceIsShowPlace"));
        isShowAnnonceo    = "true".equals(mTAConfigs.getConfig("PlaceIsShowAnnonce"));
        isShowMyApps      = true;
        isShowCart        = "true".equals(mTAConfigs.getConfig("PlaceIsMCom"));
        isShowNotify      = "true".equals(mTAConfigs.getConfig("PlaceIsNotify"));
    }

    /**
     * Second half of the config-driven refresh, run after translations. isShow and arrUpdateType
     * are parallel arrays, and the receiver still applies its own switches, so cart is only
     * fetched when isShowCart is true. No is_update_all is sent; these types end the round through
     * mUpdateAll, and each of their handlers checks it.
     */
    private void updateMain() {
        isFail = false;
        reloadIsShowParam();
        reloadSomeParam();
        boolean[] isShow = {isShowMyApps, true, isShowNotify, true, true};
        int[] arrUpdateType = {UpdateType.UPDATE_MYAPPS, UpdateType.UPDATE_CART, UpdateType.UPDATE_NOTIFY, UpdateType.UPDATE_SETTINGS, UpdateType.UPDATE_HOME};
        Intent i = new Intent(UpdateService.ACTION_UPDATE);
        for (int k = 0; k < arrUpdateType.length; k++) {
            if (isShow[k]) {
                i.putExtra("type", arrUpdateType[k]);
                // a copy, as the system makes at sending: the next pass changes "type" in i
                sendBroadcast(new Intent(i));
            }
        }
    }

    /**
     * Refreshes every enabled type at once. Clearing both collections forgets any requests already
     * in flight, although their responses still arrive and are handled. UPDATE_ALL is put with
     * version 0, so setAppVersion is not called when this round ends. The 17-entry isShow and
     * arrUpdateType arrays are parallel.
     */
    private void updateAll() {
        isFail = false;
        reloadIsShowParam();
        reloadSomeParam();
        mUpdating.clear();
        mUpdateAll.clear();
        mUpdating.put(UpdateType.UPDATE_ALL, new UpdateBean(UpdateType.UPDATE_ALL, 0));
        boolean[] isShow = {true, isShowAnnonceo, isShowCart, isShowEvent, true, isShowMyApps, isShowMyContact, isShowMyCoupon, isShowMyPlace,
                isShowMyVideo, isShowNews, isShowNotify, isShowPicture, true, isShowStore1, isShowStore2, isShowStore3};
        int[] arrUpdateType = {UpdateType.UPDATE_ALERT, UpdateType.UPDATE_ANNONCEO, UpdateType.UPDATE_CART, UpdateType.UPDATE_EVENT, UpdateType.UPDATE_HOME, UpdateType.UPDATE_MYAPPS,
                UpdateType.UPDATE_MYCONTACTS, UpdateType.UPDATE_MYCOUPONS, UpdateType.UPDATE_MYPLACES, UpdateType.UPDATE_MYVIDEOS, UpdateType.UPDATE_NEWS, UpdateType.UPDATE_NOTIFY, UpdateType.UPDATE_PICTURES, UpdateType.UPDATE_SETTINGS, UpdateType.UPDATE_STORE1, UpdateType.UPDATE_STORE2, UpdateType.UPDATE_STORE3};
        Intent i = new Intent(UpdateService.ACTION_UPDATE);
        i.putExtra("is_update_all", true);
        // Each shown type tracked in mUpdating is added to mUpdateAll before its broadcast goes
        // out; the other types mark themselves when received. The one Intent is reused with
        // "type" overwritten on each pass.
        for (int k = 0; k < arrUpdateType.length; k++) {
            if (isShow[k]) {
                if (isTrackedInUpdating(arrUpdateType[k]))
                    mUpdateAll.add(arrUpdateType[k]);
                i.putExtra("type", arrUpdateType[k]);
                sendBroadcast(i);
            }
        }
    }

    // Types whose round progress is followed through mUpdating and that call checkToFinishUpdateAll.
    private boolean isTrackedInUpdating(int type) {
        // Alert is excluded even though it uses mUpdating, which keeps it out of update-all
        // rounds.
        return type != UpdateType.UPDATE_ALERT && type != UpdateType.UPDATE_HOME && type != UpdateType.UPDATE_MYAPPS
                && type != UpdateType.UPDATE_CART && type != UpdateType.UPDATE_NOTIFY && type != UpdateType.UPDATE_SETTINGS;
    }

    /**
     * First prunes the tracked types that have left mUpdating; the other types leave mUpdateAll
     * only through their own handlers. Example: with {STORE1, MYAPPS} and STORE1 done, the set
     * prunes to {MYAPPS}, so nothing is sent yet. Success needs the UPDATE_ALL entry, an empty set
     * and isFail false. Without the entry, neither branch runs.
     */
    private void checkToFinishUpdateAll() {
        // An explicit Iterator is used so entries can be removed while iterating; removing inside
        // a for-each loop would throw ConcurrentModificationException.
        Iterator<Integer> it = mUpdateAll.iterator();
        while (it.hasNext()) {
            int type = it.next();
            if (isTrackedInUpdating(type) && !mUpdating.containsKey(type))
                it.remove();
        }
        if (mUpdating.containsKey(UpdateType.UPDATE_ALL) && mUpdateAll.size() == 0 && isFail == false) {
            UpdateBean update = mUpdating.get(UpdateType.UPDATE_ALL);
            if (update.version > 0)
                mSessionManager.setAppVersion(update.version);
            mUpdating.remove(UpdateType.UPDATE_ALL);
            sendBroadcast(new Intent(ACTION_UPDATE_ALL_COMPLETED));
            Log.i(TAG, "Finish Update All");
        } else if (isFail && mUpdating.containsKey(UpdateType.UPDATE_ALL)) {
            // Failure ends the round at once: the entry and the waiting set are dropped, and
            // listeners get is_success=false.
            mUpdating.remove(UpdateType.UPDATE_ALL);
            mUpdateAll.clear();
            Intent i = new Intent(UpdateService.ACTION_UPDATE_ALL_COMPLETED);
            i.putExtra("is_success", false);
            sendBroadcast(i);
        }
    }

    /**
     * Asks each control to cancel, then empties mUpdating. mUpdateAll and the chain cursors are
     * left as they are.
     */
    private void cancelAll() {
        if (mWSConfigs != null) {
            mWSConfigs.cancel();
        }
        if (mWSGetAds != null) {
            mWSGetAds.cancel();
        }
        if (mWSGetContacts != null) {
            mWSGetContacts.cancel();
        }
        if (mWSGetCoupons != null) {
            mWSGetCoupons.cancel();
        }
        if (mWSGetEventCategories != null) {
            mWSGetEventCategories.cancel();
        }
        if (mWSGetEventCategories != null) {
            mWSGetEventCategories.cancel();
        }
        if (mWSGetEvents != null) {
            mWSGetEvents.cancel();
        }
        if (mWSGetEventsHome != null) {
            mWSGetEventsHome.cancel();
        }
        if (mWSGetEventsNewsHome != null) {
            mWSGetEventsNewsHome.cancel();
        }
        if (mWSGetLanguage != null) {
            mWSGetLanguage.cancel();
        }
        if (mWSGetNews != null) {
            mWSGetNews.cancel();
        }
        if (mWSGetNewsHome != null) {
            mWSGetNewsHome.cancel();
        }
        if (mWSGetNotify != null) {
            mWSGetNotify.cancel();
        }
        if (mWSGetPictures != null) {
            mWSGetPictures.cancel();
        }
        if (mWSGetPictures != null) {
            mWSGetPictures.cancel();
        }
        if (mWSGetPlaceEvent != null) {
            mWSGetPlaceEvent.cancel();
        }
        if (mWSGetPlaces != null) {
            mWSGetPlaces.cancel();
        }
        if (mWSGetThemeCates != null) {
            mWSGetThemeCates.cancel();
        }
        if (mWSGetThemes != null) {
            mWSGetThemes.cancel();
        }
        if (mWSGetVersion != null) {
            mWSGetVersion.cancel();
        }
        if (mWSGetVideos != null) {
            mWSGetVideos.cancel();
        }
        if (mWSStore1 != null) {
            mWSStore1.cancel();
        }
        if (mWSStore2 != null) {
            mWSStore2.cancel();
        }
        if (mWSStore3 != null) {
            mWSStore3.cancel();
        }
        if (mWSTranslations != null) {
            mWSTranslations.cancel();
        }
        if (mWsGetAlertDevice != null) {
            mWsGetAlertDevice.cancel();
        }
        mUpdating.clear();
    }

    /**
     * For each tab logo key that has a config value, deletes the file Universal Image Loader
     * cached for that URL, so the logo is downloaded again. It must run before new configs
     * overwrite those URLs.
     */
    private void clearCacheMainData() {
        String[] keys = {
            "TabLogoStore", "TabLogoLocation", "TabLogoGallery", "TabLogoGallery", "TabLogoEvent", "TabLogoNews", "TabLogoCoupon",
                    "TabLogoChoose", "TabLogoProfile", "TabLogoVideo", "TabLogoPlace", "TabLogoSite", "TabLogoCart", "TabLogoStore2",
                    "TabLogoStore3", "TabLogoSite2", "TabLogoSite3", "PlaceTabLogo", "TabLogoQuestion", "TabLogoFidel", "TabLogoMember",
                    "TabLogoAnnonce", "TabLogoRssFeed1", "TabLogoRssFeed2", "TabLogoRssFeed3", "TabLogoShare", "TabLogoQRReader", "TabLogoMyContact",
                    "TabLogoFavori", "TabLogoNotify", "TabLogoNotify2", "TabLogoPostCard", "TabLogoForm", "TabLogoBRReader", "TabLogoRFReader",
                    "TabLogoIBReader", "TabLogoSpecific", "TabLogoLangue", "TabHomeLogo", "TabHomeLogo", "TabLogoContact"
        };
        for (String key : keys) {
            // Keys with no config value are skipped, so no cache lookup is made for them.
            if (key == null || mTAConfigs.getConfig(key) == null) continue;
            File file = ImageLoader.getInstance().getDiscCache().get(mTAConfigs.getConfig(key));
            if (file.exists())
                file.delete();
        }
    }

}
