/*
 * Lists startable forms through an ArrayAdapter and overrides getView to bind each title and a
 * background that alternates with the row position.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.objects.Form;

import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * The forms that can be started, one title per row, with alternating shades like the saved-forms
 * list.
 */
public class NewFormAdapter extends ArrayAdapter<Form> {

	public NewFormAdapter(Context context, List<Form> forms) {
		super(context, R.layout.item_new_form, forms);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Because getView is overridden, the layout given to super is only used here, never by
			// ArrayAdapter's own binding.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_new_form, parent, false);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		tvTitle.setText(getItem(position).getTitle());

		// Positions 0, 2 and 4 get the first shade and 1, 3 and 5 the second; the color is set on
		// every bind because a recycled row keeps its old background.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(Color.parseColor("#AEAEAE"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#D4D4D4"));
		}
		return convertView;
	}
}
