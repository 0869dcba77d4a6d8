/*
 * Binds RSS3Item objects to list rows that show a title, an optional image, a description that can
 * be expanded and a localized date or date range. The constructor reads the session language and
 * the translated strings once: the "display more" label, the month names and the from/to words.
 * getView then reuses them for every row. Images load asynchronously through the shared
 * ImageLoader, and each row's height is resized to the bitmap's aspect ratio once the bitmap
 * arrives. A tap on a row is passed to the OnItemClickListener as a position, and the two Calendar
 * fields are overwritten on each bind.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS3Item;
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

public class RSS3ItemVerticalAdapter extends ArrayAdapter<RSS3Item> {

    @SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyy");
    private OnItemClickListener mListener;
    private DisplayImageOptions mOptions;
    /**
     * Reused for every row instead of being allocated per bind; getView sets both from the item
     * before reading them.
     */
    private Calendar mCalendarStart;
    private Calendar mCalendarEnd;
	private String mSLanguage;
	private String mStringFrom;
	private String mStringTo;
	/**
	 * Twelve names indexed by Calendar.MONTH, which is zero-based, so a March calendar reads index
	 * 2.
	 */
	private String[] mSArrayMonthData;
	private String textDisplayMore;
	/**
	 * Placeholder height in pixels for 128dp, used until a loaded bitmap gives the real
	 * proportions.
	 */
	private int defaultImageHeight;

	public RSS3ItemVerticalAdapter(Context context, List<RSS3Item> newsList, OnItemClickListener listener) {
        super(context, R.layout.news_item, newsList);
        TranslationsTableAdapter translationsTableAdapter = new TranslationsTableAdapter(context);
        SessionManager sessionManager = new SessionManager(context);
        String language = sessionManager.getLanguage("en");
        // English puts the month name before the day; every other language puts the day first.
        if("en".equals(language)) {
            mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(language));
        } else {
            mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
        }
        textDisplayMore = translationsTableAdapter.getTranslation("display_more", "Display more").getValue();
		defaultImageHeight = (int) Utils.convertDpToPixel(128, context);
        // Clears the memory cache of the process-wide ImageLoader singleton, so other screens
        // using it lose their cached bitmaps too.
        ImageLoader.getInstance().clearMemoryCache();

		// Images are cached in memory and on disk and downsampled by powers of two. One
		// placeholder covers loading, failure and an empty URI, and EXIF orientation is applied.
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_default_vertical_image)
				.showImageOnFail(R.drawable.bg_default_vertical_image)
				.showImageForEmptyUri(R.drawable.bg_default_vertical_image)
				.considerExifParams(true)
				.build();
        mListener = listener;
        mCalendarStart = Calendar.getInstance(Locale.getDefault());
        mCalendarEnd = Calendar.getInstance(Locale.getDefault());
        // Needs getContext(), so it can only run after the super constructor has stored the
        // context.
        initMonthData();
		ImageLoader.getInstance().clearMemoryCache();
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates and caches child lookups only for new rows; recycled rows reuse the ViewHolder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_item_vertical, parent, false);
            holder = new ViewHolder();
            holder.photoImageView = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvTime.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RSS3Item item = getItem(position);
		holder.tvTitle.setText(item.getTitle());
		// Rows without an image URL hide the ImageView completely, so no placeholder space
		// remains.
		if(TextUtils.isEmpty(item.getImageUrl())) {
			holder.photoImageView.setVisibility(View.GONE);
		} else {
			holder.photoImageView.setVisibility(View.VISIBLE);
			// Resets the size because a recycled view may still carry the height computed for a
			// previous bitmap.
			ViewGroup.LayoutParams params = holder.photoImageView.getLayoutParams();
			params.height = defaultImageHeight;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.photoImageView.setLayoutParams(params);
			holder.photoImageView.requestLayout();
			String url = item.getImageUrl();
			ImageLoader.getInstance().displayImage(url, holder.photoImageView, mOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
					// Posting defers the resize to the view's message queue, so getWidth() is read
					// after pending layout. For a width of 1080 and an 800x600 bitmap, the height
					// is 1080*600/800 = 810; the 1.0f keeps the division in floating point.
					view.post(new Runnable() {
						@Override
						public void run() {
							ViewGroup.LayoutParams params = view.getLayoutParams();
							params.height = (int) (view.getWidth() * loadedImage.getHeight() * 1.0f / loadedImage.getWidth());
							view.setLayoutParams(params);
							view.requestLayout();
						}
					});
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
		}
		// Only descriptions longer than 150 characters are cut to their first 150, with the
		// display-more label appended.
		if(item.getDescription().length() > 150) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(item.getDescription().substring(0, 150));

			Spannable s = Spannable.Factory.getInstance()
					.newSpannable(textDisplayMore);

			int indexStart = 0;
			int indexEnd = 0;
			// The clickable span starts just after a "..." in the label; for a label "...More",
			// index 0 becomes 3, so only "More" is a link. With no "..." or nothing after it, the
			// whole label is clickable.
			indexStart = textDisplayMore.indexOf("...");
			if (indexStart >= 0 && indexStart + 3 < textDisplayMore.length()){
				indexStart += 3; // move 3 characters forward
			} else {
				indexStart = 0;
			}
			indexEnd = textDisplayMore.length();
			// Tapping the link replaces the text with the full description, which drops the span.
			// The row shows the short form again on its next bind.
			s.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View textView) {
					((TextView)textView).setText(getItem(position).getDescription());
				}
			}, indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ssb.append(s);

			holder.tvDescription.setText(ssb);
			// ClickableSpan gets taps only when the TextView has a LinkMovementMethod.
			holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			// A recycled row may keep the link handling, which would take the row's taps.
			holder.tvDescription.setMovementMethod(null);
			holder.tvDescription.setClickable(false);
			holder.tvDescription.setText(item.getDescription());
		}

		mCalendarStart.setTimeInMillis(item.getBeginDate());
		mCalendarEnd.setTimeInMillis(item.getEndDate());

		String sTime = "";
		// compareTo is zero only for identical millisecond instants, so two times on the same day
		// still produce a range.
		if (mCalendarStart.compareTo(mCalendarEnd) == 0) {
			// mSLanguage is lowercased in initMonthData, so a stored "EN" still picks the
			// month-first order.
			if("en".equals(mSLanguage)) {
				sTime = (new StringBuilder().append(mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]))
						+ " "
						+ "" + mCalendarStart.get(Calendar.DAY_OF_MONTH)
						+ " "
						+ "" + mCalendarStart.get(Calendar.YEAR);
			} else {
				sTime = "" + mCalendarStart.get(Calendar.DAY_OF_MONTH)
						+ " "
						+ (new StringBuilder().append(mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]))
						+ " "
						+ "" + mCalendarStart.get(Calendar.YEAR);
			}
		} else {
			if("en".equals(mSLanguage)) {
				// Range text reads from-word, start date, to-word, end date. Both words fall back
				// to empty strings when no translation exists.
				sTime = ""+mStringFrom
						+ " "
						+ (new StringBuilder()
						.append(mSArrayMonthData[mCalendarStart
								.get(Calendar.MONTH)]))
						+ " "
						+ ""+ mCalendarStart.get(Calendar.DAY_OF_MONTH)
						+ " "
						+ "" + mCalendarStart.get(Calendar.YEAR)
						+ " "
						+ mStringTo
						+ " "
						+ (new StringBuilder()
						.append(mSArrayMonthData[mCalendarEnd
								.get(Calendar.MONTH)]))
						+ " "
						+ ""+ mCalendarEnd.get(Calendar.DAY_OF_MONTH)
						+ " "
						+ "" + mCalendarEnd.get(Calendar.YEAR);
			} else {
				sTime = ""+mStringFrom
						+ " "
						+ ""+ mCalendarStart.get(Calendar.DAY_OF_MONTH)
						+ " "
						+ (new StringBuilder()
						.append(mSArrayMonthData[mCalendarStart
								.get(Calendar.MONTH)]))
						+ " "
						+ "" + mCalendarStart.get(Calendar.YEAR)
						+ " "
						+ mStringTo
						+ " "
						+ ""+ mCalendarEnd.get(Calendar.DAY_OF_MONTH)
						+ " "
						+ (new StringBuilder()
						.append(mSArrayMonthData[mCalendarEnd
								.get(Calendar.MONTH)])) + " "
						+ "" + mCalendarEnd.get(Calendar.YEAR);
			}
		}
		holder.tvTime.setText(sTime);
        // The listener is set again on every bind so that the captured position matches the item
        // now in this recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

	/**
	 * Loads the month names from translation keys with English fallbacks, and caches the from/to
	 * words and the session language for getView.
	 */
	private void initMonthData() {
		TranslationsTableAdapter mTATranslations = new TranslationsTableAdapter(getContext());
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

		mSLanguage = new SessionManager(getContext()).getLanguage("en");
		// Lowercases with the language's own Locale, so the casing rules follow that language
		// rather than the device default.
		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
	}

    /**
     * Holds the child views found at inflation, so that later binds skip findViewById.
     */
    private class ViewHolder {
        ImageView photoImageView;
        TextView tvTitle;
        TextView tvDescription;
        TextView tvTime;
    }

    /**
     * Receives only the adapter position of a tapped row; the caller looks the item up itself.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
