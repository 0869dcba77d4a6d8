/*
 * Shows a single translated button that launches the ZBar scanner to read a QR code for buying a
 * membership card. The scan result goes back to the host activity, not to this fragment. This
 * fragment only starts the scan and styles its button from config colours.
 */
package com.pribedor.placeapp.fragments.profiles;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.dm.zbar.android.scanner.ZBarConstants;
import com.dm.zbar.android.scanner.ZBarScannerActivity;

import net.sollatra.mobileintra.R;
import net.sourceforge.zbar.Symbol;
import com.pribedor.placeapp.activities.MembershipBuyCardActivity;

@SuppressLint("NewApi")
public class MembershipBuyCardScanFragment extends BaseFragment implements View.OnClickListener {
	private Button	mBtnScan;

	private TranslationsTableAdapter mTATranslations;
	private ConfigsTableAdapter mTAConfigs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_membership_bc_scan, container, false);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnScan){
			Intent intent = new Intent(getActivity(), ZBarScannerActivity.class);
	        // Restricting the scan modes to QRCODE makes the scanner ignore other barcode types.
	        intent.putExtra(ZBarConstants.SCAN_MODES, new int[]{
	            Symbol.QRCODE
	        });
	        // The scan is started through the activity, so the result is delivered to the
	        // activity's onActivityResult with ZBAR_SCANNER_REQUEST as the request code. This
	        // fragment never receives it.
	        this.getActivity().startActivityForResult(intent, MembershipBuyCardActivity.ZBAR_SCANNER_REQUEST);
		}
	}
	@Override
	protected void initComponents() {
		mBtnScan = (Button) getView().findViewById(R.id.btn_scan);
	}

	@Override
	protected void addListener() {
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		
		// Falls back to the layout's button text when no translation is stored under "scann".
		mBtnScan.setText(mTATranslations.getTranslation("scann", mBtnScan.getText().toString()).getValue());
		
		String color1 = mTAConfigs.getConfig("color_nav", null);
		String color2 = mTAConfigs.getConfig("color_active", null);
		if(color1 != null && color2 != null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnScan.setBackground(new IStateListDrawable(color1, color2));
			}else {
				mBtnScan.setBackgroundDrawable(new IStateListDrawable(color1, color2));
			}
		}
		String colorText = mTAConfigs.getConfig("color_nav_text", null);
		// The configured value gets a '#' prefix before parsing; a missing value keeps the
		// layout's text colour.
		if (colorText != null) {
			int color = Color.parseColor("#" + colorText);
			mBtnScan.setTextColor(color);
		}
		
		mBtnScan.setOnClickListener(this);
	}

}
