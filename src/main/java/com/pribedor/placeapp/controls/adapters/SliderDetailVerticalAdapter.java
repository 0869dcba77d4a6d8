/*
 * Binds a list of event and news items to detail rows, each with a photo, title, description, a
 * date line, and a row of action buttons separated by divider views. Labels, month names and date
 * words are read once from the translations table in the constructor and reused on every bind.
 * getView inflates or recycles a row through ViewHolder, then resets each visibility, text and
 * click listener from the current item, so a recycled row keeps nothing from the item it showed
 * before. The item type decides the layout: "EV" rows show a date range and an add-to-calendar
 * button, while other rows show a single publish line. Sharing is passed back to the caller
 * through OnButtonClickListener.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class SliderDetailVerticalAdapter extends ArrayAdapter<EventNews>
{
	/**
	 * Receives share clicks; may be null, in which case the share button does nothing.
	 */
	private OnButtonClickListener mListener;
	/**
	 * Shared by every photo load: images are cached in memory and on disc, down-sampled by powers
	 * of two, and the same placeholder drawable is shown while loading, on failure and for an
	 * empty URI.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnLoading(R.drawable.bg_default_vertical_image)
			.showImageOnFail(R.drawable.bg_default_vertical_image)
			.showImageForEmptyUri(R.drawable.bg_default_vertical_image)
			.displayer(new SimpleBitmapDisplayer()).build();

	/**
	 * Pixel height for 128dp, given to the photo view on each bind until the real image size is
	 * known.
	 */
	private int defaultImageHeight;
	/**
	 * Both calendars are reused by every getView call and only reset through setTimeInMillis,
	 * rather than allocated per row.
	 */
	private Calendar mCalendarStart;
	private Calendar mCalendarEnd;
	/**
	 * Built in the constructor from the session language and used only for the news publish-date
	 * fallback.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater;
	private TranslationsTableAdapter mTranslationsTableAdapter;
	/**
	 * Lower-cased language code; "en" selects month-first date order in getView.
	 */
	private String mSLanguage;
	private String mStringFrom;
	private String mStringTo;
	private String mStringAt;
	private String mStringHour;
	/**
	 * Indexed by Calendar.MONTH, so index 0 is January and 11 is December.
	 */
	private String[] mSArrayMonthData;
	private String txtSound;
	private String txtBook;
	private String txtMap;
	private String txtShare;
	private String txtVideo;
	private String txtAddToCalendar;
	private String txtDate;
	private String txtMoreInfo;

	public SliderDetailVerticalAdapter(final Context context, final List<EventNews> objects, final OnButtonClickListener listener)
	{
		super(context, R.layout.event_item_detail_vertical, objects);
		// Empties the shared ImageLoader memory cache each time an adapter is created.
		ImageLoader.getInstance().clearMemoryCache();
		defaultImageHeight = (int) Utils.convertDpToPixel(128, context);
		mListener = listener;
		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		mCalendarEnd = Calendar.getInstance(Locale.getDefault());
		mTranslationsTableAdapter = new TranslationsTableAdapter(getContext());
		txtMap = mTranslationsTableAdapter.getTranslation("map", "Map").getValue();
		txtMoreInfo = mTranslationsTableAdapter.getTranslation("more_info", "More Info").getValue();
		txtVideo = mTranslationsTableAdapter.getTranslation("view_video", "View Video").getValue();
		txtSound = mTranslationsTableAdapter.getTranslation("sound", "Sound").getValue();
		txtBook = mTranslationsTableAdapter.getTranslation("book", "Book").getValue();
		txtShare = mTranslationsTableAdapter.getTranslation("share", "Share").getValue();
		txtAddToCalendar = mTranslationsTableAdapter.getTranslation("add_calendar", "Add to Calendar").getValue();
		// The trailing space becomes part of the label; getView later replaces the "[DATE]" token
		// inside it with the formatted start date.
		txtDate = mTranslationsTableAdapter.getTranslation("publish_date", "Published on [DATE]").getValue() + " ";
		SessionManager sessionManager = new SessionManager(context);
		String language = sessionManager.getLanguage("en");
		// "en" gives a pattern such as "March 05 2024"; any other language puts the day first, as
		// in "05 mars 2024", with month names from that language's locale.
		if ("en".equals(language))
		{
			mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(language));
		}
		else
		{
			mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
		}
		// Must run after mTranslationsTableAdapter is created, since every value it reads comes
		// from that table.
		initMonthData();
	}

	/**
	 * Fills the month-name array and the from/to/at/hour words used to build date lines. The
	 * session language is read again here and lower-cased, unlike the constructor's copy.
	 */
	private void initMonthData()
	{
		mSArrayMonthData = new String[12];
		mSArrayMonthData[0] = mTranslationsTableAdapter.getTranslation("mois1", "January").getValue();
		mSArrayMonthData[1] = mTranslationsTableAdapter.getTranslation("mois2", "February").getValue();
		mSArrayMonthData[2] = mTranslationsTableAdapter.getTranslation("mois3", "March").getValue();
		mSArrayMonthData[3] = mTranslationsTableAdapter.getTranslation("mois4", "April").getValue();
		mSArrayMonthData[4] = mTranslationsTableAdapter.getTranslation("mois5", "May").getValue();
		mSArrayMonthData[5] = mTranslationsTableAdapter.getTranslation("mois6", "Jun").getValue();
		mSArrayMonthData[6] = mTranslationsTableAdapter.getTranslation("mois7", "July").getValue();
		mSArrayMonthData[7] = mTranslationsTableAdapter.getTranslation("mois8", "August").getValue();
		mSArrayMonthData[8] = mTranslationsTableAdapter.getTranslation("mois9", "September").getValue();
		mSArrayMonthData[9] = mTranslationsTableAdapter.getTranslation("mois10", "October").getValue();
		mSArrayMonthData[10] = mTranslationsTableAdapter.getTranslation("mois11", "November").getValue();
		mSArrayMonthData[11] = mTranslationsTableAdapter.getTranslation("mois12", "December").getValue();
		// "from" and "to" default to empty strings, so without a translation a date range begins
		// with a space and has two spaces where the word would be.
		mStringFrom = mTranslationsTableAdapter.getTranslation("from", "").getValue();
		mStringTo = mTranslationsTableAdapter.getTranslation("to", "").getValue();
		mStringAt = mTranslationsTableAdapter.getTranslation("at", "At").getValue();
		mStringHour = mTranslationsTableAdapter.getTranslation("hour", "hour").getValue();
		mSLanguage = new SessionManager(getContext()).getLanguage("en");
		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
	}

	/**
	 * Builds one row; click listeners capture position and call getItem(position) when clicked,
	 * not when bound.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		ViewHolder holder;
		// Only a newly inflated row needs view lookups and button labels, because labels do not
		// change between items; recycled rows reuse the holder stored in the tag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_item_detail_vertical, parent, false);
			holder = new ViewHolder();
			holder.photoImageView = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvCityZip = (TextView) convertView.findViewById(R.id.tv_city_zip);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvTime1 = (TextView) convertView.findViewById(R.id.tv_time1);
			holder.tvTime2 = (TextView) convertView.findViewById(R.id.tv_time2);
			holder.btnAddToCalendar = convertView.findViewById(R.id.btn_add_to_calendar);
			holder.tvBtnAddToCalendar = (TextView) convertView.findViewById(R.id.tv_btn_add_to_calendar);
			holder.tvBtnAddToCalendar.setText(txtAddToCalendar);
			holder.btnBook = convertView.findViewById(R.id.btn_book);
			holder.tvBtnBook = (TextView) convertView.findViewById(R.id.tv_btn_book);
			holder.tvBtnBook.setText(txtBook);
			holder.btnMap = convertView.findViewById(R.id.btn_map);
			holder.tvBtnMap = (TextView) convertView.findViewById(R.id.tv_btn_map);
			holder.tvBtnMap.setText(txtMap);
			holder.btnMoreInfo = convertView.findViewById(R.id.btn_more_info);
			holder.tvBtnMoreInfo = (TextView) convertView.findViewById(R.id.tv_btn_more_info);
			holder.tvBtnMoreInfo.setText(txtMoreInfo);
			holder.btnShare = convertView.findViewById(R.id.btn_share);
			holder.tvBtnShare = (TextView) convertView.findViewById(R.id.tv_btn_share);
			holder.tvBtnShare.setText(txtShare);
			holder.btnSound = convertView.findViewById(R.id.btn_sound);
			holder.tvBtnSound = (TextView) convertView.findViewById(R.id.tv_btn_sound);
			holder.tvBtnSound.setText(txtSound);
			holder.btnVideo = convertView.findViewById(R.id.btn_view_video);
			holder.tvBtnVideo = (TextView) convertView.findViewById(R.id.tv_btn_view_video);
			holder.tvBtnVideo.setText(txtVideo);
			holder.line1 = convertView.findViewById(R.id.line1);
			holder.line2 = convertView.findViewById(R.id.line2);
			holder.line3 = convertView.findViewById(R.id.line3);
			holder.line4 = convertView.findViewById(R.id.line4);
			holder.line5 = convertView.findViewById(R.id.line5);
			holder.line6 = convertView.findViewById(R.id.line6);
			// Address and city views are hidden once at inflation and nothing in getView shows
			// them again.
			holder.tvAddress.setVisibility(View.GONE);
			holder.tvCityZip.setVisibility(View.GONE);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		EventNews item = getItem(position);
		holder.tvTitle.setText(item.getTitle());
		if (TextUtils.isEmpty(item.getPhoto()))
		{
			holder.photoImageView.setVisibility(View.GONE);
		}
		else
		{
			// The height is set back to the default on every bind so that a recycled view does not
			// keep the height fitted to an earlier image while the new one loads.
			holder.photoImageView.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = holder.photoImageView.getLayoutParams();
			params.height = defaultImageHeight;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.photoImageView.setLayoutParams(params);
			holder.photoImageView.requestLayout();

			String url = item.getPhoto();
			// A value with no slash is a bare file name, so a full URL is built from the item id
			// under a news path for type "NV" and an event-group path for anything else; values
			// with a slash are used unchanged.
			if (!url.contains("/"))
			{
				if (item.getType().equals("NV"))
				{
					url = "http://media.example/upload/news/" + item.getId() + "/" + item.getPhoto();
				}
				else
				{
					url = "http://media.example/upload/EventGroup/" + item.getId() + "/" + item.getPhoto();
				}
			}
			ImageLoader.getInstance().displayImage(url, holder.photoImageView, mOptions, new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage)
				{
					// Posting defers the resize until the view is laid out, so getWidth returns
					// the measured width and not zero.
					view.post(new Runnable()
					{
						@Override
						public void run()
						{
							ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
							// Keeps the image aspect ratio at full width: a 1080px-wide view
							// showing an 800x600 bitmap gets height 1080*600/800 = 810. The 1f
							// makes the division floating-point so it is not truncated early.
							layoutParams.height = (int) (view.getWidth() * loadedImage.getHeight() * 1f / loadedImage.getWidth());
							view.setLayoutParams(layoutParams);
							view.requestLayout();
						}
					});
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
		}

		holder.tvDescription.setText(item.getDescription());

		mCalendarStart.setTimeInMillis(item.getDateStart());
		mCalendarEnd.setTimeInMillis(item.getDateEnd());
		String dateString;
		// Calendar.compareTo compares instants, so one date is shown only when start and end are
		// the same millisecond; any other pair, even on the same day, produces a from/to range.
		if (mCalendarStart.compareTo(mCalendarEnd) == 0)
		{
			if ("en".equals(mSLanguage))
			{
				// English order is month, day, year, for example "March 5 2024"; the day has no
				// leading zero because it is concatenated as an int.
				dateString = mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
						+ mCalendarStart.get(Calendar.YEAR);
			}
			else
			{
				dateString = mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " "
						+ mCalendarStart.get(Calendar.YEAR);
			}
		}
		else
		{
			if ("en".equals(mSLanguage))
			{
				dateString = mStringFrom + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " + mCalendarStart.get(Calendar.DAY_OF_MONTH)
						+ " " + mCalendarStart.get(Calendar.YEAR) + " " + mStringTo + " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)] + " "
						+ mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " " + mCalendarEnd.get(Calendar.YEAR);
			}
			else
			{
				dateString = mStringFrom + " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.YEAR) + " " + mStringTo + " " + mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " "
						+ mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)] + " " + mCalendarEnd.get(Calendar.YEAR);
			}
		}
		holder.tvTime1.setText(dateString);
		// Minutes below ten get a leading zero: hour 9 and minute 5 give "At 9hour05" with the
		// default words.
		String time2 = mStringAt + " " + item.getHour() + mStringHour + (item.getMinute() >= 10 ? item.getMinute() : "0" + item.getMinute());
		// An hour of 0 is treated as no time, so a midnight event shows an empty time line.
		if (item.getHour() > 0)
		{
			holder.tvTime2.setText(time2);

		}
		else
		{
			holder.tvTime2.setText("");
		}

		// Events show the calendar button and the two date lines; every other type shows only the
		// single publish line, and each branch sets every affected visibility so recycled rows
		// change correctly.
		if (item.getType().equals("EV"))
		{
			holder.btnAddToCalendar.setVisibility(View.VISIBLE);
			holder.line6.setVisibility(View.VISIBLE);
			holder.tvTime1.setVisibility(View.VISIBLE);
			holder.tvTime2.setVisibility(View.VISIBLE);
			holder.tvTime.setVisibility(View.GONE);

			holder.btnAddToCalendar.setOnClickListener(new OnClickListener()
			{
				@Override
				@SuppressLint("NewApi")
				public void onClick(final View v)
				{
					EventNews event = getItem(position);
					try
					{
						// On API 14 and later the CalendarContract insert intent is tried first;
						// if starting it throws, the same data is sent as an ACTION_EDIT with the
						// event item MIME type and plain extra keys.
						if (Build.VERSION.SDK_INT >= 14)
						{
							try
							{
								Intent intent = new Intent(Intent.ACTION_INSERT).setData(Events.CONTENT_URI)
										.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getDateStart())
										.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getDateEnd()).putExtra(Events.TITLE, event.getTitle())
										.putExtra(Events.DESCRIPTION, event.getDescription());
								getContext().startActivity(intent);
							}
							catch (Exception e)
							{
								Intent intent = new Intent(Intent.ACTION_EDIT);
								intent.setType("vnd.android.cursor.item/event");
								intent.putExtra("beginTime", event.getDateStart());
								intent.putExtra("endTime", event.getDateEnd());
								intent.putExtra("title", event.getTitle());
								intent.putExtra("description", event.getDescription());
								getContext().startActivity(intent);
							}
						}
						else
						{
							Intent intent = new Intent(Intent.ACTION_EDIT);
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra("beginTime", event.getDateStart());
							intent.putExtra("endTime", event.getDateEnd());
							intent.putExtra("title", event.getTitle());
							intent.putExtra("description", event.getDescription());
							getContext().startActivity(intent);
						}
					}
					catch (Exception e)
					{
						Translation trans = mTranslationsTableAdapter.getTranslation("authorize_calendar");
						if (trans != null)
						{
							Toast.makeText(getContext(), trans.getValue(), Toast.LENGTH_LONG).show();
						}
					}
				}
			});
		}
		else
		{
			holder.btnAddToCalendar.setVisibility(View.GONE);
			holder.line6.setVisibility(View.GONE);
			holder.tvTime.setVisibility(View.VISIBLE);
			holder.tvTime1.setVisibility(View.GONE);
			holder.tvTime2.setVisibility(View.GONE);
			// A non-empty publish text from the item wins; otherwise the start date is formatted
			// with mDateFormater and put in place of "[DATE]".
			if (item.getNewsTextPublish() != null && item.getNewsTextPublish().length() > 0)
			{
				holder.tvTime.setText(item.getNewsTextPublish());
			}
			else
			{
				holder.tvTime.setText(txtDate.replace("[DATE]", mDateFormater.format(new Date(item.getDateStart()))));
			}
		}

		// The more-info button is shown only for a non-empty news URL, which is opened in
		// BrowserActivity with the item title; launch errors are ignored.
		if (item.getNewsUrl() != null && item.getNewsUrl().length() != 0)
		{
			holder.btnMoreInfo.setEnabled(true);
			holder.btnMoreInfo.setVisibility(View.VISIBLE);
			holder.btnMoreInfo.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					try
					{
						EventNews event = getItem(position);
						Intent intent = new Intent(getContext(), BrowserActivity.class);
						intent.putExtra("_url", event.getNewsUrl());
						intent.putExtra("_title", event.getTitle());
						getContext().startActivity(intent);
					}
					catch (Exception e)
					{

					}
				}
			});
		}
		else
		{
			holder.btnMoreInfo.setEnabled(false);
			holder.btnMoreInfo.setVisibility(View.GONE);
		}

		// Map, book and sound are hidden and disabled for every item.
		holder.btnMap.setEnabled(false);
		holder.btnMap.setVisibility(View.GONE);
		holder.btnBook.setEnabled(false);
		holder.btnBook.setVisibility(View.GONE);
		holder.btnSound.setEnabled(false);
		holder.btnSound.setVisibility(View.GONE);

		if (item.getVideoUrl() != null && item.getVideoUrl().length() != 0)
		{
			holder.btnVideo.setEnabled(true);
			holder.btnVideo.setVisibility(View.VISIBLE);
			holder.btnVideo.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					String url;
					EventNews event = getItem(position);
					if (event.getType().equals("NV"))
					{
						url = "http://media.example/upload/news/" + event.getId() + "/" + event.getVideoUrl();
					}
					else
					{
						url = "http://media.example/upload/EventGroup/" + event.getId() + "/" + event.getVideoUrl();
					}
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					try
					{
						getContext().startActivity(intent);
					}
					catch (Exception e)
					{

					}
				}
			});
		}
		else
		{
			holder.btnVideo.setEnabled(false);
			holder.btnVideo.setVisibility(View.GONE);
		}

		// Set on every bind so a recycled row reports its current position and item.
		holder.btnShare.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if (mListener != null)
				{
					mListener.onShare(getItem(position), position);
				}
			}
		});
		// Hide the separators next to hidden buttons
		holder.line1.setVisibility(View.VISIBLE);
		// All five separators are reset to visible first, so the checks below only need to hide
		// them; without this a recycled row would keep separators hidden for an earlier item.
		holder.line2.setVisibility(View.VISIBLE);
		holder.line3.setVisibility(View.VISIBLE);
		holder.line4.setVisibility(View.VISIBLE);
		holder.line5.setVisibility(View.VISIBLE);
		// Because map, book and sound were all hidden just above, the path taken is the outer else
		// with both inner checks true, which hides line4, line5 and line3.
		if (holder.btnMap.getVisibility() == View.VISIBLE)
		{
			if (holder.btnBook.getVisibility() == View.VISIBLE)
			{
				if (holder.btnSound.getVisibility() == View.GONE)
				{
					holder.line5.setVisibility(View.GONE);
				}
			}
			else
			{
				holder.line4.setVisibility(View.GONE);
				if (holder.btnSound.getVisibility() == View.GONE)
				{
					holder.line5.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			holder.line4.setVisibility(View.GONE);
			if (holder.btnBook.getVisibility() == View.GONE)
			{
				holder.line5.setVisibility(View.GONE);
				if (holder.btnSound.getVisibility() == View.GONE)
				{
					holder.line3.setVisibility(View.GONE);
				}
			}
			else
			{
				if (holder.btnSound.getVisibility() == View.GONE)
				{
					holder.line5.setVisibility(View.GONE);
				}
			}
		}

		// line1 goes with the more-info button and line2 with the video button; each is hidden
		// when its button is gone.
		if(holder.btnMoreInfo.getVisibility()  == View.GONE)
		{
			holder.line1.setVisibility(View.GONE);
		}

		if(holder.btnVideo.getVisibility()  == View.GONE)
		{
			holder.line2.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Implemented by the owner of the adapter to handle the share button; it receives the row's
	 * item and its position.
	 */
	public interface OnButtonClickListener
	{
		void onShare(EventNews data, int position);
	}

	/**
	 * Caches the row's view lookups, stored as the row's tag so recycled rows skip findViewById.
	 * Each separator line is grouped with the button after it.
	 */
	private class ViewHolder
	{
		ImageView photoImageView;
		TextView tvTitle;
		TextView tvDescription;
		TextView tvAddress;
		TextView tvCityZip;
		TextView tvTime;
		TextView tvTime1;
		TextView tvTime2;

		View btnMoreInfo;
		TextView tvBtnMoreInfo;

		View line1;
		View btnVideo;
		TextView tvBtnVideo;

		View line2;
		View btnMap;
		TextView tvBtnMap;

		View line3;
		View btnShare;
		TextView tvBtnShare;

		View line4;
		View btnSound;
		TextView tvBtnSound;

		View line5;
		View btnBook;
		TextView tvBtnBook;

		View line6;
		View btnAddToCalendar;
		TextView tvBtnAddToCalendar;
	}
}
