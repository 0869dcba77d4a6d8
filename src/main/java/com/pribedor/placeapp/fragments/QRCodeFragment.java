/*
 * Opens the ZBar scanner in QR-code or barcode mode, according to mType. It shows the scanned text
 * and opens it in BrowserActivity when it parses as a URL. A cancelled scan that carries error
 * information is shown as a toast. The scan button's label and colours come from the translations
 * and configs tables.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.dm.zbar.android.scanner.ZBarConstants;

import java.net.URL;

import net.sollatra.mobileintra.R;
import net.sourceforge.zbar.Symbol;

@SuppressLint("NewApi")
public class QRCodeFragment extends BaseFragment implements View.OnClickListener{

	private Button mBtnScan;
	private TextView mTvResult;
	private TranslationsTableAdapter mTATranslations;
	private ConfigsTableAdapter mTAConfigs;
	/**
	 * Defaults to QR-code mode; setScanType must be called before the button is pressed to scan
	 * barcodes.
	 */
	private ScanType mType = ScanType.QRCODE;
	
	public void setScanType(ScanType type) {
		mType = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_membership_bc_scan, container, false);
		return v;
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBtnScan) {
			Intent intent = new Intent(getActivity(), ZBarScannerActivity.class);
			if(mType == ScanType.BAR_CODE) {
				// Barcode mode passes a fixed list of symbol type codes, while QR mode passes only
				// Symbol.QRCODE.
				intent.putExtra(ZBarConstants.SCAN_MODES, new int[]{38, 128, 39, 93, 34, 35, 12, 9, 13, 8, 25, 10, 14});
			}else {
				intent.putExtra(ZBarConstants.SCAN_MODES, new int[]{Symbol.QRCODE});
			}
			// The same request code 1001 is matched in onActivityResult.
			startActivityForResult(intent, 1001);
		}
	}
	
	@Override
	protected void initComponents() {
		mBtnScan = (Button) getView().findViewById(R.id.btn_scan);
		mTvResult = (TextView) getView().findViewById(R.id.tv_result);
		mTvResult.setTextColor(((BaseActivity)getActivity()).getTextColor());
	}

	@Override
	protected void addListener() {
		// The table adapters are created here rather than in initComponents, so initComponents
		// must not use them.
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mBtnScan.setText(mTATranslations.getTranslation("scann", mBtnScan.getText().toString()).getValue());
		String colorNormal = mTAConfigs.getConfig("color_nav", null);  
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		if(colorNormal != null && colorPressed != null) {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				mBtnScan.setBackground(new IStateListDrawable(colorNormal, colorPressed));  
			}else {
				mBtnScan.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));  
			}  
		}
		
		String value = mTAConfigs.getConfig("color_nav_text", null);
		if(value != null) {
			int color = Color.parseColor("#"+value);
			mBtnScan.setTextColor(color);  
		}
		
		mBtnScan.setOnClickListener(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1001:
			if (resultCode == Activity.RESULT_OK) {
				// The scanned text is always displayed, whether or not it is a URL.
				String qrCode = data.getStringExtra("SCAN_RESULT");
				mTvResult.setText(qrCode);
				// A plain code such as ABC123 has no protocol, so the URL constructor throws. The
				// exception is swallowed and the text is only displayed.
				try {
					// throws when the scanned text is not a valid URL
					new URL(qrCode);
					Intent intent = new Intent(getActivity(),BrowserActivity.class);
					intent.putExtra("_url", qrCode);
					// The browser title comes from the "TabQRReader" config, with the
					// "menu_qrreader" translation as its fallback.
					intent.putExtra("_title", mTAConfigs.getConfig("TabQRReader",mTATranslations.getTranslation("menu_qrreader", "menu_qrreader").getValue()));
					startActivity(intent);
				} catch (Exception e) {
					
				}
			}else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                // A cancelled result without data, or with an empty ERROR_INFO, produces no
                // message.
                String error = data.getStringExtra("ERROR_INFO");
                if (!TextUtils.isEmpty(error)) {
                	MessageManager.showToast(getActivity(), error);
                }
            }
			break;
		}
	}
	
	/**
	 * Selects which symbol types onClick asks the scanner to recognise.
	 */
	public enum ScanType {
		BAR_CODE,
		QRCODE
	}
}
