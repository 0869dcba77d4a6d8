/*
 * Lists the sub categories of store categories, taking them from a local table and asking the web
 * service only for those not yet stored. In load-once mode it shows the current category's sub
 * categories. In load-all mode it walks the category list one entry at a time, pausing at each web
 * request until onConnectionDone saves the reply and resumes, and finally shows every stored sub
 * category of the store. A broadcast receiver, live between onActivityCreated and onDestroyView,
 * refreshes the list when an update for the current store arrives, and tapping a row opens the
 * item screen for that sub category.
 */
package com.pribedor.placeapp.fragments.stores;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.StoreItemActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.StoreSubCategoryAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreSubCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.StoreWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.StoreCategory;
import com.pribedor.placeapp.objects.StoreSubCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

/**
 * The empty text doubles as a retry button through onClick once a request has failed.
 */
public class StoreSubCategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        WebServiceCommunicatorListener, View.OnClickListener {
    /**
     * Any mode value other than MODE_LOAD_ONCE takes the load-all path in reload, onConnectionDone
     * and the receiver.
     */
    public static final int MODE_LOAD_ALL = 0;
    public static final int MODE_LOAD_ONCE = 1;

    private TextView mTvNodata;
    private ListView mLstView;
    private LinearLayout mLnProgressbar;
    private ImageView mNavBtnRight;

    private StoreWSControl mWSStore;
    private ConfigsTableAdapter mTAConfigs;
    private SessionManager mSessionManager;
    private StoreSubCategoriesTableAdapter mTAStoreSubCategories;
    private TranslationsTableAdapter mTATranslations;
    private StoreSubCategoryAdapter mAdapter;

    /**
     * mlstItem holds the parent categories walked in load-all mode and position is the index being
     * handled; mCurrentItem is the single category used in load-once mode.
     */
    private ArrayList<StoreCategory> mlstItem;
    private StoreCategory mCurrentItem;
    private int position = 0;
    private int mode = MODE_LOAD_ALL;

    /**
     * Registered in onActivityCreated and unregistered in onDestroyView, so it touches the list
     * only while the view exists.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without store_id reads as 0. Only updates for the current store refresh
            // the list from the table: the whole store in load-all mode, else the current category.
            int storeId = intent.getIntExtra("store_id", 0);
            if(storeId == DashboardFragmentActivity.CURRENT_STORE_ID) {
                if (mode != MODE_LOAD_ONCE) {
                    setData(mTAStoreSubCategories.getStoreSubCategories(storeId));
                } else if (mCurrentItem != null) {
                    setData(mTAStoreSubCategories.getStoreSubCategories(storeId, mCurrentItem.getID()));
                }
            }
        }
    };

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
        // The receiver is registered before reload starts, so update broadcasts sent during the
        // first load already refresh the list.
        getActivity().registerReceiver(receiver, new IntentFilter("com.pribedor.placeapp.sevices.UpdateService" +
                ".LoadedStoreSubCategory"));
        reload();
    }

    /**
     * Set the store category list
     *
     * @param lstItem
     */
    public void setLstStoreCategory(ArrayList<StoreCategory> lstItem) {
        this.mlstItem = lstItem;
    }

    /**
     * Set mode to load data: just only the first item of list, all data
     *
     * @param mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Set the current store category whose sub categories are shown
     *
     * @param currentItem
     */
    public void setCurrentStoreCategory(StoreCategory currentItem) {
        this.mCurrentItem = currentItem;
    }

    /**
     * Reload the first item or the list
     */
    public void reload() {
        // The retry click is cleared here and restored only by setError.
        mTvNodata.setOnClickListener(null);

        ///lst_item is parent category
        if (mode == MODE_LOAD_ONCE) {
            if (mCurrentItem != null) {
                // mWSStore, mSessionManager and the sub category table used below are created in
                // addListener, so that method must have run first.
                ArrayList<StoreSubCategory> lstStore2 = mTAStoreSubCategories.getStoreSubCategories(
                        mCurrentItem.getStoreID(), mCurrentItem.getID());
                if (lstStore2 == null || lstStore2.isEmpty()) {
                    // Nothing is stored for this category, so it is requested; onConnectionDone
                    // saves and shows the reply.
                    mWSStore.getStoreSubCategory(mCurrentItem.getStoreID(),
                            mCurrentItem.getID(), mSessionManager.getLanguage("en"), "US");
                } else {
                    setData(lstStore2);
                }
            } else {
                setData(null);
            }
        } else {
            if (mlstItem == null || mlstItem.size() <= 0) {
                setData(null);
            } else {
                // Start at -1 so the first step of circleDownload uses index 0.
                position = -1;
                circleDownload();
            }
        }
    }

    /**
     * No toast here; the error sits on the empty text, which becomes a retry button.
     */
    private void setError(String error) {
        mLstView.setVisibility(View.GONE);
        mTvNodata.setVisibility(View.VISIBLE);
        mTvNodata.setError(error);
        mTvNodata.setOnClickListener(this);
    }

