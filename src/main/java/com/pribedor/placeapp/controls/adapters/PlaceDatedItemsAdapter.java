/*
 * Base list adapter for dated items of a place: subclasses supply each item's title, start and end
 * instants and picture address, and this class builds every item_place row from them. The
 * constructor prepares image options, two reusable calendars and the text color. Through
 * initMonthData it also loads the translated month names, the "from"/"to" words and the session
 * language. getView fills the title, the date label from getDateText, the optional place title set
 * by setTitle, and the picture. The two calendars are shared by every getDateText call, so rows
 * must be bound on one thread, as list views do on the UI thread.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

/**
 * Dated items of one place, such as its coupons or its agenda events. It reuses the item_place
 * layout: the address field carries the date label and the city field the place title. Subclasses
 * read the fields of their item type.
 */
abstract class PlaceDatedItemsAdapter<T> extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Kept so initMonthData can read translations and the session; it is assigned before
	 * initMonthData runs in the constructor.
	 */
	private Context mContext;
	private DisplayImageOptions mOptions;
	private int mTextColor;
	private List<T> lst;
	private String mTitle;
	/**
	 * Reused for every row instead of a new Calendar per call; each getDateText overwrites their
	 * time.
	 */
	private Calendar mCalendarStart;
	private Calendar mCalendarEnd;
	/**
	 * Twelve translated month names indexed by Calendar.MONTH, which runs from 0 for January to 11
	 * for December.
	 */
	private String[] mSArrayMonthData;
	private String mStringTo;
	private String mStringFrom;
	/**
	 * Lower-cased session language that picks the order of day and month in formatDate.
	 */
	private String mSLanguage;

	PlaceDatedItemsAdapter(Context context, List<T> lst) {
		this.mContext = context;
		this.lst = lst;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Both calendars use the default time zone, so the day shown is the local day of each
		// instant.
		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		mCalendarEnd = Calendar.getInstance(Locale.getDefault());
		String lColor = new ConfigsTableAdapter(context).getConfig("color_text");
		if (lColor != null) {
			mTextColor = Color.parseColor("#" + lColor);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
		// Must follow the assignment of mContext, which it reads.
		initMonthData();
		// Empties ImageLoader's shared memory cache whenever such an adapter is built.
		ImageLoader.getInstance().clearMemoryCache();
	}

	protected abstract String getItemTitle(T item);

	protected abstract long getStartDate(T item);

	protected abstract long getEndDate(T item);

	/**
	 * The address of the item's picture.
	 */
	protected abstract String getPictureUrl(T item);

	/**
	 * The place title shown on every row.
	 */
	public void setTitle(String title) {
		this.mTitle = title;
		// Rebinds the visible rows so each shows the new title; a null or empty title hides the
		// city field.
		notifyDataSetChanged();
	}

	public void setData(List<T> lst) {
		this.lst = lst;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lst == null ? 0 : lst.size();
	}

	@Override
	public T getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change when setData replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_place, parent, false);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
		TextView tvCityName = (TextView) convertView.findViewById(R.id.tv_city_name);
		ImageView imv = (ImageView) convertView.findViewById(R.id.imv);
		tvTitle.setTextColor(mTextColor);
		tvAddress.setTextColor(mTextColor);
		tvCityName.setTextColor(mTextColor);

		tvTitle.setText(getItemTitle(item));
		tvAddress.setText(getDateText(getStartDate(item), getEndDate(item)));
		if (mTitle != null && mTitle.length() > 0) {
			tvCityName.setText(mTitle);
			tvCityName.setVisibility(View.VISIBLE);
		} else {
			tvCityName.setVisibility(View.GONE);
		}

		// No check on the address here: the options' default drawable covers loading, failure and
		// an empty address.
		ImageLoader.getInstance().displayImage(getPictureUrl(item), imv, mOptions);
		return convertView;
	}

	/**
	 * One date when start and end are the same instant, otherwise "from ... to ...". Only "en"
	 * puts the month before the day.
	 */
	private String getDateText(long start, long end) {
		mCalendarStart.setTimeInMillis(start);
		mCalendarEnd.setTimeInMillis(end);
		// compareTo compares exact milliseconds, so a start and end on the same day but at
		// different times still give the "from ... to ..." form.
		if (mCalendarStart.compareTo(mCalendarEnd) == 0) {
			return formatDate(mCalendarStart);
		}
		return mStringFrom + " " + formatDate(mCalendarStart) + " " + mStringTo + " " + formatDate(mCalendarEnd);
	}

	private String formatDate(Calendar calendar) {
		if (Locale.ENGLISH.getLanguage().equals(mSLanguage)) {
			// For month index 2 and day 5, "en" gives the month name (fallback "March"), then "5",
			// then the year. Any other language gives "5", then the month name, then the year.
			return mSArrayMonthData[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.DAY_OF_MONTH) + " "
					+ calendar.get(Calendar.YEAR);
		}
		return calendar.get(Calendar.DAY_OF_MONTH) + " " + mSArrayMonthData[calendar.get(Calendar.MONTH)] + " "
				+ calendar.get(Calendar.YEAR);
	}

	private void initMonthData() {
		TranslationsTableAdapter mTATranslations = new TranslationsTableAdapter(mContext);
		mSArrayMonthData = new String[12];
		mSArrayMonthData[0] = mTATranslations.getTranslation("mois1", "January").getValue();
		mSArrayMonthData[1] = mTATranslations.getTranslation("mois2", "February").getValue();
		mSArrayMonthData[2] = mTATranslations.getTranslation("mois3", "March").getValue();
		mSArrayMonthData[3] = mTATranslations.getTranslation("mois4", "April").getValue();
		mSArrayMonthData[4] = mTATranslations.getTranslation("mois5", "May").getValue();
		mSArrayMonthData[5] = mTATranslations.getTranslation("mois6", "Jun").getValue();
		mSArrayMonthData[6] = mTATranslations.getTranslation("mois7", "July").getValue();
		mSArrayMonthData[7] = mTATranslations.getTranslation("mois8", "August").getValue();
		mSArrayMonthData[8] = mTATranslations.getTranslation("mois9", "September").getValue();
		mSArrayMonthData[9] = mTATranslations.getTranslation("mois10", "October").getValue();
		mSArrayMonthData[10] = mTATranslations.getTranslation("mois11", "November").getValue();
		mSArrayMonthData[11] = mTATranslations.getTranslation("mois12", "December").getValue();
		mStringFrom = mTATranslations.getTranslation("from", "").getValue();
		mStringTo = mTATranslations.getTranslation("to", "").getValue();
		mSLanguage = new SessionManager(mContext).getLanguage("en");
		// Lower-cases with the language's own locale, so "EN" becomes "en" and matches
		// Locale.ENGLISH's code.
		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
	}

}
