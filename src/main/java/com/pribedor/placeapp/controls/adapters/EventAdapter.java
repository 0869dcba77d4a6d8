/*
 * Renders each event as a list row with its logo, title, a localized date line and an optional
 * time-of-day line. The constructor sets the text colour, image options and two reusable
 * calendars, loads the translated words through initMonthData, and clears the image loader's
 * memory cache. getView inflates a row only when no recycled view is passed in, and keeps the
 * looked-up child views in a ViewHolder tag. It then refills every field for the current event.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.Event;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class EventAdapter extends ArrayAdapter<Event> {

    /**
     * Caches a row's child views so recycled rows skip findViewById; it is stored as the row's
     * tag.
     */
    private class ViewHolder {
        ImageView ivLogo;
        TextView tvTitle;
        TextView tvTime;
        TextView tvTime2;
    }

    private DisplayImageOptions mOptions;
    /**
     * Configured text colour, or black when none is stored.
     */
    private int mTextColor;
    /**
     * Reused by every getView call; both are reset to the row's dates before they are read.
     */
    private Calendar mCalendarStart;
    private Calendar mCalendarEnd;
    private String[] mSArrayMonthData;
    private String mStringTo;
    private String mStringFrom;
	private String mSLanguage;
	/**
	 * Translated "at" and "hour" words used to build the time line in getView.
	 */
	private String mStringAt;
	private String mStringHour;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat  mDateFormater	= new SimpleDateFormat("dd/MM/yyy");

    public EventAdapter(Context context, List<Event> objects) {
        // ArrayAdapter keeps the context and the list; getContext and getItem below read them.
        super(context, R.layout.event_item, objects);
        String lColor = new ConfigsTableAdapter(context).getConfig(
                "color_text");
        // The stored value has no hash, so "000000" is parsed as "#000000".
        if (lColor != null) {
            mTextColor = Color.parseColor("#" + lColor);
        } else {
            mTextColor = Color.BLACK;
        }
        this.mOptions = new DisplayImageOptions.Builder()//
                .cacheInMemory(true)//
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) //
                .bitmapConfig(Bitmap.Config.ARGB_8888)//
                .showImageOnLoading(R.drawable.bg_img_default) //
                .showImageOnFail(R.drawable.bg_img_default) //
                .showImageForEmptyUri(R.drawable.bg_img_default) //
                .displayer(new SimpleBitmapDisplayer()).build();
        mCalendarStart = Calendar.getInstance(Locale.getDefault());
        mCalendarEnd = Calendar.getInstance(Locale.getDefault());
        // Called after super, so getContext already returns the context.
        initMonthData();
        ImageLoader.getInstance().clearMemoryCache();
    }
    
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.event_item, parent, false);
            holder = new ViewHolder();
            holder.ivLogo = (ImageView) convertView
                    .findViewById(R.id.iv_event_logo);
            holder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_event_title);
            holder.tvTime = (TextView) convertView
                    .findViewById(R.id.tv_event_time);
            holder.tvTime2 = (TextView) convertView
                    .findViewById(R.id.tv_event_time2);
            // Colours are set only at inflation, because mTextColor does not change after
            // construction and recycled rows keep it.
            holder.tvTitle.setTextColor(mTextColor);
            holder.tvTime2.setTextColor(mTextColor);
            holder.tvTime.setTextColor(mTextColor);
            convertView.setTag(holder);
        } else {
            // Recycled row: its holder was attached by the branch above.
            holder = (ViewHolder) convertView.getTag();
        }
        Event item = getItem(position);
        holder.tvTitle.setText(item.getTitle());
        // Set on every bind, so a recycled row always shows the logo.
        holder.ivLogo.setVisibility(View.VISIBLE);
        // Logo URL built from the event ID and photo name; a failed load shows the default
        // drawable set in mOptions.
        String link = "http://media.example/upload/EventGroup/" + item.getID() + "/" + item.getPhoto();
        ImageLoader.getInstance().displayImage(link,
                holder.ivLogo, mOptions);
        
		mCalendarStart.setTimeInMillis(item.getStartDate());
		mCalendarEnd.setTimeInMillis(item.getEndDate());
		String mStringDate;
		// Identical instants print one date; any difference prints a from/to range, month-first
		// for English and day-first otherwise.
		if (mCalendarStart.compareTo(mCalendarEnd) == 0) {
			if (Locale.ENGLISH.getLanguage().equals(mSLanguage)) {
				mStringDate = mSArrayMonthData[mCalendarStart
						.get(Calendar.MONTH)]
						+ " "
						+ mCalendarStart.get(Calendar.DAY_OF_MONTH)
						+ " "
						+ mCalendarStart.get(Calendar.YEAR);
			} else {
				mStringDate = mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.YEAR);
			}
		} else {
			if (Locale.ENGLISH.getLanguage().equals(mSLanguage)) {
				mStringDate = mStringFrom
						+ " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
						+ mCalendarStart.get(Calendar.YEAR) + " " + mStringTo
						+ " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
						+ " " + mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " "
						+ mCalendarEnd.get(Calendar.YEAR);
			} else {
				mStringDate = mStringFrom
						+ " "
						+ mCalendarStart.get(Calendar.DAY_OF_MONTH)
						+ " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.YEAR) + " "
						+ mStringTo + " "
						+ mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " "
						+ mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
						+ " " + mCalendarEnd.get(Calendar.YEAR);
			}
		}
		holder.tvTime.setText(mStringDate);
		// Minutes below ten get a leading zero: with the words "At" and "h", 9:05 becomes "At
		// 9h05".
		String time2 = mStringAt + " " + item.getHour() + mStringHour + (item.getMinute() >=10 ? item.getMinute() : ("0" + item.getMinute()) ); 
		// An hour of 0 or below leaves the line empty. Clearing it matters because a recycled row
		// would otherwise keep the previous event's time.
		if(item.getHour() > 0){
			holder.tvTime2.setText(time2);	
		} else {
			holder.tvTime2.setText("");
		}
        return convertView;
    }
    
    /**
     * Fills the month names, the from/to words and the "at"/"hour" words. It then reads the
     * session language and lower-cases it with its own Locale, so it can be compared with "en".
     */
    private void initMonthData() {
    	TranslationsTableAdapter taTranslations = new TranslationsTableAdapter(getContext());
		mSArrayMonthData = new String[12];
		mSArrayMonthData[0] = taTranslations.getTranslation("mois1", "January").getValue();
		mSArrayMonthData[1] = taTranslations.getTranslation("mois2", "February").getValue();
		mSArrayMonthData[2] = taTranslations.getTranslation("mois3", "March").getValue();
		mSArrayMonthData[3] = taTranslations.getTranslation("mois4", "April").getValue();
		mSArrayMonthData[4] = taTranslations.getTranslation("mois5", "May").getValue();
		mSArrayMonthData[5] = taTranslations.getTranslation("mois6", "Jun").getValue();
		mSArrayMonthData[6] = taTranslations.getTranslation("mois7", "July").getValue();
		mSArrayMonthData[7] = taTranslations.getTranslation("mois8", "August").getValue();
		mSArrayMonthData[8] = taTranslations.getTranslation("mois9", "September").getValue();
		mSArrayMonthData[9] = taTranslations.getTranslation("mois10", "October").getValue();
		mSArrayMonthData[10]= taTranslations.getTranslation("mois11", "November").getValue();
		mSArrayMonthData[11]= taTranslations.getTranslation("mois12", "December").getValue();
		mStringFrom = taTranslations.getTranslation("from", "").getValue();
		mStringTo = taTranslations.getTranslation("to", "").getValue();
		mStringAt = taTranslations.getTranslation("at", "At").getValue();
		mStringHour = taTranslations.getTranslation("hour", "hour").getValue();
		mSLanguage = new SessionManager(getContext()).getLanguage("en");
		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
		
	}

}
