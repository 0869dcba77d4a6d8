/*
 * Builds one detail page per event for a ViewPager. The constructor reads colors from the config
 * table, and month names and small words from the translations table, once for all pages.
 * instantiateItem inflates a page and initViews fills it for the event at that position: text
 * fields, a date line, a photo and up to six action buttons. Photos load asynchronously through
 * ImageLoader with this adapter as the listener, and onLoadingComplete resizes the image view to
 * the bitmap's proportions. The two Calendar fields are shared by all pages and overwritten each
 * time a page is built.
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
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

/**
 * Implements ImageLoadingListener so this one adapter receives the load callbacks for every page's
 * photo.
 */
public class EventDetailPagerAdapter extends PagerAdapter implements ImageLoadingListener {
	
	private Context mContext;
	/**
	 * Shared by every photo request: cached in memory and on disk, downsampled by powers of two,
	 * and showing the default background while loading, on failure or for an empty URI.
	 */
	private DisplayImageOptions mOptions;
	private List<Event> mEvents;

	/**
	 * Twelve labels indexed by Calendar.MONTH, from 0 for January to 11 for December, filled by
	 * initMonthData.
	 */
	private String[] mSArrayMonthData;
	/**
	 * Lower-cased language code from the session; only "en" puts the month before the day in the
	 * date line.
	 */
	private String mSLanguage;

    /**
     * Applied to title, description, address, city and both time fields; black when no color_text
     * config exists.
     */
    @SuppressLint("SimpleDateFormat")
    private int mTextColor;
	
	/**
	 * Starting size for every photo view: width is the screen width minus 20dp in pixels, height
	 * two thirds of it. With a 1080 px screen and 20dp = 60 px this gives 1020 x 680.
	 */
	private LinearLayout.LayoutParams mDefaultImageLayout;
	
	/**
	 * Reused by every page: initViews sets both from the event's millis just before formatting, so
	 * they hold no per-page state.
	 */
	private Calendar mCalendarStart;
	private Calendar mCalendarEnd;
	
	/**
	 * Localized words placed into the date and time lines; from and to default to empty text, at
	 * to "At" and hour to "hour".
	 */
	private String mStringFrom;
	private String mStringTo;
	private String mStringAt;
	private String mStringHour;

	private TranslationsTableAdapter mTranslationsTableAdapter;

    /**
     * Boxed so that null means no color_nav config; in that case buttons keep the background from
     * the layout instead of a generated one.
     */
    private Integer mButtonColor;
    private int mButtonTextColor;
    
    private ConfigsTableAdapter mTAConfigs;

	public EventDetailPagerAdapter(Context context, List<Event> events){
		mContext = context;
		mEvents = events;
		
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
        // Config colors are stored without the leading '#', so one is prepended before parsing;
        // "FF0000" becomes "#FF0000".
        String color = mTAConfigs.getConfig("color_nav");
        if(color!=null)
        	mButtonColor = Color.parseColor("#"+color);
        color = mTAConfigs.getConfig("color_text");
        if(color!=null)
        	mTextColor = Color.parseColor("#"+color);
        else
        	mTextColor = Color.BLACK;
        color = mTAConfigs.getConfig("color_nav_text");
        if(color!=null)
        	mButtonTextColor = Color.parseColor("#"+color);
        else
        	mButtonTextColor = Color.BLACK;
        
		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		mCalendarEnd = Calendar.getInstance(Locale.getDefault());
		// Runs after mContext is assigned, because initMonthData opens its translations table with
		// it.
		initMonthData();
		
		int width = IApplication.SCREEN_WIDTH - (int)Utils.convertDpToPixel(20, context);
        mDefaultImageLayout = new LinearLayout.LayoutParams(width, (width*2)/3);
	}

    @Override
    public int getCount() {
        // The page count follows the list; after addItem the pager only picks up the new size once
        // notifyDataSetChanged is called.
        return mEvents.size();
    }
    
