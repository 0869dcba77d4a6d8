/*
 * Shows the home list of events under a header row of social-link icons, plus a no-data text that
 * doubles as a retry button after a failed load. loadData takes events from memory first, then
 * from the local events-home table, and only when both are empty asks the web service for them.
 * onConnectionDone then replaces the local table's rows with the server's list and binds it
 * through setAdapter. mEvents is shared by the adapter, the click handlers and the loader, so it
 * must always hold the list that is currently bound. loadData relies on the views and table
 * adapters that initComponents creates, so it can only run after them.
 */
package com.pribedor.placeapp.fragments.events;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.EventVerticalDetailsActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.EventVerticalAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsHomeTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetEventsHomeWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.List;

import net.sollatra.mobileintra.R;

public class EventHomeVerticalFragment extends BaseFragment implements AdapterView.OnItemClickListener, WebServiceCommunicatorListener, View.OnClickListener {
	private ListView mListEvent;
	private TextView mTvNodata;
	private View mLayoutProgressBar;

	private EventsHomeTableAdapter mTAEventsHome;
	private TranslationsTableAdapter mTATranslations;
	private ConfigsTableAdapter mTAConfigs;
	private SessionManager mSessionManager;

	private GetEventsHomeWSControl mWSGetEventsHome;

	/**
	 * Currently bound events; null or empty means loadData must fetch again.
	 */
	private List<Event> mEvents;
	/**
	 * Read from the "articleid" config and sent with every web request.
	 */
	private long articleID = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list2, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called after super so the views and table adapters already exist when loadData touches
		// them.
		loadData();
	}

	@Override
	protected void initComponents() {
		mListEvent = (ListView) getView().findViewById(R.id.list);
		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);

		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mTAEventsHome = new EventsHomeTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTATranslations = new TranslationsTableAdapter(getActivity());

		// Translated empty-state text, with an English fallback when the key has no translation.
		mTvNodata.setText(mTATranslations.getTranslation("no_event", "No data available").getValue());
		// The config defaults to "0", but any stored value that is not numeric makes parseLong
		// throw NumberFormatException here.
		articleID = Long.parseLong(mTAConfigs.getConfig("articleid", "0"));
		
		// Adds 10dp, converted to pixels for the device density, above and below the list.
		int padding = (int) Utils.convertDpToPixel(10, getActivity());
		mListEvent.setPadding(0, padding, 0, padding);
		
		// The header has to be attached here, before loadData can set an adapter.
		addSocialMenu();
		
	}

	@Override
	protected void addListener() {
		mListEvent.setOnItemClickListener(this);
	}

	public void loadData() {
		if(mEvents == null || mEvents.size() == 0) {
			// Removes the retry listener that setError installed, so taps during a load don't
			// start a second one.
			mTvNodata.setOnClickListener(null);
			mEvents = mTAEventsHome.getEvents();
			if(mEvents == null || mEvents.isEmpty()) {
				if(mWSGetEventsHome == null) mWSGetEventsHome = new GetEventsHomeWSControl(getActivity(), this);
				// Sends the session language, defaulting to "en", and a count of 40; the result
				// comes back through onConnectionDone or onConnectionError.
				mWSGetEventsHome.getEvents(articleID, mSessionManager.getLanguage("en"), 40);
			} else setAdapter(mEvents);
		} else setAdapter(mEvents);
	}

	private void setAdapter(List<Event> events) {
		// Keeps the list that is being bound, because the adapter's click callback and onItemClick
		// both index into mEvents.
		mEvents = events;
		// When the list is empty, the no-data text is shown and the list keeps whatever visibility
		// it had.
		if(events == null || events.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
		} else {
			mTvNodata.setVisibility(View.GONE);
			mListEvent.setVisibility(View.VISIBLE);
			// The adapter's own item callback opens the same details screen as onItemClick,
			// passing the event and the host activity's nav title.
			mListEvent.setAdapter(new EventVerticalAdapter(getActivity(), mEvents, new EventVerticalAdapter.OnItemClickListener() {
				public void onItemClick(int position) {
					Intent intent = new Intent(getActivity(), EventVerticalDetailsActivity.class);
					intent.putExtra("item", mEvents.get(position));
					intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}					
			}));
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The social menu is a header row, so ListView positions are shifted by the header count;
		// with one header, tapping position 3 opens mEvents index 2.
		int realPos = position - mListEvent.getHeaderViewsCount();

		// Negative means the header itself was tapped, and that row has its own icon listeners.
		if (realPos < 0) {
			return;
		}
		
		Intent intent = new Intent(getActivity(), EventVerticalDetailsActivity.class);
		intent.putExtra("item", mEvents.get(realPos));
		intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		mLayoutProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		mLayoutProgressBar.setVisibility(View.GONE);
		setError(error);
	}

	private void setError(String error) {
		// Hiding the list also hides the social header, because the header is part of the list.
		mListEvent.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setError(error);
		// Makes the error text tappable; onClick then calls loadData to retry.
		mTvNodata.setOnClickListener(this);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		mLayoutProgressBar.setVisibility(View.GONE);
		switch (flag) {
		case GET_EVENT_HOME:
			// The parsed server list replaces the cache, and the table is cleared first, so it
			// ends up holding exactly this list with each event stored at its index i.
			mEvents = mWSGetEventsHome.parseEvents(response, true);
			mTAEventsHome.clearEvents();
			for(int i=0; i<mEvents.size(); i++) mTAEventsHome.addEvent(mEvents.get(i), i);
			setAdapter(mEvents);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		((BaseActivity) getActivity()).hideNavBtnRight();
		// Cancels any pending request and drops it, so a later loadData builds a new control.
		if (mWSGetEventsHome != null) {
			mWSGetEventsHome.cancel();
			mWSGetEventsHome = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v) {
		// Retry tap on the error text; each social icon opens its configured URL with the
		// translated label from its tag as the page title, or an empty title if there is no tag.
		if (v == mTvNodata) loadData();
		else if (v == mImvFacebook) {
			String title = v.getTag() == null ? "" : v.getTag().toString();
			openBrowser(title, mSFacebookURL);
		} else if (v == mImvDailyMotion) {
			String title = v.getTag() == null ? "" : v.getTag().toString();
			// The DailyMotion link is the only one that gets "/#/" appended to its configured URL.
			openBrowser(title, mSDailyMotionURL + "/#/");
		} else if (v == mImvGooglePlus) {
			String title = v.getTag() == null ? "" : v.getTag().toString();
			openBrowser(title, mSGooglePlusURL);
		} else if (v == mImvLinked) {
			String title = v.getTag() == null ? "" : v.getTag().toString();
			openBrowser(title, mSLinkedURL);
		} else if (v == mImvTwitter) {
			String title = v.getTag() == null ? "" : v.getTag().toString();
			openBrowser(title, mSTwitterURL);
		} else if (v == mImvYoutube) {
			String title = v.getTag() == null ? "" : v.getTag().toString();
			openBrowser(title, mSYoutubeURL);
		} else if (v == mImvInstagram) {
			String title = v.getTag() == null ? "" : v.getTag().toString();
			openBrowser(title, mSInstagramURL);
		} else if (v == mImvVine) {
			String title = v.getTag() == null ? "" : v.getTag().toString();
			openBrowser(title, mSVineURL);
		} else if (v == mImvSettingLanguage) {
			Intent i = new Intent(getActivity(), LanguageActivity.class);
			startActivityForResult(i, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	private View mHeaderView;
	private ImageView mImvDailyMotion;
	private ImageView mImvFacebook;
	private ImageView mImvGooglePlus;
	private ImageView mImvInstagram;
	private ImageView mImvLinked;
	private ImageView mImvTwitter;
	private ImageView mImvSettingLanguage;
	private ImageView mImvVine;
	private ImageView mImvYoutube;
	private String mSDailyMotionURL;
	private String mSFacebookURL;
	private String mSGooglePlusURL;
	private String mSInstagramURL;
	private String mSLinkedURL;
	private String mSTwitterURL;
	private String mSVineURL;
	private String mSYoutubeURL;

	@SuppressLint("InflateParams") private void addSocialMenu() {
		// Inflated with no parent because the ListView adopts it as a header; that is also why the
		// inflate lint warning is suppressed.
		mHeaderView	= getActivity().getLayoutInflater().inflate(R.layout.layout_social_menu, null);
		
		mImvDailyMotion = (ImageView) mHeaderView.findViewById(R.id.imv_dailymotion);
		mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
		mImvGooglePlus = (ImageView) mHeaderView.findViewById(R.id.imv_googleplus);
		mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
		mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
		mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
		mImvInstagram = (ImageView) mHeaderView.findViewById(R.id.imv_instagram);
		mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
		mImvSettingLanguage = (ImageView) mHeaderView.findViewById(R.id.imv_setting_language);

		mListEvent.addHeaderView(mHeaderView);

		// Each link is read from config with a null default, and a null hides that icon below.
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);
		
		// A configured link shows its icon, stores the translated label as the tag for onClick to
		// use as the title, and registers this fragment as the click listener.
		if (mSFacebookURL == null) {
			mImvFacebook.setVisibility(View.GONE);
		} else {
			mImvFacebook.setVisibility(View.VISIBLE);
			mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
			mImvFacebook.setOnClickListener(this);
		}
		
		if (mSDailyMotionURL == null) {
			mImvDailyMotion.setVisibility(View.GONE);
		} else {
			mImvDailyMotion.setVisibility(View.VISIBLE);
			mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());
			mImvDailyMotion.setOnClickListener(this);
		}
		
		if (mSYoutubeURL == null) {
			mImvYoutube.setVisibility(View.GONE);
		} else {
			mImvYoutube.setVisibility(View.VISIBLE);
			mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
			mImvYoutube.setOnClickListener(this);
		}
		
		if (mSTwitterURL == null) {
			mImvTwitter.setVisibility(View.GONE);
		} else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
			mImvTwitter.setOnClickListener(this);
		}
		
		if (mSLinkedURL == null) {
			mImvLinked.setVisibility(View.GONE);
		} else {
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
			mImvLinked.setOnClickListener(this);
		}
		
		if (mSGooglePlusURL == null) {
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}
		
		if (mSGooglePlusURL == null) {
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}

		if (mSInstagramURL == null) {
			mImvInstagram.setVisibility(View.GONE);
		} else {
			mImvInstagram.setVisibility(View.VISIBLE);
			mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig", "Instagram").getValue());
			mImvInstagram.setOnClickListener(this);
		}
		
		if (mSVineURL == null) {
			mImvVine.setVisibility(View.GONE);
		} else {
			mImvVine.setVisibility(View.VISIBLE);
			mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine").getValue());
			mImvVine.setOnClickListener(this);
		}

		// The language icon is hidden and never gets a listener here.
		mImvSettingLanguage.setVisibility(View.GONE);
	}
	
	/**
	 * BrowserActivity receives the page title in "_title" and the address in "_url".
	 */
	private void openBrowser(String title, String link) {
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("_title", title);
		intent.putExtra("_url", link);
		getActivity().startActivity(intent);
	}
}
