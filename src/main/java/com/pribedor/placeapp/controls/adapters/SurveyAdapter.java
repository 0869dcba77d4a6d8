/*
 * Lists Survey objects in rows that show only the title, with a text color taken from the stored
 * configuration. The color is read once, in the constructor, and set on every bind, so a recycled
 * row never keeps a color from before.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.objects.Survey;

import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * One row per survey, showing its title.
 */
public class SurveyAdapter extends ArrayAdapter<Survey> {
	private int mTextColor;

	public SurveyAdapter(Context context, List<Survey> surveys) {
		super(context, R.layout.item_survey, surveys);
		// The config value is a hex color without the leading '#', which is added before parsing;
		// Color.parseColor throws IllegalArgumentException if the result is not a valid color
		// string.
		String value = new ConfigsTableAdapter(context).getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			// With no stored value the text falls back to black.
			mTextColor = Color.BLACK;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a new row is inflated; a recycled convertView is reused and rebound.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_survey, parent, false);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		tvTitle.setText(getItem(position).getTitle());
		tvTitle.setTextColor(mTextColor);
		return convertView;
	}
}
