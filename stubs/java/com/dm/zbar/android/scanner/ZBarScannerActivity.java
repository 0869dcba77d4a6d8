/*
 * Stand-in for the ZBar scanner library (com.dm.zbar.android.scanner), a camera device that cannot
 * be had here. The scanner screen: there is no camera to scan with, so it finishes at once with
 * RESULT_CANCELED and a ZBarConstants.ERROR_INFO text.
 */
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ZBarScannerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra(ZBarConstants.ERROR_INFO, "Camera unavailable");
		setResult(RESULT_CANCELED, result);
		finish();
	}
}
