/*
 * Builds ViewPager pages that each show one EventNews item, using the event layout when the item's
 * type equals "EV" in any case and the news layout otherwise. The constructor reads colors from
 * ConfigsTableAdapter, labels and month names from the translation tables, and the language from
 * SessionManager once, so every page reuses them. initEvent and initNews fill each page's texts,
 * photo, date and buttons, and the buttons open BrowserActivity, a video viewer or the calendar.
 * Photos load through the universal image loader with this adapter as listener, and
 * onLoadingComplete resizes each image view to its bitmap's aspect ratio.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class SliderDetailPagerAdapter extends PagerAdapter implements ImageLoadingListener {

	/**
	 * Used to inflate pages, start activities from button clicks and show toasts.
	 */
	private Context mContext;
	private List<EventNews> mItems;
	private ConfigsTableAdapter mTAConfigs;
	
	/**
	 * One shared instance, set on every page's image view before loading, so the placeholder gets
	 * a box of screen width minus 20dp with a height of two thirds of that width.
	 */
	private LinearLayout.LayoutParams mDefaultImageLayout;
	
	/**
	 * Caches images in memory and on disc, and shows the same default drawable while loading, on
	 * failure and for an empty URI.
	 */
	private DisplayImageOptions mOptions;
	private TranslationsTableAdapter mTranslationsTableAdapter;
	
	/**
	 * Kept as an Integer so that null means no "color_nav" config; buttons then keep their layout
	 * background.
	 */
	private Integer mButtonColor;
	/**
	 * Falls back to black when the "color_text" config is missing, as the button text color does
	 * for "color_nav_text".
	 */
	@SuppressLint("SimpleDateFormat")
	private int mTextColor;
	private int mButtonTextColor;
	
	/**
	 * Twelve translated month labels indexed by Calendar.MONTH, so index 0 holds January.
	 */
	private String[] mSArrayMonthData;
	private String mStringFrom;
	private String mStringTo;
	private String mStringHour;
	private String mStringAt;
	
	/**
	 * Formats the start date on news pages; its pattern puts the month first only for English.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater;
	
	/**
	 * Lowercased language code; only "en" gives month-before-day order in event dates.
	 */
	private String mSLanguage;
	
	/**
	 * Scratch calendars shared by every initEvent call; each call resets both from the event's
	 * millis before reading fields, so no value carries over from an earlier page.
	 */
	private Calendar mCalendarStart; 
	private Calendar mCalendarEnd;
	
	/**
	 * Publish label template holding a "[DATE]" placeholder, with a trailing space appended.
	 */
	private String txtDate;
	
	@SuppressLint("SimpleDateFormat")
	public SliderDetailPagerAdapter(Context context, List<EventNews> items) {
		super();
		
		mContext = context;

		mItems = items;
		mTAConfigs = new ConfigsTableAdapter(context);
		
		mOptions = new DisplayImageOptions.Builder()
	        .cacheInMemory(true)
	        .cacheOnDisc(true)
	        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	        .bitmapConfig(Bitmap.Config.ARGB_8888)
	        .showImageOnLoading(R.drawable.bg_img_default)
	        .showImageOnFail(R.drawable.bg_img_default)
	        .showImageForEmptyUri(R.drawable.bg_img_default)
	        .displayer(new SimpleBitmapDisplayer())
	        .build();
		
		mTranslationsTableAdapter = new TranslationsTableAdapter(context);
		
		String color = mTAConfigs.getConfig("color_nav");
		if(color != null) {
			mButtonColor = Color.parseColor("#" + color);
		}
		
		color = mTAConfigs.getConfig("color_text");
		if(color != null) {
			mTextColor = Color.parseColor("#" + color);
		} else {
			mTextColor = Color.BLACK;
		}
		
		color = mTAConfigs.getConfig("color_nav_text");
		if(color != null) {
			mButtonTextColor = Color.parseColor("#" + color);
		} else {
			mButtonTextColor = Color.BLACK;
		}
		
		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		mCalendarEnd = Calendar.getInstance(Locale.getDefault());
		
		initMonthData();
		
		// With a 1080px screen and 20dp equal to 60px, the width is 1020 and the default height
		// 680.
		int width = IApplication.SCREEN_WIDTH - (int)Utils.convertDpToPixel(20, context);
		mDefaultImageLayout = new LinearLayout.LayoutParams(width, (width * 2) / 3);
		
		// The language defaults to "en" when the session has none; its locale also sets the month
		// names the formatter prints.
		String language = new SessionManager(context).getLanguage("en");
		if("en".equals(language)) {
			mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(new SessionManager(context).getLanguage("en")));
		} else {
			mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
		}
		
		txtDate = mTranslationsTableAdapter.getTranslation("publish_date", "Published on [DATE]").getValue() + " ";
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public Object instantiateItem(View container, int position) {
		View view;
		if ("EV".equalsIgnoreCase(getItem(position).getType())) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.event_details_page,
					(ViewPager) container, false);

			initEvent(view, position);
		} else {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.news_details_page,
					(ViewPager) container, false);

			initNews(view, position);
		}
		
		((ViewPager)container).addView(view);
		
		return view;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
		
	}
	
	/**
	 * Fills a news page from the item at position; click listeners capture that position and read
	 * the list again when clicked.
	 */
	private void initNews(View view, final int position) {
		EventNews news = mItems.get(position);
		
		TextView tvEventTitle = (TextView) view.findViewById(R.id.tv_news_title);
		tvEventTitle.setText(news.getTitle());
		tvEventTitle.setTextColor(mTextColor);
		
		ImageView ivEventPhoto = (ImageView) view.findViewById(R.id.iv_news_photo);
		View layoutPhoto = view.findViewById(R.id.layout_news_photo);
		
		// Shared default params give the placeholder a 3:2 box until onLoadingComplete replaces
		// them.
		ivEventPhoto.setLayoutParams(mDefaultImageLayout);
		
		// A null or empty photo hides the whole photo container rather than showing the default
		// image.
		if(news.getPhoto() != null && news.getPhoto().length() != 0) {
			layoutPhoto.setVisibility(View.VISIBLE);
			
			String url = news.getPhoto();
			
			// A bare file name is resolved against the news upload folder
			if(!url.contains("/")) {
				url = "http://uploads.example/upload/news/" + news.getId() + "/" + news.getPhoto();
			}
			
			// Passing this as the listener routes the loaded bitmap to onLoadingComplete for
			// resizing.
			ImageLoader.getInstance().displayImage(url, ivEventPhoto, mOptions, this);
		} else {
			layoutPhoto.setVisibility(View.GONE); 
		}
		
		TextView tvEventDescription = (TextView)view.findViewById(R.id.tv_news_description);
		tvEventDescription.setText(news.getDescription());
		tvEventDescription.setTextColor(mTextColor);
		
		TextView tvEventTime = (TextView)view.findViewById(R.id.tv_news_time);
		tvEventTime.setTextColor(mTextColor);
		
		// The item's own publish text wins; otherwise "[DATE]" in the template is replaced by the
		// formatted start millis, which DateFormat accepts as a Number.
		if(news.getNewsTextPublish() != null && news.getNewsTextPublish().length() != 0) {
			tvEventTime.setText(news.getNewsTextPublish());
		} else {
			String time = txtDate.replace("[DATE]", mDateFormater.format((news.getDateStart())));
			tvEventTime.setText(time);
		}
		
		Button btnMoreInfo = (Button)view.findViewById(R.id.btn_more_info);
		// The generated background is applied only when a nav color is configured.
		if(mButtonColor != null) {
			btnMoreInfo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
		}
		btnMoreInfo.setTextColor(mButtonTextColor);
		if(news.getNewsUrl() != null && news.getNewsUrl().length() != 0) {
			btnMoreInfo.setVisibility(View.VISIBLE);
			// The listener looks the item up at click time, so it uses whatever sits at this index
			// then.
			btnMoreInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						EventNews item = getItem(position);
						Intent intent = new Intent(mContext, BrowserActivity.class);
						intent.putExtra("_url", item.getNewsUrl());
						intent.putExtra("_title", item.getTitle());
						mContext.startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
		} else {
			btnMoreInfo.setVisibility(View.GONE);
		}
		
		
		Button btnVideo = (Button)view.findViewById(R.id.btn_video);
		if(mButtonColor != null) {
			btnVideo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
		}
		btnVideo.setTextColor(mButtonTextColor);
		
		if(news.getVideoUrl() != null && news.getVideoUrl().length() != 0) {
			btnVideo.setVisibility(View.VISIBLE);
			
			btnVideo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EventNews news = mItems.get(position);
					// Unlike the photo, the video path is always prefixed with the news upload
					// folder and item id, even when it already contains a slash.
					String url = "http://uploads.example/upload/news/" + news.getId() + "/" + news.getVideoUrl();
					
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse(url), "video/*");
					
					try {
						mContext.startActivity(i);
					} catch (ActivityNotFoundException ex) {
						MessageManager.showToast(mContext, "Can't play the video");
					}
				}
			});
		} else {
			btnVideo.setVisibility(View.GONE);
		}
		
		Translation temp;
		// Labels replace the layout's text only when a translation row exists.
		temp = mTranslationsTableAdapter.getTranslation("more_info");
		if(temp != null) {
			btnMoreInfo.setText(temp.getValue());
		}
		
		temp = mTranslationsTableAdapter.getTranslation("view_video");
		if(temp != null) {
			btnVideo.setText(temp.getValue());
		}
	}
	
	/**
	 * Fills an event page: title, photo, date line, time line and buttons, hiding the address,
	 * map, book and sound views.
	 */
	private void initEvent(View view, final int position) {
		EventNews event = mItems.get(position);
		
		TextView tvEventTitle = (TextView)view.findViewById(R.id.tv_event_title);
		tvEventTitle.setText(event.getTitle());
		tvEventTitle.setTextColor(mTextColor);
		
		ImageView ivEventPhoto = (ImageView) view.findViewById(R.id.iv_event_photo);
		// The event layout reuses the layout_news_photo id for its photo container.
		View layoutPhoto = view.findViewById(R.id.layout_news_photo);
		
		ivEventPhoto.setLayoutParams(mDefaultImageLayout);
		
		if(event.getPhoto() != null && event.getPhoto().length() != 0) {
			layoutPhoto.setVisibility(View.VISIBLE);
			
			String url = event.getPhoto();
			
			// A bare file name is resolved against the event upload folder
			if(!url.contains("/"))	{
				url = "http://uploads.example/upload/EventGroup/" + event.getId() + "/" + event.getPhoto();
			}
					
			ImageLoader.getInstance().displayImage(url, ivEventPhoto, mOptions, this);
		} else {
			layoutPhoto.setVisibility(View.GONE); 
		}
		
		TextView tvEventDescription = (TextView)view.findViewById(R.id.tv_event_description);
		tvEventDescription.setText(event.getDescription());
		tvEventDescription.setTextColor(mTextColor);
		
		TextView tvEventAddress = (TextView)view.findViewById(R.id.tv_event_address);
		tvEventAddress.setVisibility(View.GONE);
		
		TextView tvEventCityZip = (TextView)view.findViewById(R.id.tv_event_city_zip);
		tvEventCityZip.setVisibility(View.GONE);
		
		TextView tvEventTime = (TextView)view.findViewById(R.id.tv_event_time);
		TextView tvEventTime2 = (TextView)view.findViewById(R.id.tv_event_time2);
		tvEventTime.setTextColor(mTextColor);
		tvEventTime2.setTextColor(mTextColor);
		
		// Start and end are compared as exact instants, so one date is shown only when they match
		// to the millisecond; otherwise a from–to range is built. With "en", month index 2 and day
		// 5, a single date reads "March 5" then the year; other languages read "5 March" then the
		// year. Since the from and to labels default to empty strings, a range can begin with a
		// space.
		mCalendarStart.setTimeInMillis(event.getDateStart());
		mCalendarEnd.setTimeInMillis(event.getDateEnd());
		String dateString;
		if (mCalendarStart.compareTo(mCalendarEnd) == 0) {
			if ("en".equals(mSLanguage)) {
				dateString = String.valueOf(mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]) + " "
						+ mCalendarStart.get(Calendar.DATE) + " "
						+ mCalendarStart.get(Calendar.YEAR);
			} else {
				dateString = String.valueOf(mCalendarStart.get(Calendar.DATE))
						+ " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.YEAR);
			}
		} else {
			if("en".equals(mSLanguage)) {
				dateString = mStringFrom
					+ " "
					+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
					+ " " + mCalendarStart.get(Calendar.DATE) + " "
					+ mCalendarStart.get(Calendar.YEAR) + " " + mStringTo
					+ " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
					+ " " + mCalendarEnd.get(Calendar.DATE) + " "
					+ mCalendarEnd.get(Calendar.YEAR);
			} else {
				dateString = mStringFrom
						+ " " + mCalendarStart.get(Calendar.DATE)
						+ " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.YEAR)
						+ " " + mStringTo
						+ " " + mCalendarEnd.get(Calendar.DATE)
						+ " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
						+ " " + mCalendarEnd.get(Calendar.YEAR);
			}
		}
		tvEventTime.setText(dateString);
		// Minutes under 10 get a leading zero, hours do not: hour 9, minute 5 with the default
		// labels gives "At 9hour05", since no space is added around the hour label.
		String time2 = mStringAt + " " + event.getHour() + mStringHour + (event.getMinute() >= 10 ? event.getMinute() : "0" + event.getMinute()) ;
		tvEventTime2.setText(time2);
		
		Button btnAddToCalendar = (Button) view.findViewById(R.id.btn_add_to_calendar);
		if(mButtonColor != null) {
			btnAddToCalendar.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
		}
		btnAddToCalendar.setVisibility(View.VISIBLE);
		// On SDK 14 and up it first tries ACTION_INSERT on the calendar events URI; if that
		// throws, it falls back to ACTION_EDIT with the event item type, which older SDKs use
		// directly. Any exception from either path shows the "authorize_calendar" translation as a
		// toast, and nothing when that row is missing.
		btnAddToCalendar.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				EventNews event = mItems.get(position);
				
				try{
				    if(Build.VERSION.SDK_INT >= 14) {
				    	try {
					        Intent intent = new Intent(Intent.ACTION_INSERT)
					            .setData(Uri.parse("content://com.android.calendar/events"))
					            .putExtra("beginTime", event.getDateStart())
					            .putExtra("endTime", event.getDateEnd())
					            .putExtra("title", event.getTitle())
					            .putExtra("description", event.getDescription());
					        mContext.startActivity(intent);
				    	} catch (Exception e) {
				    		Intent intent = new Intent(Intent.ACTION_EDIT);
					        intent.setType("vnd.android.cursor.item/event");
					        intent.putExtra("beginTime", event.getDateStart());
					        intent.putExtra("endTime", event.getDateEnd());
					        intent.putExtra("title", event.getTitle());
					        intent.putExtra("description", event.getDescription());
				    		mContext.startActivity(intent);
				    	}
				    } else {
				        Intent intent = new Intent(Intent.ACTION_EDIT);
				        intent.setType("vnd.android.cursor.item/event");
				        intent.putExtra("beginTime", event.getDateStart());
				        intent.putExtra("endTime", event.getDateEnd());
				        intent.putExtra("title", event.getTitle());
				        intent.putExtra("description", event.getDescription());
				        mContext.startActivity(intent); 
				    }
				
				} catch (Exception e) {
					Translation translation = mTranslationsTableAdapter.getTranslation("authorize_calendar");
					if(translation != null) {
						Toast.makeText(mContext, translation.getValue(), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		// The text color is set on every event page, while the background depends on the nav color
		// config.
		btnAddToCalendar.setTextColor(mButtonTextColor);
		
		Button btnMoreInfo = (Button)view.findViewById(R.id.btn_more_info);
		if(mButtonColor != null) {
			btnMoreInfo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
		}
		btnMoreInfo.setTextColor(mButtonTextColor);
		// The more-info button shows only when the item has a non-empty URL, which opens in
		// BrowserActivity along with the title.
		if(event.getNewsUrl() != null && event.getNewsUrl().length() != 0) {
			btnMoreInfo.setVisibility(View.VISIBLE);
			btnMoreInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						EventNews event = mItems.get(position);
						Intent intent = new Intent(mContext, BrowserActivity.class);
						intent.putExtra("_url", event.getNewsUrl());
						intent.putExtra("_title", event.getTitle());
						mContext.startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
		} else {
			btnMoreInfo.setVisibility(View.GONE);
		}
		
		// The map, book and sound buttons are always hidden here, though their labels are still
		// translated below.
		Button btnMap = (Button)view.findViewById(R.id.btn_map);
		btnMap.setVisibility(View.GONE);
		
		Button btnBook = (Button)view.findViewById(R.id.btn_book);
		btnBook.setVisibility(View.GONE);
		
		Button btnVideo = (Button)view.findViewById(R.id.btn_video);
		if(mButtonColor != null) {
			btnVideo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
		}
		btnVideo.setTextColor(mButtonTextColor);
		
		if(event.getVideoUrl() != null && event.getVideoUrl().length() != 0) {
			btnVideo.setVisibility(View.VISIBLE);
			
			btnVideo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EventNews event = mItems.get(position);
					// Event videos are resolved against the EventGroup upload folder and the event
					// id.
					String url = "http://uploads.example/upload/EventGroup/" + event.getId() + "/" + event.getVideoUrl();
					
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse(url), "video/*");
					
					try {
						mContext.startActivity(i);
					} catch (ActivityNotFoundException ex) {
						MessageManager.showToast(mContext, "Can't play the video");
					}
				}
			});
		} else {
			btnVideo.setVisibility(View.GONE);
		}
		
		Button btnSound = (Button)view.findViewById(R.id.btn_sound);
		btnSound.setVisibility(View.GONE);
		
		Translation temp;
		temp = mTranslationsTableAdapter.getTranslation("map");
		if(temp != null) {
			btnMap.setText(temp.getValue());
		}
		
		temp = mTranslationsTableAdapter.getTranslation("more_info");
		if(temp != null) {
			btnMoreInfo.setText(temp.getValue());
		}
		
		temp = mTranslationsTableAdapter.getTranslation("view_video");
		if(temp != null) {
			btnVideo.setText(temp.getValue());
		}
		
		temp = mTranslationsTableAdapter.getTranslation("sound");
		if(temp != null) {
			btnSound.setText(temp.getValue());
		}
		
		temp = mTranslationsTableAdapter.getTranslation("book");
		if(temp != null) {
			btnBook.setText(temp.getValue());
		}
		
		temp = mTranslationsTableAdapter.getTranslation("add_calendar");
		// Looks up the add-to-calendar button again from the page view; it is the same view
		// configured above.
		if(temp != null) {
			((Button)view.findViewById(R.id.btn_add_to_calendar)).setText(temp.getValue());
		}
	}
	
	/**
	 * Returns null for any position outside the list instead of throwing.
	 */
	public EventNews getItem(int pos) {
		if(pos >=0 && pos < mItems.size()) {
			return mItems.get(pos);
		}
		
		return null;
	}
	
	/**
	 * Appends to the list passed to the constructor; the pager only shows the new page after
	 * notifyDataSetChanged.
	 */
	public void addItem(EventNews item) {
		mItems.add(item);
	}
	
	/**
	 * Loads month names and date labels through its own translations adapter, each lookup with an
	 * English default, and must run before initEvent reads these fields.
	 */
	private void initMonthData() {
		TranslationsTableAdapter mTATranslations = new TranslationsTableAdapter(
				mContext);
		mSArrayMonthData = new String[12];
		mSArrayMonthData[Calendar.JANUARY] = mTATranslations.getTranslation(
				"mois1", "January").getValue();
		mSArrayMonthData[Calendar.FEBRUARY] = mTATranslations.getTranslation(
				"mois2", "February").getValue();
		mSArrayMonthData[Calendar.MARCH] = mTATranslations.getTranslation(
				"mois3", "March").getValue();
		mSArrayMonthData[Calendar.APRIL] = mTATranslations.getTranslation(
				"mois4", "April").getValue();
		mSArrayMonthData[Calendar.MAY] = mTATranslations.getTranslation("mois5",
				"May").getValue();
		mSArrayMonthData[Calendar.JUNE] = mTATranslations.getTranslation("mois6",
				"Jun").getValue();
		mSArrayMonthData[Calendar.JULY] = mTATranslations.getTranslation("mois7",
				"July").getValue();
		mSArrayMonthData[Calendar.AUGUST] = mTATranslations.getTranslation(
				"mois8", "August").getValue();
		mSArrayMonthData[Calendar.SEPTEMBER] = mTATranslations.getTranslation(
				"mois9", "September").getValue();
		mSArrayMonthData[Calendar.OCTOBER] = mTATranslations.getTranslation(
				"mois10", "October").getValue();
		mSArrayMonthData[Calendar.NOVEMBER] = mTATranslations.getTranslation(
				"mois11", "November").getValue();
		mSArrayMonthData[Calendar.DECEMBER] = mTATranslations.getTranslation(
				"mois12", "December").getValue();
		mStringFrom = mTATranslations.getTranslation("from", "").getValue();
		mStringTo = mTATranslations.getTranslation("to", "").getValue();
		mStringAt = mTATranslations.getTranslation("at", "At").getValue();
		mStringHour = mTATranslations.getTranslation("hour", "hour").getValue();
		// The language code is lowercased using its own locale, then compared with "en" in
		// initEvent.
		mSLanguage = new SessionManager(mContext).getLanguage("en");
		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Replaces the shared default params with fresh ones for this view only: an 800x600 bitmap
		// at width 1020 gets height 765. FIT_XY then fills that box, which already matches the
		// bitmap's ratio.
		if(loadedImage != null) {
			// Scale the image to the available width, keeping its aspect ratio
			int width = IApplication.SCREEN_WIDTH - (int)Utils.convertDpToPixel(20, mContext);
			int height = (loadedImage.getHeight() * width) / loadedImage.getWidth();
			
			view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			view.requestLayout();
			
			((ImageView)view).setImageBitmap(loadedImage);
			((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
	
}
