package com.pribedor.placeapp.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;

import net.sollatra.mobileintra.R;

/**
 * Reads the id of an NFC tag held to the device. Started with "is_return", it sends the id as
 * the "result" extra of a "net.sollatra.mobileintra.RFID.Result" broadcast and closes; otherwise
 * it shows the id and waits for the next tag.
 */
public class RFIDReaderActivity extends BaseActivity {

	public static final String ACTION_RESULT = "net.sollatra.mobileintra.RFID.Result";

	private NfcAdapter mNfcAdapter;
	private PendingIntent mPendingIntent;
	private TextView mTvMessage, mTvResult;

	@Override
	protected int initLayout() {
		return R.layout.activity_rfid_reader;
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
		setNavTitle(mTAConfigs.getConfig("TabRFReader", mTATranslations.getTranslation("menu_rfidreader", "menu_rfidreader").getValue()));

		mTvMessage = (TextView) findViewById(R.id.tv_message);
		mTvResult = (TextView) findViewById(R.id.tv_result);
		mTvMessage.setTextColor(getTextColor());
		mTvResult.setTextColor(getTextColor());

		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (mNfcAdapter == null)
			mTvMessage.setText(mTATranslations.getTranslation("nfc_unavailable", "NFC is not available on this device").getValue());
		else
			mTvMessage.setText(mTATranslations.getTranslation("nfc_approach", "Hold a tag against the device").getValue());

		// Tags found while this screen is in front come back to it through onNewIntent. The
		// system adds the tag to the intent, so it must stay mutable.
		Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
		mPendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
	}

	@Override
	protected void addListener() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mNfcAdapter != null)
			mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
	}

	@Override
	protected void onPause() {
		if (mNfcAdapter != null)
			mNfcAdapter.disableForegroundDispatch(this);
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null)
			return;

		String id = toHex(tag.getId());
		if (getIntent().getBooleanExtra("is_return", false)) {
			// The caller's receiver is not exported, so the broadcast names this package.
			Intent result = new Intent(ACTION_RESULT);
			result.setPackage(getPackageName());
			result.putExtra("result", id);
			sendBroadcast(result);
			finish();
		} else {
			mTvResult.setText(id);
		}
	}

	/**
	 * Upper-case hex of the id bytes, two digits each: {0x04, 0xA1} gives "04A1".
	 */
	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02X", b & 0xFF));
		return sb.toString();
	}
}
