/*
 * Lists event categories, reading them from the local category table and fetching them from a web
 * service only when that table is empty and a network is available. loadData relies on the table
 * adapters created in initComponents, so that must run first. Fetched categories are stored in the
 * table, then passed to setAdapter, the same path that locally read categories take. setAdapter
 * chooses one of three outcomes by list size, and tapping a row opens EventsActivity with the
 * chosen category.
 */
package com.pribedor.placeapp.fragments.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.EventsActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.EventCategoryAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventCategoryTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetEventCategoriesWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.EventCategory;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.List;

import net.sollatra.mobileintra.R;

public class EventCategoriesFragment extends BaseFragment implements AdapterView.OnItemClickListener, WebServiceCommunicatorListener {

    /**
     * The list backing the ListView, including the appended "All" entry, so onItemClick can index
     * it by row position.
     */
    private List<EventCategory> mCategories;

    private View mLayoutProgressBar;
    private ListView mListEventCategory;
    private TextView mTvNodata;

    private ConfigsTableAdapter mTAConfigs;
    private EventCategoryTableAdapter mTableAdapter;
    private SessionManager mSessionManager;
    private TranslationsTableAdapter mTranslationsTableAdapter;
    /**
     * Set only when a fetch is started and otherwise null, hence the null check in onDestroyView.
     */
    private GetEventCategoriesWSControl mWSGetEventCategories;

    public EventCategoriesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    protected void initComponents() {
        mListEventCategory = (ListView) getView().findViewById(R.id.list);

        mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
        mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);

        mTAConfigs = new ConfigsTableAdapter(getActivity());
        mTableAdapter = new EventCategoryTableAdapter(getActivity());
        mSessionManager = new SessionManager(getActivity());
        mTranslationsTableAdapter = new TranslationsTableAdapter(getActivity());

        mTvNodata.setText(mTranslationsTableAdapter.getTranslation("no_event",
                "No data available").getValue());
    }

    @Override
    protected void addListener() {
        mListEventCategory.setOnItemClickListener(this);
    }

    public void loadData() {

        List<EventCategory> categories = mTableAdapter.getEventCategories();
        // An empty table while offline falls through to setAdapter with the empty list, which
        // shows the no-data text.
        if (categories.size() == 0 && Utils.isNetworkConnected(getActivity())) {
            // Load from Web service
            mWSGetEventCategories = new GetEventCategoriesWSControl(getActivity(), this);
            // A missing "articleid" config parses as 0; a non-numeric value would throw
            // NumberFormatException. The region argument is always "US".
            mWSGetEventCategories.getEventCategories(
                    Long.parseLong(mTAConfigs.getConfig("articleid", "0")),
                    "US",
                    mSessionManager.getLanguage("en"));
        } else {
            setAdapter(categories);
        }
    }

    private void setAdapter(List<EventCategory> categories) {
        mCategories = categories;
        // Zero categories shows the no-data text, exactly one skips the list entirely, and two or
        // more builds the list.
        if (categories.size() == 0) {
            mTvNodata.setVisibility(View.VISIBLE);
        } else if (categories.size() == 1) {
            // With a single category, the events page opens directly with a new category of id 0,
            // the same id the "All" entry uses, rather than with that category.
            EventCategory mCate = new EventCategory();
	    	mCate.setId(0L);
	    	EventsFragment fragment = new EventsFragment();
	    	fragment.setCategory(mCate);
	    	((DashboardFragmentActivity) getActivity()).setNewPage(fragment);
        } else {
            mTvNodata.setVisibility(View.GONE);
            EventCategory category = new EventCategory();
            category.setId(0L);
            category.setLogo(null);
            category.setTitle(mTranslationsTableAdapter.getTranslation("all_result",
                    "All").getValue());
            // This appends to the caller's list itself, and the entry goes last. For example, 3
            // categories give 4 rows, and row index 3 is "All" with id 0.
            mCategories.add(category);
            mListEventCategory.setAdapter(new EventCategoryAdapter(getActivity(), mCategories));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
        Intent intent = new Intent(getActivity(), EventsActivity.class);
        // The index matches mCategories because the adapter was built on that same list.
        intent.putExtra("category", mCategories.get(index));
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        mLayoutProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String errorMessage) {
        // A failed fetch shows only the no-data text and does not retry.
        mLayoutProgressBar.setVisibility(View.GONE);
        mTvNodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String serverResponse) {
        mLayoutProgressBar.setVisibility(View.GONE);
        // Responses with any other flag are ignored, and the progress bar stays hidden.
        if (flag == WebServiceCommunicator.WebServiceFlag.GET_EVENT_CATEGORY) {
            List<EventCategory> categories = mWSGetEventCategories.parseEventCategories(serverResponse);
            for (int i = 0; i < categories.size(); i++) {
                // Each category is stored with its position i as the second argument. This runs
                // before setAdapter appends "All", so that entry is never stored.
                mTableAdapter.addEventCategory(categories.get(i), i);
            }
            setAdapter(categories);
        }
    }

    @Override
    public void onDestroyView() {
        // The request is cancelled before the view is torn down, because its callbacks update this
        // fragment's views.
        if (mWSGetEventCategories != null) {
            mWSGetEventCategories.cancel();
        }
        super.onDestroyView();
    }
}
