/*
 * A ViewPager adapter that builds one detail page per RSS3Item, showing its title, description, a
 * translated date or date range, an optional image and buttons for calendar, more info and share.
 * The constructor loads colours from ConfigsTableAdapter and labels and month names from
 * TranslationsTableAdapter once, and every later instantiateItem call reads those fields. Images
 * load through the shared ImageLoader with this adapter as listener, so onLoadingComplete can
 * resize each image view to the bitmap's aspect ratio. Sharing is handed to an optional
 * ShareItemListener, while onClick sends other button ids to URL, media or cart actions using the
 * view's tag.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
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
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.dialogs.CartAlertDialog;
import com.pribedor.placeapp.objects.RSS3Item;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.IStateListDrawable;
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

public class RSS3ItemDetailAdapter extends PagerAdapter implements
		View.OnClickListener, ImageLoadingListener {

	private Activity context;
	private List<RSS3Item> items;
	private LayoutInflater inflater;

	/**
	 * Colour for the title, description and time text; it comes from the "color_text" config or
	 * falls back to color_blue.
	 */
	private int mTextColor;
	/**
	 * Colour for button text; it comes from "color_nav_text" or falls back to color_blue.
	 */
	private int mbtnTextColor;

	/**
	 * Raw config strings, possibly null, that every button's IStateListDrawable takes for its
	 * normal and pressed states.
	 */
	private String normalColor;
	private String pressedColor;

	/**
	 * These two calendars are shared by all pages and overwritten on each instantiateItem call, so
	 * their values only hold during that call.
	 */
	private Calendar mCalendarStart = Calendar.getInstance();
	private Calendar mCalendarEnd = Calendar.getInstance();
	private String mStringFrom;
	private String mStringTo;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Translated month names indexed by Calendar.MONTH, where index 0 is January and 11 is
	 * December.
	 */
	private String[] mSArrayMonthData;
	/**
	 * Lower-cased language code; only "en" puts the month before the day.
	 */
	private String mSLanguage;

	/**
	 * Placeholder size for every image view until its bitmap arrives and onLoadingComplete
	 * replaces it.
	 */
	private LinearLayout.LayoutParams mDefaultImageLayout;

	private DisplayImageOptions options;

	private TranslationsTableAdapter mTATranslation;
	private String mShare;

	private ShareItemListener mShareItemListener;

	private CartAlertDialog mCartAlertDialog;

	public RSS3ItemDetailAdapter(Activity context, List<RSS3Item> items) {
		this.context = context;
		this.items = items;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Caches images in memory and on disk, decodes them with power-of-two downsampling in
		// RGB_565, and shows the default drawable while loading, on failure and for an empty URI.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();

		// Both init calls must finish before the pager asks for a page, because instantiateItem
		// reads the colours and strings they set.
		initConfigs();

		initTranslations();

		// The width is the screen width minus 20dp and the height is two thirds of it; with a 1080
		// px screen and 20dp equal to 60 px, i is 1020 and the height is 680.
		int i = IApplication.SCREEN_WIDTH
				- (int) Utils.convertDpToPixel(20, context);
		mDefaultImageLayout = new LinearLayout.LayoutParams(i, i * 2 / 3);
	}

	public void setOnShareItemListener(ShareItemListener listener) {
		mShareItemListener = listener;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of throwing.
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity check is enough.
		return view == ((View) object);
	}

	public RSS3Item getItem(int position) {
		return items.get(position);
	}

	/**
	 * Undoes the addView done at the end of instantiateItem.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@SuppressLint("NewApi")
	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		final RSS3Item item = getItem(position);

		View v = inflater.inflate(R.layout.item_rss3_detail, container, false);

		View layoutPhoto = v.findViewById(R.id.layout_news_photo);

		TextView mTvTitle = (TextView) v.findViewById(R.id.tv_event_title);
		TextView mTvDescription = (TextView) v
				.findViewById(R.id.tv_event_description);
		TextView mTvTime = (TextView) v.findViewById(R.id.tv_event_time);
		Button mBtnShare = (Button) v.findViewById(R.id.btn_share);
		Button mBtnMoreInfo = (Button) v.findViewById(R.id.btn_more_info);
		Button mBtnAddToCalendar = (Button) v
				.findViewById(R.id.btn_add_to_calendar);
		ImageView mImvLogo = (ImageView) v.findViewById(R.id.iv_event_photo);

		mTvTitle.setText(item.getTitle());
		mTvTitle.setTextColor(mTextColor);
		mTvTitle.setSelected(true);

		mTvDescription.setTextColor(mTextColor);
		mTvDescription.setText(item.getDescription());
		mTvTime.setTextColor(mTextColor);

		/**
		 * Handle set time for event
		 */
		mCalendarStart.setTimeInMillis(item.getBeginDate());
		mCalendarEnd.setTimeInMillis(item.getEndDate());

		String timeEvent = "";
		// Equal timestamps give one date; for example, in "en" a begin of 1 January 1986 gives
		// "January 1 1986".
		if (mCalendarStart.compareTo(mCalendarEnd) == 0) {
			if ("en".equals(mSLanguage)) {
				// format is: January 1 1986
				timeEvent += mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
						+ mCalendarStart.get(Calendar.YEAR);
			} else {
				// format is: 1 January 1986
				timeEvent += mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.YEAR);
			}
		} else {
			// A range joins the translated "from" and "to" words, which default to empty, around
			// two dates; for example, in "en" 1 to 3 January 1986 gives mStringFrom + " January 1
			// 1986 " + mStringTo + " January 3 1986".
			if ("en".equals(mSLanguage)) {
				// From Event
				// format is: January 1 1986
				timeEvent += mStringFrom + " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
						+ mCalendarStart.get(Calendar.YEAR);
				// to: format is: January 1 1986
				timeEvent += " "
						+ mStringTo
						+ " "
						+ mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
						+ " " + mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " "
						+ mCalendarEnd.get(Calendar.YEAR);
			} else {
				timeEvent += mStringFrom + " "
						+ mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.YEAR) + " "
						+ mStringTo + " "
						+ mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " "
						+ mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
						+ " " + mCalendarEnd.get(Calendar.YEAR);
			}
		}
		mTvTime.setText(timeEvent);

		// API 16 and up use setBackground and older versions use setBackgroundDrawable; each
		// button gets its own new drawable instance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mBtnAddToCalendar.setBackground(new IStateListDrawable(normalColor,
					pressedColor));
		} else {
			mBtnAddToCalendar.setBackgroundDrawable(new IStateListDrawable(
					normalColor, pressedColor));
		}
		mBtnAddToCalendar.setVisibility(View.VISIBLE);
		mBtnAddToCalendar.setTextColor(mbtnTextColor);

		mBtnAddToCalendar.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The event is read from the list at click time, using the position captured when
				// the page was built.
				RSS3Item event = items.get(position);
				try {
					// From API 14 on, an ACTION_INSERT on the calendar events URI is tried first;
					// if that throws, an ACTION_EDIT with the event MIME type is used instead, and
					// that is the only path below API 14.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						try {
							Intent intent = new Intent(Intent.ACTION_INSERT)
									.setData(
											Uri.parse("content://com.android.calendar/events"))
									.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
											event.getBeginDate())
									.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
											event.getEndDate())
									.putExtra(Events.TITLE, event.getTitle())
									.putExtra(Events.DESCRIPTION,
											event.getDescription());
							context.startActivity(intent);
						} catch (Exception e) {
							Intent intent = new Intent(Intent.ACTION_EDIT);
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
									event.getBeginDate());
							intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
									event.getEndDate());
							intent.putExtra(Events.TITLE, event.getTitle());
							intent.putExtra(Events.DESCRIPTION,
									event.getDescription());
							context.startActivity(intent);
						}
					} else {
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
								event.getBeginDate());
						intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
								event.getEndDate());
						intent.putExtra(Events.TITLE, event.getTitle());
						intent.putExtra(Events.DESCRIPTION,
								event.getDescription());
						context.startActivity(intent);
					}
				} catch (Exception e) {
					// Calendar could not be opened
					TranslationsTableAdapter mTAT = new TranslationsTableAdapter(
							context);
					Translation text = mTAT
							.getTranslation("authorize_calendar");
					if (text != null) {
						Toast.makeText(context, text.getValue(),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mBtnMoreInfo.setBackground(new IStateListDrawable(normalColor,
					pressedColor));
		} else {
			mBtnMoreInfo.setBackgroundDrawable(new IStateListDrawable(
					normalColor, pressedColor));
		}
		mBtnMoreInfo.setTextColor(mbtnTextColor);
		// The button shows only for a non-null, non-empty link; it opens BrowserActivity with
		// "_url" and "_title" extras, and any exception from that is ignored.
		if (item.getLink() != null && item.getLink().length() != 0) {
			mBtnMoreInfo.setVisibility(View.VISIBLE);
			mBtnMoreInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						RSS3Item item = getItem(position);
						Intent intent = new Intent(context,
								BrowserActivity.class);
						intent.putExtra("_url", item.getLink());
						intent.putExtra("_title", item.getTitle());
						context.startActivity(intent);
					} catch (Exception e) {

					}
				}
			});
		} else {
			mBtnMoreInfo.setVisibility(View.GONE);
		}

		// The 3:2 placeholder size is applied before loading so the default drawable has a fixed
		// size.
		mImvLogo.setLayoutParams(mDefaultImageLayout);

		// With no image URL the whole photo layout is hidden, so no listener callback runs for
		// this page.
		if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
			ImageLoader.getInstance().displayImage(item.getImageUrl(),
					mImvLogo, options, this);

			layoutPhoto.setVisibility(View.VISIBLE);
		} else {
			layoutPhoto.setVisibility(View.GONE);
		}

		mBtnShare.setTextColor(mbtnTextColor);
		mBtnShare.setText(mShare);
		mBtnShare.setTag(item);
		mBtnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing does nothing until setOnShareItemListener has been called with a
				// listener.
				if (mShareItemListener != null) {
					mShareItemListener.onShare(getItem(position), position);
				}
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mBtnShare
					.setBackground(new IStateListDrawable(normalColor,
							pressedColor));
		} else {
			mBtnShare.setBackgroundDrawable(new IStateListDrawable(normalColor,
					pressedColor));
		}

		// These lookups are null-checked, so a missing translation leaves the layout's own button
		// text.
		Translation temp = mTATranslation.getTranslation("more_info");
		if (temp != null) {
			mBtnMoreInfo.setText(temp.getValue());
		}

		temp = mTATranslation.getTranslation("add_calendar");
		if (temp != null) {
			mBtnAddToCalendar.setText(temp.getValue());
		}

		((ViewPager) container).addView(v);

		// The returned view becomes the key that isViewFromObject compares against.
		return v;
	}

	@Override
	public void onClick(View v) {
		// The tag holds a URL string for the more, file, video and sound buttons, and a StoreItem
		// for the add-cart button.
		if (v.getId() == R.id.btn_more) {
			if (v.getTag() != null) {
				openUrl(v.getTag().toString());
			}
		} else if (v.getId() == R.id.btn_file) {
			if (v.getTag() != null) {
				openUrl(v.getTag().toString());
			}
		} else if (v.getId() == R.id.btn_view_video) {
			if (v.getTag() != null) {
				Uri myUri = Uri.parse(v.getTag().toString());
				// A missing video or audio player raises ActivityNotFoundException, which is
				// caught and shown as a toast.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(myUri, "video/*");
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					MessageManager.showToast(context, "Can't play the video");
				}
			}
		} else if (v.getId() == R.id.btn_sound) {
			if (v.getTag() != null) {
				Uri myUri = Uri.parse(v.getTag().toString());
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(myUri, "audio/*");
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					MessageManager.showToast(context, "Can't play the sound");
				}
			}
		} else if (v.getId() == R.id.btn_add_cart) {
			// Add cart
			StoreItemsTableAdapter mTAStoreItems = new StoreItemsTableAdapter(
					context);
			try {
				// A false result and any exception, such as a null tag or a tag that is not a
				// StoreItem, lead to the same failure toast.
				if (mTAStoreItems.addCart(((StoreItem) v.getTag()).getID())) {
					showCartAlert();
				} else {
					MessageManager.showToast(context,
							"Adding to cart was unsuccessful!");
				}
			} catch (Exception e) {
				MessageManager.showToast(context,
						"Adding to cart was unsuccessful!");
			}
		}
	}

	/**
	 * The URL is opened with ACTION_VIEW, and startActivity exceptions are not caught here, so
	 * they reach onClick's caller.
	 */
	private void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	/**
	 * No action is needed here, because the display options already show the default drawable for
	 * cancel and fail cases.
	 */
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
		// The height keeps the bitmap's aspect ratio at the fixed width; for example, with i =
		// 1020 an 800x600 bitmap gives 1020*600/800 = 765, so FIT_XY stretches the bitmap only by
		// integer rounding.
		int i = IApplication.SCREEN_WIDTH
				- (int) Utils.convertDpToPixel(20, context);
		i = (i * bitmap.getHeight()) / bitmap.getWidth();
		v.setLayoutParams(new LinearLayout.LayoutParams(
				IApplication.SCREEN_WIDTH
						- (int) Utils.convertDpToPixel(20, context), i));
		v.requestLayout();

		((ImageView) v).setImageBitmap(bitmap);
		((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	/**
	 * Config colours are stored without '#', so "FF0000" becomes "#FF0000"; a malformed value
	 * makes Color.parseColor throw IllegalArgumentException, which nothing here catches.
	 */
	private void initConfigs() {
		ConfigsTableAdapter tAConfigs = new ConfigsTableAdapter(context);
		String value = tAConfigs.getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}

		value = tAConfigs.getConfig("color_nav_text");
		if (value != null) {
			mbtnTextColor = Color.parseColor("#" + value);
		} else {
			mbtnTextColor = context.getResources().getColor(R.color.color_blue);
		}

		// The null defaults mean these fields may be null when the configs are absent.
		normalColor = tAConfigs.getConfig("color_nav", null);
		pressedColor = tAConfigs.getConfig("color_active", null);
	}

	private void initTranslations() {
		mTATranslation = new TranslationsTableAdapter(context);
		// Results of the two-argument lookups are dereferenced without a null check, unlike the
		// one-argument lookups in instantiateItem.
		mShare = mTATranslation.getTranslation("share", "Share").getValue();

		// The twelve entries follow Calendar.MONTH order, with keys mois1 to mois12 filling
		// indexes 0 to 11.
		mSArrayMonthData = new String[12];
		mSArrayMonthData[0] = mTATranslation.getTranslation("mois1", "January")
				.getValue();
		mSArrayMonthData[1] = mTATranslation.getTranslation("mois2", "February")
				.getValue();
		mSArrayMonthData[2] = mTATranslation.getTranslation("mois3", "March")
				.getValue();
		mSArrayMonthData[3] = mTATranslation.getTranslation("mois4", "April")
				.getValue();
		mSArrayMonthData[4] = mTATranslation.getTranslation("mois5", "May")
				.getValue();
		mSArrayMonthData[5] = mTATranslation.getTranslation("mois6", "Jun")
				.getValue();
		mSArrayMonthData[6] = mTATranslation.getTranslation("mois7", "July")
				.getValue();
		mSArrayMonthData[7] = mTATranslation.getTranslation("mois8", "August")
				.getValue();
		mSArrayMonthData[8] = mTATranslation.getTranslation("mois9",
				"September").getValue();
		mSArrayMonthData[9] = mTATranslation.getTranslation("mois10", "October")
				.getValue();
		mSArrayMonthData[10] = mTATranslation.getTranslation("mois11",
				"November").getValue();
		mSArrayMonthData[11] = mTATranslation.getTranslation("mois12",
				"December").getValue();

		mStringFrom = mTATranslation.getTranslation("from", "").getValue();
		mStringTo = mTATranslation.getTranslation("to", "").getValue();
		// The language defaults to "en" and is lower-cased with its own locale, so "EN" becomes
		// "en" to match the check in instantiateItem.
		mSLanguage = new SessionManager(context).getLanguage("en");
		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
	}

	/**
	 * At most one cart dialog from this adapter is visible: a dialog that is still showing blocks
	 * a new one, and a closed one is dismissed and replaced.
	 */
	private void showCartAlert() {
		if (mCartAlertDialog != null) {
			if (mCartAlertDialog.isShowing())
				return;

			mCartAlertDialog.dismiss();
			mCartAlertDialog = null;
		}

		mCartAlertDialog = new CartAlertDialog(context);
		mCartAlertDialog.show();
	}

	/**
	 * Callback for the share button; it receives the page's item and its pager position.
	 */
	public interface ShareItemListener {
		public void onShare(RSS3Item rss3Item, int position);
	}
}
