/*
 * Shows the user's saved form responses in an expandable list with three status groups, rebuilt
 * each time the fragment resumes. When offline, loadData groups the locally saved forms straight
 * away. When online, it asks the web service for this device's form list, and onConnectionDone
 * merges that list into the local tables before grouping. setAdapter stores the groups in mForms,
 * and onChildClick reads the same group and child positions from it to open the review screen. The
 * web service control is created in onActivityCreated and is cancelled and cleared in
 * onDestroyView.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.TextView;

import com.pribedor.placeapp.activities.FormReviewQuestionsActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.MyFormAdapter;
import com.pribedor.placeapp.controls.adapters.db.FormsSaveTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.FormsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetFormWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;

import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

public class FormMyFormFragment extends BaseFragment implements
		OnChildClickListener, WebServiceCommunicatorListener {

	private ExpandableListView mListView;
	private View mLayoutProgressBar;
	private TextView mTvNodata;
	private FormsTableAdapter mFormTableAdapter;
	private FormsSaveTableAdapter mFormSaveTableAdapter;
	private SessionManager mSessionManager;
	private TranslationsTableAdapter mTATranslations;
	/**
	 * Groups last passed to setAdapter, in the fixed order status 0, status 1, then every other
	 * status.
	 */
	private List<Pair<String, List<Form>>> mForms;
	/**
	 * Created in onActivityCreated and set to null in onDestroyView. Its replies arrive through
	 * the three listener callbacks below.
	 */
	private GetFormWSControl mWSGetForms;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_myform, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Passes this fragment as the listener, so the results of getMyFormList come back to
		// onConnectionDone.
		mWSGetForms = new GetFormWSControl(this.getActivity(), this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list is rebuilt whenever the fragment comes back to the
		// foreground.
		loadData();
	}

	@Override
	protected void initComponents() {
		mListView = (ExpandableListView) getView().findViewById(R.id.list);
		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);

		mFormTableAdapter = new FormsTableAdapter(getActivity());
		mFormSaveTableAdapter = new FormsSaveTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTvNodata.setText(mTATranslations.getTranslation("no_form",
				"No data available").getValue());
	}

	@Override
	protected void addListener() {
		mListView.setOnChildClickListener(this);
	}

	public void loadData() {
		// Only the offline branch uses this read. The online branch reads the table again in
		// onConnectionDone, after the server reply has arrived.
		List<Form> localForms = mFormSaveTableAdapter.getAll();

		if (!Utils.isNetworkConnected(getActivity())) {
			// offline

			List<Pair<String, List<Form>>> forms = new ArrayList<Pair<String, List<Form>>>();
			// Builds the three groups in a fixed order, so that indexes 0, 1 and 2 below match
			// status 0, status 1 and the rest. Each label is looked up by its translation key.
			forms.add(new Pair<String, List<Form>>(mTATranslations
					.getTranslation("statut_reponse0", "statut_reponse0")
					.getValue(), new ArrayList<Form>()));
			forms.add(new Pair<String, List<Form>>(mTATranslations
					.getTranslation("statut_reponse1", "statut_reponse1")
					.getValue(), new ArrayList<Form>()));
			forms.add(new Pair<String, List<Form>>(mTATranslations
					.getTranslation("statut_reponse2", "statut_reponse2")
					.getValue(), new ArrayList<Form>()));

			// Status 0 goes to group 0 and status 1 to group 1. Any other value, such as 2, 5 or
			// -1, goes to group 2.
			for (Form localForm : localForms) {
				if (localForm.getStatus() == 0) {
					forms.get(0).second.add(localForm);
				} else if (localForm.getStatus() == 1) {
					forms.get(1).second.add(localForm);
				} else {
					forms.get(2).second.add(localForm);
				}
			}

			setAdapter(forms);

		} else {
			// The device id is sent along with the session's app code in the online request.
			String deviceId = Secure.getString(getActivity()
					.getContentResolver(), Secure.ANDROID_ID);

			// online
			mWSGetForms.getMyFormList(mSessionManager.getAppCode(), deviceId);
		}
	}

	/**
	 * Sums the sizes of all groups to choose between the list and the no-data text. For group
	 * sizes 2, 0 and 1 the count is 3, so the list is shown. For sizes 0, 0 and 0 the list is
	 * hidden and the method returns before any group is expanded.
	 */
	private void setAdapter(List<Pair<String, List<Form>>> forms) {
		// Stored even when the groups are empty, so mForms always matches what the adapter was
		// given.
		mForms = forms;

		int count = 0;
		for (Pair<String, List<Form>> group : forms) {
			count += group.second.size();
		}

		if (count == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			return;
		} else {
			mTvNodata.setVisibility(View.GONE);

			mListView.setAdapter(new MyFormAdapter(getActivity(), forms,
					mListView));
			mListView.setVisibility(View.VISIBLE);
		}

		// Expands the first group 200 ms later. Both callers always build three groups, so index 0
		// exists even when that group is empty.
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mListView.expandGroup(0);
			}
		}, 200);
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceFlag webServiceFlag) {
		mLayoutProgressBar.setVisibility(View.VISIBLE);
		mTvNodata.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the list's layout space while the progress bar shows.
		mListView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceFlag webServiceFlag, String error) {
		mLayoutProgressBar.setVisibility(View.GONE);
		// The list stays invisible, as onConnectionOpen left it, so only the no-data text is shown
		// after an error.
		mTvNodata.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceFlag webServiceFlag, String data) {
		mLayoutProgressBar.setVisibility(View.GONE);

		if (webServiceFlag == WebServiceFlag.GET_MY_FORM_LIST) {
			List<Form> svForms = mWSGetForms.parseMyForms(data);
			List<Form> localForms = mFormSaveTableAdapter.getAll();

			for (int i = 0; i < localForms.size(); i++) {
				Form localForm = localForms.get(i);

				// Local forms with status 0 stay as stored and are never compared with the server
				// entries.
				if (localForm.getStatus() == 0) {
					// statut_reponse = 0

					continue;
				}

				for (int j = 0; j < svForms.size(); j++) {
					Form svForm = svForms.get(j);

					// Forms are matched on response id. The server's status, exchange flag and
					// date are written to the saved table and also copied into the in-memory form,
					// so the grouping below uses them without reading the table again.
					if (localForm.getResponseId()
							.equals(svForm.getResponseId())) {
						mFormSaveTableAdapter.updateStatus(
								localForm.getSavedId(), svForm.getStatus());
						mFormSaveTableAdapter.updateExchangeAndDate(
								localForm.getSavedId(), svForm.isEchange(),
								svForm.getResponseDate());
						localForm.setEchange(svForm.isEchange());
						localForm.setResponseDate(svForm.getResponseDate());
						localForm.setStatus(svForm.getStatus());

						// Removing the matched entry keeps one server entry from updating a second
						// local form. It also means svForms ends up holding only the server forms
						// that had no local match.
						svForms.remove(svForm);
						j--;

						break;
					}
				}
			}

			// Each server-only form is added to both tables, with a null scan result stored as an
			// empty string. The returned row id becomes its savedId, so a later refresh can update
			// that row by id. The form is then appended to localForms so it is shown.
			for (Form form : svForms) {
				mFormTableAdapter.add(form);
				long savedId = mFormSaveTableAdapter.add(form.getId(),
						form.getResponseId(),
						form.getScanResult() == null ? "" : form
								.getScanResult(), form.getStatus(),
						form.isEchange(), form.getResponseDate());

				form.setSavedId(savedId);
				localForms.add(form);
			}

			// Same three-group split as the offline branch, now over the merged local list.
			List<Pair<String, List<Form>>> forms = new ArrayList<Pair<String, List<Form>>>();
			forms.add(new Pair<String, List<Form>>(mTATranslations
					.getTranslation("statut_reponse0", "statut_reponse0")
					.getValue(), new ArrayList<Form>()));
			forms.add(new Pair<String, List<Form>>(mTATranslations
					.getTranslation("statut_reponse1", "statut_reponse1")
					.getValue(), new ArrayList<Form>()));
			forms.add(new Pair<String, List<Form>>(mTATranslations
					.getTranslation("statut_reponse2", "statut_reponse2")
					.getValue(), new ArrayList<Form>()));

			for (Form localForm : localForms) {
				if (localForm.getStatus() == 0) {
					forms.get(0).second.add(localForm);
				} else if (localForm.getStatus() == 1) {
					forms.get(1).second.add(localForm);
				} else {
					forms.get(2).second.add(localForm);
				}
			}

			setAdapter(forms);
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels any pending request before the views go away, then drops the control.
		// onActivityCreated creates a new one.
		if (mWSGetForms != null) {
			mWSGetForms.cancel();
		}
		mWSGetForms = null;

		super.onDestroyView();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// groupPosition and childPosition index mForms in the same layout that was given to
		// MyFormAdapter.
		Form form = mForms.get(groupPosition).second.get(childPosition);

		Intent intent = new Intent(getActivity(),
				FormReviewQuestionsActivity.class);
		intent.putExtra("form", form);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);

		return false;
	}

}
