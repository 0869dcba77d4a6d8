/*
 * Shows the items of a store in a list, reading them from local tables and asking the web service
 * only for what the tables lack. In load-once mode it shows one sub category's items. In load-all
 * mode it walks the categories one at a time, fetching any missing sub categories, then walks
 * every stored sub category of the store the same way for items, and finally shows all items
 * stored for that store. Each web request pauses the walk; onConnectionDone saves the parsed rows,
 * stamps their parent ids and resumes, so position and subPosition carry the walk's state between
 * callbacks. In the none mode the list handed to setItems is shown as is.
 */
package com.pribedor.placeapp.fragments.stores;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.StoreItemDetailActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.StoreItemAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreSubCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.StoreWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.StoreCategory;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.StoreSubCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Besides its own row clicks and web service callbacks, the empty text view uses onClick as a
 * retry button once setError has run.
 */
public class StoreItemFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		WebServiceCommunicatorListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * The mode decides what reload does: MODE_LOAD_ALL and MODE_LOAD_ONCE start loading, while
	 * MODE_NONE matches neither branch of reload, so the list must come from setItems.
	 */
	public static final int MODE_LOAD_ALL = 0;// download all
	public static final int MODE_LOAD_ONCE = 1;// download the current sub category only
	public static final int MODE_NONE = 2;// do not download data (reuse), data will be set in setItems method

	private TextView mTvNodata;
	private ListView mLstView;
	private StoreItemAdapter mAdapter;
	private LinearLayout mLnProgressbar;

	private StoreWSControl mWSStore;
	private ConfigsTableAdapter mTAConfigs;
	private StoreItemsTableAdapter mTAStoreItems;
	private SessionManager mSessionManager;
	private StoreSubCategoriesTableAdapter mTAStoreSubCategories;
	private TranslationsTableAdapter mTATranslations;
	private ImageView mNavBtnRight;

	/**
	 * mItems is the list the adapter shows and the one sent, whole, to the detail screen on a row
	 * click.
	 */
	private List<StoreItem> mItems;
	private ArrayList<StoreCategory> mLstCategory;
	private ArrayList<StoreSubCategory> mLstSubCategory;
	private StoreSubCategory mCurSubStoreCategory;

	/**
	 * Left unset, mode is 0, which is MODE_LOAD_ALL.
	 */
	private int mode;
	/**
	 * position indexes mLstCategory and subPosition indexes mLstSubCategory during the load-all
	 * walk; each walk sets its index to -1 before the first step, so the first increment lands on
	 * 0.
	 */
	private int position = 0;
	private int subPosition = 0;

    /**
     * Set items which has been downloaded in another fragment
     * @param items List of StoreItems
     */
    public void setItems(List<StoreItem> items) {
        // Switching to MODE_NONE keeps reload from replacing this list, and onActivityCreated
        // shows it without any lookup.
        this.mItems = items;
        this.mode = MODE_NONE;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_list, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // A list given through setItems is shown directly; otherwise the mode decides how to load.
        // Both paths need the views and table adapters created in initComponents.
        if (this.mItems != null) {
            setData(this.mItems);
        } else {
            reload();
        }
	}

	/**
	 * Set the current sub category
	 * 
	 * @param mCurStore2
	 */
	public void setCurSubStoreCategory(StoreSubCategory mCurStore2) {
		this.mCurSubStoreCategory = mCurStore2;
	}

	/**
	 * Set the store category list
	 * 
	 * @param lstCates
	 */
	public void setLstCategory(ArrayList<StoreCategory> lstCates) {
		this.mLstCategory = lstCates;
	}



	/**
	 * Set mode to load data: just only the current sub category or all data
	 * 
	 * @param mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Reload the first item or the list
	 */
	public void reload() {
		// The retry click is removed while loading and set again only by setError, so tapping the
		// empty text during a load starts nothing.
		mTvNodata.setOnClickListener(null);
		if (mode == MODE_LOAD_ONCE) {
			if (this.mCurSubStoreCategory != null) {
				mItems = mTAStoreItems.getStoreItems(mCurSubStoreCategory.getStoreID(),
						mCurSubStoreCategory.getID());
				// An empty table for this sub category triggers a web request; the reply reaches
				// onConnectionDone, which saves and shows it.
				if (mItems == null || mItems.isEmpty()) {
					mWSStore.getStoreItems(mCurSubStoreCategory.getStoreID(),
							mCurSubStoreCategory.getID(),
							mSessionManager.getLanguage("en"), "US");
				} else {
					setData(mItems);
				}
			} else {
				// With no current sub category there is nothing to load, so only the empty text is
				// shown.
				setData(null);
			}
		} else if (mode == MODE_LOAD_ALL) {
			if (mLstCategory == null || mLstCategory.size() <= 0) {
				setData(null);
			} else {
				// Start at -1 so the first step of circleSubCategoryDownload handles category 0.
				position = -1;
                circleSubCategoryDownload();
			}
		}
	}

	/**
	 * Shows the error on the empty text and in a toast, then makes that text a retry button that
	 * calls reload through onClick.
	 */
	private void setError(String error) {
		mLstView.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setError(error);
		Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
		mTvNodata.setOnClickListener(this);
	}

	/**
	 * Set data for listview from database
	 * 
	 * @param lstItem
	 */
	private void setData(List<StoreItem> lstItem) {
		// The progress bar is hidden in every case; a null or empty list leaves only the empty
		// text visible and drops the adapter, so no row can be clicked.
		mLnProgressbar.setVisibility(View.GONE);
		if (lstItem != null && lstItem.size() > 0) {
			mAdapter = new StoreItemAdapter(getActivity(), lstItem);
			mTvNodata.setVisibility(View.GONE);
			mLstView.setVisibility(View.VISIBLE);
			mLstView.setAdapter(mAdapter);
		} else {
			mTvNodata.setVisibility(View.VISIBLE);
			mLstView.setVisibility(View.GONE);
			mAdapter = null;
		}
	}

	@Override
	public void onDestroy() {
		// mWSStore is created only in initComponents, so it can still be null here.
		if (mWSStore != null) {
			mWSStore.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// Every non-empty call to setData passes mItems, so pos indexes both the adapter and the
		// list sent along below.
		StoreItem item = mAdapter.getItem(pos);
		Intent i = new Intent(getActivity(), StoreItemDetailActivity.class);
		i.putExtra("_mode", mode);
		i.putExtra("position", pos);
		i.putExtra("_base_id", item.getStoreID());
		i.putExtra("_sub_cate_id", item.getSubCategoryID());
		// The cast throws ClassCastException if the runtime list is not Serializable.
		i.putExtra("items", (Serializable) mItems);
		getActivity().startActivity(i);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Returning false leaves the long press unconsumed; this listener is set only when
		// DashboardFragmentActivity.isFav is true.
		return false;
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag) {
		// Each request start shows the progress bar and hides the empty text; setData or
		// onConnectionError hides the bar again.
		if (mLnProgressbar.getVisibility() == View.GONE) {
			mLnProgressbar.setVisibility(View.VISIBLE);
		}
		mTvNodata.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String error) {
		mLnProgressbar.setVisibility(View.GONE);
		setError(error);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String response) {
		// In this class sub category requests come only from the load-all walk; a reply whose
		// position is outside mLstCategory is ignored and the walk stops there.
		if(flag == WebServiceCommunicator.WebServiceFlag.GET_STORE_SUB_CATEGORY) {
        if (position >= 0 && position < mLstCategory.size()) {
				StoreCategory curStore = mLstCategory.get(position);

				ArrayList<StoreSubCategory> lstStoreLevel2 = mWSStore.parseStoreSubCategories(response);

				// Each parsed row is stamped with its category's store id and category id before
				// saving, so every saved row carries its parent ids.
				for (StoreSubCategory item : lstStoreLevel2) {
					item.setStoreID(curStore.getStoreID());
					item.setStoreCategoryID(curStore.getID());
					mTAStoreSubCategories.addStoreSubCategory(item);
				}
				// The walk moves to the next category only after this one has been saved.
				circleSubCategoryDownload();
			}
		} else if (flag == WebServiceCommunicator.WebServiceFlag.GET_STORE_ITEM) {
			// Item replies belong to the single request in load-once mode, otherwise to the
			// current step of the item walk.
			if (mode == MODE_LOAD_ONCE) {
				if (this.mCurSubStoreCategory != null) {
					mItems = mWSStore.parseStoreItem(response);

					// Each parsed item gets the current sub category id before it is saved; the
					// same list is then kept as mItems and shown.
					for (StoreItem item : mItems) {
						item.setSubCategoryID(this.mCurSubStoreCategory
								.getID());
						mTAStoreItems.addStoreItem(item);
					}

					setData(mItems);
				}
			} else {
        // An out-of-range subPosition skips saving, but circleItemDownload still runs, so the walk
        // moves on.
        if (subPosition >= 0 && subPosition < mLstSubCategory.size()) {
						StoreSubCategory curStoreSubCate = mLstSubCategory
								.get(subPosition);

						ArrayList<StoreItem> lstStoreItem = mWSStore
								.parseStoreItem(response);

						for (StoreItem item : lstStoreItem) {
							item.setSubCategoryID(curStoreSubCate.getID());
							mTAStoreItems.addStoreItem(item);
						}
					}
				circleItemDownload();
				}
			}
		}

	/**
	 * Download the sub categories of each category one by one, then their items
	 */
	private void circleSubCategoryDownload() {
		// While categories remain, step to the next one: a category already in the table recurses
		// straight on, while one without sub categories stops here until onConnectionDone resumes
		// the walk. Example with three categories starting at -1: the steps use 0, 1 and 2, and
		// the call after 2 takes the else branch.
		if (position < mLstCategory.size() - 1) {
			position++;
			
			StoreCategory sc = mLstCategory.get(position);
/// fetch data from database
			ArrayList<StoreSubCategory> lst = mTAStoreSubCategories.getStoreSubCategories(sc.getStoreID(),
					sc.getID());
			
			if(lst.isEmpty()) {
			/// download from webservices
				mWSStore.getStoreSubCategory(sc.getStoreID(), sc.getID(),
						mSessionManager.getLanguage("en"), "US");
			} else {
				circleSubCategoryDownload();
			}
		} else {
			if(mLstCategory.isEmpty()) {
				setData(null);
			} else {
				/// fetch store sub category itselves
				mLstSubCategory = mTAStoreSubCategories.getStoreSubCategories(mLstCategory.get(0).getStoreID());
				// -1 again so the first item step uses index 0.
				subPosition = -1;
				circleItemDownload();
			}
		}
	}

	private void circleItemDownload() {
		// Same stepping as the sub category walk: a cached sub category recurses on, a missing one
		// waits for the GET_STORE_ITEM reply. Example: two sub categories go through indexes 0 and
		// 1, then the finishing branch runs.
		if (subPosition < mLstSubCategory.size() - 1) {
			subPosition++;
			
			StoreSubCategory curStore2 = mLstSubCategory.get(subPosition);
// fetch data from database
			List<StoreItem> storeItems2 = mTAStoreItems.getStoreItems(curStore2.getStoreID(), curStore2.getID());
// if there is not data in database -> download from webservices
			if(storeItems2.isEmpty()) {
				mWSStore.getStoreItems(curStore2.getStoreID(),
						curStore2.getID(),
						mSessionManager.getLanguage("en"), "US");
			} else {
				circleItemDownload();
			}
		} else if (mLstSubCategory.isEmpty()) {
			setData(null);
		} else {
			// The final list is every item stored for the first sub category's store, read fresh
			// from the table.
			mItems = mTAStoreItems.getStoreItems(mLstSubCategory.get(0).getStoreID());
			setData(mItems);
		}
	}

	@Override
	public void onClick(View v) {
		// Only setError registers this fragment as a click listener, on the empty text, so this is
		// the retry path.
		if (v == mTvNodata) {
			reload();
		}
	}

	@Override
	protected void initComponents() {
		// All web and table helpers are created here, before any load, with the activity as
		// context.
		mWSStore = new StoreWSControl(getActivity(), this);
		mSessionManager = new SessionManager(getActivity());
		mTAStoreItems = new StoreItemsTableAdapter(getActivity());
		mTAStoreSubCategories = new StoreSubCategoriesTableAdapter(getActivity());
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());

		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mLstView = (ListView) getView().findViewById(R.id.list);
		mLnProgressbar = (LinearLayout) getView().findViewById(
				R.id.ln_progressbar);
		// The cart button belongs to the activity layout, not this fragment's view, so it is
		// shared with other fragments and reset in onDestroyView.
		mNavBtnRight = (ImageView) getActivity().findViewById(
				R.id.nav_btn_right);
		mNavBtnRight.setImageResource(R.drawable.panier3);

		// A non-empty TabLogoCart config replaces the icon with a remote image cached in memory
		// and on disc, falling back to the same local icon while loading, on failure or for an
		// empty URI.
		String url = mTAConfigs.getConfig("TabLogoCart");
		if (url != null && url.length() > 0) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheOnDisc(true)
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.showImageOnLoading(R.drawable.panier3)
					.showImageOnFail(R.drawable.panier3)
					.showImageForEmptyUri(R.drawable.panier3)
					.displayer(new SimpleBitmapDisplayer()).build();
			imageLoader.displayImage(url, mNavBtnRight, options);
		}

		// The no_item translation is looked up with the layout's current text as its default.
		mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata
				.getText().toString()).getValue());

		// The cart button shows only when PlaceIsMCom is exactly the string true and
		// DashboardFragmentActivity.isCard is set; a missing config counts as false.
		if (!mTAConfigs.getConfig("PlaceIsMCom", "false").equals(
				"true") || !DashboardFragmentActivity.isCard) {
			mNavBtnRight.setVisibility(View.GONE);
		} else {
			mNavBtnRight.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void addListener() {
		mLstView.setOnItemClickListener(this);
		// Passing null in the other branch clears any long click listener left from before.
		if (DashboardFragmentActivity.isFav) {
			mLstView.setOnItemLongClickListener(this);
		} else {
			mLstView.setOnItemLongClickListener(null);
		}
		mNavBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Inside the dashboard the carts open directly; any other host activity is told
				// through a viewCards broadcast.
				if(getActivity() instanceof DashboardFragmentActivity) {
					((DashboardFragmentActivity)getActivity()).showCarts();
				} else {
					getActivity().sendBroadcast(new Intent("com.pribedor.placeapp.viewCards"));
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		// The button outlives this view, so it is hidden and any pending image load into it is
		// cancelled before the view goes.
		mNavBtnRight.setVisibility(View.GONE);
		ImageLoader.getInstance().cancelDisplayTask(mNavBtnRight);
		super.onDestroyView();
	}
}
