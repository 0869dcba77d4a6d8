/*
 * Binds RSS3Item entries into rows of news_item_detail_vertical. Each row shows a title, an
 * optional image resized to its bitmap's aspect ratio, a description, a date or date range, and
 * three action buttons. The constructor and initMonthData load translated labels, month names and
 * the session language once, and getView reuses them, together with two shared Calendar fields,
 * for every row. Button taps open BrowserActivity with the item's link, launch a calendar intent
 * with the item's begin and end times, or pass the item to the OnButtonClickListener for sharing.
 * Rows are recycled through a ViewHolder kept as the convert view's tag.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS3Item;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class RSS3ItemVerticalDetailAdapter extends ArrayAdapter<RSS3Item> {

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyy");

	/**
	 * Button labels are read once from the translations table, with English strings passed as the
	 * fallback for getTranslation.
	 */
	private String txtMoreInfo;
	private String txtShare;
	private String txtAddToCalendar;
	private int defaultImageHeight;
	private OnButtonClickListener mListener;
	/**
	 * Reused for every row in getView, so their values only describe the row most recently bound.
	 */
	private Calendar mCalendarStart;
	private Calendar mCalendarEnd;
	/**
	 * Twelve translated month names indexed directly by Calendar.MONTH, which runs from 0 for the
	 * first month to 11.
	 */
	private String[] mSArrayMonthData;
	private String mStringFrom;
	private String mStringTo;
	/**
	 * Holds the lower-cased session language: "en" selects month-first date order in getView, and
	 * any other value selects day-first order.
	 */
	private String mSLanguage;
	/**
	 * One options object is shared by every image load: the same placeholder drawable is used
	 * while loading, on failure and for an empty URI, and caching in memory and on disc is
	 * enabled.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnLoading(R.drawable.bg_default_vertical_image)
			.showImageOnFail(R.drawable.bg_default_vertical_image)
			.showImageForEmptyUri(R.drawable.bg_default_vertical_image).considerExifParams(true)
			.build();

	public RSS3ItemVerticalDetailAdapter(Context context, List<RSS3Item> news,
			OnButtonClickListener listener) {
		super(context, R.layout.news_item, news);
		TranslationsTableAdapter translationsTableAdapter = new TranslationsTableAdapter(context);
		String language = new SessionManager(context).getLanguage("en");
		if ("en".equals(language)) {
			mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(language));
		} else {
			mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
		}
		txtMoreInfo = translationsTableAdapter.getTranslation("more_info", "More Info").getValue();
		txtShare = translationsTableAdapter.getTranslation("share", "Share").getValue();
		txtAddToCalendar = translationsTableAdapter.getTranslation("add_calendar", "Add to Calendar").getValue();
		// 128dp converted to pixels; every image starts at this height until the loaded bitmap
		// sets the final height.
		defaultImageHeight = (int) Utils.convertDpToPixel(128, context);

		// Empties the image loader's shared memory cache each time an adapter is built, dropping
		// bitmaps held for earlier lists.
		ImageLoader.getInstance().clearMemoryCache();
		mListener = listener;
		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		mCalendarEnd = Calendar.getInstance(Locale.getDefault());
		// This runs after super() because initMonthData reads getContext().
		initMonthData();
	}

	@SuppressLint({ "InlinedApi", "DefaultLocale" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row gets its views looked up, its button labels and icons set,
		// and line2 shown; a recycled row keeps these, and only the per-item content below is
		// rebound.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.news_item_detail_vertical, parent, false);
			holder = new ViewHolder();

			holder.photoImageView = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvTime.setVisibility(View.VISIBLE);

			holder.btnMoreInfo = convertView.findViewById(R.id.btn_share);
			holder.tvBtnMoreInfo = (TextView) convertView.findViewById(R.id.tv_btn_share);
			holder.btnShare = convertView.findViewById(R.id.btn_view_video);
			holder.tvBtnShare = (TextView) convertView.findViewById(R.id.tv_btn_view_video);
			holder.btnAddToCalendar = convertView.findViewById(R.id.btn_more_info);
			holder.tvBtnAddToCalendar = (TextView) convertView.findViewById(R.id.tv_btn_more_info);
			holder.tvBtnAddToCalendar = (TextView) convertView.findViewById(R.id.tv_btn_more_info);

			holder.line1 = convertView.findViewById(R.id.line1);
			holder.line2 = convertView.findViewById(R.id.line2);
			
			holder.tvBtnMoreInfo.setText(txtMoreInfo);
			holder.tvBtnMoreInfo.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icon_vertical_web_selector), null, null, null);
			holder.tvBtnShare.setText(txtShare);
			holder.tvBtnShare.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icon_vertical_partager_selector), null, null, null);
			holder.tvBtnAddToCalendar.setText(txtAddToCalendar);
			holder.tvBtnAddToCalendar.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icon_vertical_calendrier_selector), null, null, null);
			holder.line2.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RSS3Item item = getItem(position);

		holder.tvTitle.setText(item.getTitle());
		// A null or empty image URL hides the image view entirely, so no placeholder is shown for
		// that row.
		if (TextUtils.isEmpty(item.getImageUrl())) {
			holder.photoImageView.setVisibility(View.GONE);
		} else {
			holder.photoImageView.setVisibility(View.VISIBLE);
			// The height is reset to defaultImageHeight because a recycled row may still carry the
			// height computed for a previous item's bitmap.
			ViewGroup.LayoutParams layoutParams = holder.photoImageView.getLayoutParams();
			layoutParams.height = defaultImageHeight;
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.photoImageView.setLayoutParams(layoutParams);
			holder.photoImageView.requestLayout();
			String url = item.getImageUrl();
			ImageLoader.getInstance().displayImage(url, holder.photoImageView, mOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
					// Resize the image view to keep the loaded bitmap's aspect ratio
					view.post(new Runnable() {
						public void run() {
							ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            // The height is scaled to the bitmap's proportions: a 1080 px wide
                            // view with an 800x600 bitmap gets 1080*600*1.0/800 = 810 px. The 1.0f
                            // forces float division, and the cast truncates the result.
                            layoutParams.height = (int)(view.getWidth() * loadedImage.getHeight() * 1.0f / loadedImage.getWidth());
                            view.setLayoutParams(layoutParams);
							view.requestLayout();
						}
					});
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
		}
		holder.tvDescription.setText(item.getDescription());
		mCalendarStart.setTimeInMillis(item.getBeginDate());
		mCalendarEnd.setTimeInMillis(item.getEndDate());
		String dateString;
		// compareTo returns 0 only when both timestamps are the same instant to the millisecond,
		// so a begin and end on the same day but at different times take the range branch.
		if (mCalendarStart.compareTo(mCalendarEnd) == 0) {
			// For day 5 with month index 2, English gives "mSArrayMonthData[2] 5 year" and other
			// languages give "5 mSArrayMonthData[2] year".
			if ("en".equals(mSLanguage)) {
				dateString = mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " "
						+ mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
						+ mCalendarStart.get(Calendar.YEAR);
			} else {
				dateString = String.valueOf(mCalendarStart.get(Calendar.DAY_OF_MONTH)) + " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " "
						+ mCalendarStart.get(Calendar.YEAR);
			}
		} else {
			if ("en".equals(mSLanguage)) {
				// Range text is the from label, the start date, the to label and the end date,
				// each date in the same order as the single-date case. When the from and to
				// translations are empty, the text begins with a space.
				dateString = mStringFrom
						+ " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " "
						+ String.valueOf(mCalendarStart.get(Calendar.DAY_OF_MONTH))
						+ " "
						+ mCalendarStart.get(Calendar.YEAR)
						+ " "
						+ mStringTo
						+ " "
						+ mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
						+ " "
						+ String.valueOf(mCalendarEnd.get(Calendar.DAY_OF_MONTH))
						+ " "
						+ mCalendarEnd.get(Calendar.YEAR);
			} else {
				dateString = mStringFrom
						+ " "
						+ String.valueOf(mCalendarStart.get(Calendar.DAY_OF_MONTH))
						+ " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " "
						+ mCalendarStart.get(Calendar.YEAR)
						+ " "
						+ mStringTo
						+ " "
						+ String.valueOf(mCalendarEnd.get(Calendar.DAY_OF_MONTH))
						+ " "
						+ mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
						+ " "
						+ mCalendarEnd.get(Calendar.YEAR);

			}

		}
		holder.tvTime.setText(dateString);
		// Both branches set visibility and enabled state, so a recycled row never keeps the More
		// Info state of a previous item.
		if (item.getLink() == null || item.getLink().length() == 0) {
			holder.btnMoreInfo.setEnabled(false);
			holder.btnMoreInfo.setVisibility(View.GONE);
			holder.line1.setVisibility(View.GONE);
		}else{
			holder.line1.setVisibility(View.VISIBLE);
			holder.btnMoreInfo.setVisibility(View.VISIBLE);
			holder.btnMoreInfo.setEnabled(true);
			// Listeners are reattached on every bind and capture this row's position; the item is
			// read again through getItem when the click happens.
			holder.btnMoreInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Any exception from building or starting the browser intent is swallowed, so
					// the tap simply does nothing.
					try {
						RSS3Item event = getItem(position);

						Intent intent = new Intent(getContext(), BrowserActivity.class);
						intent.putExtra("_url", event.getLink());
						intent.putExtra("_title", event.getTitle());
						getContext().startActivity(intent);
					} catch (Exception ignored) {
					}

				}
			});
		}
		holder.btnAddToCalendar.setEnabled(true);
		holder.btnAddToCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RSS3Item item = getItem(position);
				try {
					// Below ICE_CREAM_SANDWICH only the ACTION_EDIT intent with the event MIME
					// type is tried.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						// Try to use the new ICS calendar.
						try {
							// The first attempt inserts into the calendar events content URI with
							// begin and end millis, title and description. If startActivity
							// throws, the inner catch retries with ACTION_EDIT and the event MIME
							// type.
							Intent intent = new Intent(Intent.ACTION_INSERT)
								.setData(Uri.parse("content://com.android.calendar/events"))
								.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, item.getBeginDate())
								.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, item.getEndDate())
								.putExtra(CalendarContract.Events.TITLE, item.getTitle())
								.putExtra(CalendarContract.Events.DESCRIPTION, item.getDescription());
							getContext().startActivity(intent);
						} catch (Exception ignore) {
							Intent intent = new Intent(Intent.ACTION_EDIT);
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, item.getBeginDate());
							intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, item.getEndDate());
							intent.putExtra(CalendarContract.Events.TITLE, item.getTitle());
							intent.putExtra(CalendarContract.Events.DESCRIPTION, item.getDescription());
							getContext().startActivity(intent);
						}
					} else { // Use traditional intent.
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, item.getBeginDate());
						intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, item.getEndDate());
						intent.putExtra(CalendarContract.Events.TITLE, item.getTitle());
						intent.putExtra(CalendarContract.Events.DESCRIPTION, item.getDescription());
						getContext().startActivity(intent);
					}

				} catch (Exception ignored) {
					// This is reached when the fallback or the pre-ICS startActivity throws. The
					// one-argument getTranslation can yield null, in which case no toast is shown.
					TranslationsTableAdapter localTranslationsTableAdapter = new TranslationsTableAdapter(
						getContext());
					Translation authorizeTranslation = localTranslationsTableAdapter
						.getTranslation("authorize_calendar");
					if (authorizeTranslation != null) {
						Toast.makeText(getContext(), authorizeTranslation.getValue(), Toast.LENGTH_LONG).show();
					}
				}

			}
		});
		holder.btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sharing is handled entirely by the listener; with a null listener the button
				// does nothing.
				if (mListener != null) {
					mListener.onShare(getItem(position), position);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's subviews so that recycled rows skip findViewById.
	 */
	private class ViewHolder {

		View btnMoreInfo;
		TextView tvBtnMoreInfo;
		View btnShare;
		TextView tvBtnShare;
		View btnAddToCalendar;
		TextView tvBtnAddToCalendar;
		ImageView photoImageView;
		TextView tvTitle;
		TextView tvDescription;
		TextView tvTime;
		View line1;
		View line2;
	}

	/**
	 * Receives the tapped item and its adapter position when the share button is pressed.
	 */
	public interface OnButtonClickListener {

		public void onShare(RSS3Item rss3Item, int position);
	}

	private void initMonthData() {
		TranslationsTableAdapter mTATranslations = new TranslationsTableAdapter(getContext());
		// The array holds exactly 12 entries, so every Calendar.MONTH value from 0 to 11 has a
		// slot.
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
		// Empty defaults mean range text has no from or to words when those translations are
		// absent.
		mStringFrom = mTATranslations.getTranslation("from", "").getValue();
		mStringTo = mTATranslations.getTranslation("to", "").getValue();
		mSLanguage = new SessionManager(getContext()).getLanguage("en");
		// Lower-casing with the language's own locale lets a stored value such as "EN" still match
		// "en" in getView.
		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
	}
}
