/*
 * Shows two buttons, one opening the membership card purchase screen and one the card list screen.
 * initComponents translates their labels and colors them from the config table. addListener must
 * run after it, because it attaches click handlers to the buttons that initComponents looked up.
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

import com.pribedor.placeapp.activities.MembershipBuyCardActivity;
import com.pribedor.placeapp.activities.MembershipViewCardsActivity;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.views.IStateListDrawable;

import net.sollatra.mobileintra.R;

public class ProfileMembershipFragment extends BaseFragment {
	
	private Button mBtnViewCard;
	private Button mBtnBuyCard;

	private ConfigsTableAdapter mTAConfigs;
	private TranslationsTableAdapter mTATranslations;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile_membership,container,false);
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void initComponents() {
		// The adapters are created before the buttons are styled because both lookups below need
		// them; each translation key goes with the button's inflated text.
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		
		mBtnViewCard = (Button) getView().findViewById(R.id.btn_view_card);
		mBtnBuyCard = (Button) getView().findViewById(R.id.btn_buy_card);
		
		mBtnBuyCard.setText(mTATranslations.getTranslation("buy_card", mBtnBuyCard.getText().toString()).getValue());
		mBtnViewCard.setText(mTATranslations.getTranslation("view_cards", mBtnViewCard.getText().toString()).getValue());
		
		String color = mTAConfigs.getConfig("color_nav_text");
		if(color != null){
			// The config value lacks the hash, e.g. 00AA00 becomes #00AA00; an unreadable value
			// makes parseColor throw IllegalArgumentException.
			int colorInt = Color.parseColor("#" + color);
			mBtnBuyCard.setTextColor(colorInt);
			mBtnViewCard.setTextColor(colorInt);
		}
		
		String colorNormal = mTAConfigs.getConfig("color_nav",null);
		String colorPressed = mTAConfigs.getConfig("color_active",null);
		// Both the normal and the active color must be configured; if either is missing the
		// buttons keep their layout backgrounds.
		if(colorNormal != null && colorPressed != null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnBuyCard.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
				mBtnViewCard.setBackground(new IStateListDrawable(colorNormal, colorPressed));
			}else{
				mBtnBuyCard.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
				mBtnViewCard.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
			}
		}
	}
	
	@Override
	protected void addListener() {
		// Each handler forwards to a public method that takes the clicked view, so the same
		// actions can also be reached through those methods.
		mBtnBuyCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBuyCard(v);
			}
		});
		mBtnViewCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onViewCards(v);
			}
		});
	}
	
	/**
	 * Starts the purchase screen without extras or a result request, so this fragment is not told
	 * how it ends.
	 */
	public void onBuyCard(View view) {
		startActivity(new Intent(getActivity(), MembershipBuyCardActivity.class));
	}
	
	/**
	 * Like onBuyCard, opens the card list with a plain intent and expects no result.
	 */
	public void onViewCards(View view) {
		startActivity(new Intent(getActivity(), MembershipViewCardsActivity.class));
	}
}
