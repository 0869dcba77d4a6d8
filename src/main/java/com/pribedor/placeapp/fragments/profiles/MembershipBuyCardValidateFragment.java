/*
 * Shows the scanned membership card for confirmation: its title, the signed-in user's name and the
 * translated expiry date, with validate and cancel buttons. The card must be passed in through
 * setCard before addListener runs. Without a card, the fragment sends the host straight back to
 * the scan screen. Both buttons hand control to MembershipBuyCardActivity, which performs the
 * validation or returns to scanning.
 */
package com.pribedor.placeapp.fragments.profiles;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.MembershipBuyCardActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.MCardScan;
import com.pribedor.placeapp.views.IStateListDrawable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.sollatra.mobileintra.R;

@SuppressLint("NewApi")
public class MembershipBuyCardValidateFragment extends BaseFragment implements View.OnClickListener {
	private Button	mBtnValidate, mBtnCancel;
	private TextView	mTvTitle, mTvName, mTvExpired;
	private String	sExpired;

	private TranslationsTableAdapter mTATranslations;
	private ConfigsTableAdapter mTAConfigs;
	private SessionManager mSessionManager;
	
	private MCardScan card;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_membership_bc_validate, container, false);
		
		return v;
	}
	/**
	 * Must be called before addListener runs, because the card is read only there. A later call
	 * does not refresh the displayed values.
	 */
	public void setCard(MCardScan card){
		this.card = card;
	}
	@Override
	public void onClick(View v) {
		// The casts require the host to be MembershipBuyCardActivity. Validate triggers its card
		// validation, and cancel returns to the scan step.
		if (v == mBtnValidate){
			((MembershipBuyCardActivity)getActivity()).validateCard();
		}else if(v == mBtnCancel){
			((MembershipBuyCardActivity)getActivity()).showScanFragment();
		}
	}
	@Override
	protected void initComponents() {
		mBtnValidate = (Button) getView().findViewById(R.id.btn_validate);
		mBtnCancel = (Button) getView().findViewById(R.id.btn_cancel);
		mTvTitle = (TextView) getView().findViewById(R.id.tv_title);
		mTvName = (TextView) getView().findViewById(R.id.tv_name);
		mTvExpired = (TextView) getView().findViewById(R.id.tv_expire);
	}

	@Override
	protected void addListener() {
		// With no card, nothing is styled or wired up, and the activity is asked to show the scan
		// fragment instead.
		if(card!=null){
			mTATranslations = new TranslationsTableAdapter(getActivity());
			mTAConfigs = new ConfigsTableAdapter(getActivity());
			mSessionManager = new SessionManager(getActivity());
			
			// The trailing space separates the label from the date appended below.
			sExpired = mTATranslations.getTranslation("expired", "Expired").getValue()+" ";
			
			mBtnValidate.setText(mTATranslations.getTranslation("validate", mBtnValidate.getText().toString()).getValue());
			mBtnCancel.setText(mTATranslations.getTranslation("cancel", mBtnCancel.getText().toString()).getValue());
			
			String color1 = mTAConfigs.getConfig("color_nav", null);
			String color2 = mTAConfigs.getConfig("color_active", null);
			if(color1 != null && color2 != null){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mBtnValidate.setBackground(new IStateListDrawable(color1, color2));
					mBtnCancel.setBackground(new IStateListDrawable(color1, color2));
				}else {
					mBtnValidate.setBackgroundDrawable(new IStateListDrawable(color1, color2));
					mBtnCancel.setBackgroundDrawable(new IStateListDrawable(color1, color2));
				}
			}
			String colorText = mTAConfigs.getConfig("color_nav_text", null);
			if (colorText != null) {
				int color = Color.parseColor("#" + colorText);
				mBtnCancel.setTextColor(color);
				mBtnValidate.setTextColor(color);
			}

			mTvTitle.setText(card.getTitle());
			mTvName.setText(mSessionManager.getUserName());
			
			// The session language defaults to "en". English puts the full month name before the
			// day (MMMM/dd/yyyy), while other languages put the day first (dd/MMMM/yyyy). The
			// month name is rendered in that language's locale.
			String sLang = mSessionManager.getLanguage("en");
			SimpleDateFormat mDateFormater;
			if("en".equals(sLang)){
				mDateFormater = new SimpleDateFormat("MMMM/dd/yyyy", new Locale(sLang));
			}else{
				mDateFormater = new SimpleDateFormat("dd/MMMM/yyyy", new Locale(sLang));
			}
			
			// The expiry text is the translated label followed by the card's expiry value,
			// formatted with the chosen pattern.
			mTvExpired.setText(sExpired+mDateFormater.format(new Date(card.getDateExpired())));
			
			mBtnCancel.setOnClickListener(this);
			mBtnValidate.setOnClickListener(this);
		}else{
			((MembershipBuyCardActivity)getActivity()).showScanFragment();
		}
	}

}
