/*
 * Shows alert settings as rows with a name and an on/off switch image, and lets the user toggle
 * them in place. Tapping the switch or anywhere on the row flips the item's selected and changed
 * flags directly on the list objects, which getList hands back to the caller. A save button passed
 * in is shown only while the list has items, and this is updated each time notifyDataSetChanged
 * runs.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.objects.AlertSetting;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.sollatra.mobileintra.R;

public class AlertSettingsAdapter extends ArrayAdapter<AlertSetting> {
	private List<AlertSetting> mList;
	private int mTextColor;
	private View mBtnSave;

	public AlertSettingsAdapter(Context context, List<AlertSetting> alertSettings, View btnSave) {
		super(context, R.layout.alert_settings_item, alertSettings);
		mList = alertSettings;
		mBtnSave = btnSave;
		ConfigsTableAdapter mTAConfig = new ConfigsTableAdapter(getContext());
		String sTextColor = mTAConfig.getConfig("color_text");
		if (sTextColor != null) {
			mTextColor = Color.parseColor("#" + sTextColor);
		} else {
			mTextColor = Color.BLACK;
		}
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so the click listeners
		// set below never pile up on a recycled view.
		convertView = LayoutInflater.from(getContext()).inflate(R.layout.alert_settings_item, parent, false);
		convertView.setBackgroundResource(R.drawable.pressed_action);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		tvName.setTextColor(mTextColor);
		AlertSetting alertSetting = getItem(position);

		tvName.setText(alertSetting.getName());

		ImageView checkbox = (ImageView) convertView.findViewById(R.id.cb_is_selected);
		if (alertSetting.isSelected()) {
			checkbox.setImageResource(R.drawable.switch_on);
		} else {
			checkbox.setImageResource(R.drawable.switch_off);
		}
		checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertSetting alertSetting = getItem(position);

				// The icon is chosen from the state before the flip two lines below, so it ends up
				// showing the new state.
				if (alertSetting.isSelected()) {
					((ImageView) v).setImageResource(R.drawable.switch_off);
				} else {
					((ImageView) v).setImageResource(R.drawable.switch_on);
				}

				// Changed is toggled rather than set, so starting from false two taps bring it
				// back to false; it marks an odd number of toggles.
				alertSetting.setChanged(!alertSetting.isChanged());
				alertSetting.setSelected((!alertSetting.isSelected()));
			}
		});

		// User interactions. //

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Row taps are forwarded to the switch so both paths run the same toggle code.
				v.findViewById(R.id.cb_is_selected).performClick();
			}
		});
		return convertView;
	}


	///////////////////////////
	// Additional operations //
	///////////////////////////

	public List<AlertSetting> getList() {
		return mList;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// With an empty list there is nothing to save, so the button is removed from the layout.
		if(getCount() == 0){
			mBtnSave.setVisibility(View.GONE);
		} else {
			mBtnSave.setVisibility(View.VISIBLE);
		}
		super.notifyDataSetChanged();
	}

}
