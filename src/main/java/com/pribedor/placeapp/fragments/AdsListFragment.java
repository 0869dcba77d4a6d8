/*
 * Lists the ads of one sub-theme. It reads them from the local ads table and calls the web service
 * only when that table returns null or nothing for the sub-theme's ID. Callers must set the
 * sub-theme, and the theme that goes to the item adapter, before the activity is created, because
 * initComponents reads mSubTheme at once. The service answers through the listener callbacks: they
 * toggle the progress view and, on a GET_ADS_LIST result, parse the reply, store each ad with its
 * index and bind the list. Tapping a row opens the detail screen with the whole list and the
 * tapped position.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.AdsItemDetailActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.AdsItemAdapter;
import com.pribedor.placeapp.controls.adapters.db.AdsTableAdapter;
import com.pribedor.placeapp.controls.ws.AnnonceoWSControl;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AdsItem;
import com.pribedor.placeapp.objects.SubTheme;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.io.Serializable;
import java.util.List;

import net.sollatra.mobileintra.R;

public class AdsListFragment extends BaseFragment implements WebServiceCommunicatorListener {

    private AnnonceoWSControl mWebserviceControls;

    private ListView mList;

    private View mProgressBar;

    /**
     * Holds the list shown on screen, either from the table or from the last parsed reply; the
     * click handler sends this same list on.
     */
    private List<AdsItem> mAdsList;

    private AdsItemAdapter mAdapter;

    private SubTheme mTheme;

    private SubTheme mSubTheme;

    public void setTheme(SubTheme theme) {

        mTheme = theme;
    }

    public void setSubTheme(SubTheme subTheme) {

        mSubTheme = subTheme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    protected void initComponents() {

        mWebserviceControls = new AnnonceoWSControl(getActivity(), this);

        mList = (ListView) getView().findViewById(R.id.list);
        mProgressBar = getView().findViewById(R.id.ln_progressbar);

        // A null or empty cached list starts the network request, and the ListView then has no
        // adapter until onConnectionDone binds one.
        mAdsList = new AdsTableAdapter(getActivity()).get(mSubTheme.getID());
        if (mAdsList == null || mAdsList.isEmpty()) {

            mWebserviceControls.getAdsList("YOUR_API_KEY", mSubTheme.getID(), "US");
        } 
        else {

            mAdapter = new AdsItemAdapter(getActivity(), mAdsList, mTheme);
            mList.setAdapter(mAdapter);
        }
    }

    @Override
    protected void addListener() {

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                Intent intent = new Intent(getActivity(), AdsItemDetailActivity.class);
                intent.putExtra("position", position);
                // The whole current list is sent along with the position, and the cast to
                // Serializable is checked at runtime against the list's actual class.
                intent.putExtra("ads_list", (Serializable)mAdsList);
                // The host activity is cast to BaseActivity so that its navigation title can be
                // forwarded as the detail screen's title.
                intent.putExtra("title", ((BaseActivity)getActivity()).getNavTitle());
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {

        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String errorMessage) {

        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String result) {

        mProgressBar.setVisibility(View.GONE);
        // Only the ads-list request is handled here; for any other flag the callback just hides
        // the progress view.
        if (flag == WebServiceCommunicator.WebServiceFlag.GET_ADS_LIST) {
            mAdsList = AnnonceoWSControl.pareAdsList(result);

            AdsTableAdapter tableApdapter = new AdsTableAdapter(getActivity());
            // The counter passes each ad's position in the parsed reply to the table; for example,
            // the third ad is added with index 2.
            int i = 0;
            for (AdsItem item : mAdsList) {
                tableApdapter.add(item, mSubTheme.getID(), i);
                i++;
            }

            mAdapter = new AdsItemAdapter(getActivity(), mAdsList, mTheme);
            mList.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroy() {

        // The null check covers a fragment destroyed before initComponents created the control.
        if (mWebserviceControls != null) {
            mWebserviceControls.cancel();
        }
        super.onDestroy();
    }
}