    /**
     * Set data for listview from database
     *
     * @param lstItem
     */
    private void setData(ArrayList<StoreSubCategory> lstItem) {
        // The progress bar is hidden in every case; null or empty input hides the list and drops
        // the adapter, so no row can be tapped.
        mLnProgressbar.setVisibility(View.GONE);

        if (lstItem != null && lstItem.size() > 0) {
            mAdapter = new StoreSubCategoryAdapter(getActivity(), lstItem);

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
        // mWSStore is created in addListener, so it is null if that never ran.
        if (mWSStore != null) {
            mWSStore.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        Intent i = new Intent(getActivity(), StoreItemActivity.class);
        // The tapped sub category is passed whole; this putExtra overload needs StoreSubCategory
        // to be Serializable or Parcelable.
        i.putExtra("_sub_category_item", mAdapter.getItem(pos));
        getActivity().startActivity(i);
        // Slides the new screen in from the right while this one leaves to the left.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // Each request start shows the progress bar and hides the empty text until setData or
        // onConnectionError runs.
        if (mLnProgressbar.getVisibility() == View.GONE) {
            mLnProgressbar.setVisibility(View.VISIBLE);
        }
        mTvNodata.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mLnProgressbar.setVisibility(View.GONE);
        setError(error);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // Only sub category replies are handled; other flags are ignored.
        if (flag == WebServiceCommunicator.WebServiceFlag.GET_STORE_SUB_CATEGORY) {
            if (mode == MODE_LOAD_ONCE) {
                if (this.mCurrentItem != null) {
                    // Parsed rows are saved as returned, with no parent ids set here, and the list
                    // shown is the parsed one, not a table read.
                    ArrayList<StoreSubCategory> lstStoreLevel2 = mWSStore.parseStoreSubCategories(response);

                    for (StoreSubCategory item : lstStoreLevel2) {
                        mTAStoreSubCategories.addStoreSubCategory(item);
                    }

                    setData(lstStoreLevel2);
                }
            } else {
                // A reply for an out-of-range position is not saved, but circleDownload still
                // runs, so the walk goes on.
                if (position >= 0 && position < mlstItem.size()) {
                    ArrayList<StoreSubCategory> lstStoreLevel2 = mWSStore.parseStoreSubCategories(response);

                    for (StoreSubCategory item : lstStoreLevel2) {
                        mTAStoreSubCategories.addStoreSubCategory(item);
                    }
                }

                circleDownload();
            }
        }
    }

    private void circleDownload() {
        // A cached category recurses straight to the next; a missing one waits for its web reply.
        // Example with two categories from -1: the steps use 0 and 1, and the next call finishes.
        if (position < mlstItem.size() - 1) {
            position++;

            StoreCategory nextStore1 = mlstItem.get(position);
            ArrayList<StoreSubCategory> lst = mTAStoreSubCategories
                    .getStoreSubCategories(nextStore1.getStoreID(), nextStore1.getID());

            if (lst.isEmpty()) {
                mWSStore.getStoreSubCategory(nextStore1.getStoreID(), nextStore1.getID(),
                        mSessionManager.getLanguage("en"), "US");
            } else {
                circleDownload();
            }
        } else {
            // position is now the last index, so the last category's store decides which stored
            // sub categories are shown; the non-empty check in reload keeps that index valid.
            setData(mTAStoreSubCategories.getStoreSubCategories(mlstItem.get(position).getStoreID()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTvNodata) {
            reload();
        }
    }

    @Override
    protected void initComponents() {
        // Only the config table is created here; the other helpers are created in addListener.
        mTAConfigs = new ConfigsTableAdapter(getActivity());

        mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
        mLstView = (ListView) getView().findViewById(R.id.list);
        mLnProgressbar = (LinearLayout) getView().findViewById(R.id.ln_progressbar);
        // The cart button lives in the activity layout, is shared with other fragments and is
        // reset in onDestroyView.
        mNavBtnRight = (ImageView) getActivity().findViewById(R.id.nav_btn_right);
        mNavBtnRight.setImageResource(R.drawable.panier3);

        // A non-empty TabLogoCart config loads a remote cart image, cached in memory and on disc,
        // with the local icon shown while loading, on failure or for an empty URI.
        String url = mTAConfigs.getConfig("TabLogoCart");
        if (url != null && url.length() > 0) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true)
                    .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.panier3)
                    .showImageOnFail(R.drawable.panier3).showImageForEmptyUri(R.drawable.panier3)
                    .displayer(new SimpleBitmapDisplayer()).build();
            imageLoader.displayImage(url, mNavBtnRight, options);
        }

        // The cart button shows only when PlaceIsMCom is exactly the string true and
        // DashboardFragmentActivity.isCard is set.
        if (!mTAConfigs.getConfig("PlaceIsMCom", "false").equals("true")
                || !DashboardFragmentActivity.isCard) {
            mNavBtnRight.setVisibility(View.GONE);
        } else {
            mNavBtnRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void addListener() {
        mLstView.setOnItemClickListener(this);

        // These helpers are created here rather than in initComponents; reload and the receiver
        // depend on them.
        mWSStore = new StoreWSControl(getActivity(), this);
        mSessionManager = new SessionManager(getActivity());
        mTAStoreSubCategories = new StoreSubCategoriesTableAdapter(getActivity());
        mTATranslations = new TranslationsTableAdapter(getActivity());

        // mTvNodata is found in initComponents, so that must run before this method; the layout's
        // text is the translation's default.
        mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata.getText().toString()).getValue());

        mNavBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Inside the dashboard the carts open directly; any other host activity gets a
                // viewCards broadcast.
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
        // Hide the shared button and stop any pending logo load into it before the view goes.
        mNavBtnRight.setVisibility(View.GONE);
        ImageLoader.getInstance().cancelDisplayTask(mNavBtnRight);
        // Pairs with the registration in onActivityCreated, so the receiver never outlives this
        // view.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
