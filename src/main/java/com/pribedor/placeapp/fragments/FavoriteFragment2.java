/*
 * Collects the user's favourites from several database tables, merges them into one list and shows
 * it, and opens the matching detail screen when a row is tapped. reload() queries each favourites
 * source whose config flag is "true", appends the results in a fixed order and passes the merged
 * list to setData(), which builds a FavouriteAdapter and puts a recycle button in the host
 * activity's nav bar to toggle delete mode. onItemClick() sorts the tapped object by type, or for
 * store items by store ID, and starts a detail activity with that source's full list and the
 * item's index in it. reload() reads mTAConfigs, appCode and the views, so initComponents() must
 * have run before it.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.CouponDetailActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.EventDetailActivity;
import com.pribedor.placeapp.activities.MyPicturesActivity;
import com.pribedor.placeapp.activities.NewsDetailActivity;
import com.pribedor.placeapp.activities.PlaceDetailActivity;
import com.pribedor.placeapp.activities.StoreItemDetailActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.FavouriteAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.CouponsFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.NewsFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.PicturesFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.PlacesFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.VideosFavTableAdapter;
import com.pribedor.placeapp.fragments.events.EventsFragment;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.Video;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

public class FavoriteFragment2 extends BaseFragment implements AdapterView.OnItemClickListener {
    private TextView mTvNodata;
    private ListView mLstView;
    private FavouriteAdapter mAdapter;
    /**
     * Supplies localized labels: the empty-list text and the fallback detail-screen titles.
     */
    private TranslationsTableAdapter mTATranslations;
    /**
     * Session app code; each favourites query is scoped to it.
     */
    private String appCode;
    /**
     * Key/value config store: it gates each favourites source, holds the store IDs and gives the
     * detail-screen titles.
     */
    private ConfigsTableAdapter mTAConfigs;
    private List<Object> mItems;
    /**
     * Store IDs read from config in initComponents(); reload() uses them to query store favourites
     * and onItemClick() uses them to choose which store list a tapped StoreItem belongs to.
     */
    private int mStore1ID;
    private int mStore2ID;
    private int mStore3ID;
    /**
     * The per-source lists are kept apart from mItems because onItemClick() passes a whole source
     * list, not the merged list, to the detail screen.
     */
    private List<StoreItem> mStore1Items;
    private List<StoreItem> mStore2Items;
    private List<StoreItem> mStore3Items;
    private List<News> mNewsList;
    private List<Place> mPlaces;

    private List<Video> mVideos;
    private List<Event> mEvents;
    private List<Picture> mPictures;
    private List<Coupon> mCoupons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reload();
    }

    /**
     * Rebuilds the merged favourites list; a source whose flag is not "true" keeps whatever its
     * field already holds, which is null before the first load.
     */
    private void reload() {

        // Comparing from the literal means a missing config (null) counts as disabled instead of
        // throwing.
        if ("true".equals(mTAConfigs.getConfig("PlaceIsShowMag"))) {
            mStore1Items = new StoreItemsFavTableAdapter(getActivity()).getAll(mStore1ID, appCode);
        }
        if ("true".equals(mTAConfigs.getConfig("PlaceIsShowMag2"))) {
            mStore2Items = new StoreItemsFavTableAdapter(getActivity()).getAll(mStore2ID, appCode);
        }
        if ("true".equals(mTAConfigs.getConfig("PlaceIsShowMag3"))) {
            mStore3Items = new StoreItemsFavTableAdapter(getActivity()).getAll(mStore3ID, appCode);
        }
        if ("true".equals(mTAConfigs.getConfig("PlaceIsShowNews"))) {
            mNewsList = new NewsFavTableAdapter(getActivity()).getAll(appCode);
        }
        if ("true".equals(mTAConfigs.getConfig("PlaceIsShowEvent"))) {
            mEvents = new EventsFavTableAdapter(getActivity()).getAll(appCode);
        }
        if ("true".equals(mTAConfigs.getConfig("PlaceIsShowPlace"))) {
            mPlaces = new PlacesFavTableAdapter(getActivity()).getPlaces(appCode);
        }
        if ("true".equals(mTAConfigs.getConfig("PlaceIsShowCoupon"))) {
            mCoupons = new CouponsFavTableAdapter(getActivity()).getCoupons(appCode);
        }
        if ("true".equals(mTAConfigs.getConfig("PlaceIsShowVideo"))) {
            mVideos = new VideosFavTableAdapter(getActivity()).getVideos(appCode);
        }
        if ("true".equals(mTAConfigs.getConfig("PlaceIsGallery"))) {
            mPictures = new PicturesFavTableAdapter(getActivity()).getPictures(appCode);
        }

        // Append order sets the display order: the three stores, pictures, events, news, coupons,
        // places, then videos.
        mItems = new ArrayList<>();
        if (mStore1Items != null) {
            mItems.addAll(mStore1Items);
        }
        if (mStore2Items != null) {
            mItems.addAll(mStore2Items);
        }
        if (mStore3Items != null) {
            mItems.addAll(mStore3Items);
        }
        if (mPictures != null) {
            mItems.addAll(mPictures);
        }
        if (mEvents != null) {
            mItems.addAll(mEvents);
        }
        if (mNewsList != null) {
            mItems.addAll(mNewsList);
        }

        if (mCoupons != null) {
            mItems.addAll(mCoupons);
        }
        if (mPlaces != null) {
            mItems.addAll(mPlaces);
        }
        if (mVideos != null) {
            mItems.addAll(mVideos);
        }

        // Sets the empty-state text at once; setData() sets it again along with the list
        // visibility.
        if (mItems == null || mItems.size() == 0) {
            mTvNodata.setVisibility(View.VISIBLE);
        } else {
            mTvNodata.setVisibility(View.GONE);
        }
        setData(mItems);
    }

    /**
     * With a non-empty list, wraps it in a new adapter, shows the list and installs the
     * delete-mode button; with null or empty, shows only the "no item" text and drops the adapter.
     */
    private void setData(List<Object> items) {
        mItems = items;
        if (items != null && items.size() > 0) {

            // The adapter subclass overrides the onChange() hook: while rows remain it reinstalls
            // the recycle button and hides the empty text, and once the count reaches 0 it removes
            // the button and shows the empty text. The same toggle button is also installed right
            // after construction, so it is there before any change.
            mAdapter = new FavouriteAdapter(getActivity(), items) {
                @Override
                public void onChange() {
                    if (mAdapter.getCount() > 0) {

                        ((BaseActivity) getActivity()).showNavBtnRight(null, R.drawable.ic_recycle, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Flips delete mode and calls notifyDataSetChanged() so every row
                                // is redrawn in the new mode.
                                if (mAdapter.isDeleting()) {
                                    mAdapter.setDeleting(false);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    mAdapter.setDeleting(true);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        mTvNodata.setVisibility(View.GONE);
                    } else {
                        ((BaseActivity) getActivity()).hideNavBtnRight();
                        mTvNodata.setVisibility(View.VISIBLE);
                    }
                }
            };

            ((BaseActivity) getActivity()).showNavBtnRight(null, R.drawable.ic_recycle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle as inside onChange(); it reads mAdapter when clicked, so it
                    // always acts on the current adapter.
                    if (mAdapter.isDeleting()) {
                        mAdapter.setDeleting(false);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.setDeleting(true);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            mTvNodata.setVisibility(View.GONE);
            mLstView.setVisibility(View.VISIBLE);
            // The list is made visible before the adapter is attached, reversing the empty-state
            // layout.
            mLstView.setAdapter(mAdapter);
        } else {
            mTvNodata.setVisibility(View.VISIBLE);
            mLstView.setVisibility(View.GONE);
            // Clearing the adapter leaves no stale reference to a list that is no longer shown.
            mAdapter = null;
        }
    }


    /**
     * Needs getView() to be non-null, so it has to run after onCreateView() has inflated
     * fragment_list.
     */
    @Override
    protected void initComponents() {
        mTATranslations = new TranslationsTableAdapter(getActivity());
        mTAConfigs = new ConfigsTableAdapter(getActivity());

        appCode = new SessionManager(getActivity()).getAppCode();

        mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
        mTvNodata.setTextColor(((BaseActivity) getActivity()).getTextColor());
        mLstView = (ListView) getView().findViewById(R.id.list);
        mLstView.setDividerHeight(1);
        // Looks up the "no_item" translation and passes the layout's current text as the fallback.
        mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata.getText().toString()).getValue());

        // A missing key gives "0"; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        mStore1ID = Integer.parseInt(mTAConfigs.getConfig("StoreId1", "0"));
        mStore2ID = Integer.parseInt(mTAConfigs.getConfig("StoreId2", "0"));
        mStore3ID = Integer.parseInt(mTAConfigs.getConfig("StoreId3", "0"));
    }

    @Override
    protected void addListener() {
        mLstView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored in delete mode, so choosing rows to remove never opens a detail screen.
        if (!mAdapter.isDeleting()) {
            DashboardFragmentActivity.isCard = false;
            Object item = mAdapter.getItem(position);

            // Store branches are tested in order 1, 2, 3, so if two configured IDs are equal (for
            // example both default to 0) the item is always sent with mStore1Items.
            if (item instanceof StoreItem && ((StoreItem) item).getStoreID() == mStore1ID) {
                Intent intent = new Intent(getActivity(), StoreItemDetailActivity.class);
                intent.putExtra("items", (Serializable) mStore1Items);
                intent.putExtra("_mode", 2);
                intent.putExtra("title", mTAConfigs.getConfig("TabStore", mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()));
                // The index refers to the source list, not the merged one: with two store-1 items
                // followed by one picture, tapping merged row 2 opens the picture at position 0 in
                // mPictures.
                intent.putExtra("position", mStore1Items.indexOf(item));
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            } else if (item instanceof StoreItem && ((StoreItem) item).getStoreID() == mStore2ID) {
                Intent intent = new Intent(getActivity(), StoreItemDetailActivity.class);
                intent.putExtra("items", (Serializable) mStore2Items);
                intent.putExtra("_mode", 2);
                intent.putExtra("position", mStore2Items.indexOf(item));
                intent.putExtra("title", mTAConfigs.getConfig("TabStore2", mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()));
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (item instanceof StoreItem && ((StoreItem) item).getStoreID() == mStore3ID) {
                Intent intent = new Intent(getActivity(), StoreItemDetailActivity.class);
                intent.putExtra("_mode", 2);
                intent.putExtra("position", mStore3Items.indexOf(item));
                intent.putExtra("items", (Serializable) mStore3Items);
                intent.putExtra("title", mTAConfigs.getConfig("TabStore3", mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()));
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (item instanceof News) {
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                // News is handed over through the static NewsFragment.NEWS field rather than as an
                // extra; only the title and index go in the intent.
                NewsFragment.NEWS = mNewsList;
                intent.putExtra("title", mTAConfigs.getConfig("TabNews", mTATranslations.getTranslation("menu_news", "menu_news").getValue()));
                intent.putExtra("position", mNewsList.indexOf(item));
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (item instanceof Event) {
                // Events are passed both through the static EventsFragment.EVENTS field and as the
                // "events" extra.
                EventsFragment.EVENTS = mEvents;
                Intent intent = new Intent(getActivity(), EventDetailActivity.class);
                intent.putExtra("events", (Serializable) mEvents);
                intent.putExtra("title", mTAConfigs.getConfig("TabEvent", mTATranslations.getTranslation("menu_event", "menu_event").getValue()));
                intent.putExtra("position", mEvents.indexOf(item));
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (item instanceof Picture) {
                //open pictures activity
                Intent intent = new Intent(getActivity(), MyPicturesActivity.class);
                intent.putExtra("pictures", (Serializable) mPictures);
                intent.putExtra("title", mTAConfigs.getConfig("TabGallery", mTATranslations.getTranslation("menu_galery", "menu_galery").getValue()));
                intent.putExtra("position", mPictures.indexOf(item));
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (item instanceof Place) {
                // open the place detail activity
                Intent intent = new Intent(getActivity(), PlaceDetailActivity.class);
                intent.putExtra("items", (Serializable) mPlaces);
                intent.putExtra("title", mTAConfigs.getConfig("TabPlace", mTATranslations.getTranslation("menu_place", "menu_place").getValue()));
                intent.putExtra("position", mPlaces.indexOf(item));
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (item instanceof Coupon) {
                //Open the coupon detail activity
                Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
                intent.putExtra("items", (Serializable) mCoupons);
                intent.putExtra("title", mTAConfigs.getConfig("TabCoupon", mTATranslations.getTranslation("menu_discount_coupon", "menu_discount_coupon").getValue()));
                intent.putExtra("position", mCoupons.indexOf(item));
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (item instanceof Video) {
                // The video address is built from the item's article ID and video file name; no
                // list or index is passed, because playback is handed to an external app.
                String vidAdress = "http://US.videos.example/upload/videos/" + ((Video) item).getArticleID() + "/" + ((Video) item).getVideo();
                Uri vidUri = null;
                try {
                    vidUri = Uri.parse(vidAdress);
                    Intent vidIntent = new Intent(Intent.ACTION_VIEW);
                    vidIntent.setDataAndType(vidUri, "video/*");
                    startActivity(vidIntent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "No app found to play this video", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * The recycle button belongs to the host activity, so it is removed when this view goes away;
     * otherwise it would stay on the next screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BaseActivity) getActivity()).hideNavBtnRight();
    }
}
