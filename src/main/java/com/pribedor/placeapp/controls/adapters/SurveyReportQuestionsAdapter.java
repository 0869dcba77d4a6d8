/*
 * Shows survey questions in a list, one title per row from the item_question layout, with every
 * title drawn in a single text color read once from the stored configuration when the adapter is
 * built.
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
import com.pribedor.placeapp.objects.SurveyQuestion;

import java.util.List;

import net.sollatra.mobileintra.R;

public class SurveyReportQuestionsAdapter extends ArrayAdapter<SurveyQuestion> {

	private int mTextColor;
	public SurveyReportQuestionsAdapter(Context context, List<SurveyQuestion> objects) {
		super(context, R.layout.item_question, objects);
		ConfigsTableAdapter tAConfigs = new ConfigsTableAdapter(context);
		String value = tAConfigs.getConfig("color_text");
		if (value != null) {
			// The config value holds hex digits without the hash, so "FF0000" becomes "#FF0000". A
			// value parseColor cannot read throws IllegalArgumentException.
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue); //default
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is supplied, and the color is applied again
		// on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_question, parent, false);
		}
        SurveyQuestion item = getItem(position);

        TextView tvTite = (TextView) convertView.findViewById(R.id.tv_title);
        tvTite.setTextColor(mTextColor);
        tvTite.setText(item.getTitle());
        
		return convertView;
	}

}
