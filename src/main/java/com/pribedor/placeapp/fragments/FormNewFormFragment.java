/*
 * Lists the form templates a user can start, showing the local forms table at once and replacing
 * it with the server list when the device is online and an "articleid" config exists. Tapping a
 * form of type QF or BF opens the ZBar scanner, and type RF opens the RFID reader. Any other type
 * opens the questions screen directly. Scanner results come back through onActivityResult, and
 * RFID results arrive through a broadcast receiver. Both write the scan into mForm, the form that
 * was tapped, and then open FormQuestionsActivity. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it outlives view recreation.
 */
package com.pribedor.placeapp.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.FormQuestionsActivity;
import com.pribedor.placeapp.activities.RFIDReaderActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.NewFormAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.FormsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetFormWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.dm.zbar.android.scanner.ZBarConstants;

import java.util.List;

import net.sollatra.mobileintra.R;
import net.sourceforge.zbar.Symbol;

public class FormNewFormFragment extends BaseFragment implements
		OnItemClickListener, WebServiceCommunicatorListener {

	private FormsTableAdapter mTableAdapter;
	private ConfigsTableAdapter mTAConfigs;
	private TranslationsTableAdapter mTATranslations;
	private SessionManager mSessionManager;
	/**
	 * Backs the list. onItemClick indexes it by position, and onConnectionDone replaces it with
	 * the server list.
	 */
	private List<Form> mForms;
	/**
	 * The form waiting for a scan. Set on a QF, BF or RF tap and read when the scan result
	 * arrives.
	 */
	private Form mForm;
	private ListView mListView;
	private TextView mTvNodata;
	private View mLayoutProgressBar;
	/**
	 * Non-null only while a form list request is pending. setAdapter uses this to choose between
	 * the progress bar and the no-data text.
	 */
	private GetFormWSControl mWSGetForms;

	private BroadcastReceiver intentResultBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without a "result" extra are ignored.
			if (intent.hasExtra("result")) {
				mForm.setScanResult(intent.getStringExtra("result"));

				Intent serviceIntent = new Intent(getActivity(),
						FormQuestionsActivity.class);
				serviceIntent.putExtra("form", mForm);
				getActivity().startActivity(serviceIntent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter resultFilter = new IntentFilter(
				RFIDReaderActivity.ACTION_RESULT);
		// From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Older
		// versions use the two-argument registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(intentResultBroadcastReceiver,
					resultFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(intentResultBroadcastReceiver,
					resultFilter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called only here, so the list loads once per activity creation, not on each resume.
		loadData();
	}

	@Override
	protected void initComponents() {
		mListView = (ListView) getView().findViewById(R.id.list);
		((View) mListView.getParent()).setBackgroundColor(Color.WHITE);
		mListView.setDividerHeight(0);
		// Converts 6 dp to pixels for the top and bottom padding of the list.
		int padding = (int) Utils.convertDpToPixel(6, getActivity());
		mListView.setPadding(0, padding, 0, padding);

		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mTableAdapter = new FormsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTvNodata.setText(mTATranslations.getTranslation("no_form",
				"No data available").getValue());
	}

	@Override
	protected void addListener() {
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Shows the local table at once. When online with the config present, it also starts a
	 * request. setAdapter sees the pending request and shows the progress bar instead of no-data
	 * when the table is empty.
	 */
	public void loadData() {
		mForms = mTableAdapter.getAll();

		if (Utils.isNetworkConnected(getActivity())) {
			// online

			mWSGetForms = new GetFormWSControl(getActivity(), this);

			// The config value is only checked for null. It is not sent in the request.
			String funSportId = mTAConfigs.getConfig("articleid");
			if (funSportId != null) {
				mWSGetForms.getFormList(mSessionManager.getAppCode(),
						mSessionManager.getLanguage("en"));
			} else {
				// Cleared so that setAdapter treats the load as finished.
				mWSGetForms = null;
			}

		}

		setAdapter(mForms);
	}

	/**
	 * Three outcomes: an empty or null list with a request pending shows the progress bar; an
	 * empty list with no request shows the no-data text; otherwise the list is filled. The adapter
	 * is built from mForms, and both callers pass mForms, so the two agree.
	 */
	private void setAdapter(List<Form> forms) {
		if (forms == null || forms.size() == 0) {
			if (mWSGetForms != null) {
				mLayoutProgressBar.setVisibility(View.VISIBLE);
			} else {
				mTvNodata.setVisibility(View.VISIBLE);
			}
		} else {
			mTvNodata.setVisibility(View.GONE);
			mListView.setAdapter(new NewFormAdapter(getActivity(), mForms));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		// pos indexes mForms, the list behind the current adapter.
		Form form = mForms.get(pos);

		if (form.getType().equals("QF")) {
			mForm = form;

			// zbar, QR codes only

			Intent scannerIntent = new Intent(getActivity(),
					ZBarScannerActivity.class);
			// Limits the scanner to QR codes.
			scannerIntent.putExtra(ZBarConstants.SCAN_MODES, new int[] { Symbol.QRCODE });
			startActivityForResult(scannerIntent, 1001);
		} else if (form.getType().equals("BF")) {
			mForm = form;

			// zbar, linear barcodes

			Intent scannerIntent = new Intent(getActivity(),
					ZBarScannerActivity.class);
			scannerIntent.putExtra(ZBarConstants.SCAN_MODES, new int[] { 38, 128, 39,
					93, 34, 35, 12, 9, 13, 8, 25, 10, 14 });
			// Uses the same request code as QF, so onActivityResult handles both scanner kinds
			// alike.
			startActivityForResult(scannerIntent, 1001);
		} else if (form.getType().equals("RF")) {
			mForm = form;

			Intent intent = new Intent(getActivity(), RFIDReaderActivity.class);
			intent.putExtra("is_return", true);
			// Started without a request code. The receiver registered for
			// RFIDReaderActivity.ACTION_RESULT is how a result reaches this fragment.
			this.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else {

			// Types without a scan open the questions screen with the tapped form directly.
			Intent intent = new Intent(getActivity(),
					FormQuestionsActivity.class);
			intent.putExtra("form", form);
			getActivity().startActivity(intent);
			getActivity()
					.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled scan does nothing, and mForm keeps its value until the next tap.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1001:
				String scanResult = data.getStringExtra("SCAN_RESULT");
				mForm.setScanResult(scanResult);

				Intent intent = new Intent(getActivity(),
						FormQuestionsActivity.class);
				intent.putExtra("form", mForm);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

				break;
			}
		}
	}

	/**
	 * Left empty because setAdapter already shows the progress bar when the local list is empty.
	 */
	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceFlag webServiceFlag) {

	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceFlag webServiceFlag, String error) {
		mLayoutProgressBar.setVisibility(View.GONE);
		// The no-data text appears only when there is no local list to fall back on.
		if (mForms == null || mForms.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceFlag webServiceFlag, String data) {
		mLayoutProgressBar.setVisibility(View.GONE);

		if (webServiceFlag == WebServiceFlag.GET_FORM_LIST) {
			// The server list replaces mForms, and each entry is added to the local table. If
			// parsing returns null, setAdapter shows the no-data text.
			mForms = mWSGetForms.parseForms(data);
			if (mForms != null) {
				for (int i = 0; i < mForms.size(); i++) {
					mTableAdapter.add(mForms.get(i));
				}
			}

			// Cleared before setAdapter, so an empty result shows the no-data text instead of the
			// progress bar.
			mWSGetForms = null;
			setAdapter(mForms);
		}
	}

	@Override
	public void onDestroyView() {
		if (mWSGetForms != null) {
			mWSGetForms.cancel();
		}
		mWSGetForms = null;

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Matches the registration made in onCreate.
		getActivity().unregisterReceiver(intentResultBroadcastReceiver);
		super.onDestroy();
	}
}
