/*
 * initComponents shows the code the session holds, or asks ProfileWSControl for the user's code
 * when there is none. onConnectionDone stores a non-empty answer in the session and shows it.
 * showCode draws the code with toBitmap and sets the text view to the code, or shows the no-data
 * text when the code is empty.
 */
package com.pribedor.placeapp.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.ProfileWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.sollatra.mobileintra.R;

/**
 * Shows the signed-in user's loyalty QR code, for the place to scan. The code text is the one the
 * session keeps; it is asked from the web service when the session has none yet.
 */
public class LoyaltyShowQRCodeActivity extends BaseActivity implements WebServiceCommunicatorListener {

	private ImageView mImvQRCode;
	private TextView mTvQRCode;
	/**
	 * Created only when the code must be downloaded and otherwise left null, which is why
	 * onDestroy checks it.
	 */
	private ProfileWSControl mWSProfile;

	@Override
	protected int initLayout() {
		return R.layout.activity_loyalty_qrcode;
	}

	@Override
	protected void initComponents() {
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setNavTitle(mTATranslations.getTranslation("show_qrcode", "My QR code").getValue());

		mImvQRCode = (ImageView) findViewById(R.id.imv_qrcode);
		mTvQRCode = (TextView) findViewById(R.id.tv_qrcode);
		mTvQRCode.setTextColor(getTextColor());

		String code = mSessionManager.getUserQRCode();
		if (TextUtils.isEmpty(code)) {
			mWSProfile = new ProfileWSControl(this, this);
			mWSProfile.getQRCode(mSessionManager.getUserID(), "US");
		} else {
			showCode(code);
		}
	}

	@Override
	protected void addListener() {
	}

	private void showCode(String code) {
		if (TextUtils.isEmpty(code)) {
			mImvQRCode.setVisibility(View.GONE);
			mTvQRCode.setText(mTATranslations.getTranslation("no_item", "No data available").getValue());
			return;
		}
		mImvQRCode.setVisibility(View.VISIBLE);
		mImvQRCode.setImageBitmap(toBitmap(code, 10));
		mTvQRCode.setText(code);
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		showNavProgressBar(true);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
		showNavProgressBar(false);
		mImvQRCode.setVisibility(View.GONE);
		// The service's error text is passed as the default to the translation lookup.
		mTvQRCode.setText(mTATranslations.getTranslation("web_connexion_problem", error).getValue());
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
		showNavProgressBar(false);
		if (flag == WebServiceFlag.GET_QRCODE) {
			String code = mWSProfile.parseQRCode(response);
			// Only a non-empty code is kept, so an empty answer leads to another request on the
			// next visit.
			if (!TextUtils.isEmpty(code))
				mSessionManager.setUserQRCode(code);
			showCode(code);
		}
	}

	@Override
	protected void onDestroy() {
		if (mWSProfile != null) {
			mWSProfile.cancel();
			mWSProfile = null;
		}
		super.onDestroy();
	}

	/** The code as a QR code image, a module of the given size in pixels each. */
	private static Bitmap toBitmap(String code, int moduleSize) {
		try {
			// Asking for 0 by 0 makes the writer return the code at its natural size, one cell per
			// module plus its white margin, so the scaling happens below. For example, a 21-module
			// code with a 4-module margin on each side is 29 cells, which gives 290 by 290 pixels
			// at size 10.
			BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 0, 0);
			int width = matrix.getWidth() * moduleSize;
			int height = matrix.getHeight() * moduleSize;
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Each pixel takes the colour of the cell it falls in; at size 10, x /
					// moduleSize maps pixels 0 to 9 to cell 0.
					bitmap.setPixel(x, y, matrix.get(x / moduleSize, y / moduleSize) ? Color.BLACK : Color.WHITE);
				}
			}
			return bitmap;
		} catch (WriterException e) {
			// An encoding failure gives a null bitmap, which leaves the image view empty.
			return null;
		}
	}
}
