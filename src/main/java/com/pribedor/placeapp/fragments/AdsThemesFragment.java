/*
 * Shows the top-level ad themes under an "add ads" header button. Themes come from the local theme
 * table, or from the web service when that table is null or empty. In that case onConnectionDone
 * parses the GET_ADS_THEMS reply, saves each theme with its index and binds the adapter. The
 * header's text colour and label come from the config and translation tables. Tapping a theme row
 * opens its sub-themes, and tapping the header opens the ad-creation screen.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.AddAdsActivity;
import com.pribedor.placeapp.activities.AdsSubThemeActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.AdsThemeAdapter;
import com.pribedor.placeapp.controls.adapters.db.AdsThemeTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.AnnonceoWSControl;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.SubTheme;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.List;

import net.sollatra.mobileintra.R;

public class AdsThemesFragment extends BaseFragment implements WebServiceCommunicatorListener {

    private AnnonceoWSControl mWebserviceControls;

    private ListView mList;

    private View mProgressBar;

    private AdsThemeAdapter mAdapter;

    private TextView mBtnAddAnnonce;

    private TranslationsTableAdapter mTATranslations;

    private ConfigsTableAdapter mTAConfigs;

    private SessionManager mSessionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    protected void initComponents() {

        mSessionManager = new SessionManager(getActivity());
        mTATranslations = new TranslationsTableAdapter(getActivity());
        mTAConfigs = new ConfigsTableAdapter(getActivity());
        mWebserviceControls = new AnnonceoWSControl(getActivity(), this);
        mList = (ListView) getView().findViewById(R.id.list);
        mProgressBar = getView().findViewById(R.id.ln_progressbar);
        // The button is inflated against the list but not attached, so it can be added as a
        // header; it must be added before setAdapter runs, whether here or later in
        // onConnectionDone.
        mBtnAddAnnonce = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_btn_add_ads, mList, false);
        String value = mTAConfigs.getConfig("color_text");
        // The stored colour is kept without a leading hash, so a value such as "ff0000" becomes
        // "#ff0000"; if the text is not a valid colour, Color.parseColor throws
        // IllegalArgumentException.
        mBtnAddAnnonce.setTextColor(Color.parseColor("#" + value));
        // "Add Ads" is the fallback argument for the "add_ads" translation lookup.
        mBtnAddAnnonce.setText(mTATranslations.getTranslation("add_ads", "Add Ads").getValue());
        mList.addHeaderView(mBtnAddAnnonce);

        // The cached themes decide the path: if they are present they are shown at once, and if
        // not, a network request is made.
        List<SubTheme> themesList = new AdsThemeTableAdapter(getActivity()).getThemes();

        if (themesList == null || themesList.isEmpty()) {

            mWebserviceControls.getThemeList("YOUR_API_KEY", mSessionManager.getLanguage("en"), "US");
        } 
        else {

            // Top-level themes have no parent, so null is passed where sub-theme lists pass their
            // theme.
            mAdapter = new AdsThemeAdapter(getActivity(), themesList, null);
            mList.setAdapter(mAdapter);
        }
    }

    @Override
    protected void addListener() {

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // position 0 is the "add ads" header
                Intent intent = new Intent(getActivity(), AdsSubThemeActivity.class);
                // The header shifts ListView positions by one, so row position 3 maps to adapter
                // item 2.
                intent.putExtra("theme", mAdapter.getItem(position-1));
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // The header has its own click listener, which opens the creation screen directly instead
        // of going through the item handler.
        mBtnAddAnnonce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), AddAdsActivity.class);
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
        // Only the theme-list request is handled; other flags just hide the progress bar.
        if (flag == WebServiceCommunicator.WebServiceFlag.GET_ADS_THEMS) {
                
            List<SubTheme> themesList = AnnonceoWSControl.parseThemes(result);
                
            AdsThemeTableAdapter tableApdapter = new AdsThemeTableAdapter(getActivity());
            // Each theme is saved with its index in the reply, for example 0 for the first and 1
            // for the second, with no parent ID.
            int i = 0;
            for (SubTheme t : themesList) {
                tableApdapter.addTheme(t, i);
                i++;
            }

            mAdapter = new AdsThemeAdapter(getActivity(), themesList, null);
            mList.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroy() {

        // The control exists only after initComponents; any request it still has is cancelled
        // here.
        if (mWebserviceControls != null) {
            mWebserviceControls.cancel();
        }
        super.onDestroy();
    }
}
