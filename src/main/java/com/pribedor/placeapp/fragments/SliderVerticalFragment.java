/*
 * Shows a list of event and news items under a header row of social icons and a language button,
 * and opens a detail screen for a tapped item. Items come from the local events table when it
 * holds any. Otherwise the home event-news web call runs, and onConnectionDone writes the parsed
 * items back into the table before binding them, so later loads skip the network. An icon appears
 * only when the configs table has a link for it, and it opens the in-app browser with its
 * translated label as the title. A failed call turns the no-data text into a retry button that
 * runs loadData again.
 */
package com.pribedor.placeapp.fragments;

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
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.SliderVerticalDetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.SliderVerticalAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsNewsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.HomeEventNewsWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.List;

import net.sollatra.mobileintra.R;

public class SliderVerticalFragment extends BaseFragment implements WebServiceCommunicatorListener,View.OnClickListener,AdapterView.OnItemClickListener{

	private TextView				mTvNodata;
	private View 					mLayoutProgressBar, mHeaderView;
	private ListView				mListView;
	private List<EventNews>			mItems;
	private HomeEventNewsWSControl mWSGetEventsNewsHome;
	private EventsNewsTableAdapter mTableAdapter;
	private SessionManager			mSessionManager;
	private TranslationsTableAdapter mTATranslations;
	/**
	 * Each visible social icon keeps its translated label in its view tag, and onClick passes that
	 * tag to the browser as the page title.
	 */
	private ImageView mImvFacebook, mImvTwitter, mImvLinked, mImvGooglePlus, mImvYoutube, mImvDailyMotion, mImvVine,
			mImvInstagram, mImvSettingLanguage;
	private String mSFacebookURL, mSTwitterURL, mSLinkedURL, mSGooglePlusURL, mSYoutubeURL, mSDailyMotionURL,
			mSVineURL, mSInstagramURL;
	/**
	 * Starts as "0" and is replaced in initComponents by the "articleid" config, which also falls
	 * back to "0" when the config is missing.
	 */
	private String 			articleID="0";
	private ConfigsTableAdapter mTAConfigs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list2, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// loadData uses the table adapter, the web control and the views set up in initComponents,
		// so it runs only after the super call.
		loadData();
	}
	
	@Override
	protected void initComponents() {
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mWSGetEventsNewsHome = new HomeEventNewsWSControl(getActivity(), this);
		mTableAdapter = new EventsNewsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTATranslations = new TranslationsTableAdapter(getActivity());
		
		mListView				= (ListView) getView().findViewById(R.id.list);
		mLayoutProgressBar		= getView().findViewById(R.id.ln_progressbar);
		mTvNodata				= (TextView) getView().findViewById(R.id.tv_nodata);
		mTvNodata.setText(mTATranslations.getTranslation("no_news", "No data available").getValue());
		// This id is sent to the event-news web call whenever the table is empty.
		articleID = mTAConfigs.getConfig("articleid","0");
		
		// Adds 10 dp of padding, converted to pixels, above and below the list content; left and
		// right stay at zero.
		int padding = (int)Utils.convertDpToPixel(10, getActivity());
		mListView.setPadding(0, padding, 0, padding);
		// The header is added here, before setAdapter ever gives the list an adapter.
		addSocialMenu();
	}

	@Override
	protected void addListener() {
		mListView.setOnItemClickListener(this);
		
	}
	
	public void loadData(){
		// Only a null or empty table falls back to the network; any cached list is shown as is,
		// and nothing in this class refreshes it.
		mItems = mTableAdapter.getAll();
		if(mItems!= null && !mItems.isEmpty())
			setAdapter(mItems);
		else
			mWSGetEventsNewsHome.getEventNews(articleID,mSessionManager.getLanguage("en"),"US");
	}
	
	private void setAdapter(List<EventNews> items){
		// On an empty list only the no-data text is shown; the list keeps whatever visibility it
		// had.
		if(items == null || items.size() ==0){
			mTvNodata.setVisibility(View.VISIBLE);
		}else{
			this.mItems = items;
			if(mItems.size() == 0)
				mTvNodata.setVisibility(View.VISIBLE);
			else{
				mTvNodata.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// The adapter reports taps with a position inside items. Because mItems was just
				// set to that same list, mItems.get(position) picks the tapped item.
				mListView.setAdapter(new SliderVerticalAdapter(getActivity(), items, new SliderVerticalAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						Intent i = new Intent(getActivity(), SliderVerticalDetailsActivity.class);
						i.putExtra("item", mItems.get(position));
						i.putExtra("title", ((BaseActivity)getActivity()).getNavTitle());
						getActivity().startActivity(i);
						getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					}
				}));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Skip the social menu header row
		int realPos = position - mListView.getHeaderViewsCount();
		// With one header row, a tap at list position 3 gives realPos 2, the third item. A tap on
		// the header (position 0) gives -1 and is ignored.
		if(realPos >= 0){
			Intent i = new Intent(getActivity(), SliderVerticalDetailsActivity.class);
			i.putExtra("item", mItems.get(realPos));
			i.putExtra("title", ((BaseActivity)getActivity()).getNavTitle());
			getActivity().startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}
	}
	
	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		mLayoutProgressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		mLayoutProgressBar.setVisibility(View.GONE);
		// Hides the list and shows the error on the no-data text instead.
		setError(error);
	}
	
	private void setError(String error) {
		mListView.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setError(error);
		// The click listener is set only here, so tapping the no-data text retries the load only
		// after a failed call.
		mTvNodata.setOnClickListener(this);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		mLayoutProgressBar.setVisibility(View.GONE);
		if(flag == WebServiceCommunicator.WebServiceFlag.GET_EVENT_NEWS_HOME){
			mItems = mWSGetEventsNewsHome.parseEventNews(response);
			// The table is cleared first so it holds exactly this response; each item is stored
			// with its index as its order.
			mTableAdapter.clear();
			for(int i=0;i< mItems.size();i++)
				mTableAdapter.addEvent(mItems.get(i), i);
			
			setAdapter(mItems);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Cancels any pending request while the views still exist, then drops the control.
		if(mWSGetEventsNewsHome!= null){
			mWSGetEventsNewsHome.cancel();
			mWSGetEventsNewsHome = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// A tap on the no-data text reloads. Each social icon opens its configured link, with a
		// null tag giving an empty title. The DailyMotion link gets "/#/" appended before it
		// opens.
		if(v == mTvNodata)
			loadData();
		else if (v == mImvFacebook)
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSFacebookURL);
		else if (v == mImvDailyMotion)
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSDailyMotionURL + "/#/");
		else if (v == mImvGooglePlus)
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSGooglePlusURL);
		else if (v == mImvLinked)
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSLinkedURL);
		else if (v == mImvTwitter)
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSTwitterURL);
		else if (v == mImvYoutube)
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSYoutubeURL);
		else if (v == mImvInstagram)
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSInstagramURL);
		else if (v == mImvVine)
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSVineURL);
		else if (v == mImvSettingLanguage) {
			Intent i = new Intent(getActivity(), LanguageActivity.class);
			// Opens the language screen with request code 1 and the same slide animation as the
			// detail screen.
			startActivityForResult(i, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	
	private void addSocialMenu() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		mHeaderView = inflater.inflate(R.layout.layout_social_menu, mListView, false);
		mImvDailyMotion = (ImageView) mHeaderView.findViewById(R.id.imv_dailymotion);
		mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
		mImvGooglePlus = (ImageView) mHeaderView.findViewById(R.id.imv_googleplus);
		mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
		mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
		mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
		mImvInstagram = (ImageView) mHeaderView.findViewById(R.id.imv_instagram);
		mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
		mImvSettingLanguage = (ImageView) mHeaderView.findViewById(R.id.imv_setting_language);
		mImvSettingLanguage.setOnClickListener(this);
		mListView.addHeaderView(mHeaderView);
		
		// A null default marks a missing config; the checks below hide the matching icon in that
		// case.
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

		// Each block below follows the same rule: a null link hides the icon and gives it no
		// listener; otherwise the icon is shown, tagged with its translated label and made
		// clickable.
		if (mSFacebookURL == null)
			mImvFacebook.setVisibility(View.GONE);
		else {
			mImvFacebook.setVisibility(View.VISIBLE);
			mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
			mImvFacebook.setOnClickListener(this);
		}

		if (mSDailyMotionURL == null)
			mImvDailyMotion.setVisibility(View.GONE);
		else {
			mImvDailyMotion.setVisibility(View.VISIBLE);
			mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());
			mImvDailyMotion.setOnClickListener(this);
		}

		if (mSYoutubeURL == null)
			mImvYoutube.setVisibility(View.GONE);
		else {
			mImvYoutube.setVisibility(View.VISIBLE);
			mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
			mImvYoutube.setOnClickListener(this);
		}

		if (mSTwitterURL == null)
			mImvTwitter.setVisibility(View.GONE);
		else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
			mImvTwitter.setOnClickListener(this);
		}

		if (mSLinkedURL == null)
			mImvLinked.setVisibility(View.GONE);
		else {
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
			mImvLinked.setOnClickListener(this);
		}
		
		if (mSGooglePlusURL == null)
			mImvGooglePlus.setVisibility(View.GONE);
		else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}

		if (mSInstagramURL == null)
			mImvInstagram.setVisibility(View.GONE);
		else {
			mImvInstagram.setVisibility(View.VISIBLE);
			mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig", "Instagram").getValue());
			mImvInstagram.setOnClickListener(this);
		}
		
		if (mSVineURL == null)
			mImvVine.setVisibility(View.GONE);
		else {
			mImvVine.setVisibility(View.VISIBLE);
			mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine").getValue());
			mImvVine.setOnClickListener(this);
		}

	}
	
	private void openBrowser(String title, String link) {
		// Open the link in the in-app browser
		Intent i = new Intent(getActivity(), BrowserActivity.class);
		// The browser screen gets the title and link under the "_title" and "_url" extra keys.
		i.putExtra("_title", title);
		i.putExtra("_url", link);
		getActivity().startActivity(i);
	}
}
