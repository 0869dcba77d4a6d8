/*
 * Searches locally cached store items, news and events for a query passed in the fragment
 * arguments, and shows one button per non-empty result set that opens a screen listing those
 * results. The "get all data" button starts a sequential walk that fills the local tables with
 * web-service responses: each enabled store (category, then sub-category, then items), then news,
 * then events. getAllData's mode numbers and the callbacks in onConnectionDone move the walk
 * forward, one request at a time. The shared cursor fields record the current position, and the
 * final step runs the search again.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.EventsActivity;
import com.pribedor.placeapp.activities.NewsActivity;
import com.pribedor.placeapp.activities.StoreItemActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventCategoryTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.NewsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreSubCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetEventCategoriesWSControl;
import com.pribedor.placeapp.controls.ws.GetEventsLanguageWSControl;
import com.pribedor.placeapp.controls.ws.GetNewsWSControl;
import com.pribedor.placeapp.controls.ws.StoreWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.EventCategory;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.StoreCategory;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.StoreSubCategory;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;

import java.io.Serializable;
import java.util.List;

import net.sollatra.mobileintra.R;

public class SearchFragment extends BaseFragment implements View.OnClickListener,
		WebServiceCommunicatorListener {

	private EditText mEdtSearch;

	/**
	 * Current search text: first the "key" argument, then whatever the editor holds when a search
	 * action fires.
	 */
	private String mQuery;

	private Button mBtnStore1;
	private Button mBtnStore2;
	private Button mBtnStore3;
	private Button mBtnNews;
	private Button mBtnEvent;
	private Button mBtnGetAllData;

	private TranslationsTableAdapter mTATranslations;
	private ConfigsTableAdapter mTAConfigs;
	private StoreItemsTableAdapter mStoreItemTableAdapter;
	private SessionManager mSessionManager;
	private NewsTableAdapter mNewsTableAdapter;
	private EventsTableAdapter mEventTableApdapter;
	private StoreCategoriesTableAdapter mStoreCategoriesTableAdapter;
	private StoreSubCategoriesTableAdapter mStoreSubCategoriesTableAdapter;
	private EventCategoryTableAdapter mEventCategoryTableAdapter;

	/**
	 * Latest search results per section; a disabled section's list is never assigned, stays null
	 * and so keeps its button hidden.
	 */
	private List<StoreItem> mStore1Items;
	private List<StoreItem> mStore2Items;
	private List<StoreItem> mStore3Items;
	private List<News> mNewsList;
	private List<Event> mEvents;

	/**
	 * Parsed from configs with "0" as the default; a non-numeric config value makes
	 * Integer.parseInt throw during initComponents.
	 */
	private int mStore1ID, mStore2ID, mStore3ID;
	/**
	 * Each flag is true only when its config value is exactly "true"; a missing key gives false,
	 * and the flags do not change after initComponents.
	 */
	private boolean isShowStore1, isShowStore2, isShowStore3, isShowNews,
			isShowEvent;

	private GetEventCategoriesWSControl mWSEventCategories;
	private GetEventsLanguageWSControl mWSEvents;
	private GetNewsWSControl mWSNews;
	private StoreWSControl mWSStore;
	private List<StoreCategory> mStoreCategories;
	private List<StoreSubCategory> mStoreSubCategories;
	private List<EventCategory> mEventCategories;
	/**
	 * Cursors for the fetch walk, set to -1 before each walk so the first increment lands on index
	 * 0; mLoadingCategory serves both store and event categories because stores finish before
	 * events begin.
	 */
	private int mLoadingStoreId;
	private int mLoadingCategory;
	private int mLoadingSubCategory;

	private View mLayoutContent;
	private View mProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_search, container, false);
	}

	@SuppressLint("NewApi")
	@Override
	protected void initComponents() {
		mQuery = getArguments().getString("key");

		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mStoreItemTableAdapter = new StoreItemsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mNewsTableAdapter = new NewsTableAdapter(getActivity());
		mEventTableApdapter = new EventsTableAdapter(getActivity());
		mStoreCategoriesTableAdapter = new StoreCategoriesTableAdapter(
				getActivity());
		mStoreSubCategoriesTableAdapter = new StoreSubCategoriesTableAdapter(
				getActivity());
		mEventCategoryTableAdapter = new EventCategoryTableAdapter(
				getActivity());

		mWSStore = new StoreWSControl(getActivity(), this);
		mWSNews = new GetNewsWSControl(getActivity(), this);
		mWSEventCategories = new GetEventCategoriesWSControl(getActivity(),
				this);
		mWSEvents = new GetEventsLanguageWSControl(getActivity(), this);

		mStore1ID = Integer.parseInt(mTAConfigs.getConfig("StoreId1", "0"));
		mStore2ID = Integer.parseInt(mTAConfigs.getConfig("StoreId2", "0"));
		mStore3ID = Integer.parseInt(mTAConfigs.getConfig("StoreId3", "0"));
		isShowStore1 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag"));
		isShowStore2 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag2"));
		isShowStore3 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag3"));
		isShowNews = "true".equals(mTAConfigs.getConfig("PlaceIsShowNews"));
		isShowEvent = "true".equals(mTAConfigs.getConfig("PlaceIsShowEvent"));

		// Relies on getView() already returning the inflated layout, so this method must run after
		// onCreateView.
		mEdtSearch = (EditText) getView().findViewById(R.id.edt_search);
		mEdtSearch.setText(mQuery);
		mEdtSearch.setHint(mTATranslations.getTranslation("search", "Search")
				.getValue());
		mEdtSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						String searchText = mEdtSearch.getText().toString()
								.trim();

						// && binds tighter than ||, so IME_ACTION_SEARCH needs non-empty text
						// while IME_NULL (a plain Enter key) searches even when the text is empty;
						// for example, empty text with IME_ACTION_SEARCH returns false and the
						// event is not consumed.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								&& searchText.length() > 0
								|| actionId == EditorInfo.IME_NULL) {

							mQuery = mEdtSearch.getText().toString().trim();

							// Hides the soft keyboard before the results replace the screen.
							InputMethodManager inputManager = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(mEdtSearch
									.getApplicationWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

							doSearch();

							handled = true;
						}

						return handled;
					}
				});

		mBtnStore1 = (Button) getView().findViewById(R.id.btn_store1);
		mBtnStore2 = (Button) getView().findViewById(R.id.btn_store2);
		mBtnStore3 = (Button) getView().findViewById(R.id.btn_store3);
		mBtnNews = (Button) getView().findViewById(R.id.btn_news);
		mBtnEvent = (Button) getView().findViewById(R.id.btn_event);
		mBtnGetAllData = (Button) getView().findViewById(R.id.btn_getall_data);

		// The config holds a hex colour without '#', so "FF0000" becomes "#FF0000";
		// Color.parseColor throws IllegalArgumentException for any string it cannot parse.
		String color = mTAConfigs.getConfig("color_nav_text");
		color = "#" + color;
		int colourInt = Color.parseColor(color);
		mBtnStore1.setTextColor(colourInt);
		mBtnStore2.setTextColor(colourInt);
		mBtnStore3.setTextColor(colourInt);
		mBtnNews.setTextColor(colourInt);
		mBtnEvent.setTextColor(colourInt);
		mBtnGetAllData.setTextColor(colourInt);

		String selector = mTAConfigs.getConfig("color_nav");
		String pressedcolor = mTAConfigs.getConfig("color_active", null);
		// Backgrounds are replaced only when both colours are configured. Each button gets its own
		// drawable instance so each one tracks its own pressed state.
		if (selector != null && pressedcolor != null) {
			// View.setBackground exists from API 16 (Jelly Bean); older versions need the
			// deprecated setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				mBtnStore1.setBackground(new IStateListDrawable(selector,
						pressedcolor));
				mBtnStore2.setBackground(new IStateListDrawable(selector,
						pressedcolor));
				mBtnStore3.setBackground(new IStateListDrawable(selector,
						pressedcolor));
				mBtnNews.setBackground(new IStateListDrawable(selector,
						pressedcolor));
				mBtnEvent.setBackground(new IStateListDrawable(selector,
						pressedcolor));
				mBtnGetAllData.setBackground(new IStateListDrawable(selector,
						pressedcolor));
			} else {
				mBtnStore1.setBackgroundDrawable(new IStateListDrawable(
						selector, pressedcolor));
				mBtnStore2.setBackgroundDrawable(new IStateListDrawable(
						selector, pressedcolor));
				mBtnStore3.setBackgroundDrawable(new IStateListDrawable(
						selector, pressedcolor));
				mBtnNews.setBackgroundDrawable(new IStateListDrawable(selector,
						pressedcolor));
				mBtnEvent.setBackgroundDrawable(new IStateListDrawable(
						selector, pressedcolor));
				mBtnGetAllData.setBackgroundDrawable(new IStateListDrawable(
						selector, pressedcolor));
			}
		}

		// A configured tab name wins; otherwise the translated default label is used.
		mBtnStore1.setText(mTAConfigs.getConfig("TabStore", mTATranslations
				.getTranslation("menu_store_default", "menu_store_default")
				.getValue()));
		mBtnStore2.setText(mTAConfigs.getConfig("TabStore2", mTATranslations
				.getTranslation("menu_store_default", "menu_store_default")
				.getValue()));
		mBtnStore3.setText(mTAConfigs.getConfig("TabStore3", mTATranslations
				.getTranslation("menu_store_default", "menu_store_default")
				.getValue()));
		mBtnNews.setText(mTAConfigs.getConfig("TabNews", mTATranslations
				.getTranslation("menu_news", "menu_news").getValue()));
		mBtnEvent.setText(mTAConfigs.getConfig("TabEvent", mTATranslations
				.getTranslation("menu_event", "menu_event")
				.getValue()));

		// These two views switch between results and a spinner: connection callbacks show the
		// spinner and doSearch shows the results.
		mLayoutContent = getView().findViewById(R.id.layout_content);
		mProgressBar = getView().findViewById(R.id.prg_loading);

		// Runs the first search on the argument query using only what is already stored.
		doSearch();
	}

	@Override
	protected void addListener() {
		mBtnStore1.setOnClickListener(this);
		mBtnStore2.setOnClickListener(this);
		mBtnStore3.setOnClickListener(this);
		mBtnNews.setOnClickListener(this);
		mBtnEvent.setOnClickListener(this);
		mBtnGetAllData.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Reset first so that the news, events and fetch buttons leave isCard false; only the
		// store cases set it, true whenever Utils.isShowCart returns non-zero for that store id.
		DashboardFragmentActivity.isCard = false;
		switch (v.getId()) {
		case R.id.btn_store1:
			DashboardFragmentActivity.isCard = Utils.isShowCart(getActivity(),
					mStore1ID) == 0 ? false : true;

			Intent mIntent = new Intent(getActivity(),
					StoreItemActivity.class);
			// The cast to Serializable depends on the list returned by the table adapter being
			// serializable; the button is visible only when this list is non-empty.
			mIntent.putExtra("items", (Serializable) mStore1Items);
			mIntent.putExtra("title", mBtnStore1.getText().toString());
			getActivity().startActivity(mIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.btn_store2:
			DashboardFragmentActivity.isCard = Utils.isShowCart(getActivity(),
					mStore2ID) == 0 ? false : true;

			mIntent = new Intent(getActivity(), StoreItemActivity.class);
			mIntent.putExtra("items", (Serializable) mStore2Items);
			mIntent.putExtra("title", mBtnStore2.getText().toString());
			getActivity().startActivity(mIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.btn_store3:
			DashboardFragmentActivity.isCard = Utils.isShowCart(getActivity(),
					mStore3ID) == 0 ? false : true;

			mIntent = new Intent(getActivity(), StoreItemActivity.class);
			mIntent.putExtra("items", (Serializable) mStore3Items);
			mIntent.putExtra("title", mBtnStore3.getText().toString());
			getActivity().startActivity(mIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.btn_news:
			mIntent = new Intent(getActivity(), NewsActivity.class);
			// News goes to the next screen through the static NewsFragment.NEWS field, not through
			// an intent extra.
			NewsFragment.NEWS = mNewsList;
			getActivity().startActivity(mIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.btn_event:
			mIntent = new Intent(getActivity(), EventsActivity.class);
			mIntent.putExtra("events", (Serializable) mEvents);
			getActivity().startActivity(mIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.btn_getall_data:
			// Mode 1 begins the walk at store 1; each step falls through to the next mode when its
			// section is disabled or already cached.
			getAllData(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Queries the table of each enabled section, then shows each button only for a non-null,
	 * non-empty result. Runs after init, after an editor search, at the end of the fetch walk and
	 * after any connection error.
	 */
	private void doSearch() {
		if (isShowStore1)
			mStore1Items = mStoreItemTableAdapter.searchStoreItem(mStore1ID,
					mQuery);
		if (isShowStore2)
			mStore2Items = mStoreItemTableAdapter.searchStoreItem(mStore2ID,
					mQuery);
		if (isShowStore3)
			mStore3Items = mStoreItemTableAdapter.searchStoreItem(mStore3ID,
					mQuery);
		if (isShowNews)
			mNewsList = mNewsTableAdapter.searchNews(mQuery);
		if (isShowEvent)
			mEvents = mEventTableApdapter.searchEvent(mQuery);

		// Undoes the loading state set by onConnectionOpen.
		mLayoutContent.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);

		if (mStore1Items != null && mStore1Items.size() > 0) {
			mBtnStore1.setVisibility(View.VISIBLE);
		} else {
			mBtnStore1.setVisibility(View.GONE);
		}
		if (mStore2Items != null && mStore2Items.size() > 0) {
			mBtnStore2.setVisibility(View.VISIBLE);
		} else {
			mBtnStore2.setVisibility(View.GONE);
		}
		if (mStore3Items != null && mStore3Items.size() > 0) {
			mBtnStore3.setVisibility(View.VISIBLE);
		} else {
			mBtnStore3.setVisibility(View.GONE);
		}
		if (mNewsList != null && mNewsList.size() > 0) {
			mBtnNews.setVisibility(View.VISIBLE);
		} else {
			mBtnNews.setVisibility(View.GONE);
		}
		if (mEvents != null && mEvents.size() > 0) {
			mBtnEvent.setVisibility(View.VISIBLE);
		} else {
			mBtnEvent.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels all four controls so no response reaches this fragment after it is destroyed.
		mWSNews.cancel();
		mWSStore.cancel();
		mWSEventCategories.cancel();
		mWSEvents.cancel();
		super.onDestroy();
	}

	@Override
	public void onConnectionOpen(BaseWSControl classTag,
			WebServiceCommunicator.WebServiceFlag flag) {
		mLayoutContent.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl classTag,
			WebServiceCommunicator.WebServiceFlag flag, String error) {
		// Any failed request ends the whole walk; the search then runs on whatever has been stored
		// so far.
		doSearch();
	}

	@Override
	public void onConnectionDone(BaseWSControl classTag,
			WebServiceCommunicator.WebServiceFlag flag, String response) {
		// Replaces the stored categories of the store being walked and tags each one with its id,
		// then resets the cursor so loadNextStoreCategory starts at index 0.
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_STORE_CATEGORY) {
			mStoreCategories = mWSStore.parseStoreCategories(response);
			mStoreCategoriesTableAdapter.clearStoreCategory(mLoadingStoreId);
			for (StoreCategory item : mStoreCategories) {
				item.setStoreID(mLoadingStoreId);
				mStoreCategoriesTableAdapter.addStoreCategory(item);
			}

			mLoadingCategory = -1;
			loadNextStoreCategory();
		} else if (flag == WebServiceCommunicator.WebServiceFlag.GET_STORE_SUB_CATEGORY) {
			mStoreSubCategories = mWSStore.parseStoreSubCategories(response);
			// mLoadingCategory still points at the category whose sub-categories were requested,
			// so its id scopes the clear and the tagging.
			mStoreSubCategoriesTableAdapter.clearStoreSubCategory(
					mLoadingStoreId, mStoreCategories.get(mLoadingCategory)
							.getID());
			for (StoreSubCategory item : mStoreSubCategories) {
				item.setStoreID(mLoadingStoreId);
				item.setStoreCategoryID(mStoreCategories.get(mLoadingCategory)
						.getID());
				mStoreSubCategoriesTableAdapter.addStoreSubCategory(item);
			}

			mLoadingSubCategory = -1;
			loadNextStoreSubCategory();
		} else if (flag == WebServiceCommunicator.WebServiceFlag.GET_STORE_ITEM) {
			// Items are added without clearing first, because loadNextStoreSubCategory requests
			// items only for a sub-category with none stored.
			List<StoreItem> items = mWSStore.parseStoreItem(response);
			for (StoreItem item : items) {
				item.setSubCategoryID(mStoreSubCategories.get(
						mLoadingSubCategory).getID());
				item.setStoreID(mLoadingStoreId);
				mStoreItemTableAdapter.addStoreItem(item);
			}

			// Continues with the next sub-category of the same category; the sub-category cursor
			// is not reset here.
			loadNextStoreSubCategory();
		} else if (flag == WebServiceCommunicator.WebServiceFlag.GET_NEWS) {
			List<News> newsList = mWSNews.parseNews(response);

			// Stored news is replaced wholesale, and each item is passed its position in the
			// response; the walk then moves on to events (mode 5).
			mNewsTableAdapter.clearNews(false);
			for (int i = 0; i < newsList.size(); i++) {
				mNewsTableAdapter.addNew(newsList.get(i), i, false);
			}

			getAllData(5);
		} else if (flag == WebServiceCommunicator.WebServiceFlag.GET_EVENT_CATEGORY) {
			List<EventCategory> categories = mWSEventCategories
					.parseEventCategories(response);

			mEventCategoryTableAdapter.clearEventCategories();
			for (int i = 0; i < categories.size(); i++) {
				mEventCategoryTableAdapter.addEventCategory(categories.get(i),
						i);
			}

			// Keeps the fresh list so that loadNextEventCategory walks the categories just stored.
			mEventCategories = categories;
			mLoadingCategory = -1;
			loadNextEventCategory();
		} else if (flag == WebServiceCommunicator.WebServiceFlag.GET_EVENT_LANGUAGE) {
			List<Event> events = mWSEvents.parseEvents(response);

			// mLoadingCategory points at the category whose events were requested; its stored
			// events are cleared before the new ones are written.
			EventCategory category = mEventCategories.get(mLoadingCategory);
			mEventTableApdapter.clearEvents(category.getId());
			for (int i = 0; i < events.size(); i++) {
				// An exception while adding one event is swallowed so the rest are still stored
				// and the walk continues.
				try {
					mEventTableApdapter.addEvent(events.get(i),
							category.getId(), i);
				} catch (Exception e) {
				}
			}

			loadNextEventCategory();
		}
	}

	/**
	 * Modes 1 to 3 load stores 1 to 3, 4 loads news, 5 loads events, and any other value ends the
	 * walk with doSearch. A disabled step recurses into the next mode; for example, with only news
	 * enabled, 1 leads to 2, then 3, then 4 and loadNews.
	 */
	public void getAllData(int mode) {
		switch (mode) {
		case 1:
			if (isShowStore1)
				loadStore(mStore1ID);
			else
				getAllData(2);
			break;
		case 2:
			if (isShowStore2)
				loadStore(mStore2ID);
			else
				getAllData(3);
			break;
		case 3:
			if (isShowStore3)
				loadStore(mStore3ID);
			else
				getAllData(4);
			break;
		case 4:
			if (isShowNews)
				loadNews();
			else
				getAllData(5);
			break;
		case 5:
			if (isShowEvent)
				loadEvents();
			else
				getAllData(6);
			break;
		default:
			doSearch();
			break;
		}
	}

	/**
	 * Uses stored categories when present and walks them at once; otherwise it requests them, and
	 * the walk resumes in onConnectionDone.
	 */
	private void loadStore(int storeId) {
		mLoadingStoreId = storeId;
		mStoreCategories = mStoreCategoriesTableAdapter
				.getStoreCategory(mLoadingStoreId);
		if (mStoreCategories.size() == 0) {
			mWSStore.getStoreCategory(storeId,
					mSessionManager.getLanguage("en"), "US");
		} else {
			mLoadingCategory = -1;
			loadNextStoreCategory();
		}
	}

	/**
	 * Advances to the next category. It walks stored sub-categories locally, or requests them when
	 * none are stored. After the last category it picks the next mode by matching the finished id
	 * against store 1, then store 2, and treats any other id as store 3.
	 */
	private void loadNextStoreCategory() {
		mLoadingCategory++;
		if (mLoadingCategory < mStoreCategories.size()) {
			mStoreSubCategories = mStoreSubCategoriesTableAdapter
					.getStoreSubCategories(mLoadingStoreId, mStoreCategories
							.get(mLoadingCategory).getID());
			if (mStoreSubCategories.size() == 0) {
				mWSStore.getStoreSubCategory(mLoadingStoreId,
						mStoreCategories.get(mLoadingCategory).getID(),
						mSessionManager.getLanguage("en"), "US");
			} else {
				mLoadingSubCategory = -1;
				loadNextStoreSubCategory();
			}
		} else {
			if (mLoadingStoreId == mStore1ID) {
				getAllData(2);
			} else if (mLoadingStoreId == mStore2ID) {
				getAllData(3);
			} else {
				getAllData(4);
			}
		}
	}

	/**
	 * Skips each sub-category that already has stored items and requests items for the first one
	 * that has none; after the last sub-category, control returns to the category level.
	 */
	private void loadNextStoreSubCategory() {
		mLoadingSubCategory++;
		if (mLoadingSubCategory < mStoreSubCategories.size()) {
			List<StoreItem> storeItems = mStoreItemTableAdapter
					.getStoreItems(mLoadingStoreId, mStoreSubCategories.get(
							mLoadingSubCategory).getID());
			if (storeItems.size() == 0) {
				mWSStore.getStoreItems(mLoadingStoreId,
						mStoreSubCategories.get(mLoadingSubCategory).getID(),
						mSessionManager.getLanguage("en"), "US");
			} else {
				loadNextStoreSubCategory();
			}
		} else {
			loadNextStoreCategory();
		}
	}

	/**
	 * Stored news skips straight to events. With no stored news and no "articleid" config, no
	 * request is made and the walk goes no further.
	 */
	private void loadNews() {
		List<News> listNews = mNewsTableAdapter.getNews(false);

		if (listNews.size() == 0) {
			String articleid = mTAConfigs.getConfig("articleid");
			if (articleid != null) {
				mWSNews.getNews(articleid, "US",
						mSessionManager.getLanguage("en"));
			}
		} else {
			getAllData(5);
		}
	}

	/**
	 * Fetches categories only when none are stored. The article id defaults to "0" and is parsed
	 * as a long.
	 */
	private void loadEvents() {
		mEventCategories = mEventCategoryTableAdapter.getEventCategories();
		if (mEventCategories.size() == 0) {
			mWSEventCategories.getEventCategories(Long.parseLong(mTAConfigs
					.getConfig("articleid", "0")), "US",
					mSessionManager.getLanguage("en"));
		} else {
			mLoadingCategory = -1;
			loadNextEventCategory();
		}
	}

	/**
	 * Same pattern as the store walk: categories with stored events are skipped, the first empty
	 * one is requested, and after the last one mode 6 ends the walk with a fresh search.
	 */
	private void loadNextEventCategory() {
		mLoadingCategory++;
		if (mLoadingCategory < mEventCategories.size()) {
			Long articleID = Long.parseLong(mTAConfigs.getConfig(
					"articleid", "0"));
			List<Event> events = mEventTableApdapter.getEvents(mEventCategories
					.get(mLoadingCategory).getId());
			if (events.size() == 0) {
				mWSEvents
						.getEvents(articleID, mEventCategories
								.get(mLoadingCategory).getId(), "US",
								mSessionManager.getLanguage("en"));
			} else {
				loadNextEventCategory();
			}
		} else {
			getAllData(6);
		}
	}
}
