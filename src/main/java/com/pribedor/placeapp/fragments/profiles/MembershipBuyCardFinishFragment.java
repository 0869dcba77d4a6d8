/*
 * Shows the closing screen of the card purchase flow: a translated title and a button that opens
 * MembershipViewCardsActivity. Both texts come from translations, with the layout strings as
 * fallbacks. The button and the title use separate colour settings from config.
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
import android.widget.TextView;

import com.pribedor.placeapp.activities.MembershipViewCardsActivity;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.views.IStateListDrawable;

import net.sollatra.mobileintra.R;

@SuppressLint("NewApi")
public class MembershipBuyCardFinishFragment extends BaseFragment implements View.OnClickListener {
	private Button	mBtnViewCards;
	private TextView mTvTitle;

	private TranslationsTableAdapter mTATranslations;
	private ConfigsTableAdapter mTAConfigs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_membership_bc_finish, container, false);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnViewCards){
			// The current activity finishes right after starting the card list, so pressing Back
			// from that list does not return to this purchase flow.
			getActivity().startActivity(new Intent(getActivity(), MembershipViewCardsActivity.class));
			getActivity().finish();
		}
	}
	@Override
	protected void initComponents() {
		mBtnViewCards = (Button) getView().findViewById(R.id.btn_view_card);
		mTvTitle = (TextView) getView().findViewById(R.id.tv_title);
	}

	@Override
	protected void addListener() {
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		
		mBtnViewCards.setText(mTATranslations.getTranslation("view_cards", mBtnViewCards.getText().toString()).getValue());
		// The title shows the "demande_validation" translation and falls back to the layout's
		// title text.
		mTvTitle.setText(mTATranslations.getTranslation("demande_validation", mTvTitle.getText().toString()).getValue());
		
		String color1 = mTAConfigs.getConfig("color_nav", null);
		String color2 = mTAConfigs.getConfig("color_active", null);
		// Navigation colours restyle the button only when both are configured; otherwise its
		// layout background stays.
		if(color1 != null && color2 != null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnViewCards.setBackground(new IStateListDrawable(color1, color2));
			}else {
				mBtnViewCards.setBackgroundDrawable(new IStateListDrawable(color1, color2));
			}
		}
		String colorText = mTAConfigs.getConfig("color_nav_text", null);
		if (colorText != null) {
			int color = Color.parseColor("#" + colorText);
			mBtnViewCards.setTextColor(color);
		}
		// The title uses color_text, separate from the button's color_nav_text. Each value gets a
		// '#' prefix before parsing.
		colorText = mTAConfigs.getConfig("color_text", null);
		if (colorText != null) {
			int color = Color.parseColor("#" + colorText);
			mTvTitle.setTextColor(color);
		}
		
		mBtnViewCards.setOnClickListener(this);
	}

}
