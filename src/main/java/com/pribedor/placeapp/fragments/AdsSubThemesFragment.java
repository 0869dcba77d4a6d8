/*
 * Lists the sub-themes of one theme. It reads them from the local sub-theme table and asks the web
 * service only when that table has none for the theme's ID. setTheme must be called before the
 * activity is created; with a null theme, nothing is loaded and the list stays empty. Results come
 * back through the listener callbacks, which toggle the progress view and, for GET_ADS_SUBTHEMES,
 * parse the reply, store each entry with its index and bind the adapter. Tapping a row opens the
 * ads list for that sub-theme, passing both the theme and the chosen sub-theme.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.AdsListActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.AdsThemeAdapter;
import com.pribedor.placeapp.controls.adapters.db.AdsSubThemesTableAdapter;
import com.pribedor.placeapp.controls.ws.AnnonceoWSControl;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.SubTheme;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.List;

import net.sollatra.mobileintra.R;

public class AdsSubThemesFragment extends BaseFragment implements WebServiceCommunicatorListener {

    private AnnonceoWSControl mWebserviceControls;

    private ListView mList;

    private View mProgressBar;

    private AdsThemeAdapter mAdapter;

    private SubTheme mTheme;

    private SessionManager mSessionManager;

    public void setTheme(SubTheme theme) {

        mTheme = theme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    protected void initComponents() {

        mSessionManager = new SessionManager(getActivity());
        mWebserviceControls = new AnnonceoWSControl(getActivity(), this);

        mList = (ListView) getView().findViewById(R.id.list);
        mProgressBar = getView().findViewById(R.id.ln_progressbar);
        // With no theme set there is no ID to query, so the list is left without an adapter and no
        // request is made.
        if (mTheme != null) {

            List<SubTheme> themesList = new AdsSubThemesTableAdapter(getActivity()).getSubThemes(mTheme.getID());
            if (themesList == null || themesList.isEmpty()) {

                // The language comes from the session, and "en" is passed as the default argument
                // to that lookup.
                mWebserviceControls.getSubThemeList("YOUR_API_KEY", mTheme.getID(), mSessionManager.getLanguage("en"), "US");
            } 
            else {

                mAdapter = new AdsThemeAdapter(getActivity(), themesList, mTheme);
                mList.setAdapter(mAdapter);
            }
        }        
    }

    @Override
    protected void addListener() {

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                Intent intent = new Intent(getActivity(), AdsListActivity.class);
                // Both objects are put in the intent as extras, so SubTheme must be Serializable
                // or Parcelable for this putExtra overload to compile.
                intent.putExtra("theme", mTheme);
                // mAdapter is set only once data is bound, whether from the table or from the web
                // reply, so a click needs a populated list.
                intent.putExtra("subTheme", mAdapter.getItem(position));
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
        // Only a sub-theme reply is processed; other flags only hide the progress view.
        if (flag == WebServiceCommunicator.WebServiceFlag.GET_ADS_SUBTHEMES) {
                
            List<SubTheme> themesList = AnnonceoWSControl.parseSubThemes(result);

            AdsSubThemesTableAdapter tableApdapter = new AdsSubThemesTableAdapter(getActivity());
            // Each parsed sub-theme is stored under the current theme's ID with its reply
            // position; for example, the first is added with 0.
            int i = 0;
            for (SubTheme t : themesList) {
                tableApdapter.addSubTheme(t, mTheme.getID(), i);
                i++;
            }

            mAdapter = new AdsThemeAdapter(getActivity(), themesList, mTheme);
            mList.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroy() {

        // Cancels the control's request before destruction; the control is null if initComponents
        // never ran.
        if (mWebserviceControls != null) {
            mWebserviceControls.cancel();
        }
        super.onDestroy();
    }
}
