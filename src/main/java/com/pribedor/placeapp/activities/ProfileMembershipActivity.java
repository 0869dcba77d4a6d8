/*
 * Shows two buttons, one to buy a membership card and one to view cards, each of which opens its
 * own screen. Their labels come from the translation table and fall back to the layout's own text.
 */
package com.pribedor.placeapp.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.pribedor.placeapp.activities.base.BaseActivity;

import net.sollatra.mobileintra.R;

/**
 * Activity that lets the user buy a membership card or view their cards.
 */
public class ProfileMembershipActivity extends BaseActivity {

	private Button mBtnBuyCard, mBtnViewCard;

	@Override
	protected int initLayout() {
		return R.layout.activity_profile_membership;
	}

	@Override
	protected void initComponents() {

		setNavTitle(mTATranslations.getTranslation("menu_membership", "Membership").getValue());
		mBtnViewCard = (Button) findViewById(R.id.btn_view_card);
		mBtnBuyCard = (Button) findViewById(R.id.btn_buy_card);

		// The current button text is passed as the fallback, so a missing translation key leaves
		// the layout's label in place.
		mBtnBuyCard.setText(mTATranslations.getTranslation("buy_card", mBtnBuyCard.getText().toString())
				.getValue());
		mBtnViewCard.setText(mTATranslations.getTranslation("view_cards", mBtnViewCard.getText().toString())
				.getValue());

		// Both buttons take the nav text colour and the shared button background from inherited
		// helpers, so they match the rest of the nav styling.
		mBtnBuyCard.setTextColor(getColorNavText());
		mBtnViewCard.setTextColor(getColorNavText());

		setBtnBackground(mBtnBuyCard);
		setBtnBackground(mBtnViewCard);

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void addListener() {
	}

	public void onBack(View v) {
		finish();
	}

	public void onBuyCard(View v) {
		startActivity(new Intent(this, MembershipBuyCardActivity.class));
	}

	public void onViewCards(View v) {
		startActivity(new Intent(this, MembershipViewCardsActivity.class));
	}
}