    /**
     * The object is the page view that instantiateItem returned as its key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	((ViewPager) container).removeView((View) object);
    }
    
    @Override
    public void finishUpdate(View container) {
    }
    
    @SuppressLint("SimpleDateFormat")
    @Override
    public Object instantiateItem(View view, int position) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // attachToRoot is false so the pager's layout params apply without attaching; the view is
        // added explicitly below and returned as its own key.
        View layout = inflater.inflate(R.layout.event_details_page, (ViewPager)view, false);
        initViews(layout, position);
        
        ((ViewPager) view).addView(layout);
        return layout;
    }
    
    @SuppressLint("SimpleDateFormat")
	private void initViews(View view, final int position){
    	// Click listeners below read mEvents.get(position) again when clicked, so they act on
    	// whichever event sits at that index at that time.
    	final Event event = mEvents.get(position);
    	
    	//TITLE
		TextView tv = (TextView)view.findViewById(R.id.tv_event_title);
		tv.setText(event.getTitle());
		tv.setTextColor(mTextColor);
		
		//PHOTO
		ImageView ivPhoto = (ImageView)view.findViewById(R.id.iv_event_photo);
		View layoutInfo = view.findViewById(R.id.layout_news_photo);
		
		// Each photo view starts at the default 3:2 size; onLoadingComplete replaces it once the
		// bitmap arrives.
		ivPhoto.setLayoutParams(mDefaultImageLayout);
		// A null or empty photo name hides the whole photo container, not just the image.
		if(event.getPhoto() == null || event.getPhoto().length() == 0)
			layoutInfo.setVisibility(View.GONE);
		else{
			layoutInfo.setVisibility(View.VISIBLE);
			String url = "http://uploads.example/upload/EventGroup/"+event.getID()+"/"+event.getPhoto();
			ImageLoader.getInstance().displayImage(url, ivPhoto, mOptions, this);
		}
		 
		//DESCRIPTION
		tv = (TextView)view.findViewById(R.id.tv_event_description);
		tv.setText(event.getDescription());
		tv.setTextColor(mTextColor);
		
		//ADDRESS
		tv = (TextView)view.findViewById(R.id.tv_event_address);
		tv.setText(event.getAddress());
		tv.setTextColor(mTextColor);
		
		//CITY - POSTALCODE
		tv = (TextView)view.findViewById(R.id.tv_event_city_zip);
		tv.setText(event.getCity());
		tv.setTextColor(mTextColor);
		
		//TIME
		TextView tvEventTime = (TextView)view.findViewById(R.id.tv_event_time);
		TextView tvEventTime2 = (TextView)view.findViewById(R.id.tv_event_time2);
		tvEventTime.setTextColor(mTextColor);
		tvEventTime2.setTextColor(mTextColor);
		
		String dateString = "";
		
		mCalendarStart.setTimeInMillis(event.getStartDate());
		mCalendarEnd.setTimeInMillis(event.getEndDate());
		
		// compareTo is 0 only for the identical millisecond. A start at 9:00 and an end at 18:00
		// on the same day still take the range branch.
		if(mCalendarStart.compareTo(mCalendarEnd)==0){
			// English reads "<month> <day> <year>"; every other language reads "<day> <month>
			// <year>".
			if("en".equals(mSLanguage))
				dateString = mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]+" "
        				+mCalendarStart.get(Calendar.DATE)+" "+mCalendarStart.get(Calendar.YEAR);
			else
				dateString = mCalendarStart.get(Calendar.DATE)+" "
					+mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]+" "+mCalendarStart.get(Calendar.YEAR);
		}else{
			// Range form, e.g. English "<from> <month> <day> <year> <to> <month> <day> <year>";
			// other languages swap day and month on both sides.
			if("en".equals(mSLanguage))
				dateString = mStringFrom+" "+mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]+" "
	        				+mCalendarStart.get(Calendar.DATE)+" "+mCalendarStart.get(Calendar.YEAR)+" "
	        				+mStringTo+" "+mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]+" "
	        				+mCalendarEnd.get(Calendar.DATE)+" "+mCalendarEnd.get(Calendar.YEAR);
			else
				dateString = mStringFrom+" "+mCalendarStart.get(Calendar.DATE)+" "
	    				+mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]+" "
	    				+mCalendarStart.get(Calendar.YEAR)+" "+mStringTo+" "
	    				+mCalendarEnd.get(Calendar.DATE)+" "
	    				+mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]+" "+mCalendarEnd.get(Calendar.YEAR);
		}
		
		tvEventTime.setText(dateString);

		// Minutes below 10 get a leading zero: hour 9, minute 5 gives "<at> 9<hour>05". The line
		// is blank whenever the hour is 0, whatever the minutes.
		String timeString = mStringAt+" "+event.getHour()+mStringHour
				+(event.getMinute()>=10? event.getMinute() : "0"+event.getMinute());
		if(event.getHour()>0)
			tvEventTime2.setText(timeString);
		else
			tvEventTime2.setText("");
		
		//BUTTON ADD TO CALENDAR
		Button btnAddToCalendar = (Button)view.findViewById(R.id.btn_add_to_calendar);
		if(mButtonColor!=null)
			btnAddToCalendar.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
		
		// Unlike the other buttons, this one is shown for every event.
		btnAddToCalendar.setVisibility(View.VISIBLE);
		btnAddToCalendar.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Event event = mEvents.get(position);
				try{
					// From API 14, first tries ACTION_INSERT on the calendar events URI with the
					// city as location. On any exception it falls back to ACTION_EDIT with the
					// event item MIME type and "lat, long" as location. Older versions go straight
					// to that fallback.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
						try{
							Intent intent = new Intent(Intent.ACTION_INSERT)
			                        .setData(Uri.parse("content://com.android.calendar/events"))
			                        .putExtra("beginTime", event.getStartDate())
			                        .putExtra("endTime", event.getEndDate())
			                        .putExtra("title", event.getTitle())
			                        .putExtra("description", event.getDescription())
			                        .putExtra("eventLocation", event.getCity());
			                mContext.startActivity(intent);
						}catch(Exception ex){
							Intent intent = new Intent(Intent.ACTION_EDIT);
						    intent.setType("vnd.android.cursor.item/event");
						    intent.putExtra("beginTime", event.getStartDate());
						    intent.putExtra("endTime",   event.getEndDate());
						    intent.putExtra("title",     event.getTitle());
						    intent.putExtra("description", event.getDescription());
						    intent.putExtra("eventLocation", event.getLatitude()+", "+event.getLongitude());
						    mContext.startActivity(intent);
						}
	           		}else{
	           			Intent intent = new Intent(Intent.ACTION_EDIT);
						    intent.setType("vnd.android.cursor.item/event");
						    intent.putExtra("beginTime", event.getStartDate());
						    intent.putExtra("endTime",   event.getEndDate());
						    intent.putExtra("title",     event.getTitle());
						    intent.putExtra("description", event.getDescription());
						    intent.putExtra("eventLocation", event.getLatitude()+", "+event.getLongitude());
						    mContext.startActivity(intent);
	           		}
				}catch(Exception ex){
					// Reached when no calendar activity could be started; the authorize_calendar
					// text is shown only if that translation exists.
					Translation temp = mTranslationsTableAdapter.getTranslation("authorize_calendar");
					if(temp!=null)
						Toast.makeText(mContext, temp.getValue(), Toast.LENGTH_LONG).show();
				}
			}
		});
		btnAddToCalendar.setTextColor(mButtonTextColor);
		
		//BUTTON MORE INFORMATION
		Button btnMoreInfo = (Button)view.findViewById(R.id.btn_more_info);
		if(mButtonColor!=null)
			btnMoreInfo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
		btnMoreInfo.setTextColor(mButtonTextColor);
		// Hidden for a null or empty url; the listener is attached only when the button is
		// visible.
		if(event.getUrl()==null || event.getUrl().length()==0){
			btnMoreInfo.setVisibility(View.GONE);
		} else {
			btnMoreInfo.setVisibility(View.VISIBLE);
			btnMoreInfo.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					try{
						Event event = mEvents.get(position);
						// Opens the in-app BrowserActivity, passing the link and title as the _url
						// and _title extras. Any failure is ignored silently.
						Intent intent = new Intent(mContext, BrowserActivity.class);
						intent.putExtra("_url", event.getUrl());
						intent.putExtra("_title", event.getTitle());
						mContext.startActivity(intent);
					}catch(Exception ex){}
				}
			});
		}
		
		//BUTTON LOCATION
		Button btnMap = (Button)view.findViewById(R.id.btn_map);
		if(mButtonColor!=null)
			btnMap.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
		btnMap.setTextColor(mButtonTextColor);
		// A latitude of exactly 0 counts as having no location, whatever the longitude.
		if(event.getLatitude()==0){
			btnMap.setVisibility(View.GONE);
		} else {
			btnMap.setVisibility(View.VISIBLE);
			btnMap.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					try{
						// Directions need the device position; without it a toast is shown.
						// Otherwise a directions URL from the current position to the event's
						// coordinates is opened with ACTION_VIEW. Other exceptions are swallowed.
						LatLng myLocation = Utils.getCurrentLocation(mContext);
						if(myLocation!=null){
							Event event = mEvents.get(position);
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
									Uri.parse("http://maps.google.com/maps?saddr="+myLocation.latitude
											+","+myLocation.longitude
											+"&daddr="+event.getLatitude()
											+","+event.getLongitude()));
							mContext.startActivity(intent);
						}else
							MessageManager.showToast(mContext, "Can't find your location");
					}catch(Exception ex){}
				}
			});
		}
		
		//BUTTON BOOK
		Button btnBook = (Button)view.findViewById(R.id.btn_book);
		if(mButtonColor!=null)
			btnBook.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
		btnBook.setTextColor(mButtonTextColor);
		// The booking field is used as the URI itself, so it must hold a full address an
		// ACTION_VIEW handler can open.
		if(event.getLocationBillet()==null || event.getLocationBillet().length()==0){
			btnBook.setVisibility(View.GONE);
		} else {
			btnBook.setVisibility(View.VISIBLE);
			btnBook.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					try{
						Event event = mEvents.get(position);
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
								Uri.parse(event.getLocationBillet()));
						mContext.startActivity(intent);
					}catch(Exception ex){}
				}
			});
		}
		
		//BUTTON VIDEO
		Button btnVideo = (Button)view.findViewById(R.id.btn_video);
		if(mButtonColor!=null)
			btnVideo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
		btnVideo.setTextColor(mButtonTextColor);
		if(event.getVideo()==null || event.getVideo().length()==0){
			btnVideo.setVisibility(View.GONE);
		} else {
			btnVideo.setVisibility(View.VISIBLE);
			btnVideo.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Event event = mEvents.get(position);
					String url = "http://uploads.example/upload/EventGroup/"+event.getID()+"/"+event.getVideo();
					
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					try {
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						MessageManager.showToast(mContext, "Can't play the video");
					}
				}
			});
		}
		
		//BUTTON SOUND
		Button btnSound = (Button)view.findViewById(R.id.btn_sound);
		if(mButtonColor!=null)
			btnSound.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
		btnSound.setTextColor(mButtonTextColor);
		if(event.getSound()==null || event.getSound().length()==0){
			btnSound.setVisibility(View.GONE);
		} else {
			btnSound.setVisibility(View.VISIBLE);
			btnSound.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Event event = mEvents.get(position);
					String url = "http://uploads.example/upload/EventGroup/"+event.getID()+"/"+event.getSound();
					
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "audio/*");
					try {
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						MessageManager.showToast(mContext, "Can't play the sound");
					}
				}
			});
		}
		
		// Button labels come from translations; when a key is missing the layout's own text stays.
		// The map and calendar buttons are looked up again by id, which returns the same views as
		// above.
		Translation temp = mTranslationsTableAdapter.getTranslation("map");
		if(temp!=null)
			((Button)view.findViewById(R.id.btn_map)).setText(temp.getValue());
		
		temp = mTranslationsTableAdapter.getTranslation("more_info");
		if(temp!=null)
			btnMoreInfo.setText(temp.getValue());
		
		temp = mTranslationsTableAdapter.getTranslation("view_video");
		if(temp!=null)
			btnVideo.setText(temp.getValue());
		
		temp = mTranslationsTableAdapter.getTranslation("sound");
		if(temp!=null)
			btnSound.setText(temp.getValue());
		
		temp = mTranslationsTableAdapter.getTranslation("book");
		if(temp!=null)
			btnBook.setText(temp.getValue());
		
		temp = mTranslationsTableAdapter.getTranslation("add_calendar");
		if(temp!=null)
			((Button)view.findViewById(R.id.btn_add_to_calendar)).setText(temp.getValue());
	}
	
	/**
	 * Bounds-checked: any position outside 0 to size-1 gives null instead of throwing.
	 */
	public Event getItem(int position){
		if(position>=0 && position<mEvents.size())
			return mEvents.get(position);
		else
			return null;
	}
	
