/*
 * Builds the settings screen from the fragment_setting layout, then labels, colours and shows its
 * two rows from the local configs and translations tables. initComponents reads its views through
 * getView(), so it needs onCreateView to have run first. addListener then wires both rows to
 * onClick, which tells them apart by identity and opens the alert screen or the language screen
 * with a slide-in transition.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.AlertActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;

import net.sollatra.mobileintra.R;

/**
 * The settings page: the alert settings, and the language when the place offers several.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

	private View mLayoutAlert, mLayoutLanguage;
	private TextView mTvAlert, mTvLanguage;

	/**
	 * Both table adapters are created in initComponents and used only there, to read config values
	 * and translated labels.
	 */
	private ConfigsTableAdapter mTAConfigs;
	private TranslationsTableAdapter mTATranslations;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setting, container, false);
	}

	@Override
	protected void initComponents() {
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mTATranslations = new TranslationsTableAdapter(getActivity());

		mLayoutAlert = getView().findViewById(R.id.ln_alert);
		mLayoutLanguage = getView().findViewById(R.id.ln_language);
		mTvAlert = (TextView) getView().findViewById(R.id.tv_alert);
		mTvLanguage = (TextView) getView().findViewById(R.id.tv_language);

		mTvAlert.setText(mTATranslations.getTranslation("manage_alert", "Alert Config").getValue());
		mTvLanguage.setText(mTATranslations.getTranslation("language_tab", "Languages").getValue());

		// color_text is stored without the leading '#', so "336699" becomes "#336699".
		// Color.parseColor throws IllegalArgumentException on text that is not a colour. A null
		// value leaves the layout's own colours.
		String value = mTAConfigs.getConfig("color_text");
		if (value != null) {
			int color = Color.parseColor("#" + value);
			mTvAlert.setTextColor(color);
			mTvLanguage.setTextColor(color);
		}

		// Like the dashboard's settings menu, the language entry is offered only when
		// "PlaceIsLangue" is exactly "true".
		if ("true".equals(mTAConfigs.getConfig("PlaceIsLangue"))) {
			mLayoutLanguage.setVisibility(View.VISIBLE);
		} else {
			mLayoutLanguage.setVisibility(View.GONE);
		}
	}

	@Override
	protected void addListener() {
		mLayoutAlert.setOnClickListener(this);
		mLayoutLanguage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mLayoutAlert) {
			// The alert screen is started without asking for a result, unlike the language screen
			// below.
			startActivity(new Intent(getActivity(), AlertActivity.class));
			// Called right after starting the activity, so the new screen slides in from the right
			// while this one slides out to the left.
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (v == mLayoutLanguage) {
			// Request code 1, the code the other screens use for the language screen.
			startActivityForResult(new Intent(getActivity(), LanguageActivity.class), 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
}
