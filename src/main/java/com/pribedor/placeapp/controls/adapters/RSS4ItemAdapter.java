/*
 * List adapter for RSS4Item rows in the item_rss1 layout. Each row shows the title and a line
 * built from the translated publish_date template, with its [DATE] token replaced by the formatted
 * publish date and the creator appended after "|". initConfigs loads the text color and the
 * template once in the constructor, and setData swaps the backing list and refreshes the view.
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
import com.pribedor.placeapp.objects.RSS4Item;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sollatra.mobileintra.R;

public class RSS4ItemAdapter extends BaseAdapter {

	private Context context;

	private List<RSS4Item> items;

	private LayoutInflater inflater;

	/**
	 * The -1 placeholder is always overwritten by initConfigs before any row is bound.
	 */
	private int mTextColor = -1;

	private String publlishDate;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	public RSS4ItemAdapter(Context context, List<RSS4Item> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initConfigs();

		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing.
		return items != null ? items.size() : 0;
	}

	@Override
	public RSS4Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflated layout is reused, but its subviews are looked up again on each bind because
		// no holder is cached.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_rss1, parent, false);
		}

		RSS4Item item = getItem(position);

		TextView tvTite = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_decription);

		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);
		tvDescription.setTextColor(mTextColor);
		// With the template "On [DATE]" and creator X, the row reads "On dd/MM/yyyy|X". A null or
		// empty creator drops the "|" part, and the default template "[DATE]" yields the date
		// alone.
		tvDescription.setText(publlishDate.replace("[DATE]", mDateFormater.format(new Date(item.getPublishDate()))) + ((item.getCreator() != null && item.getCreator().length() != 0) ? ("|" + item.getCreator()) : ""));

		return convertView;
	}

	public void setData(List<RSS4Item> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	private void initConfigs() {
		ConfigsTableAdapter configsTable = new ConfigsTableAdapter(context);
		String mSColorText = configsTable.getConfig("color_text");
		if (mSColorText != null) {
			// The config stores hex digits without '#', so "336699" becomes "#336699".
			// Color.parseColor throws IllegalArgumentException for a malformed value.
			mTextColor = Color.parseColor("#" + mSColorText);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
		TranslationsTableAdapter mTATranslations = new TranslationsTableAdapter(context);
		publlishDate = mTATranslations.getTranslation("publish_date", "[DATE]").getValue();
	}

}
