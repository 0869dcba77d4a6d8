/*
 * Shows a home slider of event and news items with a configurable header, background, message and
 * social links. loadData first reads the cached items from EventsNewsTableAdapter and requests
 * them from HomeEventNewsWSControl only when the cache is empty. onConnectionDone stores the
 * parsed reply in the cache, keeping each item's list index, and then fills the pager. mItems is
 * shared by loadData, onConnectionDone, setAdapter and initIndicator, and the pager and indicator
 * are both built from it. Auto-sliding is driven by SliderAdapter, started once pages exist and
 * stopped and restarted with onPause and onResume.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.SliderAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsNewsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.HomeEventNewsWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.FixedSpeedScroller;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.reflect.Field;
import java.util.List;

import net.sollatra.mobileintra.R;

public class SliderFragment extends BaseFragment implements
        WebServiceCommunicatorListener, View.OnClickListener
{

    /**
     * Visible only while a home request is open; hidden again on both success and error.
     */
    private View mLayoutProgressBar;
    /**
     * Serves two roles: the "no data" label, and after an error a tap target that retries
     * loadData.
     */
    private TextView mTvNodata;
    // Slider variables
    private ViewPager mPager;
    private LinearLayout mLayoutIndicator;
    /**
     * Holds the scroller injected into the pager by reflection in initComponents; stays null if
     * that injection fails.
     */
    private FixedSpeedScroller mScroller;
    private SliderAdapter mAdapter;
    private ImageView mImvMenu, mImvBackground;
    /**
     * The list currently shown, either read from the cache or parsed from the last reply.
     */
    private List<EventNews> mItems;
    private EventsNewsTableAdapter mTableAdapter;
    private ConfigsTableAdapter mTAConfigs;

    private TranslationsTableAdapter mTATranslations;
    private SessionManager mSessionManager;
    private HomeEventNewsWSControl mWSGetEventsNewsHome;
    /**
     * Sent with the home request; "0" until initComponents reads the "articleid" config entry,
     * which also defaults to "0".
     */
    private String articleID = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Only inflates the layout; all view lookups wait until initComponents, once getView() is
        // available.
        return inflater.inflate(R.layout.fragment_slider, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // loadData uses the table adapter and web control created in initComponents, so those must
        // exist by this point.
        loadData();
    }

    @Override
    protected void initComponents()
    {
        mTAConfigs = new ConfigsTableAdapter(getActivity());
        mWSGetEventsNewsHome = new HomeEventNewsWSControl(getActivity(), this);
        mTableAdapter = new EventsNewsTableAdapter(getActivity());
        mSessionManager = new SessionManager(getActivity());
        mTATranslations = new TranslationsTableAdapter(getActivity());

        mPager = (ViewPager) getView().findViewById(R.id.viewpager);

        // Resize banner
        View frmSlider = getView().findViewById(R.id.frm_slider);
        // Assumes the slider frame's parent is a LinearLayout, since its params are cast to
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frmSlider.getLayoutParams();
        layoutParams.width = IApplication.SCREEN_WIDTH;
        // Keeps a 3:2 banner: the int product is divided as a double and then truncated, so a
        // width of 1080 gives 2160 / 3.0 = 720 and a width of 1000 gives 666.67, stored as 666.
        layoutParams.height = (int) (IApplication.SCREEN_WIDTH * 2 / 3.0);
        frmSlider.setLayoutParams(layoutParams);
        frmSlider.requestLayout();

        mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
        mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
        mLayoutIndicator = (LinearLayout) getView().findViewById(
                R.id.layout_indicator);
        mImvMenu = (ImageView) getView().findViewById(R.id.imv_menu);
        // The menu icon comes from the "PlaceTabLogo" config URL, with the built-in three-line
        // icon shown while loading, on failure or for an empty URL.
        String menuUrl = mTAConfigs.getConfig("PlaceTabLogo");
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.ic_three_line)
                .showImageOnFail(R.drawable.ic_three_line)
                .showImageForEmptyUri(R.drawable.ic_three_line)
                .displayer(new SimpleBitmapDisplayer()).build();
        // Images are cached in memory and on disc and decoded as RGB_565, downsampled by powers of
        // two to reduce memory use.
        ImageLoader.getInstance().displayImage(menuUrl, mImvMenu, options);

        mImvBackground = (ImageView) getView().findViewById(R.id.imv_bg_home);
        options = new DisplayImageOptions.Builder().cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.bg_splash)
                .showImageOnFail(R.drawable.bg_splash)
                .showImageForEmptyUri(R.drawable.bg_splash)
                .displayer(new SimpleBitmapDisplayer()).build();
        // The home background uses the same cache and decode settings, falling back to the splash
        // drawable.
        ImageLoader.getInstance().displayImage(
                mTAConfigs.getConfig("VerticalMainPhoto"), mImvBackground,
                options);

        mTvNodata.setText(mTATranslations.getTranslation("no_event",
                "No data available").getValue());
        // Must be read before loadData runs, because the network request passes it as the article
        // id.
        articleID = mTAConfigs.getConfig("articleid", "0");

        final TextView tvMessage = (TextView) getView().findViewById(
                R.id.tv_message);

        // The colour keys hold hex without '#', which is added before parsing. With no
        // "color_text_home" entry neither key is read, and the layout colour stays.
        String color = mTAConfigs.getConfig("color_text_home", null);
        if (color != null)
        {
            try
            {
                tvMessage.setTextColor(Color.parseColor("#" + color));
            }
            catch (Exception e)
            {
                // Reached for any exception from the first parse; "color_text" is then tried as a
                // second choice.
                final String value = mTAConfigs.getConfig("color_text");
                try
                {
                    tvMessage.setTextColor(Color.parseColor("#" + value));
                }
                catch (IllegalArgumentException ignored)
                {
                    // Neither colour parses, so the layout's colour is kept.
                }
            }
        }

        // Chooses the message: "PlaceAppMessage" if non-empty. Otherwise, only when "PlaceIsTitle"
        // is exactly "true", "article_titre" is used, with "Home" as its default.
        String message = mTAConfigs.getConfig("PlaceAppMessage");
        if ((message == null || message.length() == 0)
                && "true".equals(mTAConfigs.getConfig("PlaceIsTitle")))
            message = mTAConfigs.getConfig("article_titre", "Home");

        // An empty or null result leaves the layout's own text in place.
        if (message != null && message.length() > 0)
            tvMessage.setText(message);

        try
        {
            // Improve scroller duration
            Class<ViewPager> viewpager = ViewPager.class;
            Field scroller;
            // Replaces ViewPager's private scroller field with a FixedSpeedScroller built on the
            // pager's static interpolator, so page changes keep the same easing. If either field
            // is absent, the exceptions below are swallowed and the default scroller stays.
            scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = viewpager.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            mScroller = new FixedSpeedScroller(getActivity(),
                    (Interpolator) interpolator.get(null));
            // Must run after mPager is found above, since the field is set on that instance.
            scroller.set(mPager, mScroller);
        }
        catch (NoSuchFieldException e)
        {
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }

        // Runs last because it reads mTAConfigs and mTATranslations, which are created at the top
        // of this method.
        initsSocialMenu();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void addListener()
    {
        // Only the menu icon is wired here; the social icons get their listeners in
        // initsSocialMenu, and only when their URL is configured.
        mImvMenu.setOnClickListener(this);
    }

    public void loadData()
    {
        // A non-empty cache is shown directly and the network is skipped. Only an empty or null
        // cache triggers a request, using the saved language or "en", with region "US".
        mItems = mTableAdapter.getAll();

        if (mItems != null && !mItems.isEmpty())
            setAdapter(mItems);
        else
            mWSGetEventsNewsHome.getEventNews(articleID,
                    mSessionManager.getLanguage("en"), "US");
    }

    /**
     * Only the empty check uses the argument; the indicator and the adapter are both built from
     * mItems. Callers pass mItems, so the two are the same list.
     */
    private void setAdapter(List<EventNews> events)
    {
        if (events == null || events.size() == 0)
        {
            // On empty input the pager and adapter are left as they were.
            mTvNodata.setVisibility(View.VISIBLE);
        }
        else
        {
            mTvNodata.setVisibility(View.GONE);
            // The pager may have been hidden by a previous error
            mPager.setVisibility(View.VISIBLE);
            // The dots must be rebuilt before the adapter, which receives the indicator layout.
            initIndicator();
            mPager.setAdapter(mAdapter = new SliderAdapter(getActivity(), mPager,
                    mLayoutIndicator, mItems));
            // Opens on page index 1 rather than 0; how that index maps to an item is decided by
            // SliderAdapter.
            mPager.setCurrentItem(1);
            startSlide();
        }
    }

    private void initIndicator()
    {
        // Clears old dots so a reload does not add to them. Then one dot is added per item, and
        // dot 0 is selected: three items give three dots with the first one highlighted.
        mLayoutIndicator.removeAllViews();
        for (int i = 0; i < mItems.size(); i++)
        {
            View v = LayoutInflater.from(getActivity()).inflate(
                    R.layout.slider_indicator, mLayoutIndicator, false);
            mLayoutIndicator.addView(v);
            if (i == 0)
            {
                v.setSelected(true);
            }
        }
    }

    public void startSlide()
    {
        // Assumes setAdapter has already created mAdapter.
        mAdapter.startSlide();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restarts sliding after a pause only when pages exist and sliding is not already running,
        // so the adapter is never started twice.
        if (mAdapter != null && mAdapter.getCount() > 0
                && !mAdapter.isSlideStarted())
            startSlide();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the auto-slide while the fragment is not visible; onResume restarts it.
        if (mAdapter != null)
            mAdapter.stopSlide();
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl,
                                 WebServiceCommunicator.WebServiceFlag webFlag)
    {
        mLayoutProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl,
                                  WebServiceCommunicator.WebServiceFlag webFlag, String error)
    {
        mLayoutProgressBar.setVisibility(View.GONE);
        // The progress bar is hidden first so the error state is not covered by it.
        setError(error);
    }

    private void setError(String error)
    {
        // Hides the pager, shows the label with an error indicator, and makes the label clickable
        // so a tap calls loadData to retry.
        mPager.setVisibility(View.GONE);
        mTvNodata.setVisibility(View.VISIBLE);
        mTvNodata.setError(error);
        mTvNodata.setOnClickListener(this);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl,
                                 WebServiceCommunicator.WebServiceFlag webFlag, String response)
    {
        mLayoutProgressBar.setVisibility(View.GONE);
        // Only the home event/news reply is handled; other flags just hide the progress bar.
        if (webFlag == WebServiceCommunicator.WebServiceFlag.GET_EVENT_NEWS_HOME)
        {
            mItems = mWSGetEventsNewsHome.parseEventNews(response);

            // Replaces the whole cache. Each item is stored with its list index, so a later
            // loadData reads back the same set that is displayed now.
            mTableAdapter.clear();
            for (int i = 0; i < mItems.size(); i++)
                mTableAdapter.addEvent(mItems.get(i), i);
            setAdapter(mItems);
        }
    }

    @Override
    public void onDestroyView()
    {
        if (mWSGetEventsNewsHome != null)
        {
            // Cancels the home request and drops the reference before the view is torn down;
            // initComponents must create a new control before loadData can request again.
            mWSGetEventsNewsHome.cancel();
            mWSGetEventsNewsHome = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v)
    {
        if (v == mTvNodata)
        {
            loadData();
        }
        else if (v == mImvFacebook)
        {
            // Each social icon's tag holds its translated label, passed as the browser title (""
            // when there is no tag), with the configured URL as the link.
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
                    mSFacebookURL);
        }
        else if (v == mImvDailyMotion)
        {
            // DailyMotion is the only link with a suffix: "/#/" is appended to the configured URL.
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
                    mSDailyMotionURL + "/#/");
        }
        else if (v == mImvGooglePlus)
        {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
                    mSGooglePlusURL);
        }
        else if (v == mImvLinked)
        {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
                    mSLinkedURL);
        }
        else if (v == mImvTwitter)
        {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
                    mSTwitterURL);
        }
        else if (v == mImvYoutube)
        {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
                    mSYoutubeURL);
        }
        else if (v == mImvInstagram)
        {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
                    mSInstagramURL);
        }
        else if (v == mImvVine)
        {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
                    mSVineURL);
        }
        else if (v == mImvSettingLanguage)
        {
            // Opens language selection with request code 1, sliding in from the right; the icon is
            // hidden in initsSocialMenu, so this branch is reached only if it is shown elsewhere.
            Intent i = new Intent(getActivity(), LanguageActivity.class);
            startActivityForResult(i, 1);
            getActivity().overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
        else if (v == mImvMenu)
        {
            ((DashboardFragmentActivity) getActivity()).onNavigation(v);
        }
    }

    // //// Social View Controller
    private ImageView mImvFacebook, mImvDailyMotion, mImvGooglePlus,
            mImvLinked, mImvTwitter, mImvYoutube, mImvInstagram, mImvVine,
            mImvSettingLanguage;
    /**
     * The social-menu container; six icons are found inside it, while Instagram, Vine and the
     * language icon are found in the whole fragment view.
     */
    private View mHeaderView;
    private String mSFacebookURL, mSDailyMotionURL, mSGooglePlusURL,
            mSLinkedURL, mSTwitterURL, mSYoutubeURL, mSInstagramURL, mSVineURL;

    /**
     * Each link follows the same rule: a null config URL hides the icon. Otherwise the icon is
     * shown, tagged with its translated label (English default) for the browser title, and made
     * clickable. An empty but non-null URL still shows the icon.
     */
    private void initsSocialMenu()
    {
        mHeaderView = getView().findViewById(R.id.social_menu);
        mImvDailyMotion = (ImageView) mHeaderView
                .findViewById(R.id.imv_dailymotion);
        mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
        mImvGooglePlus = (ImageView) mHeaderView
                .findViewById(R.id.imv_googleplus);
        mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
        mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
        mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
        mImvInstagram = (ImageView) getView().findViewById(R.id.imv_instagram);
        mImvVine = (ImageView) getView().findViewById(R.id.imv_vine);
        mImvSettingLanguage = (ImageView) getView().findViewById(
                R.id.imv_setting_language);

        // A null default is passed explicitly so that "not configured" can be told apart, since
        // that decides visibility below.
        mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
        mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
        mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
        mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
        mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
        mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
        mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
        mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

        if (mSFacebookURL == null)
            mImvFacebook.setVisibility(View.GONE);
        else
        {
            mImvFacebook.setVisibility(View.VISIBLE);
            mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb",
                    "Facebook").getValue());
            mImvFacebook.setOnClickListener(this);
        }

        if (mSDailyMotionURL == null)
            mImvDailyMotion.setVisibility(View.GONE);
        else
        {
            mImvDailyMotion.setVisibility(View.VISIBLE);
            mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm",
                    "DailyMotion").getValue());
            mImvDailyMotion.setOnClickListener(this);
        }

        if (mSYoutubeURL == null)
            mImvYoutube.setVisibility(View.GONE);
        else
        {
            mImvYoutube.setVisibility(View.VISIBLE);
            mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt",
                    "Youtube").getValue());
            mImvYoutube.setOnClickListener(this);
        }

        if (mSTwitterURL == null)
            mImvTwitter.setVisibility(View.GONE);
        else
        {
            mImvTwitter.setVisibility(View.VISIBLE);
            mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw",
                    "Twitter").getValue());
            mImvTwitter.setOnClickListener(this);
        }

        if (mSLinkedURL == null)
            mImvLinked.setVisibility(View.GONE);
        else
        {
            mImvLinked.setVisibility(View.VISIBLE);
            mImvLinked.setTag(mTATranslations.getTranslation("menu_lk",
                    "Linkedin").getValue());
            mImvLinked.setOnClickListener(this);
        }

        if (mSGooglePlusURL == null)
            mImvGooglePlus.setVisibility(View.GONE);
        else
        {
            mImvGooglePlus.setVisibility(View.VISIBLE);
            mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp",
                    "Google +").getValue());
            mImvGooglePlus.setOnClickListener(this);
        }

        if (mSInstagramURL == null)
            mImvInstagram.setVisibility(View.GONE);
        else
        {
            mImvInstagram.setVisibility(View.VISIBLE);
            mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig",
                    "Instagram").getValue());
            mImvInstagram.setOnClickListener(this);
        }

        if (mSVineURL == null)
            mImvVine.setVisibility(View.GONE);
        else
        {
            mImvVine.setVisibility(View.VISIBLE);
            mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine")
                    .getValue());
            mImvVine.setOnClickListener(this);
        }

        // The language icon is always hidden here, whatever the configuration.
        mImvSettingLanguage.setVisibility(View.GONE);
    }

    /**
     * BrowserActivity receives the title and the URL under the "_title" and "_url" extras.
     */
    private void openBrowser(String title, String link)
    {
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("_title", title);
        intent.putExtra("_url", link);
        getActivity().startActivity(intent);
    }
}
