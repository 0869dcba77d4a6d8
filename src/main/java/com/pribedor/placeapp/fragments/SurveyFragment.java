/*
 * Lists surveys fetched from the survey web service for this device and session language, and
 * opens one when it is tapped. The request starts in initComponents. The
 * WebServiceCommunicatorListener callbacks then switch between the progress view, the no-data text
 * and the adapter. A survey whose isEng flag is true opens the question screen for a result, and
 * an OK result with request code 1000 reloads the list. Any other survey opens the report screen.
 */
package com.pribedor.placeapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.SurveyQuestionsActivity;
import com.pribedor.placeapp.activities.SurveyReportQuestionsActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.SurveyAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.SurveyWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Survey;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class SurveyFragment extends BaseFragment implements WebServiceCommunicatorListener{
	
	private View mProgressBar;
	private  ListView mList;
	private TextView mTvNodata;
	private TranslationsTableAdapter 	mTATranslations;
	private SessionManager 				mSessionManager;

	private SurveyAdapter mAdapter;
	private SurveyWSControl mWSControler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container,false);
	}
	
	@Override
	protected void initComponents() {
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mList = (ListView) getView().findViewById(R.id.list);
		mProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mTvNodata.setText(mTATranslations.getTranslation("no_survey", "No survey").getValue());
		mWSControler = new SurveyWSControl(getActivity(), this);
		// The list is requested each time the components are set up; no local copy is kept.
		loadData();
	}
	
	
	private void loadData() {
		// Sends the device id and the session language, or "en" when none is stored; the reply
		// arrives in onConnectionDone.
		mWSControler.getSurveyList("YOUR_APP_ID",Utils.getDeviceId(getActivity()),mSessionManager.getLanguage("en"),"US");
	}

	@Override
	protected void addListener() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This list has no header rows, so the click position indexes straight into the
				// adapter.
				Survey survey = mAdapter.getItem(position);
				if(survey.isEng()){
					Intent i = new Intent(getActivity(), SurveyQuestionsActivity.class);
					i.putExtra("survey", survey);
					// Request code 1000 must match the check in onActivityResult so that finishing
					// a survey reloads the list.
					startActivityForResult(i, 1000);
					getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}else{
					Intent i = new Intent(getActivity(), SurveyReportQuestionsActivity.class);
					i.putExtra("survey", survey);
					getActivity().startActivity(i);
					getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}
			}
		});

	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,WebServiceCommunicator.WebServiceFlag flag) {
		mProgressBar.setVisibility(View.VISIBLE);
		mTvNodata.setVisibility(View.GONE);
		// Clears the old rows when a request starts, so the previous list is not shown during a
		// reload.
		if(mAdapter != null)
			mAdapter.clear();
	}
	
	@Override
	public void onConnectionError(BaseWSControl wsControl,WebServiceCommunicator.WebServiceFlag flag, String error) {
		mProgressBar.setVisibility(View.GONE);
		// The no-data text keeps its "no_survey" translation; the error string is not shown.
		mTvNodata.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onConnectionDone(BaseWSControl wsControl,WebServiceCommunicator.WebServiceFlag flag, String response) {
		mProgressBar.setVisibility(View.GONE);
		if(flag == WebServiceCommunicator.WebServiceFlag.GET_SURVEY_LIST){
			ArrayList<Survey> surveys = SurveyWSControl.parseSurvey(response);
			// An empty reply shows the no-data text and leaves the current adapter in place.
			if(surveys.size() == 0)
				mTvNodata.setVisibility(View.VISIBLE);
			else{
				try {
					
					mAdapter = new SurveyAdapter(getActivity(), surveys);
					mList.setAdapter(mAdapter);
				} catch (Exception e) {
				}
				
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the question screen triggers a reload; a cancelled survey leaves
		// the list as it is.
		if(requestCode == 1000 && resultCode == Activity.RESULT_OK){
			loadData();
		}
	}

}
