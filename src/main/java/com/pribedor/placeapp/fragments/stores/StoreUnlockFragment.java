/*
 * Lets the user unlock a store by typing a code. The OK button checks that the field is non-empty,
 * then sends the code and store ID through StoreWSControl, whose callbacks come back here through
 * WebServiceCommunicatorListener. A loading dialog covers the request. On a successful reply the
 * matching unlock flag is saved in SessionManager and the dashboard is asked to show the store;
 * otherwise a translated error toast appears. setIdAndType must be called before the user submits,
 * since both the request and the flag choice read those fields.
 */
package com.pribedor.placeapp.fragments.stores;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.StoreWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;

import net.sollatra.mobileintra.R;

public class StoreUnlockFragment extends BaseFragment implements WebServiceCommunicatorListener{
	private long mStoreId;
	private int mStoreType;
	private EditText mEdtCode;
	private TranslationsTableAdapter mTATranslations;
	private SessionManager mSessionManager;
	private LoadingDialog mLoadingDialog;
	public StoreUnlockFragment() {
	}
	
	/**
	 * Both values are read only when a request is sent and when its reply arrives, so they stay 0
	 * if this is never called.
	 */
	public void setIdAndType(long storeId, int storeType){
		mStoreId = storeId;
		mStoreType = storeType;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_unlock_store, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceFlag flag) {
		// The dialog was made non-cancelable in initComponents, so it stays up until the done or
		// error callback dismisses it.
		mLoadingDialog.show();
	}
	
	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceFlag flag, String error) {
		mLoadingDialog.dismiss();
		// The fragment may already be detached when the error arrives, and the toast needs an
		// activity context.
		if (getActivity() != null)
			Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag,
			String response) {
		mLoadingDialog.dismiss();
		if(flag == WebServiceFlag.UNLOCK_STORE){
			// isUnlockSuccess decides from the raw response. On success the host must be a
			// DashboardFragmentActivity, because it is cast to one to call onStore.
			boolean isSuccess =StoreWSControl.isUnlockSuccess(response);
			if(isSuccess){
				// Type 1, 2 or 3 picks which unlock flag is saved. Any other type saves no flag
				// but still reaches the onStore call below.
				switch (mStoreType) {
				case 1:
					mSessionManager.setUnlockedStore1(true);
					break;
				case 2:
					mSessionManager.setUnlockedStore2(true);
					break;
				case 3:
					mSessionManager.setUnlockedStore3(true);
					break;
				}
				((DashboardFragmentActivity)getActivity()).onStore();
			}else{
				Toast.makeText(getActivity(), mTATranslations.getTranslation("wrong_code", "Wrong code").getValue(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void initComponents() {
		// Everything here is built from getActivity() and getView(), so it needs an attached
		// fragment with its layout already inflated.
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mLoadingDialog = new LoadingDialog(getActivity());
		mLoadingDialog.setCancelable(false);
		TextView tvTitle = (TextView) getView().findViewById(R.id.tv_title);
		tvTitle.setTextColor(((BaseActivity)getActivity()).getTextColor());
		// The layout's own title text is the fallback when there is no 'entrer_code' translation.
		tvTitle.setText(mTATranslations.getTranslation("entrer_code", tvTitle.getText().toString()).getValue());
		Button btnOk = (Button) getView().findViewById(R.id.btn_ok);
		((BaseActivity)getActivity()).setBtnBackground(btnOk);
		btnOk.setTextColor(((BaseActivity)getActivity()).getColorNavText());
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the length is checked, so an empty field never reaches the web service
				// while a whitespace-only code is sent.
				if(mEdtCode.getText().toString().length() > 0){
					unLockStore();
				}else{
					Toast.makeText(getActivity(), mTATranslations.getTranslation("alert_code", "Code is required").getValue(), Toast.LENGTH_LONG).show();
				}
			}
		});
		// This is assigned after the click listener is registered; the listener reads mEdtCode
		// only when clicked, by which time it is set.
		mEdtCode = (EditText) getView().findViewById(R.id.edt_passcode);
	}

	@Override
	protected void addListener() {
	}
	
	private void unLockStore(){
		// Each submit creates a new StoreWSControl, with this fragment as the listener for its
		// open, error and done callbacks.
		new StoreWSControl(getActivity(), this).unLockStore(mStoreId, mEdtCode.getText().toString());
	}
	
	@Override
	public void onDestroyView() {
		// Dismissing here keeps the dialog from outliving the view if the fragment is torn down
		// during a request.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		super.onDestroyView();
	}
}
