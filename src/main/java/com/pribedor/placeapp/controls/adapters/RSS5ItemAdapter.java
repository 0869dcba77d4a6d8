/*
 * Feeds a ListView with one row per RSS5Item, showing the title and a localized publish-date line.
 * The constructor reads the text colour from the configs table and the date template from the
 * translations table once. getView reuses those cached values for every row. It fills the date by
 * putting the item's date, formatted as dd/MM/yyyy, in place of the "[DATE]" placeholder. setData
 * swaps in a new list and asks the list to redraw.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS5Item;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sollatra.mobileintra.R;

public class RSS5ItemAdapter extends BaseAdapter {

	/**
	 * Translated template holding a "[DATE]" placeholder; the fallback "[DATE]" shows the bare
	 * formatted date.
	 */
	private String publlishDate;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	private List<RSS5Item> items;
	private LayoutInflater inflater;
	private Context context;
	private int mTextColor = Color.WHITE;

	/**
	 * context must be assigned before initConfigs, which opens both database adapters with it.
	 */
	public RSS5ItemAdapter(Context context, List<RSS5Item> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initConfigs();
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list shows nothing instead of throwing.
		return items != null ? items.size() : 0;
	}

	@Override
	public RSS5Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; every field is set again below, so no stale text
		// survives.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_rss1, parent, false);
		}

		RSS5Item item = getItem(position);

		TextView tvTite = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_decription);

		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);
		tvDescription.setTextColor(mTextColor);
		// A publish date of 0 or less gives an empty date line; a positive value is read as
		// milliseconds since the epoch.
		if (item.getPublishDate() > 0) {
			tvDescription.setText(publlishDate.replace("[DATE]", mDateFormater.format(new Date(item.getPublishDate()))));
		} else {
			tvDescription.setText("");
		}
		return convertView;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show after the next
	 * refresh.
	 */
	public void setData(List<RSS5Item> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	private void initConfigs() {
		String value = new ConfigsTableAdapter(context).getConfig("color_text");
		if (value != null) {
			// The stored colour is hex without the hash, so "FF0000" becomes "#FF0000"; both
			// branches replace the Color.WHITE initial value.
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
		publlishDate = new TranslationsTableAdapter(context).getTranslation("publish_date", "[DATE]").getValue();
	}

}