	/**
	 * Appends to the list passed to the constructor, which is stored by reference, so the caller's
	 * list grows too.
	 */
	public void addItem(Event event){
		mEvents.add(event);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page view serves as its own key, as returned by instantiateItem.
		return view.equals(object);
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Nothing is saved, and restoreState ignores its input, so pages are always rebuilt from
	 * mEvents.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {		
	}
	
	private void initMonthData(){
		// A local translations adapter, separate from mTranslationsTableAdapter, used only for
		// these lookups.
		TranslationsTableAdapter mTATranslations = new TranslationsTableAdapter(mContext);
		mSArrayMonthData = new String[12];
		// Keys mois1 to mois12 fill slots 0 to 11, matching the zero-based months of
		// Calendar.MONTH used in initViews.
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
		mStringAt = mTATranslations.getTranslation("at", "At").getValue();
		mStringHour = mTATranslations.getTranslation("hour", "hour").getValue();
		
		// The language is lower-cased with its own locale, so "EN" becomes "en" and matches the
		// checks in initViews.
		mSLanguage = new SessionManager(mContext).getLanguage("en");
		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
	}

	@Override
	public void onLoadingComplete(String uri, View loadedImage, Bitmap loadedBitmap) {
		// The same width rule as mDefaultImageLayout, recomputed because the default params are
		// fixed at 3:2.
		int width = IApplication.SCREEN_WIDTH - (int)Utils.convertDpToPixel(20, mContext);
		// Keeps the bitmap's aspect ratio by multiplying before dividing: an 800 x 600 bitmap at
		// width 1020 gives 600*1020/800 = 765.
		int height = loadedBitmap.getHeight() * width / loadedBitmap.getWidth();
		loadedImage.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		// FIT_XY then stretches the bitmap to exactly these bounds, which already match its ratio,
		// so nothing is distorted.
		loadedImage.requestLayout();
		((ImageView)loadedImage).setImageBitmap(loadedBitmap);
		((ImageView)loadedImage).setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	/**
	 * The remaining callbacks do nothing; the placeholder drawables in mOptions cover the loading
	 * and failure states.
	 */
	@Override
	public void onLoadingCancelled(String imageUri, View view) { }
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
	@Override
	public void onLoadingStarted(String imageUri, android.view.View view) { }
	
}
