/*
 * Supplies the pages of a swipeable detail view, showing each entry of a mixed list as a store
 * item, event or news page chosen by its runtime class. The constructor reads colors, store
 * settings and labels from the configs and translations tables once and keeps them in fields that
 * every page builder reads. The pager calls instantiateItem, which inflates the matching layout,
 * fills it and adds it to the container; destroyItem removes it again. Images load through the
 * shared ImageLoader with this adapter as listener, so onLoadingComplete resizes each image view
 * to its bitmap's proportions. Page buttons open an in-app browser, media players, the calendar or
 * a maps route, or add a store item to the cart and then show a cart dialog.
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
import android.os.Build.VERSION;
import android.provider.CalendarContract;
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
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.dialogs.CartAlertDialog;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.google.android.gms.maps.model.LatLng;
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

/**
 * Implements ImageLoadingListener so the same instance can be passed to every displayImage call;
 * the view handed back in the callbacks is the ImageView being filled.
 */
public class FavouriteDetailAdapter extends PagerAdapter implements
		ImageLoadingListener{

	/**
	 * Backing list of StoreItem, Event and News objects, kept by reference; click listeners read
	 * it again at click time, so they see whatever entry is then at their position.
	 */
	private List<Object> items;
	/**
	 * One option set for all images: disk and memory caching, power-of-two downsampling, ARGB_8888
	 * bitmaps, and the default background drawable while loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions options;
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * Shared by every image view until its bitmap arrives: screen width minus 20dp wide and two
	 * thirds of that high. Example: a 1080 px screen at 3x density gives 1080 - 60 = 1020 wide and
	 * 1020 * 2 / 3 = 680 high.
	 */
	private LinearLayout.LayoutParams mDefaultImageLayout;
	/**
	 * Body text color, from the color_text config or else the blue color resource.
	 */
	private int mTextColor;
	private SimpleDateFormat mDateFormater;
	/**
	 * Scratch calendars shared by every getViewEvent call; their values only mean something during
	 * the call that set them.
	 */
	private Calendar mCalendarStart;
	private Calendar mCalendarEnd;
	private String mSRef;
	private String mSPrice;
	private String mSMoreInfo;
	private String mSFile;
	private String mSVideoView;
	private String mSSound;
	private String mSAddCart;
	private String mSShipping;
	private String mShare;
	/**
	 * Twelve month labels indexed directly by Calendar.MONTH, which is zero-based, so the first
	 * month reads entry 0.
	 */
	private String[] mSArrayMonthData;
	private String mStringFrom;
	private String mStringTo;
	private String mStringAt;
	private String mStringHour;
	/**
	 * Button text color, from the color_nav_text config or else the blue color resource.
	 */
	private int mBtnTextColor;
	private TranslationsTableAdapter mTranslationsTableAdapter;
	/**
	 * True only when the PlaceIsMCom config is exactly "true" and DashboardFragmentActivity.isCard
	 * was set when the adapter was built; it gates the add to cart button.
	 */
	private boolean isAddCard = false;
	private String mSCurrency;
	/**
	 * Value of the ShipType config; only 1 adds the shipping fee to a store item's price line.
	 */
	private int mShipType;
	/**
	 * Color strings for the normal and pressed states of every button background; both are looked
	 * up with a null default.
	 */
	private String normalColor ;
	private String pressedColor ;
	/**
	 * Up to three configured store IDs, each paired by its number with a type ID below; a missing
	 * config reads as 0.
	 */
	private int mIStore1ID;
	private int mIStore2ID;
	private int mIStore3ID;
	/**
	 * Type IDs matched by number to the store IDs; a store item's cart button shows when its
	 * matched type is 10 or 11.
	 */
	private int mIType1ID;
	private int mIType2ID;
	private int mIType3ID;
	/**
	 * Publish-date template with a [DATE] placeholder and a trailing space, used when a news item
	 * has no ready-made publish text.
	 */
	private String txtDate;
	/**
	 * Lowercased session language; "en" switches event and news dates to month-first order.
	 */
	private String mSLanguage;
	/**
	 * Builds the image options, then loads configs and translations, so a malformed config value
	 * surfaces as an exception from this constructor. IApplication.SCREEN_WIDTH is read here once,
	 * so the default image size does not follow later changes to it.
	 */
	@SuppressLint("SimpleDateFormat")
	public FavouriteDetailAdapter(Activity context, List<Object> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		initConfigs();
		initTranslations();
		int width = IApplication.SCREEN_WIDTH
				- (int) Utils.convertDpToPixel(20, context);
		mDefaultImageLayout = new LinearLayout.LayoutParams(width, width * 2 / 3);
		// Locale-default calendars created once and reset for each event by setTimeInMillis.
		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		mCalendarEnd = Calendar.getInstance(Locale.getDefault());
		
	}

	@Override
	public int getCount() {
		// A null list counts as an empty pager.
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so matching is an
		// identity check.
		return view == ((View) object);
	}

	/**
	 * No range check beyond the list's own; an index outside the list throws from List.get.
	 */
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public void destroyItem(View collection, int position, Object o) {
		// The key object is the page view, so it can be removed from the pager directly.
		View view = (View) o;
		((ViewPager) collection).removeView(view);
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		View v = null;
		// Picks the page builder by the item's runtime class; each builder fetches the item again
		// by position.
		final Object item = getItem(position);
		if (item instanceof StoreItem) {
			v = getViewStoreItem(container, position);
		} else if (item instanceof Event) {
			v = getViewEvent(container, position);
		} else if (item instanceof News) {
			v = getViewNews(container, position);
		}
		((ViewPager) container).addView(v);
		return v;
	}

	/**
	 * Inflates and fills a store item page. Each text and button is hidden when its source field
	 * is null or empty; shown buttons get the button color and a state drawable, and the cart
	 * button appears only for items of a configured store whose type qualifies.
	 */
	@SuppressLint("NewApi")
	private View getViewStoreItem(ViewGroup container, final int position) {
		final StoreItem item = (StoreItem) getItem(position);
		View v = inflater.inflate(R.layout.item_store_item_detail, container,
				false);
		final TextView mTvTitle = (TextView) v.findViewById(R.id.tv_title);
		final TextView mTvInventory = (TextView) v
				.findViewById(R.id.tv_inventory);
		final TextView mTvPrice = (TextView) v.findViewById(R.id.tv_price);
		final TextView mTvShipping = (TextView) v.findViewById(R.id.tv_shipping);
		final TextView mTvDescription = (TextView) v
				.findViewById(R.id.tv_decription);
		final Button mBtnMore = (Button) v.findViewById(R.id.btn_more);
		final Button mBtnFile = (Button) v.findViewById(R.id.btn_file);
		final Button mBtnVideo = (Button) v.findViewById(R.id.btn_view_video);
		final Button mBtnSound = (Button) v.findViewById(R.id.btn_sound);
		final Button mBtnAddCart = (Button) v.findViewById(R.id.btn_add_cart);
		final Button mBtnShare = (Button) v.findViewById(R.id.btn_share);
		final ImageView mImvLogo = (ImageView) v.findViewById(R.id.imv);

		// show title
		mTvTitle.setText(item.getTitle());
		mTvTitle.setTextColor(mTextColor);
		// Selecting the title lets it scroll as a marquee if its layout asks for marquee
		// ellipsizing.
		mTvTitle.setSelected(true);
		// show inventory
		if (item.getInventory() != null && item.getInventory().length() > 0) {
			// mSRef already ends with a space, so with the default label the text is "Ref: "
			// followed by the inventory text.
			mTvInventory.setText(mSRef + item.getInventory());
			mTvInventory.setVisibility(View.VISIBLE);
			mTvInventory.setTextColor(mTextColor);
		} else {
			mTvInventory.setVisibility(View.GONE);
		}

		// show price
		if (item.getPrice() > 0) {
			mTvPrice.setText(mSPrice + item.getPrice() + mSCurrency);
			mTvPrice.setVisibility(View.VISIBLE);
			mTvPrice.setTextColor(mTextColor);
		} else {
			mTvPrice.setVisibility(View.GONE);
		}
		
		//show ship feed
		if(item.getShipFeed() > 0 && mShipType == 1){
			// The fee is appended only when ShipType is 1. mSShipping starts with a space and
			// another is added, so with defaults the suffix is three spaces, "+", the fee, "$",
			// two spaces and "Shipping".
			mTvPrice.append("   +" + item.getShipFeed() + mSCurrency + " " + mSShipping);
		}
		// The separate shipping view stays hidden in every case; the fee only appears inside the
		// price line.
		mTvShipping.setVisibility(View.GONE);

		// show description
		if (item.getDescription() != null
				&& item.getDescription().length() > 0) {
			mTvDescription.setText(item.getDescription());
			mTvDescription.setVisibility(View.VISIBLE);
			mTvDescription.setTextColor(mTextColor);
		} else {
			mTvDescription.setVisibility(View.GONE);
		}

		// show logo
		mImvLogo.setLayoutParams(mDefaultImageLayout);

		if (item.getLogo() != null && item.getLogo().length() > 0) {
			// Logo path is the store ID folder followed by the logo file name.
			String url = "http://media.example/upload/itemstore/"
					+ item.getStoreID() + "/" + item.getLogo();
			ImageLoader.getInstance().displayImage(url, mImvLogo, this.options,
					this);
			mImvLogo.setVisibility(View.VISIBLE);
		} else {
			mImvLogo.setVisibility(View.GONE);
			mImvLogo.setImageResource(R.drawable.bg_img_default);
		}

		// more button
		if (item.getUrl() != null && item.getUrl().length() > 0) {
			mBtnMore.setText(mSMoreInfo);
			mBtnMore.setVisibility(View.VISIBLE);
			mBtnMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Re-reads the item by position at click time rather than using the captured
					// one.
					StoreItem item = (StoreItem) getItem(position);
					Intent intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("_title", item.getTitle());
					intent.putExtra("_url", item.getUrl());
					context.startActivity(intent);
				}
			});
			mBtnMore.setTextColor(mBtnTextColor);
			// setBackground exists from API 16; older releases take setBackgroundDrawable, and the
			// NewApi suppression on the method covers the newer call. Each button gets its own
			// drawable instance.
			if (VERSION.SDK_INT >= 16) {
				mBtnMore.setBackground(new IStateListDrawable( normalColor,
						pressedColor));
			} else {
				mBtnMore.setBackgroundDrawable(new IStateListDrawable( normalColor,
						pressedColor));
			}
		} else {
			// Clears tag and listener before hiding, so the hidden button carries no action.
			mBtnMore.setTag(null);
			mBtnMore.setOnClickListener(null );
			mBtnMore.setVisibility(View.GONE);
		}// end more button

		// view video
		if (item.getVideo() != null && item.getVideo().length() > 0) {
			mBtnVideo.setText(mSVideoView);
			mBtnVideo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StoreItem item = (StoreItem) getItem(position);
					// Uses the same store folder as the logo; the video MIME type lets the system
					// pick a player, and when none exists ActivityNotFoundException is caught and
					// shown as a toast.
					Uri myUri = Uri
							.parse("http://media.example/upload/itemstore/"
									+ item.getStoreID() + "/" + item.getVideo());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(myUri, "video/*");
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						MessageManager.showToast(context, "Can't play the video");
					}

				}
			});
			mBtnVideo.setVisibility(View.VISIBLE);
			mBtnVideo.setTextColor(mBtnTextColor);
			if (VERSION.SDK_INT >= 16) {
				mBtnVideo.setBackground(new IStateListDrawable( normalColor,
						pressedColor));
			} else {
				mBtnVideo.setBackgroundDrawable(new IStateListDrawable( normalColor,
						pressedColor));
			}
		} else {
			mBtnVideo.setTag(null);
			mBtnVideo.setOnClickListener(null);
			mBtnVideo.setVisibility(View.GONE);
		}// end view video

		// file
		if (item.getFile() != null && item.getFile().length() > 0) {
			mBtnFile.setText(mSFile);
			mBtnFile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StoreItem item = (StoreItem) getItem(position);
					// Opens the file URL with ACTION_VIEW and no explicit MIME type, so the
					// handler is chosen from the URL alone.
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://media.example/upload/itemstore/"
									+ item.getStoreID() + "/" + item.getFile()));
					context.startActivity(intent);
				}
			});
			mBtnFile.setVisibility(View.VISIBLE);
			mBtnFile.setTextColor(mBtnTextColor);
			if (VERSION.SDK_INT >= 16) {
				mBtnFile.setBackground(new IStateListDrawable( normalColor,
						pressedColor));
			} else {
				mBtnFile.setBackgroundDrawable(new IStateListDrawable( normalColor,
						pressedColor));
			}
		} else {
			mBtnFile.setTag(null);
			mBtnFile.setOnClickListener(null);
			mBtnFile.setVisibility(View.GONE);
		}// end file

		// sound button (listen to a sound)
		if (item.getSound() != null && item.getSound().length() > 0) {
			mBtnSound.setText(mSSound);
			mBtnSound.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StoreItem item = (StoreItem) getItem(position);
					Uri myUri = Uri
							.parse("http://media.example/upload/itemstore/"
									+ item.getStoreID() + "/" + item.getSound());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Same flow as the video button but with an audio MIME type and its own toast
					// text.
					intent.setDataAndType(myUri, "audio/*");
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						MessageManager.showToast(context, "Can't play the sound");
					}
				}
			});
			mBtnSound.setVisibility(View.VISIBLE);
			mBtnSound.setTextColor(mBtnTextColor);
			if (VERSION.SDK_INT >= 16) {
				mBtnSound.setBackground(new IStateListDrawable( normalColor,
						pressedColor));
			} else {
				mBtnSound.setBackgroundDrawable(new IStateListDrawable( normalColor,
						pressedColor));
			}
		} else {
			mBtnSound.setTag(null);
			mBtnSound.setOnClickListener(null);
			mBtnSound.setVisibility(View.GONE);
		}// end sound button (listen to a sound)

		// add to cart button
		boolean checkIsShowButtonCart = false;
		if (isAddCard) {
			int mType = -1;
			if (item.getStoreID() == mIStore1ID) {
				mType = mIType1ID;
			} else if (item.getStoreID() == mIStore2ID) {
				mType = mIType2ID;
			} else if (item.getStoreID() == mIStore3ID) {
				mType = mIType3ID;
			}
			if (mType == 10 || mType == 11) {
				checkIsShowButtonCart = true;
			}

		}
		// btn Share
		mBtnShare.setTextColor(mBtnTextColor);
		mBtnShare.setText(mShare);
		// The share button carries the item as its tag; no click listener is set on it here.
		mBtnShare.setTag(item);
		if (VERSION.SDK_INT >= 16) {
			mBtnShare.setBackground(new IStateListDrawable( normalColor,
					pressedColor));
		} else {
			mBtnShare.setBackgroundDrawable(new IStateListDrawable( normalColor,
					pressedColor));
		}
		// end share

		if (checkIsShowButtonCart) {
			mBtnAddCart.setText(mSAddCart);
			mBtnAddCart.setVisibility(View.VISIBLE);
			mBtnAddCart.setTextColor(mBtnTextColor);
			mBtnAddCart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StoreItemsTableAdapter mTAStoreItems = new StoreItemsTableAdapter(
							context);
					try {
						// Reads the item from the tag set just below this listener; the tag is in
						// place before any click can reach it.
						if (mTAStoreItems.addCart(((StoreItem) v.getTag())
								.getID())) {
							// Only a true result from addCart shows the cart dialog; a false
							// result or any exception gives the same failure toast.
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
			});
			mBtnAddCart.setTag(item);
			if (VERSION.SDK_INT >= 16) {
				mBtnAddCart.setBackground(new IStateListDrawable( normalColor,
						pressedColor));
			} else {
				mBtnAddCart.setBackgroundDrawable(new IStateListDrawable( normalColor,
						pressedColor));
			}
		}// end add to cart button
		else {
			mBtnAddCart.setVisibility(View.GONE);
			mBtnAddCart.setOnClickListener(null);
		}
		return v;
	}

	/**
	 * Inflates and fills an event page: title, photo, description, address, city, the date or date
	 * range and the start time, then six buttons whose visibility follows the event's fields.
	 * Translated labels are applied last, overriding the layout's texts where a translation
	 * exists.
	 */
	@SuppressLint("NewApi")
	private View getViewEvent(ViewGroup container, final int position) {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.event_details_page,
				(ViewPager) container, false);
		Event event = (Event) getItem(position);
		// show title
		TextView tvEventTitle = (TextView) view
				.findViewById(R.id.tv_event_title);
		tvEventTitle.setText(event.getTitle());
		tvEventTitle.setTextColor(mTextColor);

		// show photo
		ImageView ivEventPhoto = (ImageView) view
				.findViewById(R.id.iv_event_photo);
		View layoutPhoto = view.findViewById(R.id.layout_news_photo);
		// The whole photo block is hidden without a photo; otherwise the image loads from the
		// folder named by the event ID.
		ivEventPhoto.setLayoutParams(mDefaultImageLayout);
		if (event.getPhoto() != null && event.getPhoto().length() != 0) {
			layoutPhoto.setVisibility(View.VISIBLE);
			String url = "http://media.example/upload/EventGroup/"
					+ event.getID() + "/" + event.getPhoto();
			ImageLoader.getInstance()
					.displayImage(url, ivEventPhoto, this.options, this);
		} else {
			layoutPhoto.setVisibility(View.GONE);
		}

		// show description
		TextView tvEventDescription = (TextView) view
				.findViewById(R.id.tv_event_description);
		tvEventDescription.setText(event.getDescription());
		tvEventDescription.setTextColor(mTextColor);

		// show address
		TextView tvEventAddress = (TextView) view
				.findViewById(R.id.tv_event_address);
		tvEventAddress.setText(event.getAddress());
		tvEventAddress.setTextColor(mTextColor);

		// show city and zip
		TextView tvEventCityZip = (TextView) view
				.findViewById(R.id.tv_event_city_zip);
		tvEventCityZip.setText(event.getCity());
		tvEventCityZip.setTextColor(mTextColor);

		// show time
		TextView tvEventTime = (TextView) view.findViewById(R.id.tv_event_time);
		TextView tvEventTime2 = (TextView) view
				.findViewById(R.id.tv_event_time2);
		tvEventTime.setTextColor(mTextColor);
		tvEventTime2.setTextColor(mTextColor);

		// Start and end are epoch milliseconds; the shared calendars are overwritten here for this
		// event.
		mCalendarStart.setTimeInMillis(event.getStartDate());
		mCalendarEnd.setTimeInMillis(event.getEndDate());
		// Equal only when start and end are the same millisecond; then a single date is shown,
		// otherwise a from-to range.
		if (mCalendarStart.compareTo(mCalendarEnd) == 0) {
			String str = "";
			if ("en".equals(mSLanguage)) {
				// English order is month label, day, year, with no zero padding. Example: MONTH 2
				// and day 5 read entry 2 of the month labels, default "March", then "5", then the
				// year.
				str = mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
					+ " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
					+ mCalendarStart.get(Calendar.YEAR);
			} else {
				// Other languages put the day first: day, month label, year.
				str = mCalendarStart.get(Calendar.DAY_OF_MONTH)+ " "
					+mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
							+ " " + mCalendarStart.get(Calendar.YEAR);
			}
			tvEventTime.setText(str);
		} else {
			String str = "";
			if ("en".equals(mSLanguage)) {
				// The range starts with the from label and puts the to label between the two
				// dates; both default to empty strings, which leaves only the spaces around them.
				str = mStringFrom + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
						+ mCalendarStart.get(Calendar.YEAR) + " " + mStringTo + " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
						+ " " + mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " " + mCalendarEnd.get(Calendar.YEAR);
			} else {
				str = mStringFrom + " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.YEAR) + " " + mStringTo + " " + mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
						+ " " + mCalendarEnd.get(Calendar.YEAR);
			}
			tvEventTime.setText(str);
		}

		// event
		String time2 = mStringAt + " " + event.getHour() + mStringHour
				+ (event.getMinute() >= 10 ? event.getMinute() : ("0"+event.getMinute()));
		tvEventTime2.setText(time2);

		// add to calendar button
		Button btnAddToCalendar = (Button) view
				.findViewById(R.id.btn_add_to_calendar);
		if (VERSION.SDK_INT >= 16) {
			btnAddToCalendar.setBackground(new IStateListDrawable( normalColor,
					pressedColor));
		} else {
			btnAddToCalendar.setBackgroundDrawable(new IStateListDrawable(
					normalColor, pressedColor));
		}
		btnAddToCalendar.setVisibility(View.VISIBLE);
		btnAddToCalendar.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Event event = (Event) getItem(position);
				try {
					// CalendarContract exists from API 14; below that, or when the insert intent
					// throws, the legacy edit intent is sent instead.
					if (android.os.Build.VERSION.SDK_INT >= 14) {
						try {
							// The insert intent passes start and end milliseconds, title,
							// description, and the city as the event location.
							Intent intent = new Intent(Intent.ACTION_INSERT)
									.setData(
											Uri.parse("content://com.android.calendar/events"))
									.putExtra(
											CalendarContract.EXTRA_EVENT_BEGIN_TIME,
											event.getStartDate())
									.putExtra(
											CalendarContract.EXTRA_EVENT_END_TIME,
											event.getEndDate())
									.putExtra(CalendarContract.Events.TITLE,
											event.getTitle())
									.putExtra(
											CalendarContract.Events.DESCRIPTION,
											event.getDescription())
									.putExtra(
											CalendarContract.Events.EVENT_LOCATION,
											event.getCity());
							context.startActivity(intent);
						} catch (Exception e) {
							// The fallback uses the legacy extra names and sends the coordinates
							// as "latitude, longitude" in place of the city.
							Intent intent = new Intent(Intent.ACTION_EDIT);
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra("beginTime", event.getStartDate());
							intent.putExtra("endTime", event.getEndDate());
							intent.putExtra("title", event.getTitle());
							intent.putExtra("description",
									event.getDescription());
							 intent.putExtra("eventLocation",
							 event.getLatitude() + ", " + event.getLongitude());
							context.startActivity(intent);
						}
					} else {
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("beginTime", event.getStartDate());
						intent.putExtra("endTime", event.getEndDate());
						intent.putExtra("title", event.getTitle());
						intent.putExtra("description", event.getDescription());
						intent.putExtra("eventLocation", event.getLatitude()
								+ ", " + event.getLongitude());
						context.startActivity(intent);
					}
				} catch (Exception e) {
					// Any failure, including no activity for either intent, shows the
					// authorize_calendar text when that translation exists; otherwise nothing is
					// shown.
					Translation temp = mTranslationsTableAdapter
							.getTranslation("authorize_calendar");
					if (temp != null) {
						Toast.makeText(context, temp.getValue(),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		btnAddToCalendar.setTextColor(mBtnTextColor);

		// more info button
		Button btnMoreInfo = (Button) view.findViewById(R.id.btn_more_info);
		if (VERSION.SDK_INT >= 16) {
			btnMoreInfo.setBackground(new IStateListDrawable( normalColor,
					pressedColor));
		} else {
			btnMoreInfo.setBackgroundDrawable(new IStateListDrawable( normalColor,
					pressedColor));
		}
		btnMoreInfo.setTextColor(mBtnTextColor);
		// More info opens the in-app browser with the event URL and title; any exception is
		// swallowed.
		if (event.getUrl() != null && event.getUrl().length() != 0) {
			btnMoreInfo.setVisibility(View.VISIBLE);
			btnMoreInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Event event = (Event) getItem(position);
						Intent intent = new Intent(context,
								BrowserActivity.class);
						intent.putExtra("_url", event.getUrl());
						intent.putExtra("_title", event.getTitle());
						context.startActivity(intent);
					} catch (Exception e) {
						;
					}
				}
			});
		} else {
			btnMoreInfo.setVisibility(View.GONE);
		}// end more button

		// map button
		Button btnMap = (Button) view.findViewById(R.id.btn_map);
		if (VERSION.SDK_INT >= 16) {
			btnMap.setBackground(new IStateListDrawable( normalColor,
					pressedColor));
		} else {
			btnMap.setBackgroundDrawable(new IStateListDrawable( normalColor,
					pressedColor));
		}
		btnMap.setTextColor(mBtnTextColor);
		// Only a latitude of exactly 0 hides the map button; the longitude is not checked.
		if (event.getLatitude() == 0) {
			btnMap.setVisibility(View.GONE);
		} else {
			btnMap.setVisibility(View.VISIBLE);
			btnMap.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The route needs the device's current location. A null location gives a
						// toast, and any other exception gives a toast as well.
						LatLng location = Utils
								.getCurrentLocation(context);
						if (location != null) {
							Event event = (Event) getItem(position);
							// The route URL takes the device position as start and the event
							// coordinates as destination.
							Intent intent = new Intent(
									android.content.Intent.ACTION_VIEW,
									Uri.parse("http://maps.google.com/maps?saddr="
											+ location.latitude
											+ ","
											+ location.longitude
											+ "&daddr="
											+ event.getLatitude()
											+ ","
											+ event.getLongitude()));
							context.startActivity(intent);
						} else {
							MessageManager.showToast(context,
									"Can't find your location");
						}
					} catch (Exception e) {
						MessageManager.showToast(context,
								"Unable to open the map");
					}
				}
			});
		}// end map button

		// book button
		Button btnBook = (Button) view.findViewById(R.id.btn_book);
		if (VERSION.SDK_INT >= 16) {
			btnBook.setBackground(new IStateListDrawable( normalColor,
					pressedColor));
		} else {
			btnBook.setBackgroundDrawable(new IStateListDrawable( normalColor,
					pressedColor));
		}
		btnBook.setTextColor(mBtnTextColor);
		// Booking opens the getLocationBillet value as a URL with ACTION_VIEW; any exception is
		// swallowed.
		if (event.getLocationBillet() != null
				&& event.getLocationBillet().length() != 0) {
			btnBook.setVisibility(View.VISIBLE);
			btnBook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Event event = (Event) getItem(position);
						Intent intent = new Intent(
								android.content.Intent.ACTION_VIEW, Uri
										.parse(event.getLocationBillet()));
						context.startActivity(intent);
					} catch (Exception e) {
						;
					}
				}
			});
		} else {
			btnBook.setVisibility(View.GONE);
		}// end book button

		// video button
		Button btnVideo = (Button) view.findViewById(R.id.btn_video);
		if (VERSION.SDK_INT >= 16) {
			btnVideo.setBackground(new IStateListDrawable( normalColor,
					pressedColor));
		} else {
			btnVideo.setBackgroundDrawable(new IStateListDrawable( normalColor,
					pressedColor));
		}
		btnVideo.setTextColor(mBtnTextColor);
		if (event.getVideo() != null && event.getVideo().length() != 0) {
			btnVideo.setVisibility(View.VISIBLE);
			btnVideo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Event event = (Event) getItem(position);
					// Video and sound URLs use the folder named by the event ID, like the photo.
					String url = "http://media.example/upload/EventGroup/"
							+ event.getID() + "/" + event.getVideo();
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						MessageManager.showToast(context, "Can't play the video");
					}
				}
			});
		} else {
			btnVideo.setVisibility(View.GONE);
		}// end video button

		// sound button (listen to a sound)
		Button btnSound = (Button) view.findViewById(R.id.btn_sound);
		if (VERSION.SDK_INT >= 16) {
			btnSound.setBackground(new IStateListDrawable( normalColor,
					pressedColor));
		} else {
			btnSound.setBackgroundDrawable(new IStateListDrawable( normalColor,
					pressedColor));
		}
		btnSound.setTextColor(mBtnTextColor);
		if (event.getSound() != null && event.getSound().length() != 0) {
			btnSound.setVisibility(View.VISIBLE);
			btnSound.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Event event = (Event) getItem(position);
					String url = "http://media.example/upload/EventGroup/"
							+ event.getID() + "/" + event.getSound();
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "audio/*");
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						MessageManager.showToast(context, "Can't play the sound");
					}
				}
			});
		} else {
			btnSound.setVisibility(View.GONE);
		}// end sound button (listen to a sound)

		// set translations
		Translation temp = mTranslationsTableAdapter.getTranslation("map");
		if (temp != null) {
			((Button) view.findViewById(R.id.btn_map)).setText(temp.getValue());
		}
		temp = mTranslationsTableAdapter.getTranslation("more_info");
		if (temp != null) {
			btnMoreInfo.setText(temp.getValue());
		}
		temp = mTranslationsTableAdapter.getTranslation("view_video");
		if (temp != null) {
			btnVideo.setText(temp.getValue());
		}
		temp = mTranslationsTableAdapter.getTranslation("sound");
		if (temp != null) {
			btnSound.setText(temp.getValue());
		}
		temp = mTranslationsTableAdapter.getTranslation("book");
		if (temp != null) {
			btnBook.setText(temp.getValue());
		}
		temp = mTranslationsTableAdapter.getTranslation("add_calendar");
		if (temp != null) {
			((Button) view.findViewById(R.id.btn_add_to_calendar))
					.setText(temp.getValue());
		}
		return view;
	}

	/**
	 * Builds a news page with title, photo, description, publish text and two buttons, using the
	 * same show-or-hide rules as the event page.
	 */
	@SuppressLint("NewApi")
	private View getViewNews(ViewGroup container, final int position) {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.news_details_page, container,
				false);
		News news = (News) getItem(position);
		// show title
		TextView tvEventTitle = (TextView) view
				.findViewById(R.id.tv_news_title);
		tvEventTitle.setText(news.getTitle());
		tvEventTitle.setTextColor(mTextColor);

		// show photo
		ImageView ivEventPhoto = (ImageView) view
				.findViewById(R.id.iv_news_photo);

		View layoutPhoto = view.findViewById(R.id.layout_news_photo);
		ivEventPhoto.setLayoutParams(mDefaultImageLayout);
		// Photo path uses the folder named by the news ID.
		if (news.getPhoto() != null && news.getPhoto().length() != 0) {
			layoutPhoto.setVisibility(View.VISIBLE);
			String url = "http://media.example/upload/news/" + news.getID()
					+ "/" + news.getPhoto();
			ImageLoader.getInstance()
					.displayImage(url, ivEventPhoto, this.options, this);
		} else {
			layoutPhoto.setVisibility(View.GONE);
		}

		// show description
		TextView tvEventDescription = (TextView) view
				.findViewById(R.id.tv_news_description);
		tvEventDescription.setText(news.getDescription());
		tvEventDescription.setTextColor(mTextColor);

		// show time
		TextView tvEventTime = (TextView) view.findViewById(R.id.tv_news_time);
		tvEventTime.setTextColor(mTextColor);

		// Ready-made publish text wins; otherwise the [DATE] placeholder in the template is
		// replaced by the formatted news date, e.g. "Published on " plus month name, two-digit day
		// and year for English, then the template's trailing space.
		if (news.getNewsTextPublish() != null
				&& news.getNewsTextPublish().length() != 0) {
			tvEventTime.setText(news.getNewsTextPublish());
		} else {
			String time = txtDate.replace("[DATE]",
					mDateFormater.format(news.getDate()));
			tvEventTime.setText(time);
		}

		// more info button
		Button btnMoreInfo = (Button) view.findViewById(R.id.btn_more_info);
		if (VERSION.SDK_INT >= 16) {
			btnMoreInfo.setBackground(new IStateListDrawable( normalColor,
					pressedColor));
		} else {
			btnMoreInfo.setBackgroundDrawable(new IStateListDrawable( normalColor,
					pressedColor));
		}
		btnMoreInfo.setTextColor(mBtnTextColor);
		if (news.getUrl() != null && news.getUrl().length() != 0) {
			btnMoreInfo.setVisibility(View.VISIBLE);
			btnMoreInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						News news = (News) getItem(position);
						Intent intent = new Intent(context,
								BrowserActivity.class);
						intent.putExtra("_title", news.getTitle());
						intent.putExtra("_url", news.getUrl());
						context.startActivity(intent);
					} catch (Exception e) {
						;
					}
				}
			});
		} else {
			btnMoreInfo.setVisibility(View.GONE);
		}// end more button

		// video button
		Button btnVideo = (Button) view.findViewById(R.id.btn_video);
		if (VERSION.SDK_INT >= 16) {
			btnVideo.setBackground(new IStateListDrawable( normalColor,
					pressedColor));
		} else {
			btnVideo.setBackgroundDrawable(new IStateListDrawable( normalColor,
					pressedColor));
		}
		btnVideo.setTextColor(mBtnTextColor);
		if (news.getVideo() != null && news.getVideo().length() != 0) {
			btnVideo.setVisibility(View.VISIBLE);
			btnVideo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					News news = (News) getItem(position);
					String url = "http://media.example/upload/news/"
							+ news.getID() + "/" + news.getVideo();
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						MessageManager.showToast(context, "Can't play the video");
					}
				}
			});
		} else {
			btnVideo.setVisibility(View.GONE);
		}// end video button

		// set translations
		Translation temp = mTranslationsTableAdapter.getTranslation("more_info");
		if (temp != null) {
			btnMoreInfo.setText(temp.getValue());
		}
		temp = mTranslationsTableAdapter.getTranslation("view_video");
		if (temp != null) {
			btnVideo.setText(temp.getValue());
		}
		return view;
	}

	/**
	 * Required by ImageLoadingListener; cancel, failure and start need no action here because the
	 * display options already show the default drawable for them.
	 */
	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	/**
	 * Replaces the default two-thirds box with one of the same width that matches the bitmap's
	 * proportions.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
		int width = IApplication.SCREEN_WIDTH
				- (int) Utils.convertDpToPixel(20, context);
		// Multiplying before dividing keeps integer precision. Example: a 400x300 bitmap at width
		// 1020 gives 300 * 1020 / 400 = 765.
		int height = (bitmap.getHeight() * width) / bitmap.getWidth();
		v.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		// Asks for a new layout pass; FIT_XY then fills a box that already has the bitmap's
		// proportions, so the stretch is at most rounding.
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
	 * Reads text colors, store and type pairs, button colors, currency and cart settings from the
	 * configs table. Color values are prefixed with "#" before parsing, so a malformed one makes
	 * Color.parseColor throw; the numeric keys default to "0", and a non-numeric stored value
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	private void initConfigs() {
		ConfigsTableAdapter tAConfigs = new ConfigsTableAdapter(context);
		// get text color
		String value = tAConfigs.getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}

		// get text color for buttons
		value = tAConfigs.getConfig("color_nav_text");
		if (value != null) {
			mBtnTextColor = Color.parseColor("#" + value);
		} else {
			mBtnTextColor = context.getResources().getColor(R.color.color_blue);
		}
		mIStore1ID = Integer.parseInt(tAConfigs.getConfig("StoreId1", "0"));
		mIStore2ID = Integer.parseInt(tAConfigs.getConfig("StoreId2", "0"));
		mIStore3ID = Integer.parseInt(tAConfigs.getConfig("StoreId3", "0"));

		mIType1ID = Integer.parseInt(tAConfigs.getConfig(
				"MagasinTypeId1", "0"));
		mIType2ID = Integer.parseInt(tAConfigs.getConfig(
				"MagasinTypeId2", "0"));
		mIType3ID = Integer.parseInt(tAConfigs.getConfig(
				"MagasinTypeId3", "0"));
		
		// Looked up with a null default, so a missing key hands null to every IStateListDrawable.
		normalColor = tAConfigs.getConfig("color_nav",
				null);
		pressedColor = tAConfigs.getConfig(
				"color_active", null);

		// Currency sign appended after prices and fees; defaults to "$".
		mSCurrency = tAConfigs.getConfig("DeviseSigle", "$");

		value = tAConfigs.getConfig("PlaceIsMCom", "false");
		// The config must equal "true" exactly, and then the static isCard flag must also be set
		// at this moment.
		isAddCard = value.equals("true");
		isAddCard = isAddCard && DashboardFragmentActivity.isCard;
		// A missing ShipType defaults to "0". Only a value of 1 changes how the price line looks.
		mShipType = Integer.parseInt(tAConfigs.getConfig("ShipType", "0"));
	}

	/**
	 * Loads every label the page builders use once, each with a fallback text, then picks the date
	 * format from the session language.
	 */
	@SuppressLint("DefaultLocale")
	private void initTranslations() {
		mTranslationsTableAdapter = new TranslationsTableAdapter(context);
		// Ref and price labels get a trailing space so the value can follow directly.
		mSRef = mTranslationsTableAdapter.getTranslation("item_ref", "Ref:")
				.getValue()
				+ " ";
		mSPrice = mTranslationsTableAdapter.getTranslation("item_price",
				"Prix:").getValue()
				+ " ";
		mSMoreInfo = mTranslationsTableAdapter.getTranslation("more_info",
				"More information").getValue();
		mSFile = mTranslationsTableAdapter.getTranslation("item_file", "File")
				.getValue();
		mSVideoView = mTranslationsTableAdapter.getTranslation("view_video",
				"View video").getValue();
		mSSound = mTranslationsTableAdapter.getTranslation("sound", "Sound")
				.getValue();
		mSAddCart = mTranslationsTableAdapter.getTranslation("add_cart",
				"Add to cart").getValue();
		// The leading space separates this label from the fee text placed before it.
		mSShipping = " " + mTranslationsTableAdapter.getTranslation("shipping",
				"Shipping").getValue();
		mShare = mTranslationsTableAdapter.getTranslation("share",
				"Share").getValue();

		// Entry i holds the label for Calendar.MONTH value i, read from keys mois1 to mois12.
		mSArrayMonthData = new String[12];
		mSArrayMonthData[0] = mTranslationsTableAdapter.getTranslation("mois1",
				"January").getValue();
		mSArrayMonthData[1] = mTranslationsTableAdapter.getTranslation("mois2",
				"February").getValue();
		mSArrayMonthData[2] = mTranslationsTableAdapter.getTranslation("mois3",
				"March").getValue();
		mSArrayMonthData[3] = mTranslationsTableAdapter.getTranslation("mois4",
				"April").getValue();
		mSArrayMonthData[4] = mTranslationsTableAdapter.getTranslation("mois5",
				"May").getValue();
		mSArrayMonthData[5] = mTranslationsTableAdapter.getTranslation("mois6",
				"Jun").getValue();
		mSArrayMonthData[6] = mTranslationsTableAdapter.getTranslation("mois7",
				"July").getValue();
		mSArrayMonthData[7] = mTranslationsTableAdapter.getTranslation("mois8",
				"August").getValue();
		mSArrayMonthData[8] = mTranslationsTableAdapter.getTranslation("mois9",
				"September").getValue();
		mSArrayMonthData[9] = mTranslationsTableAdapter.getTranslation(
				"mois10", "October").getValue();
		mSArrayMonthData[10] = mTranslationsTableAdapter.getTranslation(
				"mois11", "November").getValue();
		mSArrayMonthData[11] = mTranslationsTableAdapter.getTranslation(
				"mois12", "December").getValue();
		// From and to fall back to empty strings, so an untranslated range shows just the two
		// dates.
		mStringFrom = mTranslationsTableAdapter.getTranslation("from", "")
				.getValue();
		mStringTo = mTranslationsTableAdapter.getTranslation("to", "")
				.getValue();
		mStringAt = mTranslationsTableAdapter.getTranslation("at", "At")
				.getValue();
		mStringHour = mTranslationsTableAdapter.getTranslation("hour", "hour")
				.getValue();
		// The template keeps its [DATE] placeholder for getViewNews to replace.
		txtDate = mTranslationsTableAdapter.getTranslation(
				"publish_date", "Published on [DATE]").getValue()
				+ " ";
		
		// Language defaults to "en" and is lowercased before comparison, so "EN" also selects
		// English order.
		mSLanguage = new SessionManager(context).getLanguage("en").toLowerCase();
		if("en".equals(mSLanguage)){
			// English uses month-first; other languages get day-first with a Locale built from the
			// lowercased code, so the month names come out in that language.
			mDateFormater = new SimpleDateFormat("MMMM dd yyyy",
					new Locale(new SessionManager(context).getLanguage("en")));
		}else{
			mDateFormater = new SimpleDateFormat("dd MMMM yyyy",
					new Locale(mSLanguage));
		}
	}

	/**
	 * Callback shape for sharing a store item at a pager position.
	 */
	public interface ShareItemListener {
		public void onShare(StoreItem item, int position);
	}
	/**
	 * Holds at most one cart dialog at a time.
	 */
	private CartAlertDialog mCartAlertDialog;
	/**
	 * A dialog still on screen is kept and no second one opens; a closed one is dismissed, dropped
	 * and replaced by a new dialog.
	 */
	private void showCartAlert() {
		if (mCartAlertDialog != null) {
			if (mCartAlertDialog.isShowing()) {
				return;
			} else {
				mCartAlertDialog.dismiss();
				mCartAlertDialog = null;
			}
		}
		mCartAlertDialog = new CartAlertDialog(context);
		mCartAlertDialog.show();
	}
}
